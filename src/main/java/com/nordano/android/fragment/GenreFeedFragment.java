/*
 * Shows a vertical feed of up to six genre rows, each a horizontal strip of posters, for users
 * whose login preferences mark genres as picked; other users see an overlay that leads to the
 * genre picker. onViewCreated sends one GET per stored genre title. Each successful response is
 * cached by genre, shuffled and appended to the shared genreData list that GenreAdapter renders.
 * Each row binds a PosterAdapter over its own copy of the items, and tapping a poster opens a
 * MovieSheet. Pull-to-refresh reshuffles the rows already loaded rather than fetching them again.
 */
package com.nordano.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.OptIn;
import androidx.fragment.app.Fragment;
import androidx.media3.common.util.UnstableApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nordano.android.activity.AllActivity;
import com.nordano.android.activity.BarcodeScanActivity;
import com.nordano.android.activity.CategoryActivity;
import com.nordano.android.activity.GenrePickerActivity;
import com.nordano.android.activity.GenresActivity;
import com.nordano.android.activity.InfoActivity;
import com.nordano.android.activity.LoginActivity;
import com.nordano.android.activity.SearchActivity;
import com.nordano.android.activity.VideoPlayerOfflineActivity;
import com.nordano.android.util.AppHelper;
import com.nordano.android.util.animation.ScaleTouchFeedback;
import com.nordano.android.util.download.SystemDownloader;
import com.nordano.android.util.networkrequest.ApiRequest;
import com.nordano.android.util.ui.sheet.MovieSheet;

import res.R;
import decoration.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Objects;

public class GenreFeedFragment extends Fragment {

	private LinearLayout contentLayout;
	private RecyclerView genreList;
	private LottieAnimationView loadingAnimation;
	private SwipeRefreshLayout refreshLayout;
	/**
	 * Read from LoginActivity once, when this class is initialized; it is one of the segments
	 * joined into the x-api-key header in loadGenre.
	 */
	public static String apiKey = LoginActivity.apiKeyPart;
	/**
	 * Rows of the outer list, one map per successful genre response, holding "genre" (the title)
	 * and "array" (the parsed, shuffled items). The same list object is handed to GenreAdapter, so
	 * every change here must be followed by a notify call on that adapter.
	 */
	private final ArrayList<HashMap<String, Object>> genreData = new ArrayList<>();
	/**
	 * Set on the first successful response so that the loading animation is swapped for the
	 * content only once.
	 */
	private boolean contentShown = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		return inflater.inflate(R.layout.genre_feed, container, false);

	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		this.loadingAnimation = view.findViewById(R.id.loadingAnimation);
		this.refreshLayout = view.findViewById(R.id.refreshLayout);
		this.contentLayout = view.findViewById(R.id.contentLayout);
		this.genreList = view.findViewById(R.id.rv);

		var allGenresRow = view.findViewById(R.id.applyUpperCaseSharedPref);
		var loginPrefs = requireActivity().getSharedPreferences("login", Context.MODE_PRIVATE);

		// Only the exact value "yes" counts. A missing key reads as the empty string and falls to
		// the else branch, which hides the loader and refresh layout and shows the picker overlay
		// instead.
		if (loginPrefs.getString("pick_genres", "").equals("yes")) {
			refreshLayout.setOnRefreshListener(this::refreshGenres);
			allGenresRow.setOnClickListener(this::openGenres);

			genreList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
			genreList.scheduleLayoutAnimation();
			// The adapter must be set before any loadGenre response arrives, because onSuccess
			// calls notifyItemInserted on it through requireNonNull.
			genreList.setAdapter(new GenreAdapter(genreData));

			SharedPreferences genres = requireActivity().getSharedPreferences("categ", Context.MODE_PRIVATE);
			// Each stored title gets its own request, and a missing key is sent as an empty genre
			// header. Rows are appended as responses succeed, so their order on screen follows the
			// order in which onSuccess runs, not the key numbering.
			loadGenre(genres.getString("categ_title1", ""));
			loadGenre(genres.getString("categ_title2", ""));
			loadGenre(genres.getString("categ_title3", ""));
			loadGenre(genres.getString("categ_title4", ""));
			loadGenre(genres.getString("categ_title5", ""));
			loadGenre(genres.getString("categ_title6", ""));
		} else {
			loadingAnimation.setVisibility(View.GONE);
			refreshLayout.setVisibility(View.GONE);

			view.findViewById(R.id.openPickCategories).setOnClickListener(this::openGenrePicker);
			view.findViewById(R.id.overlayContainer).setVisibility(View.VISIBLE);

		}

	}

	/**
	 * Later calls do nothing once the flag is set. If every request fails, this is never called
	 * and the loading animation stays visible.
	 */
	private void showContent() {
		if (!contentShown) {
			contentShown = true;
			loadingAnimation.setVisibility(View.GONE);
			contentLayout.setVisibility(View.VISIBLE);
		}

	}

	private void refreshGenres() {
		refreshLayout.setRefreshing(true);
		// Without this catch, a NullPointerException from reshuffleGenres, for example when the
		// list has no adapter, would leave the refresh spinner running.
		try {
			reshuffleGenres();
		} catch (NullPointerException e) {
			refreshLayout.setRefreshing(false);
		}
	}

	private void reshuffleGenres() {
		for (int i = 0; genreData.size() > i; i++) {
			var gson = new Gson();
			// Serializing the row's items and parsing them back yields a fresh ArrayList, which is
			// shuffled and stored in place of the old one. With three rows, three item-changed
			// notifications are sent, and each rebind builds a new PosterAdapter over the new
			// order.
			var json = gson.toJson(genreData.get(i).get("array"));
			var list = new Gson().<ArrayList<HashMap<String, Object>>>fromJson(json, new TypeToken<ArrayList<HashMap<String, Object>>>() {
				}.getType());

			Collections.shuffle(list);
			genreData.get(i).put("array", list);
			Objects.requireNonNull(genreList.getAdapter()).notifyItemChanged(i);
		}
		refreshLayout.setRefreshing(false);
	}

	private void openGenres(View view) {
		startActivity(new Intent().setClass(requireActivity(), GenresActivity.class));
	}

	private void openGenrePicker(View view) {
		startActivity(new Intent().putExtra("repick", "no").setClass(requireActivity(), GenrePickerActivity.class));
		// The custom enter and exit animations must be applied right after startActivity to take
		// effect for this transition.
		requireActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
	}

	/**
	 * Sends one GET with the joined key and the genre in a "genre" header. Errors are ignored, so
	 * a failed genre simply produces no row.
	 */
	@OptIn(markerClass = UnstableApi.class)
	private void loadGenre(String genre) {
		// The API key is assembled from segments kept in several classes
		new ApiRequest(getActivity()).addHeader("x-api-key", VideoPlayerOfflineActivity.applyItalicFont +
				BarcodeScanActivity.sessionKey +
				AllActivity.apiKeyPart +
				InfoActivity.sessionKey +
				apiKey +
				SystemDownloader.legacyKey +
				GenrePickerActivity.pickerCode +
				AppHelper.apiKeySegmentA +
				SearchActivity.apiKeySegmentB +
				SearchActivity.apiKeySegmentA).addHeader("genre", genre).execute("GET", getString(R.string.base_url) + "/api/app/genre/flix/", new ApiRequest.Listener() {
			@Override
			public void onError(int code, String body) {
			}

			@Override
			public void onSuccess(int code, String body) {
				// An answer that comes after the user left the screen is dropped.
				if (!isAdded()) return;
				var gson = new Gson();

				var array = gson.<ArrayList<HashMap<String, Object>>>fromJson(body, new TypeToken<ArrayList<HashMap<String, Object>>>() {
				}.getType());

				// The raw body is stored in the "g" preferences under the lowercased genre before
				// shuffling, so the cache keeps the server's order; for example, "Action" is saved
				// under "action".
				requireActivity().getSharedPreferences("g", Context.MODE_PRIVATE).edit().putString(genre.toLowerCase(), body).apply();
				Collections.shuffle(array);

				var genreCategory = new HashMap<String, Object>();
				genreCategory.put("genre", genre);
				genreCategory.put("array", array);

				// Appending and then notifying the last index keeps the adapter in step with
				// genreData; for example, index 2 is notified when the list grows to three.
				genreData.add(genreCategory);
				Objects.requireNonNull(genreList.getAdapter()).notifyItemInserted(genreData.size() - 1);
				showContent();

			}

		});
	}

	/**
	 * Outer adapter with one row per genreData entry, showing the genre title, a "see all" link
	 * and a horizontal poster strip.
	 */
	public class GenreAdapter extends RecyclerView.Adapter<GenreAdapter.GenreViewHolder> {
		ArrayList<HashMap<String, Object>> items;

		public GenreAdapter(ArrayList<HashMap<String, Object>> items) {
			this.items = items;
		}

		@NonNull
		@Override
		public GenreViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.genre_category, parent, false);
			return new GenreViewHolder(view);
		}

		public class GenreViewHolder extends RecyclerView.ViewHolder {

			public GenreViewHolder(View itemView) {
				super(itemView);
			}
		}

		@Override
		public void onBindViewHolder(GenreViewHolder holder, int position) {
			var view = holder.itemView;
			TextView title = view.findViewById(R.id.titleTV);
			TextView seeAll = view.findViewById(R.id.seeAllTextView);
			RecyclerView rv = view.findViewById(R.id.listRv);

			title.setText(Objects.requireNonNull(items.get(position).get("genre")).toString());

			// Row views are recycled, so the layout manager and spacing are added only the first
			// time a view is bound; without this check each rebind would stack another 12-unit
			// decoration.
			if (rv.getItemDecorationCount() == 0) {
				rv.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
				rv.addItemDecoration(new SpaceItemDecoration(requireContext(), 12));

			}

			// The row's items are round-tripped through Gson into a list of string maps, the shape
			// PosterAdapter reads, and a new PosterAdapter is set on every bind.
			var json = new Gson().toJson(items.get(position).get("array"));
			var list = new Gson().<ArrayList<HashMap<String, String>>>fromJson(json, new TypeToken<ArrayList<HashMap<String, String>>>() {
				}.getType());
			rv.setAdapter(new PosterAdapter(list));

			// The position is captured at bind time. genreData is only appended to or changed in
			// place here, so the index still points at this row when tapped.
			seeAll.setOnClickListener(v -> openCategory(position, v));
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		/**
		 * Opens CategoryActivity with the row's genre title as the "genre" extra.
		 */
		private void openCategory(int position, View view) {
			startActivity(new Intent(Intent.ACTION_VIEW).putExtra("genre", Objects.requireNonNull(items.get(position).get("genre")).toString()).setClass(requireActivity(), CategoryActivity.class));
		}
	}

	/**
	 * Inner adapter with one poster card per item map, reading the keys "title", "poster", "type",
	 * "year" and "link".
	 */
	public class PosterAdapter extends RecyclerView.Adapter<PosterAdapter.PosterViewHolder> {

		ArrayList<HashMap<String, String>> items;

		public PosterAdapter(ArrayList<HashMap<String, String>> items) {
			this.items = items;
		}

		@NonNull
		@Override
		public PosterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.poster_item_view, parent, false);
			return new PosterViewHolder(view);
		}

		public class PosterViewHolder extends RecyclerView.ViewHolder {

			public PosterViewHolder(View itemView) {
				super(itemView);
			}
		}

		@Override
		public void onBindViewHolder(PosterViewHolder holder, int position) {
			var view = holder.itemView;
			LinearLayout item = view.findViewById(R.id.item);
			ImageView image = view.findViewById(R.id.ivPicture);
			TextView title = view.findViewById(R.id.titleTV);
			TextView genre = view.findViewById(R.id.genreTV);
			TextView year = view.findViewById(R.id.yearTV);

			var titleText = items.get(position).get("title");
			var posterUrl = items.get(position).get("poster");
			var genreText = items.get(position).get("type");
			var yearText = items.get(position).get("year");

			title.setText(titleText);
			genre.setText(genreText);
			year.setText(yearText);

			// Posters are fetched only when the "m" preference equals "no"; any other value,
			// including a missing key, leaves the image view unloaded.
			if (requireActivity().getSharedPreferences("m", Context.MODE_PRIVATE).getString("m", "").equals("no")) {
				Glide.with(requireActivity()).load(posterUrl).into(image);
			}

			// A MovieSheet is built on each bind with the item's poster, title, link as "url",
			// type and year. It is shown when the card is tapped through the scale touch feedback.
			var sheet = new MovieSheet(requireActivity()).putExtra2("poster", posterUrl).putExtra2("title", titleText).putExtra2("url", items.get(position).get("link")).putExtra2("type", genreText).putExtra2("year", yearText).bind();

			ScaleTouchFeedback.attachFeedback(item, v -> openSheet(sheet, v));
		}

		private static void openSheet(MovieSheet sheet, View view) {
			sheet.show2();
		}

		@Override
		public int getItemCount() {
			return items.size();
		}
	}
}
