/*
 * Offers a signed-out user two ways in: Google sign-in, handled here, or the separate login
 * screen. A Google sign-in tap checks connectivity, disables the button, shows a non-cancellable
 * progress dialog and starts the sign-in intent. onActivityResult reads the returned account and
 * hands its id and email to registerUser, which calls AccountAuth and opens MainActivity on
 * success. Every failure or cancel path re-enables the button and dismisses the dialog, so these
 * two fields must stay in step with each sign-in attempt.
 */
package com.nordano.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.nordano.android.util.animation.AlphaTouchFeedback;
import com.nordano.android.util.networkdetect.ConnectivityChecker;
import com.nordano.android.util.ui.dialog.AnnouncementDialog;
import com.nordano.android.util.user.AccountAuth;

import app.res.AppResources;

import java.util.Objects;

public class GetStartedActivity extends AppCompatActivity {
	
	private LinearLayout signInButton;
	private AlertDialog progressDialog;
	GoogleSignInClient signInClient;
	
	/**
	 * Request code for the Google sign-in intent; onActivityResult ignores results that carry any
	 * other code.
	 */
	private final int signInRequestCode = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResources.LayoutIds.activity_get_started);
		
		// Back finishes with no transition animation, unlike the close button, which plays the
		// close animations.
		getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				finish();
				overridePendingTransition(0, 0);
			}
		});
		
		TextView closeButton = findViewById(AppResources.ViewIds.back_button);
		signInButton = findViewById(AppResources.ViewIds.google_sign_in_button);
		// Built once and reused for every attempt. The transparent window lets the inflated
		// progress layout show without the default dialog frame, and being non-cancellable stops
		// the user from dismissing it while a sign-in is still running.
		progressDialog = new AlertDialog.Builder(this).create();
		View dialogView = getLayoutInflater().inflate(AppResources.LayoutIds.dialog_progress, null);
		progressDialog.setView(dialogView);
		Objects.requireNonNull(progressDialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
		progressDialog.setCancelable(false);
		AlphaTouchFeedback.attachFeedback(closeButton, this::closeScreen);
		signInButton.setOnClickListener(this::signInWithGoogle);
		findViewById(AppResources.ViewIds.login_button).setOnClickListener(this::continueToLogin);
		
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestEmail()
				.build();
		
		signInClient = GoogleSignIn.getClient(this, gso);
		
		new AnnouncementDialog(this, "ann_nonuser").maybeShow();
	}
	
	/**
	 * Close screen
	 * @param view view
	 */
	private void closeScreen(View view) {
		finish();
		overridePendingTransition(AppResources.AttrIds.close_enter, AppResources.AttrIds.close_exit);
	}
	
	/**
	 * Sign user in using google account
	 * @param view view
	 */
	private void signInWithGoogle(View view) {
		// The button is disabled before the intent starts, so a second tap cannot launch a
		// parallel sign-in; only the result handling below enables it again.
		if(new ConnectivityChecker(this).isOnline()) {
			view.setEnabled(false);
			progressDialog.show();
			Intent intent = signInClient.getSignInIntent();
			startActivityForResult(intent, signInRequestCode);
		} else {
			showSnackbar(getString(AppResources.StringIds.no_internet));
		}
	}
	
	/**
	 * Continue to login activity
	 * @param view view
	 */
	private void continueToLogin(View view) {
		if(new ConnectivityChecker(this).isOnline()) {
			startActivity(new Intent().setClass(this, LoginActivity.class));
		} else {
			showSnackbar(getString(AppResources.StringIds.no_internet));
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == signInRequestCode) {
			// A cancelled sign-in only restores the button and dialog, with no error snackbar; any
			// other result code is treated as a possible success and parsed.
			if(resultCode != Activity.RESULT_CANCELED){
				if(data != null) {
					try {
						Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
						// getResult throws ApiException when the sign-in failed, and the catch
						// below turns that into the same failure state as a null account.
						GoogleSignInAccount account = task.getResult(ApiException.class);
						
						if(account != null ) {
							// The account id is what registerUser receives as googleToken,
							// together with the account email.
							String googleToken = Objects.requireNonNull(account.getId());
							String accountEmail = Objects.requireNonNull(account.getEmail());
							registerUser(googleToken,accountEmail);
						} else {
							signInButton.setEnabled(true);
							progressDialog.dismiss();
							showSnackbar(getString(AppResources.StringIds.sign_in_failed));
						}
					} catch (ApiException e) {
						signInButton.setEnabled(true);
						progressDialog.dismiss();
						showSnackbar(getString(AppResources.StringIds.sign_in_failed));
					}
				} else {
					signInButton.setEnabled(true);
					progressDialog.dismiss();
					showSnackbar(getString(AppResources.StringIds.sign_in_failed));
				}
			} else {
				signInButton.setEnabled(true);
				progressDialog.dismiss();
			}
		}
	}
	
	/**
	 * Authenticates the signed-in Google account and opens the main screen on success
	 * @param googleToken google account id
	 * @param email google account email
	 */
	private void registerUser(String googleToken, String email) {
		// The progress dialog stays up across the AccountAuth request, and each outcome below
		// dismisses it.
		AccountAuth accountAuth = new AccountAuth(this, new AccountAuth.AccountAuthListener() {
			@Override
			public void onResult(int result, boolean success) {
				if(success) {
					progressDialog.dismiss();
					startActivity(new Intent()
							.setClass(getApplicationContext(), MainActivity.class));
					overridePendingTransition(0 , 0);
					// Finishing after starting MainActivity removes this screen from the back
					// stack, so going back from the main screen does not return here.
					finish();
				} else {
					signInButton.setEnabled(true);
					progressDialog.dismiss();
					showSnackbar(getString(AppResources.StringIds.sign_in_failed));
				}
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				signInButton.setEnabled(true);
				progressDialog.dismiss();
				showSnackbar(getString(AppResources.StringIds.sign_in_failed));
			}
		});
		
		accountAuth.loginWithGoogle(email, googleToken);
	}
	
	/**
	 * Show SnackBar
	 * @param message SnackBar message
	 */
	private void showSnackbar(String message) {
		Snackbar.make(findViewById(AppResources.ViewIds.root), message, Snackbar.LENGTH_SHORT).show();
	}
	
}
