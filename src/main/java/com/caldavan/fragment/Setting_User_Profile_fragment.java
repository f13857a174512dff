/*
 * Lets the user view and edit a profile (first and last name, gender, birthday, height, weight,
 * country, nationality, daily step goal and maximum heart rate) kept in the default
 * SharedPreferences. onCreateView loads the stored values into labels, converting height and
 * weight for the unit mode stored under unit_device, and starts PrepareDataSetting to fill the
 * country and nationality pickers in the background. Each table row opens a dialog whose confirm
 * handler updates both a label and the matching field. Gender, height and weight also commit
 * straight to preferences and recompute the to-goal figures in Caldavan_data.daily_summary_today.
 * On pause, SaveProfileTask gathers the fields into a WLG_Profile, stores it through
 * SavePreference and, when the network is online, sends it with WLG_Account.UpdateProfile.
 */
package com.caldavan.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.TableRow;

import com.caldavan.R;
import com.caldavan.WLG_Account;
import com.caldavan.bluetooth.data.WLG_Profile;
import com.caldavan.cache.SavePreference;
import com.caldavan.data.Caldavan_data;
import com.caldavan.util.ConvertDateTime;
import com.caldavan.util.ConvertUnit;
import com.caldavan.util.DinBoldTextview;
import com.caldavan.util.DinEditText;
import com.caldavan.util.DinLightTextView;
import com.caldavan.util.UtilityNetwork;
import com.caldavan.webservice.JsonManager;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * The dialogs write the profile into fields that SaveProfile reads. The labels hold only display
 * forms, which may be uppercased or shortened, while the fields and the name tags keep the values
 * that get saved.
 */
public class Setting_User_Profile_fragment extends Fragment {

    private RadioGroup radioGroupGender;
    /**
     * US height as two whole numbers shown with unit_height_us_major and unit_height_us_minor.
     * They are set only in US mode and edited by the 1–9 and 0–11 pickers in SelectHeight.
     */
    private int height_major = 0;
    private int height_minor = 0;
    private DinLightTextView txt_height;
    private DinLightTextView weight, goal_steps, max_heart_rate;

    /**
     * Filled by PrepareDataSetting from JsonManager and wrapped in the two adapters below.
     */
    private String[] ListCountry;
    private String[] ListNationality;
    private ArrayAdapter<String> adapter_country, adapter_nationality;
    /**
     * Plain title-less dialogs built in onCreateView, both from the same layout; each gets its own
     * list view wired in PrepareDataSetting.onPostExecute.
     */
    private Dialog pickerCountry, pickerNationality;
    private DinLightTextView country, nationality;
    private DinLightTextView birthday;
    private ListView lv_country;
    private ListView lv_nationality;

    /**
     * Height in centimetres in both unit modes. Preferences hold metres, so the value is
     * multiplied by 100 on load and divided by 100 on save; a stored 1.8 becomes 180.
     */
    private float height_value;
    /**
     * Weight in the metric unit, as stored under weight_user. In US mode, weight_us holds the
     * whole-number US value on screen, and this field is converted from it.
     */
    private float weight_value;
    private int weight_us;
    /**
     * Loaded from age_user and recomputed by onDateSet; ProcessInitBirth derives the birth year
     * from it.
     */
    private int age;
    /**
     * Starting date for the DatePickerDialog in SelectBirthday; month is zero-based, as
     * Calendar.MONTH returns it.
     */
    private int day;
    private int month;
    private int year;
    private String country_value;
    private String nationality_value;

    /**
     * Text form from ConvertDateTime.ConvertDateToString that is passed to
     * WLG_Profile.setBirthday; onPause checks it for null and for "1899".
     */
    private String birthday_string;
    private DinLightTextView first_name, last_name;

    /**
     * 2 selects metric display and pickers, as the inline comments mark; any other value selects
     * US units.
     */
    private int mode_unit;

    /**
     * 1 for the male radio button and 0 for female, written to sex_user as "Male" or "Female".
     */
    private int gender_value = 1;

    private SharedPreferences sharedPrefs;
    private SharedPreferences.Editor editor;
    private DinEditText edit_name;

    private String unit_height_metric;
    private String unit_height_us_major;
    private String unit_height_us_minor;

    private String unit_weight_metric;
    private String unit_weight_us;

    /**
     * Steps rise by 1000 up to 30000, then by 5000 up to 50000, giving 34 entries; the index
     * arithmetic in ShowDialogList depends on this order.
     */
    private static final String[] listGoalSelect = {"1000", "2000", "3000", "4000", "5000", "6000", "7000", "8000",
            "9000", "10000", "11000", "12000", "13000", "14000", "15000", "16000", "17000", "18000", "19000",
            "20000", "21000", "22000", "23000", "24000", "25000", "26000", "27000", "28000", "29000", "30000",
            "35000", "40000", "45000", "50000"};
    /**
     * Which label the name dialog writes: 0 for first name, 1 for last name; set by list_onclick
     * just before the dialog opens.
     */
    private int state_edit_text = 0;
    /**
     * Set by any row tap or gender change and cleared at the end of SaveProfile; onPause saves
     * when it is true.
     */
    private boolean isEdit = false;

    /**
     * These defaults are replaced in onCreateView by goal_user and max_hr_user.
     */
    private int current_goal = 10000;
    private int current_maxheartrate = 185;

    /**
     * Maps the checked radio id to gender_value, saves it at once and refreshes the shared to-goal
     * figures.
     */
    private RadioGroup.OnCheckedChangeListener select_gender = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            isEdit = true;
            switch (checkedId) {
                case R.id.radio_button_gender_male:
                    gender_value = 1;
                    break;
                case R.id.radio_button_gender_female:
                    gender_value = 0;
                    break;
            }

            // commit() writes synchronously, so sex_user is already updated when the goal figures
            // below are recomputed.
            editor.putString("sex_user", gender_value == 1 ? "Male" : "Female").commit();

            WLG_Account acc = WLG_Account.getInstance(getActivity().getApplicationContext());
            // Each remaining amount is the WLG_Account goal minus today's total; a 10000 step goal
            // with 6500 steps taken leaves step_togoal at 3500. The same three lines run after
            // height edits and in SaveProfile.
            Caldavan_data.daily_summary_today.step_togoal = acc.getStepGoal() - Caldavan_data.daily_summary_today.daily_step;
            Caldavan_data.daily_summary_today.distance_togoal = acc.getDistanceGoal() - Caldavan_data.daily_summary_today.daily_distance;
            Caldavan_data.daily_summary_today.calories_togoal = acc.getCaloriesGoal() - (int) Caldavan_data.daily_summary_today.daily_calories;
        }
    };

    /**
     * Returns a new fragment without arguments; all state comes from preferences in onCreate and
     * onCreateView.
     */
    public static Setting_User_Profile_fragment getInstance() {
        Setting_User_Profile_fragment fragment = new Setting_User_Profile_fragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preferences and editor are created here so that onCreateView and the listeners can
        // use them. Metric height uses the fixed label "CM"; every other unit label comes from
        // string resources.
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        editor = sharedPrefs.edit();

        unit_height_metric = "CM";

        unit_height_us_major = getResources().getString(R.string.profile_unit_height_us_major);
        unit_height_us_minor = getResources().getString(R.string.profile_unit_height_us_minor);

        unit_weight_metric = getResources().getString(R.string.profile_unit_weight_metric);
        unit_weight_us = getResources().getString(R.string.profile_unit_weight_us);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ui_setting_userprofile, container, false);

        // A missing unit_device falls back to 2, the metric branch.
        mode_unit = sharedPrefs.getInt("unit_device", 2);
        first_name = (DinLightTextView) view.findViewById(R.id.edit_profile_name);
        last_name = (DinLightTextView) view.findViewById(R.id.edit_profile_last_name);

        weight = (DinLightTextView) view.findViewById(R.id.edit_profile_weight);
        txt_height = (DinLightTextView) view.findViewById(R.id.edit_profile_height_value);
        birthday = (DinLightTextView) view.findViewById(R.id.edit_profile_birthday);
        country = (DinLightTextView) view.findViewById(R.id.edit_profile_country);
        nationality = (DinLightTextView) view.findViewById(R.id.edit_profile_nationality);

        goal_steps = (DinLightTextView) view.findViewById(R.id.edit_profile_goal_steps);
        max_heart_rate = (DinLightTextView) view.findViewById(R.id.edit_profile_max_hr);

        radioGroupGender = (RadioGroup) view.findViewById(R.id.radioGroup_gender);
        // The listener is attached before the check() call further down. RadioGroup calls it
        // whenever check() changes the selection, which sets isEdit and rewrites sex_user during
        // load.
        radioGroupGender.setOnCheckedChangeListener(select_gender);

        TableRow row_height = (TableRow) view.findViewById(R.id.edit_profile_row_height);
        TableRow row_weight = (TableRow) view.findViewById(R.id.edit_profile_row_weight);
        TableRow row_name = (TableRow) view.findViewById(R.id.edit_profile_row_name);
        TableRow row_last_name = (TableRow) view.findViewById(R.id.edit_profile_row_lastname);

        TableRow row_birth = (TableRow) view.findViewById(R.id.edit_profile_row_birthday);
        TableRow row_country = (TableRow) view.findViewById(R.id.edit_profile_row_country);
        TableRow row_nationality = (TableRow) view.findViewById(R.id.edit_profile_row_nationality);

        TableRow row_goal_steps = (TableRow) view.findViewById(R.id.edit_profile_row_goalsteps);
        TableRow row_max_hr = (TableRow) view.findViewById(R.id.edit_profile_row_maxhr);

        // Every row shares list_onclick, which chooses the dialog by the row's view id.
        row_height.setOnClickListener(list_onclick);
        row_weight.setOnClickListener(list_onclick);
        row_name.setOnClickListener(list_onclick);
        row_last_name.setOnClickListener(list_onclick);

        row_country.setOnClickListener(list_onclick);
        row_nationality.setOnClickListener(list_onclick);

        row_goal_steps.setOnClickListener(list_onclick);
        row_max_hr.setOnClickListener(list_onclick);

        row_birth.setOnClickListener(list_onclick);

        // The picker dialogs must exist before PrepareDataSetting.onPostExecute looks up their
        // list views.
        pickerCountry = new Dialog(getActivity());
        pickerCountry.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pickerCountry.setContentView(R.layout.ui_userprofile_select_country);

        pickerNationality = new Dialog(getActivity());
        pickerNationality.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pickerNationality.setContentView(R.layout.ui_userprofile_select_country);

        // An absent or empty name shows the placeholder "NOT SET"; SaveProfile turns that
        // placeholder back into an empty string.
        String firstname = sharedPrefs.getString("name_user", "NOT SET");
        if (firstname.length() == 0)
            firstname = "NOT SET";
        first_name.setText(firstname);

        String lasttname = sharedPrefs.getString("last_name_user", "");
        if (lasttname.length() == 0)
            lasttname = "NOT SET";
        last_name.setText(lasttname);

        radioGroupGender.check((sharedPrefs.getString("sex_user", "Male").equals("Male")) ? R.id.radio_button_gender_male : R.id.radio_button_gender_female);

        // Sets age, day, month, year, birthday_string and the birthday label.
        ProcessInitBirth();
        country_value = sharedPrefs.getString("country_user", "NOT SET");
        // Shown in uppercase with "NOT SET" for an empty value; country_value keeps the stored
        // text as it is.
        country.setText((country_value.length() > 0) ? country_value.toUpperCase() : "NOT SET");

        weight_value = sharedPrefs.getFloat("weight_user", 0);
        float height_meter = sharedPrefs.getFloat("height_user", 0);

        if (mode_unit == 2) { //Metric
            // A stored 1.8 m gives height_value 180 and the label "180 CM"; the labels use the
            // floor, so 72.6 is shown as "72".
            height_value = (float) height_meter * 100;
            txt_height.setText((int) Math.floor(height_value) + " " + unit_height_metric);
            weight.setText((int) Math.floor(weight_value) + " " + unit_weight_metric);
        } else { //US
            // ConvertHeightToUS returns two strings, shown as they are. Each is parsed through
            // Float and truncated to whole numbers for the pickers.
            weight_us = ConvertUnit.ConvertWeightToUS(weight_value);
            weight.setText(weight_us + " " + unit_weight_us);

            String[] height_us = ConvertUnit.ConvertHeightToUS(height_meter);
            height_major = (int) Float.parseFloat(height_us[0]);
            height_minor = (int) Float.parseFloat(height_us[1]);
            // height_value is rebuilt from the whole-number pair instead of the stored metres.
            // Saving without a height edit therefore writes the height the US labels imply.
            height_value = (float) (ConvertUnit.ConvertHeightToMetric(height_major, height_minor) * 100);
            txt_height.setText(height_us[0] + " " + unit_height_us_major + " " + height_us[1] + " " + unit_height_us_minor);
        }

        nationality_value = sharedPrefs.getString("nationality_user", "NOT SET");
        nationality.setText((nationality_value.length() > 0) ? nationality_value.toUpperCase() : "NOT SET");

        // goal_user defaults to 10000 and max_hr_user to 150 when the keys are absent.
        current_goal = sharedPrefs.getInt("goal_user", 10000);
        current_maxheartrate = sharedPrefs.getInt("max_hr_user", 150);
        goal_steps.setText((current_goal + ""));
        max_heart_rate.setText(current_maxheartrate + "");

        // Reads the country and nationality lists off the UI thread; the two picker dialogs have
        // no adapter until it finishes.
        new PrepareDataSetting().execute();

        return view;
    }

    @Override
    public void onPause() {
        // Saves only once ProcessInitBirth has set birthday_string. It then saves when something
        // was edited or when the string lacks "1899", the year of the default birthday_user in
        // ProcessInitBirth. THREAD_POOL_EXECUTOR runs the save in parallel rather than behind
        // other AsyncTasks on the serial executor. The application context is passed because the
        // activity may be going away.
        super.onPause();
        if (birthday_string != null)
            if (isEdit || !birthday_string.contains("1899")) {
                SaveProfileTask task = new SaveProfileTask();
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getActivity().getApplicationContext());
            }
    }

    /**
     * Rebuilds the birthday from the stored day and month, but takes the year from the stored age
     * rather than from the stored date.
     */
    private void ProcessInitBirth() {
        String birthStr = sharedPrefs.getString("birthday_user", "1899-01-01");
        age = sharedPrefs.getInt("age_user", 35);

        Date birth = ConvertDateTime.ParseStringToDate(birthStr);
        Calendar c = GregorianCalendar.getInstance();
        c.setTime(birth);
        day = c.get(Calendar.DAY_OF_MONTH);
        // Zero-based, as Calendar.MONTH returns it and as DatePickerDialog expects it.
        month = c.get(Calendar.MONTH);

        // Birth year is derived from the stored age, keeping the stored day and month
        Calendar tempCalBitrh = GregorianCalendar.getInstance();
        // tempCalBitrh becomes this year's birthday, with the current year and the stored month
        // and day.
        int new_year_birth = tempCalBitrh.get(Calendar.YEAR) - age;
        tempCalBitrh.set(Calendar.MONTH, month);
        tempCalBitrh.set(Calendar.DATE, day);

        Calendar tempCalNow = GregorianCalendar.getInstance();
        // If that birthday has not yet come this year, the person is one year younger than a plain
        // subtraction gives. With age 35, a birthday later this year gives a birth year 36 years
        // back, and one already passed gives 35.
        if ((ConvertDateTime.DayCountFromCal(tempCalNow) < ConvertDateTime.DayCountFromCal(tempCalBitrh))) {
            new_year_birth--;
        }

        // c still holds the stored day and month, so only the year changes.
        c.set(Calendar.YEAR, new_year_birth);
        year = c.get(Calendar.YEAR);

        // The label uses format 2 of ConvertDateFullFormat; birthday_string keeps the form that is
        // saved.
        birthday.setText(ConvertDateTime.ConvertDateFullFormat(c.getTime(), 2));
        birthday_string = ConvertDateTime.ConvertDateToString(c.getTime());
    }

    /**
     * Reads the name from the tapped row's country_name view rather than from the position. Names
     * longer than 20 characters are cut to 20 plus "..." on the label only; country_value keeps
     * the full name.
     */
    private AdapterView.OnItemClickListener selectCountryListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            DinLightTextView textItem = (DinLightTextView) arg1.findViewById(R.id.country_name);
            String countryName = textItem.getText().toString();

            if (countryName.length() > 20) {
                country.setText(countryName.substring(0, 20).toUpperCase() + "...");
            } else {
                country.setText(countryName.toUpperCase());
            }
            country_value = countryName;
            pickerCountry.dismiss();
        }
    };
    /**
     * Same as the country listener, but writes the nationality label and nationality_value and
     * closes the nationality dialog.
     */
    private AdapterView.OnItemClickListener selectNationalityListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            DinLightTextView textItem = (DinLightTextView) arg1.findViewById(R.id.country_name);
            String countryName = textItem.getText().toString();

            if (countryName.length() > 20) {
                nationality.setText(countryName.substring(0, 20).toUpperCase() + "...");
            } else {
                nationality.setText(countryName.toUpperCase());
            }
            nationality_value = countryName;
            pickerNationality.dismiss();
        }
    };

    /**
     * Shows the dialog; its list is empty until PrepareDataSetting.onPostExecute has set the
     * adapter.
     */
    public void SelectNationality() {
        pickerNationality.show();
    }

    public void SelectCountry() {
        pickerCountry.show();
    }

    /**
     * Runs when the date picker is confirmed and updates age, birthday_string and the label.
     */
    private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {
        // when dialog box is closed, below method will be called.
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            // age is set from the chosen date before the future check below, so it changes even
            // when the date is later than now.
            age = ConvertDateTime.getAge(selectedYear, selectedMonth, selectedDay);

            Calendar cal = Calendar.getInstance();
            cal.set(selectedYear, selectedMonth, selectedDay);

            Calendar calnow = Calendar.getInstance();

            // For a date not in the future, birthday_string and the label take that date.
            // Otherwise the label shows today and birthday_string stays as before.
            if ((calnow.getTimeInMillis() - cal.getTimeInMillis()) >= 0) {
                birthday_string = ConvertDateTime.ConvertDateToString(cal.getTime());
                birthday.setText(ConvertDateTime.ConvertDateFullFormat(cal.getTime(), 2));
            } else
                birthday.setText(ConvertDateTime.ConvertDateFullFormat(Calendar.getInstance().getTime(), 2));
        }
    };

    /**
     * Opens at the year, month and day set by ProcessInitBirth.
     */
    public void SelectBirthday() {
        new DatePickerDialog(getActivity(), pickerListener, year, month, day).show();
    }

    @SuppressLint("InflateParams")
    public void SelectWeight() {
        // Reuses the height layout with only its first picker and unit label visible.
        AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.CustomDialogTheme));

        alert.setTitle("Set Weight");

        LinearLayout change = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.ui_userprofile_setheight_weight_profile, null);
        alert.setView(change);

        final DinBoldTextview unit_major = (DinBoldTextview) change.findViewById(R.id.unit_height1);
        final DinBoldTextview unit_minor = (DinBoldTextview) change.findViewById(R.id.unit_height2);

        unit_minor.setVisibility(View.GONE);

        final NumberPicker picker_weight = (NumberPicker) change.findViewById(R.id.height_picker_1);
        picker_weight.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        final NumberPicker picker_inches = (NumberPicker) change.findViewById(R.id.height_picker_2);
        picker_inches.setVisibility(View.GONE);

        if (mode_unit == 2) { //normal unit
            unit_major.setText(unit_weight_metric);

            // Metric range is 20 to 299; the current weight is truncated to a whole number for the
            // picker.
            picker_weight.setMaxValue(299);
            picker_weight.setMinValue(20);
            picker_weight.setValue((int) weight_value);

            alert.setPositiveButton("Done", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    weight_value = picker_weight.getValue();

                    weight.setText((int) Math.floor(weight_value) + " " + unit_weight_metric);
                    // Committed at once; only calories_togoal is recomputed after a weight change.
                    editor.putFloat("weight_user", weight_value).commit();

                    WLG_Account acc = WLG_Account.getInstance(getActivity().getApplicationContext());
                    Caldavan_data.daily_summary_today.calories_togoal = acc.getCaloriesGoal() - (int) Caldavan_data.daily_summary_today.daily_calories;
                }
            });

            alert.show();
        } else { //US unit
            unit_major.setText(unit_weight_us);

            // US range is 50 to 399. The chosen value is converted with ConvertWeightToMetric so
            // that weight_value and weight_user stay metric.
            picker_weight.setMaxValue(399);
            picker_weight.setMinValue(50);
            picker_weight.setValue(weight_us);

            alert.setPositiveButton("Done", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    weight_us = picker_weight.getValue();
                    weight_value = ConvertUnit.ConvertWeightToMetric(weight_us);

                    weight.setText(weight_us + " " + unit_weight_us);
                    editor.putFloat("weight_user", weight_value).commit();

                    WLG_Account acc = WLG_Account.getInstance(getActivity().getApplicationContext());
                    Caldavan_data.daily_summary_today.calories_togoal = acc.getCaloriesGoal() - (int) Caldavan_data.daily_summary_today.daily_calories;
                }
            });

            alert.show();
        }
    }

    @SuppressLint("InflateParams")
    public void SelectHeight() {
        // Builds a one- or two-picker dialog depending on mode_unit; confirming updates
        // height_value in centimetres and writes metres to height_user.
        AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.CustomDialogTheme));

        alert.setTitle("Set Height");

        LinearLayout change = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.ui_userprofile_setheight_weight_profile, null);
        alert.setView(change);

        final DinBoldTextview unit_major = (DinBoldTextview) change.findViewById(R.id.unit_height1);
        final DinBoldTextview unit_minor = (DinBoldTextview) change.findViewById(R.id.unit_height2);

        final NumberPicker picker_feet = (NumberPicker) change.findViewById(R.id.height_picker_1);
        picker_feet.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        final NumberPicker picker_inches = (NumberPicker) change.findViewById(R.id.height_picker_2);
        picker_inches.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        if (mode_unit == 2) {
            unit_minor.setVisibility(View.GONE);
            unit_major.setText(unit_height_metric);

            // In metric mode the first picker holds centimetres, from 100 to 299, and the inch
            // picker is hidden.
            picker_feet.setMaxValue(299);
            picker_feet.setMinValue(100);
            picker_feet.setValue((int) height_value);

            picker_inches.setVisibility(View.GONE);

            alert.setPositiveButton("Done", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    height_value = picker_feet.getValue();
                    txt_height.setText((int) Math.floor(height_value) + " " + unit_height_metric);
                    // Stored in metres, so picking 180 writes 1.8.
                    editor.putFloat("height_user", height_value / 100).commit();

                    WLG_Account acc = WLG_Account.getInstance(getActivity().getApplicationContext());
                    Caldavan_data.daily_summary_today.step_togoal = acc.getStepGoal() - Caldavan_data.daily_summary_today.daily_step;
                    Caldavan_data.daily_summary_today.distance_togoal = acc.getDistanceGoal() - Caldavan_data.daily_summary_today.daily_distance;
                    Caldavan_data.daily_summary_today.calories_togoal = acc.getCaloriesGoal() - (int) Caldavan_data.daily_summary_today.daily_calories;
                }
            });

            alert.show();
        } else {
            unit_major.setText(unit_height_us_major);
            unit_minor.setText(unit_height_us_minor);

            // In US mode the pickers cover 1 to 9 and 0 to 11. A choice of 5 and 10 goes through
            // ConvertHeightToMetric and is scaled by 100 into centimetres.
            picker_feet.setMaxValue(9);
            picker_feet.setMinValue(1);
            picker_feet.setValue(height_major);

            picker_inches.setMaxValue(11);
            picker_inches.setMinValue(0);
            picker_inches.setValue(height_minor);

            alert.setPositiveButton("Done", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    height_major = picker_feet.getValue();
                    height_minor = picker_inches.getValue();

                    height_value = (float) (ConvertUnit.ConvertHeightToMetric(height_major, height_minor) * 100);
                    txt_height.setText(height_major + " " + unit_height_us_major + " " + height_minor + " " + unit_height_us_minor);
                    editor.putFloat("height_user", height_value / 100).commit();

                    WLG_Account acc = WLG_Account.getInstance(getActivity().getApplicationContext());
                    Caldavan_data.daily_summary_today.step_togoal = acc.getStepGoal() - Caldavan_data.daily_summary_today.daily_step;
                    Caldavan_data.daily_summary_today.distance_togoal = acc.getDistanceGoal() - Caldavan_data.daily_summary_today.daily_distance;
                    Caldavan_data.daily_summary_today.calories_togoal = acc.getCaloriesGoal() - (int) Caldavan_data.daily_summary_today.daily_calories;
                }
            });

            alert.show();
        }
    }

    /**
     * Runs SaveProfile on a worker thread with the context passed to executeOnExecutor.
     */
    private class SaveProfileTask extends AsyncTask<Context, Void, Void> {
        @Override
        protected Void doInBackground(Context... params) {
            SaveProfile(params[0]);
            return null;
        }
    }

    private void SaveProfile(Context mCon) {

        // The tag holds the untruncated name set in ShowDialogInputText. Without a tag, the label
        // text is used, which is the stored name or the placeholder.
        String first_name_prof = first_name.getTag() != null ? first_name.getTag().toString() : first_name.getText().toString();

        // Maps both an empty label and the "NOT SET" placeholder to an empty name.
        if (first_name_prof.length() == 0 || first_name_prof.equals("NOT SET"))
            first_name_prof = "";

        String last_name_prof = last_name.getTag() != null ? last_name.getTag().toString() : last_name.getText().toString();

        if (last_name_prof.length() == 0 || last_name_prof.equals("NOT SET"))
            last_name_prof = "";

        WLG_Profile profile = new WLG_Profile();

        profile.name = first_name_prof;
        profile.last_name = last_name_prof;
        profile.gender = gender_value;
        profile.setBirthday(birthday_string);
        profile.weight = weight_value;
        // Converts centimetres back to metres for the profile.
        profile.height = height_value / 100;
        profile.age = age;
        profile.country = country_value;
        profile.nationality = nationality_value;
        profile.goal_step = current_goal;
        profile.max_hr = current_maxheartrate;

        profile.updated_at = ConvertDateTime.TimeStamp();

        // The profile is always stored locally first; the server update below runs only when
        // online.
        SavePreference.SaveUserProfileAllToSharePreference(mCon, profile);

        if (UtilityNetwork.isNetworkOnline(mCon)) {
            WLG_Account account = WLG_Account.getInstance(mCon);
            // Here a missing unit_device reads as 0, and the subscription flag is looked up under
            // a key built from the account's username, defaulting to "0".
            account.UpdateProfile(sharedPrefs.getInt("unit_device", 0), sharedPrefs.getString("is_subscribe_" + account.getUsername(), "0"), profile, ConvertDateTime.getTimezoneSec());
        }

        // Clearing the flag means a later onPause saves only if new edits are made or the birthday
        // string lacks "1899".
        isEdit = false;

        WLG_Account acc = WLG_Account.getInstance(mCon);
        Caldavan_data.daily_summary_today.step_togoal = acc.getStepGoal() - Caldavan_data.daily_summary_today.daily_step;
        Caldavan_data.daily_summary_today.distance_togoal = acc.getDistanceGoal() - Caldavan_data.daily_summary_today.daily_distance;
        Caldavan_data.daily_summary_today.calories_togoal = acc.getCaloriesGoal() - (int) Caldavan_data.daily_summary_today.daily_calories;
    }

    /**
     * Dispatches each profile row to its dialog by view id.
     */
    private View.OnClickListener list_onclick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Any row tap counts as an edit, even if its dialog is then cancelled.
            isEdit = true;

            switch (v.getId()) {
                case R.id.edit_profile_row_name:
                    state_edit_text = 0;
                    ShowDialogInputText("First Name");
                    break;
                case R.id.edit_profile_row_lastname:
                    state_edit_text = 1;
                    ShowDialogInputText("Last Name");
                    break;
                case R.id.edit_profile_row_birthday:
                    SelectBirthday();
                    break;
                case R.id.edit_profile_row_weight:
                    SelectWeight();
                    break;
                case R.id.edit_profile_row_height:
                    SelectHeight();
                    break;
                case R.id.edit_profile_row_country:
                    SelectCountry();
                    break;
                case R.id.edit_profile_row_nationality:
                    SelectNationality();
                    break;
                case R.id.edit_profile_row_goalsteps:
                    ShowDialogList("Steps daily goal", listGoalSelect, true);
                    break;
                case R.id.edit_profile_row_maxhr:
                    // Builds 101 entries for 120 to 220, so entry i - 120 holds value i; 185 sits
                    // at index 65.
                    String[] listHR = new String[101];
                    for (int i = 120; i <= 220; i++)
                        listHR[i - 120] = i + "";

                    ShowDialogList("Max Heartrate", listHR, false);
                    break;
            }
        }
    };

    /**
     * Opens the soft keyboard for the current edit_name; posted from ShowDialogInputText.
     */
    private Runnable showKeyboard = new Runnable() {

        @Override
        public void run() {
            InputMethodManager keyboard = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            keyboard.showSoftInput(edit_name, 0);
        }
    };

    private void ShowDialogInputText(String title) {
        // A new edit box is created for each dialog, and showKeyboard reads the field, so it
        // targets the latest one.
        edit_name = new DinEditText(getActivity());
        edit_name.setFocusableInTouchMode(true);
        edit_name.setHint(title);
        edit_name.requestFocus();
        // Posting with a delay runs the keyboard request after the dialog below has been shown,
        // rather than while edit_name is not yet in a window.
        edit_name.postDelayed(showKeyboard, 100);

        // The positive button has no builder listener; its click is set in onShow instead, so the
        // dialog does not close on its own.
        AlertDialog d = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.CustomDialogTheme))
                .setView(edit_name)
                .setTitle(title)
                .setPositiveButton("Ok", null)
                .setNegativeButton(android.R.string.cancel, null).create();

        d.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {

                Button b = d.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Empty input does nothing and leaves the dialog open; only non-empty text
                        // is applied and closes it.
                        String value = edit_name.getText().toString();
                        if (value.length() > 0) {
                            switch (state_edit_text) {
                                case 0:
                                    // The tag keeps the full name for SaveProfile. A name over 15
                                    // characters shows its first 15 plus "...", so a 20-character
                                    // name is cut.
                                    first_name.setTag(value);
                                    if (value.length() > 15)
                                        first_name.setText(value.substring(0, 15) + "...");
                                    else
                                        first_name.setText(value);

                                    d.dismiss();
                                    break;
                                case 1:
                                    last_name.setTag(value);
                                    if (value.length() > 15)
                                        last_name.setText(value.substring(0, 15) + "...");
                                    else
                                        last_name.setText(value);

                                    d.dismiss();
                                    break;
                            }
                        }
                    }
                });
            }
        });
        d.show();
    }

    /**
     * The picker's value is an index into array_value; setDisplayedValues only changes what is
     * drawn.
     */
    @SuppressLint("InflateParams")
    private void ShowDialogList(String head, final String[] array_value, final boolean isSteps) {
        AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.CustomDialogTheme));

        alert.setTitle(head);

        LinearLayout change = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.custom_set_scroll_layout, null);
        alert.setView(change);

        final NumberPicker picker = (NumberPicker) change.findViewById(R.id.list_picker);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        picker.setMaxValue(array_value.length - 1);
        picker.setMinValue(0);

        picker.setDisplayedValues(array_value);

        int index = 0;
        if (isSteps) {
            // Goals up to 30000 map by arithmetic: 10000 gives index 9, the "10000" entry.
            if (current_goal <= 30000)
                index = (current_goal / 1000) - 1;
            else {
                // Larger goals need explicit indices because the list steps by 5000 there; any
                // other value leaves index 0.
                switch (current_goal) {
                    case 35000:
                        index = 30;
                        break;
                    case 40000:
                        index = 31;
                        break;
                    case 45000:
                        index = 32;
                        break;
                    case 50000:
                        index = 33;
                        break;
                }
            }
        } else
            index = (int) current_maxheartrate - 120;

        picker.setValue(index);

        alert.setPositiveButton("Done", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (isSteps) {
                    // Reads listGoalSelect directly; the steps case in list_onclick passes that
                    // same array, so the index lines up. The goal and heart rate change only the
                    // fields, which SaveProfile stores.
                    current_goal = Integer.parseInt(listGoalSelect[picker.getValue()]);
                    goal_steps.setText("" + current_goal);
                } else {
                    current_maxheartrate = (int) (picker.getValue() + 120);
                    max_heart_rate.setText(current_maxheartrate + "");
                }
            }
        });

        alert.show();
    }

    /**
     * Loads the country and nationality lists in the background and attaches them to the picker
     * dialogs on the UI thread.
     */
    private class PrepareDataSetting extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Context con = getActivity().getApplicationContext();
                ListCountry = JsonManager.ReadCountry(con);
                ListNationality = JsonManager.ReadNationality(con);

                adapter_country = new ArrayAdapter<String>(getActivity(),
                        R.layout.ui_userprofile_list_country, R.id.country_name,
                        ListCountry);

                adapter_nationality = new ArrayAdapter<String>(getActivity(),
                        R.layout.ui_userprofile_list_country, R.id.country_name,
                        ListNationality);
            } catch (NullPointerException ex) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Each dialog has its own list_country view, though both come from one layout;
            // onCreateView built both dialogs before this task started.
            lv_country = (ListView) pickerCountry.findViewById(R.id.list_country);
            lv_country.setAdapter(adapter_country);
            lv_country.setOnItemClickListener(selectCountryListener);

            lv_nationality = (ListView) pickerNationality.findViewById(R.id.list_country);
            lv_nationality.setAdapter(adapter_nationality);
            lv_nationality.setOnItemClickListener(selectNationalityListener);
        }
    }
}
