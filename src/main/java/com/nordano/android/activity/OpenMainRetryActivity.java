/*
 * Each button handler either opens a URL from a string resource in another app while this screen
 * stays underneath, or starts a new screen and finishes this one.
 */
package com.nordano.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.nordano.android.util.animation.ScaleTouchFeedback;
import com.nordano.android.util.miscellaneous.OpenNordaNo;

import app.res.AppResources;

/**
 * Shown when the premium check fails. Back is locked, so the user must pick a button: three open
 * links from string resources, one opens OpenNordaNo, and one opens AllActivity offline.
 */
public class OpenMainRetryActivity extends AppCompatActivity {

	/**
	 * The three link handlers differ only in the string resource they read. None of them finishes,
	 * so the user returns to these same choices.
	 */
	private void openFirstLink(View view) {
		startActivity(new Intent().setAction(Intent.ACTION_VIEW)
				.setData(Uri.parse(getString(AppResources.StringIds.D3))));
	}

	private void openSecondLink(View view) {
		startActivity(new Intent().setAction(Intent.ACTION_VIEW)
				.setData(Uri.parse(getString(AppResources.StringIds.C3))));
	}

	private void openThirdLink(View view) {
		startActivity(new Intent().setAction(Intent.ACTION_VIEW)
				.setData(Uri.parse(getString(AppResources.StringIds.B3))));
	}

	/**
	 * Opens OpenNordaNo with no transition animation and removes this screen.
	 */
	private void openNordaNo(View view) {
		startActivity(new Intent().setClass(getApplicationContext(), OpenNordaNo.class));
		overridePendingTransition(0, 0);
		finish();
	}

	private void openAllOffline(View view) {
		// Sets the string extra offline to "yes", then finishes with the same transition pair that
		// MainActivity uses.
		startActivity(new Intent().putExtra("offline", "yes").setClass(getApplicationContext(), AllActivity.class));
		overridePendingTransition(AppResources.AttrIds.a, AppResources.AttrIds.b);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(AppResources.LayoutIds.o);

		getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {

			@Override
			public void handleOnBackPressed() {
				// Lock back button: no action
			}
		});

		// All five buttons use scale touch feedback. In order, the view ids lead to the three
		// links, OpenNordaNo and the offline path.
		ScaleTouchFeedback.attachFeedback(findViewById(AppResources.ViewIds.u4), this::openFirstLink);
		ScaleTouchFeedback.attachFeedback(findViewById(AppResources.ViewIds.O3), this::openSecondLink);
		ScaleTouchFeedback.attachFeedback(findViewById(AppResources.ViewIds.T0), this::openThirdLink);
		ScaleTouchFeedback.attachFeedback(findViewById(AppResources.ViewIds.b3), this::openNordaNo);
		ScaleTouchFeedback.attachFeedback(findViewById(AppResources.ViewIds.f1), this::openAllOffline);
	}
}
