package com.nordano.android.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.SavedAdapter;
import decoration.SpacingDecoration;
import resources.R;

import com.nordano.android.core.click.ClickBinder;

// page that shows its items in a two-column grid

public class SavedActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.saved_page_activity);

        ClickBinder.bind(findViewById(R.id.backButton), v -> closeActivity(v));

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        // Two columns, with a fixed spacing decoration between cells.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.addItemDecoration(new SpacingDecoration(37));
        recyclerView.setAdapter(new SavedAdapter(this));

    }

    // closing activity
    private void closeActivity(View view) {

        finish();

    }

}
