package com.nordano.android.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.binding.ViewClickBinder;
import resources.R;

import com.nordano.android.util.animation.AlphaTouchFeedback;
import com.nordano.android.util.networkdetect.ConnectivityChecker;
import com.nordano.android.util.ui.dialog.ActionDialog;
import com.nordano.android.util.user.AccountAuth;

import java.util.Objects;

// the login page that allows you to create account or login to existing
// account

public class AuthActivity extends AppCompatActivity {

    // API key

    public static String apiKey = "API_KEY_PLACEHOLDER";

    private EditText emailField, passwordField; // fields for email and
    // password
    /**
     * The dialog is built once and reused by both register and login; it shows only a progress
     * layout on a transparent window.
     */
    private AlertDialog progressDialog; // loading spinner dialog

    @Override
    @SuppressLint("InflateParams")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auth_page_activity);

        // creating loading spinner dialog
        progressDialog = new AlertDialog.Builder(this).create();
        progressDialog.setView(getLayoutInflater().inflate(R.layout.progress_dialog_layout, null));
        Objects.requireNonNull(progressDialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        // Not cancelable, so the spinner stays up until a callback dismisses it and the user
        // cannot reach the form while a request runs.
        progressDialog.setCancelable(false);

        // getting layout views
        emailField = findViewById(R.id.email);
        passwordField = findViewById(R.id.password);
        TextView createAccBtn = findViewById(R.id.create_account);
        TextView logInBtn = findViewById(R.id.login);

        // Each click goes through a binder rather than a plain listener; both buttons share the
        // same flow of input check, network check, then request.
        AlphaTouchFeedback.attachFeedback(findViewById(R.id.back_lyt), v -> closeActivity(v));
        new ViewClickBinder(this, createAccBtn, v -> onRegisterClick(v));
        new ViewClickBinder(this, logInBtn, v -> onLoginClick(v));
    }

    // close activity

    private void closeActivity(View view) {

        finish();

    }

    // clicking on "Register account" button here

    private void onRegisterClick(View view) {

        // Inputs end up enabled either way; this runs before every attempt, including ones the
        // network check then stops.
        refreshInputs();

        // checking if device is connected to Internet
        if (new ConnectivityChecker(this).isOnline()) {

            register(view);

        } else {

            showMessage(getString(R.string.no_internet), "");

        }

    }

    // clicking on "Login" button here

    private void onLoginClick(View view) {

        refreshInputs();

        // checking if device is connected to Internet
        if (new ConnectivityChecker(this).isOnline()) {

            login(view);

        } else {

            showMessage(getString(R.string.no_internet), "");

        }

    }

    // checking fields and sending request to register account

    private void register(View view) {

        // The email is trimmed before checking and sending, but the password is taken exactly as
        // typed.
        String email = emailField.getText().toString().trim();
        String password = passwordField.getText().toString();

        // The trimmed email is written back so the field shows what is sent, with the cursor
        // placed at its end.
        emailField.setText(email);
        emailField.setSelection(email.length());

        // checking email and password and then sending account info to API for
        // registration

        if (isValidEmail(email) && isValidPassword(password)) {

            // disabling button and turning on loading spinner dialog

            view.setEnabled(false);
            // The button stays disabled until a callback arrives, so a second tap cannot start a
            // duplicate request; every failure path enables it again.
            progressDialog.show();

            // sending email and password to API for registration

            new AccountAuth(this, new AccountAuth.AccountAuthListener() {

                @Override
                public void onError(int responseCode, String responseString) {

                    // error with a request
                    // enabling button again, turning off loading spinner
                    // dialog and showing error message

                    view.setEnabled(true);
                    progressDialog.dismiss();

                    showMessage(getString(R.string.request_failed), "");

                }

                @Override
                public void onResult(int responseCode, boolean result) {

                    // fully finished a request

                    if (result) {

                        // successfully

                        progressDialog.dismiss();

                        // opening the starting page

                        startActivity(new Intent().setClass(getApplicationContext(), SplashActivity.class));
                        // On success the splash page runs again, which reads the saved login state
                        // and decides where to go; zero animations make the switch instant.
                        overridePendingTransition(0, 0);
                        finish();

                    } else {

                        // failed

                        // enabling button again, turning off loading spinner
                        // dialog and showing error message

                        view.setEnabled(true);
                        progressDialog.dismiss();

                        showMessage(getString(R.string.check_email_password), "");

                    }

                }

            }).registerEmail(email, password);

        } else {

            // entered wrong email or password

            showMessage(getString(R.string.check_email_password), "");

        }

    }

    // checking fields and sending request to login

    private void login(View view) {

        String email = emailField.getText().toString().trim();
        String password = passwordField.getText().toString();

        emailField.setText(email);
        emailField.setSelection(email.length());

        // checking email and password and then sending to API for login

        if (isValidEmail(email) && isValidPassword(password)) {

            // disabling button and turning on loading spinner dialog

            view.setEnabled(false);
            progressDialog.show();

            // sending email and password to API for login

            new AccountAuth(this, new AccountAuth.AccountAuthListener() {

                @Override
                public void onError(int responseCode, String responseString) {

                    // error with a request
                    // enabling button again, turning off loading spinner
                    // dialog and showing error message

                    view.setEnabled(true);
                    progressDialog.dismiss();

                    showMessage(getString(R.string.request_failed), "");

                }

                @Override
                public void onResult(int responseCode, boolean success) {

                    // fully finished a request

                    if (success) {

                        // successfully

                        progressDialog.dismiss();

                        // opening the starting page

                        startActivity(new Intent().setClass(getApplicationContext(), SplashActivity.class));
                        overridePendingTransition(0, 0);
                        finish();

                    } else {

                        // failed

                        // enabling button again, turning off loading spinner
                        // dialog and showing error message

                        view.setEnabled(true);
                        progressDialog.dismiss();

                        // A rejected login shows a title and a message, while a rejected
                        // registration shows only a title.
                        showMessage(getString(R.string.login_failed),
                                getString(R.string.login_failed_message));

                    }

                }

            }).loginWithEmail(email, password);

        } else {

            // entered wrong email or password

            showMessage(getString(R.string.check_email_password), "");

        }

    }

    // toggling email and password fields off and on again

    private void refreshInputs() {

        emailField.setEnabled(false);
        emailField.setEnabled(true);

        passwordField.setEnabled(false);
        passwordField.setEnabled(true);

    }

    // checking whether email is valid or not

    private boolean isValidEmail(String email) {

        return email.matches("^[-0-9a-zA-Z.+_]+@[-0-9a-zA-Z.+_]+\\.[a-zA-Z]{2,}");

    }

    // checking whether password is valid or not

    private boolean isValidPassword(String password) {

        // Allowed lengths are 8 to 100 characters inclusive; "abc1234" (7) is rejected.
        if (password.length() < 8 || password.length() > 100) {
            return false;
        }

        // checking whether password is alphanumeric

        for (char c : password.toCharArray()) {

            if (Character.isLetterOrDigit(c)) {

                if (Character.isWhitespace(c)) {
                    return false;
                }

            } else {

                // Any character that is not a letter or digit rejects the password, so "abc 1234"
                // and "abc-1234" fail while "abc12345" passes.
                return false;

            }

        }

        return true;

    }

//  showing notification message

    private void showMessage(String title, String text) {

        ActionDialog dialog = new ActionDialog(this)
                .setTitle(title)
                .setNegativeButton(getString(R.string.ok), null);

        // An empty text gives a dialog with only a title and the OK button.
        if (!text.isEmpty()) {
            dialog.setMessage(text);
        }

        dialog.show();

    }

}
