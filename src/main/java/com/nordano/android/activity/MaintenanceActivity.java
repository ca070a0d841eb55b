/*
 * Shows a title and a message passed in the "title" and "message" extras; its one button opens the
 * home screen and finishes this activity.
 */
package com.nordano.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.res.AppResources;

public class MaintenanceActivity extends AppCompatActivity {

	private void goHome(View view) {
		startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The text comes only from the starting intent; a missing extra passes null to setText,
		// which the TextView shows as empty.
		setContentView(AppResources.LayoutIds.n);

		((TextView) findViewById(AppResources.ViewIds.e4)).setText(getIntent().getStringExtra("title"));
		((TextView) findViewById(AppResources.ViewIds.R1)).setText(getIntent().getStringExtra("message"));

		findViewById(AppResources.ViewIds.s2).setOnClickListener(this::goHome);
	}
}
