/*
 * Runs a genre-picking screen that stores six genre titles in the "categ" preferences as
 * categ_title1 to categ_title6. The user taps grid cards to build a list of six picks, shown in a
 * horizontal list. stepCount tracks picks plus one and drives the progress bar and the next
 * button's action. A submit button instead saves six genres chosen at random, using six distinct
 * indices drawn before the grid is shown. The "repick" intent extra switches modes: when it is
 * "no", back is blocked, "pick_genres" is set in the "login" preferences and another activity
 * opens; otherwise the screen toasts and closes.
 */
package com.nordano.android.a;

import android.annotation.SuppressLint;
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

import com.nordano.android.activity.AllActivity;
import com.nordano.android.activity.MainActivity;
import com.nordano.android.util.AppHelper;
import com.nordano.android.util.animation.AlphaTouchFeedback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import res.R;

public class IActivity extends AppCompatActivity {

  public static String authKey = "YOUR_AUTH_KEY";
  private Button submitButton;
  private LinearLayout gridContainer;
  private ImageView infoIcon;
  private ProgressBar progressBar;
  private Button nextButton;
  private RecyclerView selectedList;
  private SharedPreferences categPrefs;
  private SharedPreferences loginPrefs;
  private GridView genreGrid;
  /**
   * Runs the delayed grid reveal on its own background thread; onDestroy cancels it so a pending
   * task does not touch views after the activity is gone.
   */
  private final Timer timer = new Timer();
  /**
   * Number of picks plus one: 1.0 means nothing is picked and 7.0 means six are picked. It is a
   * double compared against exact values such as 7.0, so it must only ever change in steps of 1.0.
   */
  private double stepCount = 1.0d;
  /**
   * The picked genres in pick order, each a map holding its title under "selected". It is shared
   * with SelectedGenreAdapter as its data, and saveSelectionAndProceed reads indices 0 to 5 from
   * it.
   */
  private final ArrayList<HashMap<String, Object>> selectedItems = new ArrayList<>();
  // Slots used to record which catalogue indices were randomly chosen
  private double slot1, slot2, slot3, slot4, slot5, slot6;
  // Running count used during deduplication
  private double selectedCount;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.g);
    // While enabled, this callback takes over every back press: with repick "no" a back press does
    // nothing, so the first-time flow can only leave through a save.
    getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
      @Override
      public void handleOnBackPressed() {
        if (Objects.equals(getIntent().getStringExtra("repick"), "no")) return;
        finish();
      }
    });
    initViews();
    scheduleReveal();
  }

  @Override
  protected void onDestroy() {
    timer.cancel();
    super.onDestroy();
  }

  private void initViews() {
    submitButton = findViewById(R.id.D2);
    gridContainer = findViewById(R.id.u);
    infoIcon = findViewById(R.id.A0);
    progressBar = findViewById(R.id.B2);
    nextButton = findViewById(R.id.x);
    selectedList = findViewById(R.id.G2);
    categPrefs = getSharedPreferences("categ", MODE_PRIVATE);
    loginPrefs = getSharedPreferences("login", MODE_PRIVATE);
    genreGrid = findViewById(R.id.U0);

    genreGrid.setAdapter(new GenreGridAdapter());

    LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
    selectedList.setLayoutManager(layoutManager);
    selectedList.setAdapter(new SelectedGenreAdapter(selectedItems));

    List<String> categoryTitles = AppHelper.getGenres();
    // categoryTitles is read once here and indexed by saveGenres with each slot plus one, so it
    // must hold at least two more entries than the largest slot value.
    submitButton.setOnClickListener(v -> saveGenres(categoryTitles, v));
    AlphaTouchFeedback.attachFeedback(infoIcon, v -> onCloseClicked(v));
    // Until six genres are picked, the next button only warns; updateProgress replaces this
    // listener as the pick count changes.
    nextButton.setOnClickListener(v -> onIncompleteClick(v));
  }

  private void scheduleReveal() {
    // The close icon is shown only outside the "no" mode, which matches the back-press rule in
    // onCreate.
    if (!Objects.equals(getIntent().getStringExtra("repick"), "no")) {
      infoIcon.setVisibility(View.VISIBLE);
    }
    // Slots are drawn before the reveal is scheduled, so the submit button is already visible when
    // the grid appears.
    pickDistinctSlots();
    TimerTask revealTask = new TimerTask() {
      @Override
      public void run() {
        runOnUiThread(() -> reveal());
      }

      private void reveal() {
        genreGrid.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams gridParams = new LinearLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0f);
        gridContainer.setLayoutParams(gridParams);
      }
    };
    // This is a one-shot reveal after 150 ms. run() posts to the UI thread because Timer tasks run
    // on the timer's own thread.
    timer.schedule(revealTask, 150L);
  }

  private void showIncompleteWarning(View v) {
    Toast.makeText(this, "Please select 6 genres.", Toast.LENGTH_SHORT).show();
  }

  private void saveSelectionAndProceed(View v) {
    if (Objects.equals(getIntent().getStringExtra("repick"), "no")) {
      // Pick i is written under categ_title(i+1), so pick 0 goes to categ_title1. selectedItems
      // must hold six entries, which holds because this listener is only set at stepCount 7.
      for (double i = 0.0d; i < 6.0d; i += 1.0d) {
        categPrefs.edit()
                .putString("categ_title".concat(String.valueOf((long) i + 1)), Objects.requireNonNull(selectedItems.get((int) i).get("selected")).toString())
                .apply();
      }
      // pick_genres is set only in the "no" mode, before MainActivity opens.
      loginPrefs.edit().putString("pick_genres", "yes").apply();
      startActivity(new Intent().setClass(this, MainActivity.class));
    } else {
      for (double i = 0.0d; i < 6.0d; i += 1.0d) {
        categPrefs.edit()
                .putString("categ_title".concat(String.valueOf((long) i + 1)), Objects.requireNonNull(selectedItems.get((int) i).get("selected")).toString())
                .apply();
      }
      Toast.makeText(this, getString(R.string.A0), Toast.LENGTH_SHORT).show();
      finish();
    }
  }

  private void saveGenres(List<String> titles, View v) {
    // The button is disabled first so a second tap cannot save again or open the next screen
    // twice.
    submitButton.setEnabled(false);
    // Each slot is shifted by one before lookup: a slot1 of 3 reads titles index 4 into
    // categ_title1.
    categPrefs.edit()
            .putString("categ_title1", titles.get((int) (slot1 + 1.0d)))
            .putString("categ_title2", titles.get((int) (slot2 + 1.0d)))
            .putString("categ_title3", titles.get((int) (slot3 + 1.0d)))
            .putString("categ_title4", titles.get((int) (slot4 + 1.0d)))
            .putString("categ_title5", titles.get((int) (slot5 + 1.0d)))
            .putString("categ_title6", titles.get((int) (slot6 + 1.0d)))
            .apply();
    // In "no" mode this path opens AllActivity, while saveSelectionAndProceed opens MainActivity.
    // Otherwise both paths toast and close.
    if (Objects.equals(getIntent().getStringExtra("repick"), "no")) {
      loginPrefs.edit().putString("pick_genres", "yes").apply();
      startActivity(new Intent().setClass(this, AllActivity.class));
    } else {
      Toast.makeText(this, getString(R.string.A0), Toast.LENGTH_SHORT).show();
      finish();
    }
  }

  private void onCloseClicked(View v) {
    finish();
  }

  private void onIncompleteClick(View v) {
    Toast.makeText(this, "Please select 6 genres.", Toast.LENGTH_SHORT).show();
  }

  // Draws six values until all of them differ, then shows the submit button
  private void pickDistinctSlots() {
    slot1 = AppHelper.randomInt(1, 6);
    slot2 = AppHelper.randomInt(1, 6);
    slot3 = AppHelper.randomInt(1, 6);
    this.slot4 = AppHelper.randomInt(1, 6);
    this.slot5 = AppHelper.randomInt(1, 6);
    this.slot6 = AppHelper.randomInt(1, 6);
    // Checks all fifteen pairs of the six slots. Any equal pair redraws all six through a
    // recursive call, so the method only ends once randomInt has given six different values in a
    // single round.
    if (slot1 == slot2 || slot1 == slot3 || slot1 == this.slot4 || slot1 == this.slot5 || slot1 == slot6 || slot2 == slot3 || slot2 == this.slot4 || slot2 == this.slot5 || slot2 == slot6 || slot3 == this.slot4 || slot3 == this.slot5 || slot3 == slot6 || this.slot4 == this.slot5 || this.slot4 == slot6 || this.slot5 == slot6) {
      pickDistinctSlots();
    } else {
      submitButton.setVisibility(View.VISIBLE);
    }
  }

  private void updateProgress() {
    // Any count below 7 resets the next button to the warning look and action. This also undoes
    // the save action after a removal from 7.
    if (stepCount < 7.0d) {
      nextButton.setBackgroundResource(R.drawable.W0);
      nextButton.setOnClickListener(v -> showIncompleteWarning(v));
    }
    if (stepCount == 1.0d) {
      progressBar.setProgress(0);
      selectedList.setVisibility(View.GONE);
    } else {
      selectedList.setVisibility(View.VISIBLE);
    }
    // Each pick adds about a sixth of 100: one pick gives 16, three picks give 49, and six picks
    // reach 100 below.
    if (stepCount == 2.0d) progressBar.setProgress(16);
    if (stepCount == 3.0d) progressBar.setProgress(33);
    if (stepCount == 4.0d) progressBar.setProgress(49);
    if (stepCount == 5.0d) progressBar.setProgress(66);
    if (stepCount == 6.0d) progressBar.setProgress(83);
    if (stepCount == 7.0d) {
      progressBar.setProgress(100);
      nextButton.setBackgroundResource(R.drawable.V0);
      nextButton.setOnClickListener(v -> saveSelectionAndProceed(v));
    }
  }

  public class GenreGridAdapter extends BaseAdapter {
    /**
     * Reads its own list from AppHelper.getGenres(). Grid positions index this list, and a title
     * is matched against picks by string equality.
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
      View view = convertView;
      // The layout is inflated only when no recycled view is given. The click listener is set on
      // every call, so a reused card reports its current position.
      if (convertView == null) {
        view = ((LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE))
          .inflate(R.layout.W, parent, false);
      }
      TextView titleView = view.findViewById(R.id.x3);
      LinearLayout card = view.findViewById(R.id.s);
      titleView.setText(genres.get(position));
      card.setOnClickListener(v -> onGenreClicked(position, v));
      return view;
    }

    private void onGenreClicked(int position, View v) {
      // selectedCount is a shared field reused as a countdown index, so the searches below walk
      // from the last pick back to the first.
      selectedCount = selectedItems.size();
      // With six picked, a tap on an already-picked genre scrolls the picked list to its index.
      // Any other tap shows p3, and nothing is added.
      if (!(stepCount < 7.0d)) {
        while (selectedCount != 0.0d) {
          if (Objects.requireNonNull(selectedItems.get((int) selectedCount - 1).get("selected")).toString().equals(genres.get(position))) {
            selectedList.smoothScrollToPosition((int) selectedCount - 1);
            return;
          }
          selectedCount--;
        }
        Toast.makeText(IActivity.this, IActivity.this.getString(R.string.p3), Toast.LENGTH_SHORT).show();
        return;
      }
      if (selectedCount == 0.0d) {
        selectedItems.add(new HashMap<String, Object>() {{
          put("selected", genres.get(position));
        }});
        // stepCount rises before updateProgress so the bar and the next button reflect the new
        // pick.
        stepCount++;
        updateProgress();
        Objects.requireNonNull(selectedList.getAdapter()).notifyDataSetChanged();
      } else {
        // A genre already in the list is never added twice. The tap only scrolls the picked list
        // to its index and returns early.
        while (selectedCount != 0.0d) {
          if (Objects.requireNonNull(selectedItems.get((int) selectedCount - 1).get("selected")).toString().equals(genres.get(position))) {
            selectedList.smoothScrollToPosition((int) selectedCount - 1);
            return;
          }
          selectedCount--;
        }
        selectedItems.add(new HashMap<String, Object>() {{
          put("selected", genres.get(position));
        }});
        stepCount++;
        updateProgress();
        Objects.requireNonNull(selectedList.getAdapter()).notifyDataSetChanged();
        // smoothScrollToPosition receives the new size, which is one past the last index.
        selectedList.smoothScrollToPosition(selectedItems.size());
      }
    }
  }

  public class SelectedGenreAdapter extends RecyclerView.Adapter<SelectedGenreAdapter.SelectedGenreHolder> {
    /**
     * Holds the same list object as selectedItems. getItemCount reads it, while onBindViewHolder
     * reads selectedItems directly.
     */
    ArrayList<HashMap<String, Object>> items;

    public SelectedGenreAdapter(ArrayList<HashMap<String, Object>> items) {
      this.items = items;
    }

    @NonNull
    @Override
    public SelectedGenreHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.e0, parent, false);
      return new SelectedGenreHolder(view);
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onBindViewHolder(SelectedGenreHolder holder, int position) {
      View itemView = holder.itemView;
      LinearLayout card = itemView.findViewById(R.id.X0);
      TextView titleView = itemView.findViewById(R.id.y3);
      ImageView removeIcon = itemView.findViewById(R.id.f1);
      titleView.setText(Objects.requireNonNull(selectedItems.get(position).get("selected")).toString());
      // Both colours are equal, so the gradient draws a solid fill. Radii of 360 on all eight
      // values round each corner into a pill shape with a 1 px grey outline.
      int[] gradientColors = new int[]{Color.parseColor("#1a1a1a"), Color.parseColor("#1a1a1a")};
      GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientColors);
      background.setCornerRadii(new float[]{360.0f, 360.0f, 360.0f, 360.0f, 360.0f, 360.0f, 360.0f, 360.0f});
      background.setStroke(1, Color.parseColor("#9e9e9e"));
      card.setElevation(5.0f);
      card.setBackground(background);
      // The remove action captures the bind-time position. removeSelection calls
      // notifyDataSetChanged, which rebinds every row, so later rows get positions that match the
      // shortened list.
      AlphaTouchFeedback.attachFeedback(removeIcon, v -> removeSelection(position, v));
    }

    @Override
    public int getItemCount() {
      return items.size();
    }

    private void removeSelection(int position, View v) {
      selectedItems.remove(position);
      // Dropping from 7 to 6 makes updateProgress restore the warning action on the next button.
      stepCount--;
      updateProgress();
      Objects.requireNonNull(selectedList.getAdapter()).notifyDataSetChanged();
    }

    public class SelectedGenreHolder extends RecyclerView.ViewHolder {
      public SelectedGenreHolder(View itemView) {
        super(itemView);
      }
    }
  }
}
