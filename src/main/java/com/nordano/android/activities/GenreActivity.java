package com.nordano.android.activities;

import resources.R;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.OptIn;
import androidx.appcompat.app.AppCompatActivity;
import androidx.media3.common.util.UnstableApi;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nordano.android.common.KeySegment;
import com.nordano.android.core.AppUtils;
import com.nordano.android.core.config.ApiConfig;
import com.nordano.android.util.ad.BannerAdManager;
import com.nordano.android.util.animation.AlphaTouchFeedback;
import com.nordano.android.util.networkrequest.ApiRequest;
import com.nordano.android.util.ui.sheet.MovieSheet;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

// page that shows movies of one genre

public class GenreActivity extends AppCompatActivity {

	/**
	 * Kept in step with the saved "pref" value; the adapter reads it to pick which cell layout to
	 * inflate.
	 */
	private boolean isGridLayout = false; // list layout by default

	private RecyclerView recyclerView;
	private SwipeRefreshLayout swipeRefresh;
	private ImageView layoutToggle;
	private SharedPreferences imagePrefs, layoutPrefs;
	private SharedPreferences genreCache;
	private BannerAdManager adBanner;

	@Override
	@SuppressLint("NotifyDataSetChanged")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.genre_page_activity);

		swipeRefresh = findViewById(R.id.swipeRefresh);
		layoutToggle = findViewById(R.id.layout);
		recyclerView = findViewById(R.id.recyclerView);
		// "m" decides whether posters load, "pref" keeps list or grid across launches, and "g"
		// caches each genre's JSON under the lowercased genre name.
		imagePrefs = getSharedPreferences("m", MODE_PRIVATE);
		layoutPrefs = getSharedPreferences("pref", MODE_PRIVATE);
		genreCache = getSharedPreferences("g", MODE_PRIVATE);

		AlphaTouchFeedback.attachFeedback(findViewById(R.id.backButton), v -> closeActivity(v));

		// restoring saved layout view type (list or grid)

		if (layoutPrefs.getString("pref", "").equals("true")) {

			isGridLayout = true;

			layoutToggle.setImageResource(R.drawable.ic_baseline_format_list_bulleted_24_white);
			// Grid mode shows three columns; the icon shows the mode a tap will switch to.
			recyclerView.setLayoutManager(new GridLayoutManager(GenreActivity.this, 3, RecyclerView.VERTICAL, false));

		} else {

			isGridLayout = false;

			layoutToggle.setImageResource(R.drawable.ic_baseline_grid_view_24_white);
			recyclerView.setLayoutManager(new LinearLayoutManager(GenreActivity.this, RecyclerView.VERTICAL, false));

		}

		// changing layout view type (list or grid) by user

		AlphaTouchFeedback.attachFeedback(layoutToggle, v -> toggleLayout(v));

		// reloading content on pull to refresh action

		swipeRefresh.setOnRefreshListener(() -> refreshGenres());

		// loading and showing movies from provided genre

		((TextView) findViewById(R.id.toolbar_title)).setText(getIntent().getStringExtra("genre"));

		// checking if there is saved genre content already

		if (!genreCache.getString(Objects.requireNonNull(getIntent().getStringExtra("genre")).toLowerCase(), "").isEmpty()) {

			// we already have a content, so showing it right away and not
			// sending a request to API

			showGenres(genreCache.getString(Objects.requireNonNull(getIntent().getStringExtra("genre")).toLowerCase(), ""));

		} else {

			// there is no content, so loading it

			swipeRefresh.setRefreshing(true);
			// With no cached content the spinner starts here, and the request result either fills
			// the list or closes the page.
			fetchGenres();

		}

	}

	@Override
	public void onStart() {
		super.onStart();

		// showing banner ad

		adBanner = BannerAdManager.getInstance();
		adBanner.attachBanner(findViewById(R.id.adViewContainer));

	}

	@Override
	protected void onStop() {
		super.onStop();

		// releasing the banner when the page stops

		adBanner.detachBanner(findViewById(R.id.adViewContainer));

	}

	// refreshing genres on pull to refresh action

	private void refreshGenres() {

		swipeRefresh.setRefreshing(true);
		fetchGenres();

	}

	// loading movie list from provided genre

	@OptIn(markerClass = UnstableApi.class)
	private void fetchGenres() {

		// sending request to API to get list of movies from provided genre

		new ApiRequest(this)
				.addHeader("x-api-key", TagActivity.tagName + ApiKeyPart.value + HomeActivity.appToken + MarkerActivity.marker + KeySegment.value + ApiConfig.keyPart + AuthKeyActivity.authKey + AppUtils.keyPart + KeyFragmentActivity.keyFragmentO + KeyFragmentActivity.keyFragmentP)
				.addHeader("genre", Objects.requireNonNull(getIntent().getStringExtra("genre")).toLowerCase())
				.execute("GET", getString(R.string.api_url) + "/api/app/genre/flix/", new ApiRequest.Listener() {

			@Override
			public void onError(int responseCode, String responseString) {

				// error

				Toast.makeText(GenreActivity.this, getString(R.string.load_failed), Toast.LENGTH_SHORT).show();
				// A failed request closes the page instead of leaving an empty list.
				finish();

			}

			@Override
			public void onSuccess(int responseCode, String responseString) {

				// success

				showGenres(responseString);

			}

		});

	}

	// showing movies from genre

	private void showGenres(String response) {

		try {

			// converting received genre string into arraylist of hashmap

			Gson gson = new Gson();
			Type type = new TypeToken<ArrayList<HashMap<String, String>>>() {
			}.getType();
			ArrayList<HashMap<String, String>> items = gson.fromJson(response, type);

			// saving genre content
			SharedPreferences.Editor editor = genreCache.edit();
			// The parsed list is serialized again and stored, so a refresh replaces the cached
			// genre content.
			editor.putString(Objects.requireNonNull(getIntent().getStringExtra("genre")).toLowerCase(), new Gson().toJson(items)).apply();

			// showing received data with slide down animation

			swipeRefresh.setRefreshing(false);
			recyclerView.scheduleLayoutAnimation();
			// A new adapter is set on every load; its constructor makes the layout button visible.
			recyclerView.setAdapter(new GenreAdapter(items));

		} catch (Exception e) {

			// failed. for example, JSON is damaged

			Toast.makeText(GenreActivity.this, getString(R.string.load_failed), Toast.LENGTH_SHORT).show();
			// Any parse failure also closes the page.
			finish();

		}

	}

	// toggling view type (list or grid)

	private void toggleLayout(View view) {

		// toggling here

		if (isGridLayout) {

			isGridLayout = false;

			// The mode is saved as the strings "true" and "false", which onCreate compares
			// against.
			layoutPrefs.edit().putString("pref", "false").apply();

			layoutToggle.setImageResource(R.drawable.ic_baseline_grid_view_24_white);
			recyclerView.setLayoutManager(new LinearLayoutManager(GenreActivity.this, RecyclerView.VERTICAL, false));

		} else {

			isGridLayout = true;

			layoutPrefs.edit().putString("pref", "true").apply();

			layoutToggle.setImageResource(R.drawable.ic_baseline_format_list_bulleted_24_white);
			recyclerView.setLayoutManager(new GridLayoutManager(GenreActivity.this, 3, RecyclerView.VERTICAL, false));

		}

		// playing slide down animation

		recyclerView.scheduleLayoutAnimation();

	}

	// closing activity on back press

	private void closeActivity(View view) {

		finish();

	}

	// adapter for RecyclerView

	public class GenreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		ArrayList<HashMap<String, String>> items;

		public class GridHolder extends RecyclerView.ViewHolder {

			public GridHolder(View itemView) {
				super(itemView);
			}

		}

		public class ListHolder extends RecyclerView.ViewHolder {

			public ListHolder(View itemView) {
				super(itemView);
			}

		}

		public GenreAdapter(ArrayList<HashMap<String, String>> items) {

			// initializing an arraylist here (we received it from
			// "showGenres" function)

			this.items = items;

			// showing the layout button because now we have content to display

			layoutToggle.setVisibility(View.VISIBLE);

		}

		// returning resource according to layout view (list or grid)

		@Override
		public int getItemViewType(int pos) {

			// 1 means grid cell, 2 means list cell; the value follows the current mode, not the
			// position.
			return isGridLayout ? 1 : 2;

		}

		// creating a cell of RecyclerView

		@NonNull
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

			View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_movie_item, parent, false);

			if (viewType == 1) {

				View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_movie_item, parent, false);
				return new GridHolder(view);

			}

			return new ListHolder(itemView);

		}

		// filling cells with data

		@SuppressLint("RecyclerView")
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

			// creating layout views variables

			View view = holder.itemView;
			// Both cell layouts must contain these ids, because binding does not check which
			// holder type it got.
			LinearLayout click = view.findViewById(R.id.click);
			TextView title = view.findViewById(R.id.title);
			ImageView poster = view.findViewById(R.id.poster);
			TextView type = view.findViewById(R.id.type);
			TextView year = view.findViewById(R.id.year);

			// receiving values

			String titleValue = items.get(position).get("title");
			String posterValue = items.get(position).get("poster");
			String typeValue = items.get(position).get("type");
			String yearValue = items.get(position).get("year");

			// loading poster depending on the saved "m" setting

			if (imagePrefs.getString("m", "").equals("no")) {

				Glide.with(GenreActivity.this.getApplicationContext())
						.load(Uri.parse(posterValue))
						.into(poster);

			}

			title.setText(titleValue);
			title.setSelected(true);

			type.setText(typeValue);

			year.setText(yearValue);

			// creating the sheet for a movie item, it will be used to open
			// the item when there's a click on it

			MovieSheet sheet = new MovieSheet(GenreActivity.this)
					.putExtra2("poster", posterValue)
					.putExtra2("title", titleValue)
					.putExtra2("url", items.get(position).get("link"))
					.putExtra2("type", typeValue)
					.putExtra2("year", yearValue)
					.bind();

			// The sheet is prepared during binding, so a click only opens it.
			AlphaTouchFeedback.attachFeedback(click, v -> openDetails(sheet, v));

		}

		// opening the item when there's a click on it

		private static void openDetails(MovieSheet sheet, View view) {

			sheet.show2();

		}

		@Override
		public int getItemCount() {

			return items.size();

		}

	}

}
