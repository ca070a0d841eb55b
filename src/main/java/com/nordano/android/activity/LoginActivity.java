/*
 * Collects an email and password, checks them locally and sends them through AccountAuth by one of
 * two buttons: one registers a new account, the other logs in. Both paths first toggle the fields
 * and check connectivity, then validate, disable the pressed button and show a non-cancelable
 * progress dialog until the listener answers. A verified result opens MainActivity and finishes
 * this screen; any other answer re-enables the button and shows a message through
 * showMessageDialog. The fields and the progress dialog are set in onCreate, so the click handlers
 * need onCreate to have run first.
 */
package com.nordano.android.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.res.AppResources;

import com.nordano.android.util.animation.AlphaTouchFeedback;
import com.nordano.android.util.networkdetect.ConnectivityChecker;
import com.nordano.android.util.ui.dialog.ActionDialog;
import com.nordano.android.util.user.AccountAuth;

import app.ui.binding.ViewClickBinder;

import java.util.Objects;

public class LoginActivity extends AppCompatActivity {

    // Part of the x-api-key header assembled by other activities
    public static String apiKeyPart = "YOUR_API_KEY_PART";
    private EditText emailField;
    private EditText passwordField;
    private AlertDialog progressDialog;

    private void attemptLogin(View v) {

        // Only the email is trimmed; the password keeps its spaces, so a leading or trailing space
        // makes isValidPassword fail rather than being dropped.
        String email = emailField.getText().toString().trim();
        String password = passwordField.getText().toString();

        // Writes the trimmed email back and moves the cursor to its end, so the field shows
        // exactly what was checked and sent.
        emailField.setText(email);
        emailField.setSelection(email.length());

        boolean isValid = isValidEmail(email) && isValidPassword(password);

        if (!isValid) {
            showMessageDialog(getString(AppResources.StringIds.v1), "");
            return;
        }

        // The pressed button stays disabled until a listener callback enables it again, so a
        // second tap cannot start a parallel request while this one is pending.
        v.setEnabled(false);
        progressDialog.show();

        // Registers a new account with these credentials. A verified result counts as logged in
        // and goes straight to MainActivity, an unverified one shows F0 with E0 as its title, and
        // a transport error shows n.
        new AccountAuth(this, new AccountAuth.AccountAuthListener() {
            @Override
            public void onResult(int statusCode, boolean verified) {

                if (verified) {

                    progressDialog.dismiss();
                    startActivity(new Intent().setClass(getApplicationContext(), MainActivity.class));
                    overridePendingTransition(0, 0);
                    finish();

                } else {

                    v.setEnabled(true);
                    progressDialog.dismiss();

                    showMessageDialog(getString(AppResources.StringIds.F0),
                            getString(AppResources.StringIds.E0));
                }
            }

            @Override
            public void onError(int statusCode, String message) {

                v.setEnabled(true);
                progressDialog.dismiss();

                showMessageDialog(getString(AppResources.StringIds.n), "");
            }
        }).registerEmail(email, password);
    }

    /**
     * Turning each field off and then on again leaves both enabled, whatever state they had
     * before.
     */
    private void resetInputFields() {
        emailField.setEnabled(false);
        emailField.setEnabled(true);
        passwordField.setEnabled(false);
        passwordField.setEnabled(true);
    }

    private boolean isValidEmail(String emailStr) {
        return emailStr.matches("^[-0-9a-zA-Z.+_]+@[-0-9a-zA-Z.+_]+\\.[a-zA-Z]{2,}");
    }

    private boolean isValidPassword(String passwordStr) {

        // Accepts 8 to 100 characters, each a letter or digit: abc12345 passes, abc 1234 fails on
        // the space and pass!word fails on the mark. Character.isLetterOrDigit also counts
        // non-Latin letters and digits.
        if (passwordStr.length() >= 8 && passwordStr.length() <= 100) {

            for (char c : passwordStr.toCharArray()) {

                if (!Character.isLetterOrDigit(c) || Character.isWhitespace(c)) {
                    return false;
                }
            }

            return true;

        } else {
            return false;
        }
    }

    private void closeActivity(View v) {
        finish();
    }

    private void onLoginDirectClicked(View v) {

        resetInputFields();

        if (new ConnectivityChecker(this).isOnline()) {
            attemptLoginDirect(v);
        } else {
            showMessageDialog(getString(AppResources.StringIds.S1), "");
        }
    }

    private void onLoginSubmitClicked(View v) {

        resetInputFields();

        if (new ConnectivityChecker(this).isOnline()) {
            attemptLogin(v);
        } else {
            showMessageDialog(getString(AppResources.StringIds.S1), "");
        }
    }

    /**
     * Follows attemptLogin step for step, but calls loginWithEmail instead of registerEmail and
     * answers an unverified result with the same v1 message used for invalid input.
     */
    private void attemptLoginDirect(View v) {

        String email = emailField.getText().toString().trim();
        String password = passwordField.getText().toString();

        emailField.setText(email);
        emailField.setSelection(email.length());

        boolean isValid = isValidEmail(email) && isValidPassword(password);

        if (!isValid) {
            showMessageDialog(getString(AppResources.StringIds.v1), "");
            return;
        }

        v.setEnabled(false);
        progressDialog.show();

        new AccountAuth(this, new AccountAuth.AccountAuthListener() {
            @Override
            public void onResult(int statusCode, boolean verified) {

                if (verified) {

                    progressDialog.dismiss();
                    startActivity(new Intent().setClass(getApplicationContext(), MainActivity.class));
                    overridePendingTransition(0, 0);
                    finish();

                } else {

                    v.setEnabled(true);
                    progressDialog.dismiss();

                    showMessageDialog(getString(AppResources.StringIds.v1), "");
                }
            }

            @Override
            public void onError(int statusCode, String message) {

                v.setEnabled(true);
                progressDialog.dismiss();

                showMessageDialog(getString(AppResources.StringIds.n), "");
            }
        }).loginWithEmail(email, password);
    }

    /**
     * The title is optional: an empty string leaves the dialog untitled. The message is always
     * shown, and a single negative button labelled by g2 closes the dialog.
     */
    private void showMessageDialog(String message, String title) {

        ActionDialog dialog = new ActionDialog(this)
                .setMessage(message)
                .setNegativeButton(getString(AppResources.StringIds.g2), null);

        if (!title.isEmpty()) {
            dialog.setTitle(title);
        }

        dialog.show();
    }

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(AppResources.LayoutIds.l);

        // Built once per activity, with a custom layout on a transparent window, and not
        // cancelable, so only a listener callback dismisses it.
        progressDialog = new AlertDialog.Builder(this).create();
        progressDialog.setView(getLayoutInflater().inflate(AppResources.LayoutIds.a0, null));
        Objects.requireNonNull(progressDialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        progressDialog.setCancelable(false);

        emailField = findViewById(AppResources.ViewIds.s0);
        passwordField = findViewById(AppResources.ViewIds.z2);

        TextView loginDirectButton = findViewById(AppResources.ViewIds.M1);
        TextView submitButton = findViewById(AppResources.ViewIds.T);

        // The view l closes the screen through closeActivity with an alpha touch effect, while
        // both login buttons go through ViewClickBinder.
        AlphaTouchFeedback.attachFeedback(findViewById(AppResources.ViewIds.l), this::closeActivity);

        new ViewClickBinder(this, loginDirectButton, this::onLoginDirectClicked);

        new ViewClickBinder(this, submitButton, this::onLoginSubmitClicked);
    }
}
