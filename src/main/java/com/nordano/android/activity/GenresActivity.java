/*
 * Shows the genre categories from CategoryAdapter in a two-column grid with spacing between items,
 * and its back button just finishes the activity.
 */
package com.nordano.android.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.AppResources;
import com.nordano.android.util.adapter.CategoryAdapter;
import com.nordano.android.util.animation.AlphaTouchFeedback;
import decoration.GridSpacingItemDecoration;

public class GenresActivity extends AppCompatActivity {
    private void onBackClicked(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutIds.layoutGenres);
        AlphaTouchFeedback.attachFeedback(findViewById(AppResources.ViewIds.backButton), this::onBackClicked);
        RecyclerView categoryList = findViewById(AppResources.ViewIds.recyclerView);
        // A span count of 2 puts two category cells on each row.
        categoryList.setLayoutManager(new GridLayoutManager(this, 2));
        // The spacing value is passed straight to GridSpacingItemDecoration, which decides how it
        // is applied.
        categoryList.addItemDecoration(new GridSpacingItemDecoration(37));
        categoryList.setAdapter(new CategoryAdapter(this));
    }
}
