/*
 * Fills a title and text for a score, but only when the extra info equals fitness_age; any other
 * or missing value leaves both views unchanged.
 */
package com.caldavan;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** Explains a Heart score; the extra "info" names which one. */
public class InfoCardioScoreActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_cardio);
		TextView title = (TextView) findViewById(R.id.info_title);
		TextView detail = (TextView) findViewById(R.id.info_detail);
		if ("fitness_age".equals(getIntent().getStringExtra("info"))) {
			title.setText(R.string.info_fitness_age_title);
			detail.setText(R.string.info_fitness_age);
		}
	}
}
