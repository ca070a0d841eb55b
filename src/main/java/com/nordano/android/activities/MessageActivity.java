/*
 * Shows the title and message passed as the "title" and "message" intent extras, and a missing
 * extra leaves that text view empty. The home button opens the launcher home screen and finishes
 * this activity.
 */
package com.nordano.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import res.R;

public class MessageActivity extends androidx.appcompat.app.AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        ((TextView) findViewById(R.id.title)).setText(
                getIntent().getStringExtra("title"));
        ((TextView) findViewById(R.id.message)).setText(
                getIntent().getStringExtra("message"));

        findViewById(R.id.home_button).setOnClickListener(this::returnHome);
    }

    private void returnHome(View view) {
        startActivity(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_HOME)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }
}
