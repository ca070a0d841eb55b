/*
 * Shows details for one title whose poster, title and info URL arrive as a JSON string extra.
 * onCreate parses that extra, counts the visit toward the interstitial ad cadence and starts the
 * poster and blurred background loads. It then calls startLoading, which times the request in
 * seconds and fetches the info map through TidyApiClient. A response with a title goes to
 * showResult, which fills the shared lines and detailItems lists in a fixed order before
 * populateDetails hands them to the two adapters, then sets up the watchlist button for logged-in
 * users. An empty or failed response, or any exception thrown while showing the result, ends in
 * showNetworkError.
 */
package com.nordano.android.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.snackbar.Snackbar;
import com.nordano.android.util.ad.InterstitialAdManager;
import com.nordano.android.util.miscellaneous.ApplicationClass;
import com.nordano.android.util.miscellaneous.BitmapBlur;
import com.nordano.android.util.networkdetect.ConnectivityChecker;
import com.nordano.android.util.networkrequest.TidyApiClient;
import com.nordano.android.util.ui.dialog.ActionDialog;
import com.nordano.android.util.ui.sheet.HelpSheet;
import com.nordano.android.util.user.WatchlistManager;
import app.ui.binding.ViewClickBinder;

import app.res.AppResources;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class IMDBInfoActivity extends AppCompatActivity {
	
	private MaterialCardView cardView;
	private SharedPreferences loginPrefs, modePrefs;
	private com.google.android.material.bottomsheet.BottomSheetDialog infoSheet;
	public static String appKey = "hoWEFI";
	private TimerTask loadingTimer;
	private Timer timer;
	/**
	 * posterUrl, titleText and infoUrl are set from the intent extra; showResult replaces the
	 * first two for a QR search.
	 */
	private String posterUrl = "";
	private String titleText = "";
	private String infoUrl = "";
	/**
	 * Whole seconds counted by the loading timer, read once when the response arrives to update
	 * the stored average.
	 */
	private int elapsedSeconds = 0;
	/**
	 * detailItems and lines are handed by reference to the adapters in populateDetails, so every
	 * entry must be added before that point.
	 */
	private final ArrayList<HashMap<String, Object>> detailItems = new ArrayList<>();
	private ArrayList<HashMap<String, Object>> unusedItems = new ArrayList<>();
	private final ArrayList<String> lines = new ArrayList<>();
	/**
	 * Response map from TidyApiClient, empty until onResult assigns it.
	 */
	private HashMap<String, Object> info = new HashMap<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResources.LayoutIds.activity_imdb_info);
		
		parseData(getIntent()
				.getStringExtra("data"));
		
		cardView = findViewById(AppResources.ViewIds.info_card);
		loginPrefs = getSharedPreferences("login", MODE_PRIVATE);
		modePrefs = getSharedPreferences("m", MODE_PRIVATE);

		// In this mode the counter in the "api" preferences is raised on every open, and it drives
		// the ad cadence below.
		if(modePrefs.getString("m", "")
				.equals("no")) {
			SharedPreferences privateApiPreferences = getSharedPreferences("api", MODE_PRIVATE);
			privateApiPreferences.edit()
					.putInt("i", privateApiPreferences
							.getInt("i", 0) + 1)
					.apply();
			
			SharedPreferences adPreferences = getSharedPreferences("s", MODE_PRIVATE);
			// ConfigStore stores "" when the config lacks the value: no ad then.
			String adFrequencyText = adPreferences
					.getString("a_per_info", "");
			// A missing or non-numeric value becomes 0, which turns ads off and also keeps the
			// modulo below from dividing by zero.
			int adFrequency = adFrequencyText.matches("[0-9]+") ? Integer.parseInt(adFrequencyText) : 0;
			
			// With a value of 3, the ad shows when the counter reaches 3, 6, 9 and so on.
			if (adFrequency > 0 && privateApiPreferences
					.getInt("i", 0) % adFrequency == 0) {
				
				InterstitialAdManager adManager = InterstitialAdManager.getInstance();
				
				// Without a manager instance, initVungle is called instead and no ad shows on this
				// open.
				if (adManager == null) {
					ApplicationClass.initVungle(getApplicationContext());
				} else {
					adManager.showInterstitial();
				}
				
			}
		}
		
		findViewById(AppResources.ViewIds.back_button).setOnClickListener(this::goBack);
		findViewById(AppResources.ViewIds.close_button).setOnClickListener(this::closeActivity);
		
		// A QR search takes its poster from the response instead, and showResult loads it there.
		if(!posterUrl
				.equals("")
				&& !titleText
				.equals("QR Search")
				&& modePrefs
				.getString("m", "")
				.equals("no")) {
			
			com.bumptech
					.glide
					.Glide
					.with(getApplicationContext())
					.load(Uri
							.parse(posterUrl))
					.into((ImageView) findViewById(AppResources.ViewIds.poster));
			
			// The blurred background downloads the image itself, so it runs off the main thread.
			new Thread(this::loadBackgroundAsync).start();
		}
		
		// Giving the touch blocker a click listener makes it consume taps, so the views beneath it
		// do not react.
		findViewById(AppResources.ViewIds.touch_blocker)
				.setOnClickListener(IMDBInfoActivity::onNoOpClick);
		
		startLoading();
		
		HelpSheet.show(this, HelpSheet.HelpTopic.INFO);
		
	}
	
	private void parseData(String data) {
		// A key missing from the JSON leaves its field null, replacing the "" default.
		HashMap<String, String> dataHashMap = new com.google.gson.Gson()
				.fromJson(data, new com.google.gson.reflect.TypeToken<HashMap<String, String>>(){}.getType());
		
		posterUrl = dataHashMap
				.get("poster");
		
		titleText = dataHashMap
				.get("title");
		
		infoUrl = dataHashMap
				.get("url");
		
	}
	
	private void startLoading() {
	
		// The stored average starts at 5 seconds when nothing has been saved yet.
		SharedPreferences averagePrefs = getSharedPreferences("average", MODE_PRIVATE);
		String averageText = "Ave. loading time: " + averagePrefs
				.getInt("loading_time", 5) + "s";
		
		((TextView)findViewById(AppResources.ViewIds.average_loading))
				.setText(averageText);
		
		loadingTimer = new TimerTask(){
			@Override
			public void run() {
				// Posting the increment to the main thread keeps every write to elapsedSeconds on
				// one thread.
				runOnUiThread(() -> elapsedSeconds++);
			}
		};
		
		timer = new Timer();
		// Fires at once and then every 1000 ms, counting until a callback cancels the timer.
		timer.scheduleAtFixedRate(loadingTimer, 0, 1000);
		
		new TidyApiClient(this, infoUrl, "info") {
			
			@Override
			public void onResult(int statusCode, HashMap<String, Object> responseHashMap) {
				
				timer.cancel();
				
				SharedPreferences averagePreferences = getSharedPreferences("average", MODE_PRIVATE);
				// Integer mean of this load time and the stored average: 7 seconds against a
				// stored 5 gives (7 + 5) / 2 = 6, and 8 against 5 also gives 6 because the
				// division truncates.
				int averageCalculated = (elapsedSeconds + averagePreferences
						.getInt("loading_time", 5)) / 2;
				
				averagePreferences.edit()
						.putInt("loading_time", averageCalculated)
						.apply();
				
				info = responseHashMap;
				
				try {
					// Only a response with a title key is displayed. Any exception from
					// showResult, such as requireNonNull on a missing genre or story, lands in the
					// catch and is reported like a network error.
					if (info.containsKey("title")) {
						
						showResult();
						findViewById(AppResources.ViewIds.loading_layout)
								.setVisibility(View.GONE);
						
						findViewById(AppResources.ViewIds.content_layout)
								.setVisibility(View.VISIBLE);
						
					} else {
						showNetworkError();
					}
				} catch (Exception e) {
					showNetworkError();
				}
				
			}
			
			@Override
			public void onFailure(int statusCode, String failureReason) {
				timer.cancel();
				showNetworkError();
			}
			
		};
		
	}
	
	private void showResult() {
		
		if(info.size() != 0) {
			
			if(titleText.equals("QR Search")
					&& modePrefs
					.getString("m", "")
					.equals("no")) {
				
				// For a QR search the poster URL comes from the response, and both the poster view
				// and the blurred background are loaded from it.
				posterUrl = Objects.requireNonNull(info
						.get("poster"))
						.toString();
				
				com.bumptech
						.glide
						.Glide
						.with(getApplicationContext())
						.load(Uri.parse(posterUrl))
						.into((ImageView) findViewById(AppResources.ViewIds.poster));
				
				new Thread(this::loadPosterAsync).start();
			}
			
			// A QR search passes only a placeholder title; the real one is in the response and is
			// also the one the watchlist gets.
			if(titleText.equals("QR Search")) {
				titleText = Objects.requireNonNull(info
						.get("title"))
						.toString();
			}
			
			((TextView)findViewById(AppResources.ViewIds.title))
					.setText(titleText);
			
			((TextView)findViewById(AppResources.ViewIds.genre))
					.setText(Objects.requireNonNull(info.get("genre"))
							.toString());
			
			((TextView)findViewById(AppResources.ViewIds.story))
					.setText(Objects.requireNonNull(info
							.get("story"))
							.toString());
			
			((TextView)findViewById(AppResources.ViewIds.story_full))
					.setText(Objects.requireNonNull(info
							.get("story"))
							.toString());
			
			// Detail rows appear in the order they are added: category first, then duration or the
			// season and episode counts, then the shared rows and credits from populateDetails.
			addDetail("category", "Category");
			
			// isSeries is compared with the string "true", so a Boolean value or a missing key
			// takes the movie path.
			if(Objects.equals(info
					.get("isSeries"), "true")) {
				
				showEpisodeDetails();
			} else {
				addDurationInfo();
			}
			
			populateDetails();
			setupLoginSection();
			
		} else {
			
			Toast.makeText(this, getString(AppResources.StringIds.no_info_found), Toast.LENGTH_SHORT)
					.show();
			
			finish();
		}
		
	}
	
	private void addDurationInfo() {
		
		// Duration goes first into the meta strip, ahead of the year and country that
		// populateDetails adds.
		addLine(Objects.requireNonNull(info.get("duration"))
				.toString());
		
		addDetail("duration", "Duration");
		
		// Outside this mode the info card is hidden; in it the info sheet is built, but tapping
		// the card does nothing.
		if (modePrefs.getString("m", "")
				.equals("no")) {
			setupInfoSheet();
		} else {
			cardView.setVisibility(View.GONE);
		}
		
		findViewById(AppResources.ViewIds.trailer_button)
				.setOnClickListener(this::openTrailer);
		
	}
	
	private void addDetail(String key, String title) {
	
		// A missing key or empty value adds no row, so every row this method adds has text.
		String value = info.getOrDefault(key, "")
				.toString();
		
		if (!value.isEmpty()) {
			HashMap<String, Object> detailMap = new HashMap<>();
			detailMap.put("title", title);
			detailMap.put("value", value);
			
			detailItems.add(detailMap);
		}
		
	}
	
	private void showEpisodeDetails() {
		
		// For a series the meta strip starts with the episode count, so a count of 10 becomes "10
		// Episodes".
		addLine(Objects.requireNonNull(info.get("episodes_count"))
				.toString() + " Episodes");
		
		addDetail("seasons_count", "Number of Seasons");
		addDetail("episodes_count", "Number of Episodes");
		
	}
	
	private void addLine(String text) {
		if(text != null && !text.equals("")) {
			lines.add(text);
		}
	}
	
	private void populateDetails() {
		
		addLine(Objects.requireNonNull(info.get("year"))
				.toString());
		
		addLine(Objects.requireNonNull(info.get("country"))
				.toString());
		
		RecyclerView dotsRecycler = findViewById(AppResources.ViewIds.meta_list);
		// The meta strip scrolls horizontally through lines, for example ["2h 10m", "2010", "USA"]
		// for a movie.
		dotsRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
		dotsRecycler.setAdapter(new StringAdapter(lines));
		
		// Series get a second seasons row here, titled Seasons, after the Number of Seasons row
		// from showEpisodeDetails.
		if(Objects.equals(info.get("isSeries"), "true")) {
			addDetail("seasons_count", "Seasons");
		}
		
		addDetail("genre", "Genre");
		addDetail("year", "Released");
		addDetail("country", "Country of Origin");
		
		// credits is held as a generic object in the response map; serialising it back to JSON and
		// parsing it with a typed token turns it into a list of string maps keyed by category and
		// name.
		ArrayList<HashMap<String, String>> creditsList = new com.google
				.gson
				.Gson()
				.fromJson(new com.google
						.gson
						.Gson()
						.toJson(info.get("credits")),
						new com.google.gson.reflect.TypeToken<ArrayList<HashMap<String, String>>>(){}.getType());
		
		// Each credit becomes a row titled by its category with the name as its value, placed
		// after all the fixed rows.
		for(HashMap<String, String> credit : creditsList) {
			
			HashMap<String, Object> detailMap = new HashMap<>();
			detailMap.put("title", credit.get("category"));
			detailMap.put("value", credit.get("name"));
			
			detailItems.add(detailMap);
		}
		
		RecyclerView detailsRecycler = findViewById(AppResources.ViewIds.details_list);
		detailsRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
		detailsRecycler.setAdapter(new DetailsAdapter(detailItems));
		
	}
	
	private void setupLoginSection() {
		
		// The watchlist button is shown only when the login preferences hold status "yes".
		if(loginPrefs
				.getString("status", "")
				.equals("yes")) {

			// The manager gets the final title and poster, after any QR replacement, and a type of
			// tv or movie from the same isSeries check; a missing year is passed as the string
			// "null".
			WatchlistManager watchlistManager = new WatchlistManager(this)
					.setPoster(posterUrl)
					.setTitle(titleText)
					.setUrl(infoUrl)
					.setType(Objects.equals(info.get("isSeries"), "true") ? "tv" : "movie")
					.setYear(String.valueOf(info.get("year")))
					.setListener(new WatchlistManager.WatchlistListener() {
						@Override
						public void onContainsResult(boolean contains) {

							if (contains) {
								((ImageView)findViewById(AppResources.ViewIds.watchlist_icon))
										.setImageResource(AppResources.DrawableIds.ic_bookmark_filled);
							} else {
								((ImageView)findViewById(AppResources.ViewIds.watchlist_icon))
										.setImageResource(AppResources.DrawableIds.ic_bookmark_outline);
							}
							
						}

						@Override
						public void onAddSucceeded() {

							((ImageView)findViewById(AppResources.ViewIds.watchlist_icon))
									.setImageResource(AppResources.DrawableIds.ic_bookmark_filled);
							
							showSnackbar(getString(AppResources.StringIds.added_to_watchlist));
						}

						// A failed add falls back to the outline icon, and a failed remove falls
						// back to the filled one, so the icon matches the state the watchlist
						// still has.
						@Override
						public void onAddFailed() {

							((ImageView)findViewById(AppResources.ViewIds.watchlist_icon))
									.setImageResource(AppResources.DrawableIds.ic_bookmark_outline);
							
							showSnackbar(getString(AppResources.StringIds.add_to_watchlist_failed));
						}

						@Override
						public void onRemoveSucceeded() {

							((ImageView)findViewById(AppResources.ViewIds.watchlist_icon))
									.setImageResource(AppResources.DrawableIds.ic_bookmark_outline);
							
							showSnackbar(getString(AppResources.StringIds.removed_from_watchlist));
						}

						@Override
						public void onRemoveFailed() {

							((ImageView)findViewById(AppResources.ViewIds.watchlist_icon))
									.setImageResource(AppResources.DrawableIds.ic_bookmark_filled);
							
							showSnackbar(getString(AppResources.StringIds.remove_from_watchlist_failed));
						}

					});

			View watchlistButton = findViewById(AppResources.ViewIds.watchlist_button);
			// Taps go through ViewClickBinder to toggleWatchlist, and the outcome comes back
			// through the listener callbacks above.
			new ViewClickBinder(this, watchlistButton, view -> toggleWatchlist(watchlistManager, view));
			watchlistButton.setVisibility(View.VISIBLE);
		}

	}
	
	private void openTrailer(View view) {
		
		// Searches YouTube for the response title plus " trailer"; Uri.encode escapes spaces and
		// symbols, so a title of Up gives search_query=Up%20trailer.
		startActivity(new Intent()
				.setAction(Intent.ACTION_VIEW)
				.setData(Uri
						.parse("https://youtube.com/results?search_query=" + Uri.encode(info
						.get("title") + " trailer"))));
		
		
	}

	/**
	 * Opens VPN apps in play store
	 */
	private void openPlayStore() {
		
		startActivity(new Intent()
				.setAction(Intent.ACTION_VIEW)
				.setData(Uri
						.parse("https://play.google.com/store/search?q=free%20vpn&c=apps")));
		
		// The screen finishes after handing off to the store, so returning from the store does not
		// come back here.
		finish();
	}

	/**
	 * Toggles the title in the watchlist
	 *
	 * @param view view
	 */
	private static void toggleWatchlist(WatchlistManager watchlistManager, View view) {
		
		watchlistManager.toggle();

	}
	
	private void goBack(View view) {
		finish();
	}
	
	private void closeActivity(View view) {
		finish();
	}
	
	private void loadBackgroundAsync() {
		
		// Runs on its own thread. Any download, decode or blur failure is swallowed, and the
		// background keeps its current look.
		try (InputStream stream = new URL(posterUrl)
				.openConnection()
				.getInputStream()) {
			
			Bitmap blurredBitmap = new BitmapBlur()
					.blur(BitmapFactory.decodeStream(stream), 1f, 200);
			
			Drawable background = new BitmapDrawable(blurredBitmap);
			
			// Views may only be changed on the main thread, so the finished drawable is posted
			// there.
			runOnUiThread(() -> findViewById(AppResources.ViewIds.background)
					.setBackground(background));
			
		} catch(Exception ignored) { }
		
	}
	
	private void loadPosterAsync() {
		
		// Same load as loadBackgroundAsync, started from showResult once a QR search has produced
		// posterUrl.
		try (InputStream stream = new URL(posterUrl)
				.openConnection()
				.getInputStream()) {
			
			Bitmap blurredBitmap = new BitmapBlur()
					.blur(BitmapFactory.decodeStream(stream), 1f, 200);
			
			Drawable background = new BitmapDrawable(blurredBitmap);
			
			runOnUiThread(() -> {
				findViewById(AppResources.ViewIds.background)
						.setBackground(background);
			});
			
		} catch(Exception ignored) { }
		
	}
	
	private static void onNoOpClick(View view) { }
	
	private static void onNoOpTap(View view) { }
	
	private void setupInfoSheet() {
		
		// A fresh sheet is built on each call, so showInfoSheet always shows a new instance.
		infoSheet = new com.google.android.material.bottomsheet.BottomSheetDialog(this);
		infoSheet.setContentView(AppResources.LayoutIds.sheet_info);
		
		// Card taps do nothing until resetInfoSheet points them at showInfoSheet.
		cardView.setOnClickListener(IMDBInfoActivity::onNoOpTap);
		
	}
	
	private void showInfoSheet(View view) {
		
		setupInfoSheet();
		infoSheet.show();
	}
	
	private void resetInfoSheet() {

		cardView.setOnClickListener(this::showInfoSheet);
		
		// infoSheet must already have been created by setupInfoSheet; dismissing a visible sheet
		// also tells the user with a snackbar.
		if (infoSheet
				.isShowing()) {
			
			infoSheet.dismiss();
			
			showSnackbar(getString(AppResources.StringIds.sheet_closed));
			
		}
		
	}
	
	private void showNotAvailable(View view) {
		
		showSnackbar(getString(AppResources.StringIds.not_available));
	}
	
	private void setupBlurOverlay() {
		
		cardView.setOnClickListener(this::showNotAvailable);
		
		// A semi-transparent black foreground dims the card content, and the label is switched to
		// the unavailable text.
		findViewById(AppResources.ViewIds.info_card_content)
				.setForeground(new ColorDrawable(Color.parseColor("#80000000")));
		
		((TextView)findViewById(AppResources.ViewIds.info_card_label))
				.setText(getString(AppResources.StringIds.unavailable));
		
	}
	
	private void showSnackbar(String message) {
		
		Snackbar.make(findViewById(AppResources.ViewIds.root), message, Snackbar.LENGTH_SHORT).show();
	}
	
	private void showNetworkError() {
		
		// When online, the failure is shown in a dialog that cannot be cancelled, so the user must
		// choose the store or close. When offline, a toast is shown and the screen closes at once.
		if(new ConnectivityChecker(this)
				.isOnline()) {
			
			new ActionDialog(this)
					.setMessage(getString(AppResources.StringIds.load_error_message))
					.setTitle(getString(AppResources.StringIds.load_error_title))
					.setNeutralButton(getString(AppResources.StringIds.go_to_play_store), this::openPlayStore)
					.setNegativeButton(getString(AppResources.StringIds.close), this::finish)
					.setCancelable(false)
					.show();
		} else {
			
			Toast.makeText(this, getString(AppResources.StringIds.no_internet), Toast.LENGTH_SHORT)
					.show();
			
			finish();
		}
		
	}
	
	/**
	 * Binds each map's title and value entries into one detail row; every map it binds needs both
	 * entries non-null, or requireNonNull throws during binding.
	 */
	public static class DetailsAdapter extends RecyclerView.Adapter<DetailsAdapter.DetailViewHolder>  {
		
		ArrayList<HashMap<String, Object>> items;
		
		public static class DetailViewHolder extends RecyclerView.ViewHolder {
			public DetailViewHolder(@NonNull View itemView) {
				super(itemView);
			}
		}
		
		public DetailsAdapter(ArrayList<HashMap<String, Object>> itemsList) {
			items = itemsList;
		}
		
		@Override
		@NonNull
		public DetailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			return new DetailViewHolder(LayoutInflater
					.from(parent
							.getContext())
					.inflate(AppResources.LayoutIds.item_detail, parent, false));
		}
		
		@Override
		public void onBindViewHolder(DetailViewHolder viewHolder, int position) {
		
			View itemView = viewHolder.itemView;
			
			((TextView)itemView
					.findViewById(AppResources.ViewIds.title))
					.setText(Objects.requireNonNull(items
							.get(position)
							.get("title"))
							.toString());
			
			((TextView)itemView
					.findViewById(AppResources.ViewIds.value))
					.setText(Objects.requireNonNull(items
							.get(position)
							.get("value"))
							.toString());
			
		}
		
		@Override
		public int getItemCount() {
			return items.size();
		}
		
	}
	
	/**
	 * Binds one string from lines into each item_meta view of the horizontal meta strip.
	 */
	public static class StringAdapter extends RecyclerView.Adapter<StringAdapter.StringViewHolder>  {
		
		ArrayList<String> items;
		
		public static class StringViewHolder extends RecyclerView.ViewHolder {
			public StringViewHolder(@NonNull View itemView) {
				super(itemView);
			}
		}
		
		public StringAdapter(ArrayList<String> itemsList) {
			items = itemsList;
		}
		
		@Override
		@NonNull
		public StringViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			return new StringViewHolder(LayoutInflater
					.from(parent
							.getContext())
					.inflate(AppResources.LayoutIds.item_meta, parent, false));
		}
		
		@Override
		public void onBindViewHolder(StringViewHolder viewHolder, int position) {
			
			((TextView)viewHolder
					.itemView
					.findViewById(AppResources.ViewIds.value))
					.setText(Objects.requireNonNull(items
							.get(position)));
			
		}
		
		@Override
		public int getItemCount() {
			return items
					.size();
		}
		
	}
	
	/**
	 * Binds each map's episode entry as the row title; tapping a row reaches an empty handler.
	 */
	public class EpisodesAdapter extends RecyclerView.Adapter<EpisodesAdapter.EpisodeViewHolder> {
		
		ArrayList<HashMap<String, Object>> items;
		
		public class EpisodeViewHolder extends RecyclerView.ViewHolder {
			public EpisodeViewHolder(@NonNull View itemView) {
				super(itemView);
			}
		}
		
		public EpisodesAdapter(ArrayList<HashMap<String, Object>> itemsList) {
			items = itemsList;
		}
		
		@Override
		@NonNull
		public EpisodeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			return new EpisodeViewHolder(LayoutInflater
					.from(parent
							.getContext())
					.inflate(AppResources.LayoutIds.item_episode, parent, false));
		}
		
		@Override
		public void onBindViewHolder(EpisodeViewHolder viewHolder, int position) {
			
			View itemView = viewHolder
					.itemView;
			
			((TextView)itemView
					.findViewById(AppResources.ViewIds.title))
					.setText(Objects.requireNonNull(items
							.get(position)
							.get("episode"))
							.toString());
			
			itemView.findViewById(AppResources.ViewIds.root)
					.setOnClickListener(EpisodesAdapter::onItemClick);
			
		}
		
		private static void onItemClick(View view) {
		
		}
		
		@Override
		public int getItemCount() {
			return items.size();
		}
		
	}
}
