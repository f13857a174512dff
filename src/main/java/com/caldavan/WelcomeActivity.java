/*
 * Launch screen that attaches a welcome fragment, then uses a background task to choose between
 * showing guest and pairing choices or moving a logged-in user on. The task reads the stored app
 * version from default shared preferences. When it differs from the installed version, it clears
 * cached data and applies one-time flag resets, some of which log the account out. A logged-in
 * user is sent to navigation or data loading after about two seconds. Otherwise a progress bar
 * fills over about two seconds and the buttons appear. A static flag shared by the task and the
 * activity blocks the back button while the task runs.
 */
package com.caldavan;

import android.app.Activity;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.crashlytics.android.Crashlytics;
import com.caldavan.bluetooth.function.Utilities;
import com.caldavan.cache.FactoryActivity_data;
import com.caldavan.cache.FactoryHeart_data;
import com.caldavan.cache.FactoryKeyMonthData;
import com.caldavan.cache.FactorySession;
import com.caldavan.cache.FactorySleep;
import com.caldavan.cache.SavePreference;
import com.caldavan.notification.NoficationWLGManager;
import com.caldavan.uilib.DidotButton;
import com.caldavan.uilib.DinButton;
import com.caldavan.util.Util;

import io.fabric.sdk.android.Fabric;

public class WelcomeActivity extends Activity {

    private NoficationWLGManager mNotification;
    /**
     * Static, so it is shared by every instance of this activity; onPreExecute sets it and the end
     * of onPostExecute clears it.
     */
    private static boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        Util.DEBUG = false;
        setContentView(R.layout.activity_welcome);
        // Runs only on a fresh start, because on recreation the fragment manager restores the
        // existing fragment and adding again would stack a second copy.
        if ( savedInstanceState == null ) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment())
                    .commit();
        }
        mNotification = new NoficationWLGManager(this);
        mNotification.InitRegistrationNotification();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if ( mNotification != null ) {
            mNotification.checkPlayServices();
        }
    }

    @Override
    public void onBackPressed(){
        // Back presses are ignored while the loading task is between onPreExecute and the end of
        // onPostExecute.
        if ( ! isLoading ) {
            super.onBackPressed();
        }
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
        private DinButton connect_your_caldavan;
        private DidotButton go_to_guest;
        private WLG_Account account;
        private ProgressBar loading;
        private SharedPreferences sha;

        public PlaceholderFragment() { }

        /**
         * One listener serves both buttons and picks the action from the clicked view's id.
         */
        private View.OnClickListener click_pair_caldavan = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.setting_bluetooth:
                        // getDefaultAdapter returns null on devices without Bluetooth, which leads
                        // to the alert instead of pairing.
                        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                        if (mBluetoothAdapter != null) {
                            startActivity(new Intent(getActivity(), PairingActivity.class));
                            getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.slide_outleft);
                        } else {
                            Util.ShowAlertDialog(getActivity(), "Sorry,Your device don't support bluetooth.");
                        }
                        break;
                    case R.id.go_to_demo:
                        Intent i = new Intent(getActivity(), NavigationActivity.class);
                        // The demo account is set up before navigation starts, so the next screen
                        // opens in demo mode.
                        account.setDemoAccount();
                        startActivity(i);
                        getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.slide_outleft);
                        break;
                }
            }
        };

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_welcome, container, false);
            // The same default preference store is read and written by LoadingPrepare.
            sha = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
            go_to_guest = (DidotButton) rootView.findViewById(R.id.go_to_demo);
            loading = (ProgressBar) rootView.findViewById(R.id.progress_welcome);
            connect_your_caldavan = (DinButton) rootView.findViewById(R.id.setting_bluetooth);
            // A maximum of 100 matches the task's 1..100 progress steps, so the last step fills
            // the bar.
            loading.setMax(100);
            account = WLG_Account.getInstance(getActivity().getApplicationContext());
            // The task starts each time the view is created; the buttons are wired after it
            // starts.
            new LoadingPrepare().execute();
            go_to_guest.setOnClickListener(click_pair_caldavan);
            connect_your_caldavan.setOnClickListener(click_pair_caldavan);
            return rootView;
        }

        public class LoadingPrepare extends AsyncTask<Void, Integer, Boolean> {

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    /* Some Stuff to do with Signout */
                    String previous_version = sha.getString("app_version", "0.0.0");
                    String now_version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
                    if ( now_version.equals(previous_version) ) {
                        Util.DEBUG_LOG("UP TO DATE APP");
                    } else {
                        Util.DEBUG_LOG("WHAT NEW");
                        // The new version is stored first, so later launches of the same version
                        // take the up-to-date branch.
                        sha.edit().putString("app_version", now_version).commit();
                        // Cached data from the earlier version is dropped on every version change.
                        FactoryActivity_data.ClearCache();
                        FactoryHeart_data.ClearCache();
                        FactorySession.ClearCacheConclusion();
                        FactoryKeyMonthData.Clear();
                        FactorySleep.ClearCache();
                        // force_signout is never reset here, so this logout happens only on the
                        // first version change seen.
                        if ( ! sha.getBoolean("force_signout", false) ) {
                            account.LogOut();
                            // Clearing is_login sends the end of this task down the not-logged-in
                            // path.
                            sha.edit().putBoolean("is_login", false).commit();
                            sha.edit().putBoolean("force_signout", true).commit();
                        }
                        // This resets force_signout_20 once. On that same pass the next block logs
                        // out again and sets it true, so with both flags true neither logout
                        // repeats on later updates.
                        if ( ! sha.getBoolean("is_clear_force_signout_20", false) ) {
                            sha.edit().putBoolean("force_signout_20", false).commit();
                            sha.edit().putBoolean("is_clear_force_signout_20", true).commit();
                        }
                        if ( ! sha.getBoolean("force_signout_20", false) ) {
                            account.LogOut();
                            sha.edit().putBoolean("is_login", false).commit();
                            sha.edit().putBoolean("force_signout_20", true).commit();
                        }
                        // Rating prompt counters are zeroed once, guarded by clear_rating_20.
                        if ( ! sha.getBoolean("clear_rating_20", false) ) {
                            sha.edit().putBoolean("dontshowagain", false).commit();
                            sha.edit().putInt("count_ark_me_later", 0).commit();
                            sha.edit().putLong("launch_count", 0L).commit();
                            sha.edit().putLong("date_firstlaunch", 0L).commit();
                            sha.edit().putBoolean("clear_rating_20", true).commit();
                        }
                        if ( sha.getBoolean("dump_session_demo_to_file", false) ) {
                            sha.edit().putBoolean("dump_session_demo_to_file", false).commit();
                        }
                        // Clear showTour.
                        if ( ! sha.getBoolean("isClearShowTour", false) ) {
                            // Clearing isShowTour makes onPostExecute open the tour once more for
                            // not-logged-in users.
                            sha.edit().putBoolean("isShowTour", false).commit();
                            sha.edit().putBoolean("isClearShowTour", true).commit();
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                }
                // Both paths take about two seconds: a single 2000 ms sleep, or 100 steps of 20 ms
                // with progress published after each step.
                if ( sha.getBoolean("is_login", false) ) {
                    Utilities.Sleep(2000L);
                    // false means logged in, and onPostExecute then routes onward instead of
                    // revealing the buttons.
                    return false;
                } else {
                    for ( int i = 1; i <= 100; i++ ) {
                        Utilities.Sleep(20L);
                        publishProgress(i);
                    }
                    return true;
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loading.setProgress(0);
                isLoading = true;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
                // Each update carries one step value from 1 to 100.
                loading.setProgress(values[0]);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // true means not logged in: the bar resets and both buttons become visible.
                if ( result ) {
                    loading.setProgress(0);
                    connect_your_caldavan.setVisibility(View.VISIBLE);
                    go_to_guest.setVisibility(View.VISIBLE);
                    // The flag is stored before the tour starts, so the tour opens at most once
                    // until isShowTour is cleared again.
                    if ( getActivity() != null && ! sha.getBoolean("isShowTour", false) ) {
                        sha.edit().putBoolean("isShowTour", true).commit();
                        startActivity(new Intent(getActivity(), TourActivity.class));
                    }
                } else {
                    if ( getActivity() != null ) {
                        Context con = getActivity().getApplicationContext();
                        // If data loading is already done, the user is signed in directly and this
                        // activity finishes, so back will not return here. Otherwise
                        // LoadingDataActivity opens and this screen stays in the back stack.
                        if ( SavePreference.isLoadingPageDone(con) ) {
                            WLG_Account.getInstance(con).SignInDirect();
                            Intent i = new Intent(getActivity(), NavigationActivity.class);
                            startActivity(i);
                            getActivity().finish();
                        } else {
                            startActivity(new Intent(getActivity(), LoadingDataActivity.class));
                        }
                    }
                }
                // Cleared on both paths so back presses work again.
                isLoading = false;
            }
        }
    }

}
