/*
 * Shows a distance, which arrives in the launching intent as meters, on two pickers: one for whole
 * units and one for hundredths. The intent's unit extra picks kilometers when it is 2 and miles
 * for any other value. Done leaves the screen through the normal back path.
 */
package com.caldavan;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.caldavan.util.ConvertUnit;
import com.caldavan.util.DinLightTextView;

public class SetStrideLengthActivity extends Activity {
    public static final String KEY_CURRENT_DISTANCE = "current_dis";
    private DinLightTextView unit_show;
    private NumberPicker minor_dis;
    private NumberPicker major_dis;
    public static final String KEY_UNIT = "unit";
    private int mode_unit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_stride_length);

        major_dis = (NumberPicker) findViewById(R.id.major_distance);
        minor_dis = (NumberPicker) findViewById(R.id.minor_distance);
        unit_show = (DinLightTextView) findViewById(R.id.unit_distance_adjsut_stridelength);

        initView();
    }

    private void initView() {

        // A missing unit extra defaults to 0, so the screen falls back to miles.
        mode_unit = getIntent().getIntExtra(KEY_UNIT, 0);
        unit_show.setText(mode_unit == 2 ? "Km" : "Miles");

        // Blocking descendant focus keeps the pickers' inner text fields from taking focus, so
        // values change only by scrolling.
        major_dis.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        minor_dis.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        major_dis.setMaxValue(99);
        major_dis.setMinValue(0);
        minor_dis.setMaxValue(99);
        minor_dis.setMinValue(0);

        float current_dis_meter = getIntent().getFloatExtra(KEY_CURRENT_DISTANCE, 0);
        if (mode_unit != 2) {
            float mile = ConvertUnit.ConvertDistanceValue(current_dis_meter, 0);
            int major = (int) Math.floor(mile);
            major_dis.setValue(major);

            // Hundredths of a mile come from the scaled difference; for example 2.5 miles gives
            // 250 - 200 = 50.
            int minor = (int) (mile * 100) - (major * 100);
            minor_dis.setValue(minor);
        } else {
            // For example 1234 meters gives 1 on the major picker, and (1234 % 1000) / 10 = 23.4
            // floors to 23 on the minor one.
            int major = (int) Math.floor(current_dis_meter / 1000);
            major_dis.setValue(major);

            int minor = (int) Math.floor((current_dis_meter % 1000) / 10);
            minor_dis.setValue(minor);
        }

    }

    /**
     * Closes the activity by calling onBackPressed; no result is set here.
     */
    public void Done(View view) {
        this.onBackPressed();
    }
}
