/*
 * Shows a two-column grid whose items all come from CategoryAdapter, built with this activity, and
 * offers a back button that finishes the page; everything is wired once in onCreate and no state
 * is kept.
 */
package com.nordano.android.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import decoration.GridSpacingItemDecoration;
import resources.R;

import com.nordano.android.util.adapter.CategoryAdapter;
import com.nordano.android.util.animation.AlphaTouchFeedback;

// page that shows its items in a two-column grid

public class SavedActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.saved_page_activity);

        AlphaTouchFeedback.attachFeedback(findViewById(R.id.backButton), v -> closeActivity(v));

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        // The grid has two spans per row, and GridSpacingItemDecoration adds the spacing between
        // its cells.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(37));
        recyclerView.setAdapter(new CategoryAdapter(this));

    }

    // closing activity
    private void closeActivity(View view) {

        finish();

    }

}
