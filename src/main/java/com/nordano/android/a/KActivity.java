/*
 * Runs a sign-in screen that offers Google sign-in or a path to LoginActivity, each only when
 * ConnectivityChecker reports the device online. Google sign-in requests the email, and its result
 * comes back through onActivityResult, which passes the account email and id to
 * AccountAuth.loginWithGoogle. A success opens MainActivity and closes this screen. Every failure,
 * including a cancel, re-enables the sign-in button and dismisses the loading dialog, and every
 * failure except a cancel also shows a snackbar.
 */
package com.nordano.android.a;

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
import com.google.android.material.snackbar.Snackbar;

import com.nordano.android.activity.LoginActivity;
import com.nordano.android.activity.MainActivity;
import com.nordano.android.util.animation.AlphaTouchFeedback;
import com.nordano.android.util.networkdetect.ConnectivityChecker;
import com.nordano.android.util.ui.dialog.AnnouncementDialog;
import com.nordano.android.util.user.AccountAuth;

import java.util.Objects;

import res.R;

public class KActivity extends AppCompatActivity {

  /**
   * Passed to startActivityForResult for the sign-in intent; onActivityResult ignores any other
   * reply.
   */
  private final int requestCode = 0;
  GoogleSignInClient signInClient;
  /**
   * Shown from the sign-in tap until a result or error arrives; every exit path dismisses it.
   */
  private AlertDialog loadingDialog;
  private LinearLayout signInButton;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.i);

    getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
      @Override
      public void handleOnBackPressed() {
        finish();
        // Passing 0, 0 closes without a transition, unlike the on-screen back button, which uses
        // anim a and b.
        overridePendingTransition(0, 0);
      }
    });

    TextView backButton = findViewById(R.id.l);
    signInButton = findViewById(R.id.e4);

    loadingDialog = new AlertDialog.Builder(this).create();

    View dialogView = this.getLayoutInflater().inflate(R.layout.Z, null);
    loadingDialog.setView(dialogView);
    Objects.requireNonNull(loadingDialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
    // Non-cancellable, so a back press cannot dismiss the dialog while sign-in is running.
    loadingDialog.setCancelable(false);

    AlphaTouchFeedback.attachFeedback(backButton, v -> onBackPressedClicked(v));
    signInButton.setOnClickListener(v -> onSignInClicked(v));

    findViewById(R.id.d4).setOnClickListener(v -> onGuestClicked(v));

    GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .build();
    signInClient = GoogleSignIn.getClient(this, options);
    // Called last in onCreate, after the dialog, buttons and sign-in client are set up.
    new AnnouncementDialog(this, "ann_nonuser").maybeShow();
  }

  private void onBackPressedClicked(View v) {
    finish();
    overridePendingTransition(R.anim.a, R.anim.b);
  }

  private void onSignInClicked(View v) {
    if (new ConnectivityChecker(this).isOnline()) {
      // Disables the tapped button so repeat taps cannot start a second sign-in. onActivityResult
      // and the AccountAuth listener turn it back on after any failure.
      v.setEnabled(false);
      loadingDialog.show();
      startActivityForResult(signInClient.getSignInIntent(), requestCode);
    } else {
      showSnackbar(getString(R.string.N1));
    }
  }

  private void onGuestClicked(View v) {
    if (new ConnectivityChecker(this).isOnline()) {
      startActivity(new Intent().setClass(this, LoginActivity.class));
    } else {
      showSnackbar(getString(R.string.N1));
    }
  }

  private void showSnackbar(String message) {
    Snackbar.make(findViewById(R.id.B1), message, Snackbar.LENGTH_SHORT).show();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // The requestCode parameter hides the field of the same name, so the field is reached through
    // KActivity.this.
    if (requestCode != KActivity.this.requestCode) return;
    // A user cancel only restores the screen, with no error snackbar.
    if (resultCode == RESULT_CANCELED) {
      signInButton.setEnabled(true);
      loadingDialog.dismiss();
    } else if (data != null) {
      try {
        // getResult throws ApiException when the sign-in task failed, and the catch below turns
        // that into the same error state as a null account.
        GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
        if (account != null) {
          // Email and id must both be non-null; they are the only values sent on to the server
          // login.
          String accountEmail = Objects.requireNonNull(account.getEmail());
          String accountId = Objects.requireNonNull(account.getId());
          authenticateWithServer(accountEmail, accountId);
        } else {
          signInButton.setEnabled(true);
          loadingDialog.dismiss();
          showSnackbar(getString(R.string.o));
        }
      } catch (ApiException e) {
        signInButton.setEnabled(true);
        loadingDialog.dismiss();
        showSnackbar(getString(R.string.o));
      }
    } else {
      signInButton.setEnabled(true);
      loadingDialog.dismiss();
      showSnackbar(getString(R.string.o));
    }
  }

  private void authenticateWithServer(String email, String accountId) {
    new AccountAuth(this, new AccountAuth.AccountAuthListener() {
      @Override
      public void onError(int msg, String mail) {
        signInButton.setEnabled(true);
        loadingDialog.dismiss();
        showSnackbar(getString(R.string.o));
      }

      @Override
      public void onResult(int msg, boolean success) {
        // Only a success dismisses the dialog without re-enabling the button, since the screen
        // finishes right after MainActivity starts with no transition.
        if (success) {
          loadingDialog.dismiss();
          startActivity(new Intent().setClass(getApplicationContext(), MainActivity.class));
          overridePendingTransition(0, 0);
          finish();
        } else {
          signInButton.setEnabled(true);
          loadingDialog.dismiss();
          showSnackbar(getString(R.string.o));
        }
      }
    }).loginWithGoogle(email, accountId);
  }
}
