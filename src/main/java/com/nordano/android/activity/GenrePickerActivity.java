/*
 * Runs a genre picker where the user either taps six genres from a grid into a horizontal strip or
 * accepts six random genres. The result is stored as categ_title1 to categ_title6 in the "categ"
 * preferences. The grid adapter appends taps to the shared data list and bumps nextPick.
 * updateProgress then shows the count in the progress bar and switches the next button between a
 * hint and onFinishSelection. The strip adapter reads the same list and removes entries from it.
 * When the "repick" extra is "no", the close button stays hidden and saving also sets pick_genres
 * to "yes" and opens another activity instead of finishing.
 */
package com.nordano.android.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.AppResources;
import com.nordano.android.util.AppHelper;
import com.nordano.android.util.animation.AlphaTouchFeedback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class GenrePickerActivity extends AppCompatActivity {
    public static String pickerCode = "%902f5^#H";
    /**
     * Six random picks made by pickDistinctGenres, later used as grid positions offset by one in
     * saveCategoriesAndContinue.
     */
    private double genreIndex1, genreIndex2, genreIndex3, genreIndex4, genreIndex5, genreIndex6;
    private GridView genreGrid;
    private LinearLayout contentLayout;
    private RecyclerView selectedRecycler;
    private Button nextButton, submitButton;
    private ProgressBar progressBar;
    private ImageView closeButton;
    private SharedPreferences categPrefs, loginPrefs;

    private void showIncompleteWarning(View view) {
        Toast.makeText(this, "Please select 6 genres.", Toast.LENGTH_SHORT).show();
    }


    // Draws six random indices and retries until all of them differ
    private void pickDistinctGenres() {
        // Retries by recursion rather than a loop, so each failed draw adds a stack frame. The
        // submit button appears only once six different values are found.
        genreIndex1 = AppHelper.randomInt(1, 6);
        genreIndex2 = AppHelper.randomInt(1, 6);
        genreIndex3 = AppHelper.randomInt(1, 6);
        genreIndex4 = AppHelper.randomInt(1, 6);
        genreIndex5 = AppHelper.randomInt(1, 6);
        genreIndex6 = AppHelper.randomInt(1, 6);
        if (genreIndex1 != genreIndex2 && genreIndex1 != genreIndex3 && genreIndex1 != genreIndex4 && genreIndex1 != genreIndex5 && genreIndex1 != genreIndex6 && genreIndex2 != genreIndex3 && genreIndex2 != genreIndex4 && genreIndex2 != genreIndex5 && genreIndex2 != genreIndex6 && genreIndex3 != genreIndex4 && genreIndex3 != genreIndex5 && genreIndex3 != genreIndex6 && genreIndex4 != genreIndex5 && genreIndex4 != genreIndex6 && genreIndex5 != genreIndex6) {
            submitButton.setVisibility(View.VISIBLE);
            return;
        }
        pickDistinctGenres();
    }

    /**
     * Holds a single delayed task, which cancels the timer once it has run.
     */
    private final Timer timer = new Timer();
    /**
     * Always one more than the number of picks in data: 1 means none picked and 7 means all six
     * chosen.
     */
    private double nextPick = 1.0;
    /**
     * Scratch index for the backward scans in the grid click handler, counting down from
     * data.size() to 0.
     */
    private double searchIndex;
    /**
     * Picked genres in tap order, each stored as a map with the name under "selected". Both
     * adapters share this list.
     */
    private final ArrayList<HashMap<String, Object>> data = new ArrayList<>();

    private void updateProgress() {
        // Progress rises about one sixth per pick. For example, nextPick 4 means three picks and
        // sets 49. At 7 or more it sets 100 and makes the next button finish the selection.
        if (nextPick < 7) {
            nextButton.setBackgroundResource(AppResources.DrawableIds.nextBackground);
            nextButton.setOnClickListener(this::showIncompleteHint);
            if (nextPick == 1) {
                progressBar.setProgress(0);
                selectedRecycler.setVisibility(View.GONE);
            } else {
                selectedRecycler.setVisibility(View.VISIBLE);
            }
            if (nextPick == 2) {
                progressBar.setProgress(16);
            }
            if (nextPick == 3) {
                progressBar.setProgress(33);
            }
            if (nextPick == 4) {
                progressBar.setProgress(49);
            }
            if (nextPick == 5) {
                progressBar.setProgress(66);
            }
            if (nextPick == 6) {
                progressBar.setProgress(83);
            }
        } else {
            selectedRecycler.setVisibility(View.VISIBLE);
            progressBar.setProgress(100);
            nextButton.setBackgroundResource(AppResources.DrawableIds.finishBackground);
            nextButton.setOnClickListener(this::onFinishSelection);
        }
    }

    public class GenreGridAdapter extends BaseAdapter {

        /**
         * Fetched once per adapter instance, and grid positions index into this list.
         */
        final List<String> genres = AppHelper.getGenres();

        @Override
        public int getCount() {
            return genres.size();
        }

        @Override
        public String getItem(int position) {
            return genres.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("NotifyDataSetChanged")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View renderedView;
            TextView genreLabel;
            LinearLayout genreRow;

            renderedView = convertView;
            // A row is inflated only when the grid offers no recycled view to reuse.
            if (renderedView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                renderedView = layoutInflater.inflate(AppResources.LayoutIds.itemGenre, parent, false);
            }
            genreLabel = renderedView.findViewById(AppResources.ViewIds.genreLabel);
            genreRow = renderedView.findViewById(AppResources.ViewIds.genreRow);

            genreLabel.setText(genres.get(position));
            genreRow.setOnClickListener(
                view -> {
                    // Scans the picks from last to first. A genre already in the list is only
                    // scrolled into view, so the list never holds a duplicate.
                    searchIndex = data.size();
                    if (!(nextPick < 7)) {
                        // Already full: only scroll to the genre if it is picked
                        while (searchIndex != 0) {
                            // requireNonNull throws if an entry has no value under "selected".
                            String pickedGenre = Objects.requireNonNull(data.get((int) searchIndex - 1).get("selected")).toString();
                            if (pickedGenre.equals(genres.get(position))) {
                                selectedRecycler.smoothScrollToPosition((int) (searchIndex - 1));
                                return;
                            }
                            searchIndex--;
                        }
                        // Reached only when the list is full and the tapped genre is not in it.
                        Toast.makeText(GenrePickerActivity.this, getString(AppResources.StringIds.maxGenresReached), Toast.LENGTH_SHORT).show();
                    } else {
                        if (searchIndex != 0) {
                            while (searchIndex != 0) {
                                String pickedGenre = Objects.requireNonNull(data.get((int) searchIndex - 1).get("selected")).toString();
                                if (pickedGenre.equals(genres.get(position))) {
                                    selectedRecycler.smoothScrollToPosition((int) (searchIndex - 1));
                                    return;
                                }
                                searchIndex--;
                            }
                            data.add(
                                new HashMap<String, Object>() {
                                {
                                    put("selected", genres.get(position));
                                }
                            }
                            );
                            // nextPick must change together with data so updateProgress and the
                            // six-entry reads in onFinishSelection stay consistent.
                            nextPick++;
                            updateProgress();
                            Objects.requireNonNull(selectedRecycler.getAdapter()).notifyDataSetChanged();
                            selectedRecycler.smoothScrollToPosition(data.size());
                        } else {
                            // With no picks yet there is nothing to scan or scroll to, so the
                            // genre is appended directly.
                            data.add(
                                new HashMap<String, Object>() {
                                {
                                    put("selected", genres.get(position));
                                }
                            }
                            );
                            nextPick++;
                            updateProgress();
                            Objects.requireNonNull(selectedRecycler.getAdapter()).notifyDataSetChanged();
                        }
                    }
                }
            );
            return renderedView;
        }
    }

    public class SelectedGenresAdapter extends RecyclerView.Adapter<SelectedGenresAdapter.SelectedGenreHolder> {
        /**
         * This is the same list object as data, passed in by bindViews, so getItemCount follows
         * every add and remove.
         */
        ArrayList<HashMap<String, Object>> items;

        public SelectedGenresAdapter(ArrayList<HashMap<String, Object>> items) {
            this.items = items;
        }

        /**
         * Removes by the position captured at bind time. The full notifyDataSetChanged afterwards
         * rebinds every row, which refreshes the captured positions before the next tap.
         */
        private void removeSelected(int position, View view) {
            data.remove(position);
            nextPick--;
            updateProgress();
            Objects.requireNonNull(selectedRecycler.getAdapter()).notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        @NonNull
        public SelectedGenreHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View itemView = layoutInflater.inflate(AppResources.LayoutIds.itemSelectedGenre, parent, false);
            return new SelectedGenreHolder(itemView);
        }

        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void onBindViewHolder(SelectedGenreHolder holder, int position) {
            View view = holder.itemView;
            LinearLayout card = view.findViewById(AppResources.ViewIds.selectedCard);
            TextView label = view.findViewById(AppResources.ViewIds.selectedLabel);
            ImageView removeButton = view.findViewById(AppResources.ViewIds.removeButton);
            label.setText(Objects.requireNonNull(data.get(position).get("selected")).toString());
            // A radius of 360 on all eight radii (x and y of each corner), with one colour at both
            // gradient stops, gives a solid pill shape with a thin grey border.
            int roundedCorner = 360;
            int[] gradientColors = {Color.parseColor("#1a1a1a"), Color.parseColor("#1a1a1a")};
            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientColors);
            gradientDrawable.setCornerRadii(new float[]{roundedCorner, roundedCorner, roundedCorner, roundedCorner, roundedCorner, roundedCorner, roundedCorner, roundedCorner});
            gradientDrawable.setStroke(1, Color.parseColor("#9e9e9e"));
            card.setElevation(5f);
            card.setBackground(gradientDrawable);
            // Each bind attaches a new remove listener, replacing the one a recycled row held.
            AlphaTouchFeedback.attachFeedback(removeButton, view1 -> removeSelected(position, view1));
        }

        public class SelectedGenreHolder extends RecyclerView.ViewHolder {
            public SelectedGenreHolder(View itemView) {
                super(itemView);
            }
        }
    }

    private void bindViews() {
        submitButton = findViewById(AppResources.ViewIds.submitButton);
        contentLayout = findViewById(AppResources.ViewIds.contentLayout);
        closeButton = findViewById(AppResources.ViewIds.closeButton);
        progressBar = findViewById(AppResources.ViewIds.progressBar);
        nextButton = findViewById(AppResources.ViewIds.nextButton);
        selectedRecycler = findViewById(AppResources.ViewIds.recyclerView);
        categPrefs = getSharedPreferences("categ", MODE_PRIVATE);
        loginPrefs = getSharedPreferences("login", MODE_PRIVATE);
        genreGrid = findViewById(AppResources.ViewIds.genreGrid);
        genreGrid.setAdapter(new GenreGridAdapter());
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        selectedRecycler.setLayoutManager(layoutManager);
        selectedRecycler.setAdapter(new SelectedGenresAdapter(data));
        List<String> fullGenres = AppHelper.getGenres();
        // The submit button saves the random picks, not the tapped ones.
        submitButton.setOnClickListener(view -> saveCategoriesAndContinue(fullGenres, view));
        AlphaTouchFeedback.attachFeedback(closeButton, this::onBackClicked);
        // Until six genres are picked, next only shows a warning. updateProgress replaces this
        // listener as picks are added.
        nextButton.setOnClickListener(view -> {
                showIncompleteWarning(view);
            }
        );
    }

    private void scheduleReveal() {
        // A missing extra also counts as not "no", so the close button is shown then too.
        if (!Objects.equals(getIntent().getStringExtra("repick"), "no")) {
            closeButton.setVisibility(View.VISIBLE);
        }
        pickDistinctGenres();
        TimerTask delayedReveal = new TimerTask() {
            private void showGrid() {
                genreGrid.setVisibility(View.VISIBLE);
                // Resets the content layout to full width, wrap_content height and zero weight.
                LinearLayout.LayoutParams sizeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f);
                contentLayout.setLayoutParams(sizeParams);
            }

            @Override
            public void run() {
                // TimerTask runs on the timer's background thread, so the view changes are posted
                // to the UI thread.
                runOnUiThread(() -> showGrid());
                // This was the timer's only task, so its thread is ended here.
                timer.cancel();
            }
        };
        // The grid is revealed 150 milliseconds after this call.
        timer.schedule(delayedReveal, 150);
    }

    private void showIncompleteHint(View view) {
        Toast.makeText(this, "Please select 6 genres.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Reachable only after six picks, because updateProgress attaches it at nextPick 7 and removes
     * it again when a pick is deleted. Reading entries 0 to 5 therefore stays inside the list.
     */
    private void onFinishSelection(View view) {
        if (Objects.equals(getIntent().getStringExtra("repick"), "no")) {
            for (double i = 0; i < 6; i++) {
                // Writes the keys categ_title1 to categ_title6, each with its own editor and apply
                // call.
                categPrefs.edit().putString("categ_title".concat(String.valueOf((long) (i + 1))), Objects.requireNonNull(data.get((int) i).get("selected")).toString()).apply();
            }
            loginPrefs.edit().putString("pick_genres", "yes").apply();
            // On the first pick this activity is not finished, unlike the repick path below.
            startActivity(new Intent().setClass(this, MainActivity.class));
            return;
        }
        for (double i = 0; i < 6; i++) {
            categPrefs.edit().putString("categ_title".concat(String.valueOf((long) (i + 1))), Objects.requireNonNull(data.get((int) i).get("selected")).toString()).apply();
        }
        Toast.makeText(this, getString(AppResources.StringIds.genresSaved), Toast.LENGTH_SHORT).show();
        finish();
    }

    private void saveCategoriesAndContinue(List<String> fullGenres, View view) {
        submitButton.setEnabled(false);
        // Each random value is offset by one before indexing: for example, genreIndex1 of 3 stores
        // the genre at list position 4.
        categPrefs.edit().putString("categ_title1", fullGenres.get((int) (genreIndex1 + 1)))
            .putString("categ_title2", fullGenres.get((int) (genreIndex2 + 1)))
            .putString("categ_title3", fullGenres.get((int) (genreIndex3 + 1)))
            .putString("categ_title4", fullGenres.get((int) (genreIndex4 + 1)))
            .putString("categ_title5", fullGenres.get((int) (genreIndex5 + 1)))
            .putString("categ_title6", fullGenres.get((int) (genreIndex6 + 1))).apply();
        if (Objects.equals(getIntent().getStringExtra("repick"), "no")) {
            loginPrefs.edit().putString("pick_genres", "yes").apply();
            // This path opens AllActivity, whereas finishing from the grid opens MainActivity.
            startActivity(new Intent().setClass(this, AllActivity.class));
        } else {
            Toast.makeText(this, getString(AppResources.StringIds.genresSaved), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void onBackClicked(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutIds.layoutGenrePicker);
        // Back is ignored during the first pick
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (!Objects.equals(getIntent().getStringExtra("repick"), "no")) {
                    GenrePickerActivity.this.finish();
                }
            }
        });
        // bindViews must run first, since scheduleReveal and pickDistinctGenres use the views it
        // looks up, including submitButton.
        bindViews();
        scheduleReveal();
    }
}
