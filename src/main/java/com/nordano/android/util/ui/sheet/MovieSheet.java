/*
 * Builds a bottom sheet of actions for one title, driven by string extras. The caller sets extras
 * with putExtra2, then calls bind, then show2, which shows the sheet only while online. bind
 * copies title, type and year into the views at that moment. The click handlers read extras only
 * when clicked. Every button dismisses the sheet first. The buttons open InfoActivity with poster,
 * title and url as JSON, toggle the watchlist, show a QR sheet, or open a YouTube search for the
 * title plus " trailer". The watchlist button is wired only for a "yes" login status and a title
 * other than "QR Search". Its WatchlistManager callbacks keep the icon and label in step with the
 * result.
 */
package com.nordano.android.util.ui.sheet;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.nordano.android.activity.InfoActivity;
import com.nordano.android.util.AppHelper;
import com.nordano.android.util.networkdetect.ConnectivityChecker;
import com.nordano.android.util.user.WatchlistManager;

import java.util.HashMap;

import app.ui.binding.ViewClickBinder;
import app.res.AppResources;

public class MovieSheet {

    // ---------------Fields---------------
    private final Context context;
    /**
     * favoriteLabel and favoriteIcon are changed only by the WatchlistListener callbacks created
     * in bind.
     */
    private final TextView favoriteLabel;
    private final ImageView favoriteIcon;
    private final TextView titleView;
    private final TextView typeView;
    private final TextView yearView;
    private final TextView loginHint;
    private final ImageView statusIcon;
    private final LinearLayout infoButton;
    private final LinearLayout favoriteButton;
    private final LinearLayout qrButton;
    private final LinearLayout trailerButton;
    private final BottomSheetDialog dialog;
    /**
     * Keys read in this class are "title", "type", "year", "poster" and "url".
     */
    private final HashMap<String, String> extras = new HashMap<>();

    // ---------------Constructor---------------
    public MovieSheet(Context context) {
        // Save context and initialize sheet dialog
        this.context = context;
        // All view fields are final and looked up once below. This works only because
        // setContentView runs first.
        this.dialog = new BottomSheetDialog(context);

        // Set view content
        this.dialog.setContentView(AppResources.LayoutIds.sheet_movie);

        // Retrieve references to UI elements
        this.favoriteLabel = dialog.findViewById(AppResources.ViewIds.favorite_label);
        this.favoriteIcon = dialog.findViewById(AppResources.ViewIds.favorite_icon);

        this.titleView = dialog.findViewById(AppResources.ViewIds.title);
        this.typeView = dialog.findViewById(AppResources.ViewIds.type);
        this.yearView = dialog.findViewById(AppResources.ViewIds.year);

        this.loginHint = dialog.findViewById(AppResources.ViewIds.login_hint);
        this.statusIcon = dialog.findViewById(AppResources.ViewIds.status_icon);

        this.infoButton = dialog.findViewById(AppResources.ViewIds.info_button);
        this.favoriteButton = dialog.findViewById(AppResources.ViewIds.favorite_button);
        this.qrButton = dialog.findViewById(AppResources.ViewIds.qr_button);
        this.trailerButton = dialog.findViewById(AppResources.ViewIds.trailer_button);
    }
    // ---------------Events---------------
    // Get movie sheet extra
    private String getExtra(String string) {
        // An absent key yields "", so setText, Gson and Uri.encode get an empty string. A key put
        // with a null value is still contained, so null is returned for it.
        return extras.containsKey(string) ? extras.get(string) : "";
    }
    // Infobutton click
    private void onInfoClick(View view) {
        // The sheet is dismissed before the connectivity check, so when offline the user is left
        // with only the toast.
        dialog.dismiss();

        ConnectivityChecker connectivityChecker = new ConnectivityChecker(context);

        if (connectivityChecker.isOnline()) {

            // Get activity data
            HashMap<String, String> data = new HashMap<>();

            // All three keys are always present in the JSON, with "" for any extra never set.
            data.put("poster", this.getExtra("poster"));
            data.put("title", this.getExtra("title"));
            data.put("url", this.getExtra("url"));

            // Open activity
            Intent infoActivityIntent = new Intent().putExtra("data", new Gson().toJson(data))
                    .setClass(this.context, InfoActivity.class);
            // The JSON string travels as the single "data" extra of the intent.
            this.context.startActivity(infoActivityIntent);
        } else {

            Toast.makeText(context, context.getResources().getString(AppResources.StringIds.no_connection), Toast.LENGTH_SHORT) .show();
        }
    }
    // Favorite click
    private void onFavoriteClick(WatchlistManager watchlistManager, View view) {
        // The new watchlist state arrives through the listener callbacks set in bind. They update
        // the hidden sheet's views and show a toast.
        dialog.dismiss(); watchlistManager.toggle();
    }
    // QR click
    private void onQrClick(View view) {

        dialog.dismiss();
        // A fresh QR dialog is built on each click; the movie sheet's own dialog is not reused.
        BottomSheetDialog qrDialog = new BottomSheetDialog(this.context);
        qrDialog.setContentView(AppResources.LayoutIds.sheet_qr);

        ImageView imageView = qrDialog.findViewById(AppResources.ViewIds.qr_image);
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();

        try {
            // Same payload as QrSheet: "search-nordano:" plus getUrlPath of the url extra, at 350
            // by 350 pixels. On WriterException the QR sheet is skipped silently, after the movie
            // sheet is already gone.
            BitMatrix bitMatrix = multiFormatWriter.encode("search-nordano:"
                            + AppHelper.getUrlPath(this.getExtra("url")),
                    BarcodeFormat.QR_CODE, 350, 350);

            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);

            imageView.setImageBitmap(bitmap);
            // Show qrDialog
            qrDialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
            qrDialog.show();

        } catch (WriterException ignored) {
        }
    }
    // Trailer click
    private void onTrailerClick(View view) {
        dialog.dismiss();
        // Uri.encode percent-encodes the whole query, so the title "Luca" gives
        // search_query=Luca%20trailer.
        Intent trailerIntent = new Intent().setAction(Intent.ACTION_VIEW)
                .setData(Uri.parse("https://m.youtube.com/results?search_query=" + Uri.encode(this.getExtra("title") + " trailer")));
        this.context.startActivity(trailerIntent);
    }
    // ---------------Setters---------------
    public MovieSheet bind() {

        // Update title, type, and year values
        this.titleView.setText(this.getExtra("title"));
        this.typeView.setText(this.getExtra("type"));
        this.yearView.setText(this.getExtra("year"));

        // Update login notice
        if (this.context.getSharedPreferences("m", Context.MODE_PRIVATE).getString("m", "").equals("no")) {
            this.loginHint.setText(this.context.getResources().getString(AppResources.StringIds.login_hint));
            this.statusIcon.setImageResource(AppResources.DrawableIds.ic_play);
        }

        // Update info event
        this.infoButton.setOnClickListener(this::onInfoClick);

        // Check status and title
        if (this.context.getSharedPreferences("login", Context.MODE_PRIVATE).getString("status", "")
                .equals("yes") && !this.getExtra("title").equals("QR Search")) {

            // The manager is built from the same extras as the views, read once here. Later
            // putExtra2 calls do not reach it.
            WatchlistManager watchlistManager = new WatchlistManager(this.context)
                    .setPoster(this.getExtra("poster"))
                    .setTitle(this.getExtra("title"))
                    .setUrl(this.getExtra("url"))
                    .setType(this.getExtra("type"))
                    .setYear(this.getExtra("year"))
                    .setListener(new WatchlistManager.WatchlistListener() {
                        @Override
                        public void onContainsResult(boolean listed) {
                            // listed selects the added icon with a remove label; otherwise the add
                            // icon with an add label.
                            if(listed){
                                favoriteIcon.setImageResource(AppResources.DrawableIds.ic_watchlist_added);
                                favoriteLabel.setText(context.getString(AppResources.StringIds.watchlist_remove));
                            } else {
                                favoriteIcon.setImageResource(AppResources.DrawableIds.ic_watchlist_add);
                                favoriteLabel.setText(context.getString(AppResources.StringIds.watchlist_add));
                            }
                        }

                        @Override
                        public void onAddSucceeded() {
                            favoriteIcon.setImageResource(AppResources.DrawableIds.ic_watchlist_added);
                            favoriteLabel.setText(context.getString(AppResources.StringIds.watchlist_remove));
                            Toast.makeText(context, context.getString(AppResources.StringIds.watchlist_added), Toast.LENGTH_SHORT).show();
                        }

                        // A failed add puts back the not-listed look, and a failed remove puts
                        // back the listed look. Each outcome leaves the views matching the state
                        // before the attempt.
                        @Override
                        public void onAddFailed() {

                            favoriteIcon.setImageResource(AppResources.DrawableIds.ic_watchlist_add);
                            favoriteLabel.setText(context.getString(AppResources.StringIds.watchlist_add));
                            Toast.makeText(context, context.getString(AppResources.StringIds.watchlist_add_failed), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onRemoveSucceeded() {

                            favoriteIcon.setImageResource(AppResources.DrawableIds.ic_watchlist_add);
                            favoriteLabel.setText(context.getResources().getString(AppResources.StringIds.watchlist_add));
                            Toast.makeText(context, context.getString(AppResources.StringIds.watchlist_removed), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onRemoveFailed() {

                            favoriteIcon.setImageResource(AppResources.DrawableIds.ic_watchlist_added);
                            favoriteLabel.setText(context.getString(AppResources.StringIds.watchlist_remove));
                            Toast.makeText(context, context.getString(AppResources.StringIds.watchlist_remove_failed), Toast.LENGTH_SHORT).show();
                        }
                    });

            // The lambda captures this watchlistManager, so every click on this bound sheet
            // toggles the same manager instance.
            new ViewClickBinder(this.context, this.favoriteButton, view -> this.onFavoriteClick(watchlistManager, view));

            // Only this branch makes the button visible. Otherwise it keeps whatever visibility
            // sheet_movie declares.
            this.favoriteButton.setVisibility(View.VISIBLE);
        }

        // Update QR event
        this.qrButton.setOnClickListener(this::onQrClick);

        // Update trailer event
        this.trailerButton.setOnClickListener(this::onTrailerClick);

        return this;
    }
    // Set event parameter
    public MovieSheet putExtra2(String name, String value) {
        // A later put with the same name overwrites the earlier value, and a null value is stored
        // as given.
        extras.put(name, value);
        return this;
    }
    // ---------------General---------------
    public MovieSheet show2() {
        // When offline, a toast is shown instead and the dialog stays hidden. The builder returns
        // this either way.
        ConnectivityChecker connectivityChecker = new ConnectivityChecker(context);

        if (connectivityChecker.isOnline()) {
            // Show MovieSheet dialog
            if (!this.dialog.isShowing()) {
                dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
                dialog.show();
            }

        } else {

            Toast.makeText(context, context.getResources().getString(AppResources.StringIds.no_connection), Toast.LENGTH_SHORT) .show();
        }

        return this;
    }
    // ---------------End---------------
}
