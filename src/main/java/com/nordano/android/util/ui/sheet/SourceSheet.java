/*
 * Lists stream sources for a movie or TV query in a bottom sheet and hands the chosen one to a
 * SourceCallback, with a play or download mode. The constructor stores its arguments, then build
 * creates the dialog, the alert, the title and the optional note once. showMode records the mode
 * and starts a FlixInfoRequest when none is pending. It rebinds rows if the mode changed and shows
 * the sheet. onSuccess fills the list from the parsed response. Tapping a row dismisses the sheet
 * and asks StreamLoader for the stream. Its callbacks go through SourceAdapterListener to the
 * listener or the alert.
 */
package com.nordano.android.util.ui.sheet;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.nordano.android.util.LinkParser;
import com.nordano.android.util.networkrequest.FlixInfoRequest;
import com.nordano.android.util.networkrequest.StreamLoader;
import com.nordano.android.util.ui.dialog.ActionDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import app.res.AppResources;

public class SourceSheet {
    // ---------------Enums---------------
    public enum ActionMode {
        /**
         * Chooses each row's icon and is passed unchanged to onSourceChosen.
         */
        DOWNLOAD, PLAY
    }

    public enum SheetType {
        SERVER_MOVIE, SERVER_TV
    }
    // ---------------Fields---------------
    private final String tag;
    private final Context context;

    private View contentView;

    /**
     * The view is inflated with a null parent, which is what the lint suppression covers.
     * setContentView below places it in the dialog.
     */
    @SuppressLint("InflateParams")
    private void build() {

        // build runs at the end of the constructor, after title, note and type are assigned,
        // because it reads all three.
        dialog = new BottomSheetDialog(context);
        LayoutInflater layoutInflater
                = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflate the content view
        contentView = layoutInflater.inflate(AppResources.LayoutIds.sheet_sources, null);
        dialog.setContentView(contentView);

        // One alert per sheet, shown by SourceAdapterListener.onDismissed. Its negative button
        // opens a Play Store app search.
        alert = new ActionDialog(context)
                .setMessage(context.getString(AppResources.StringIds.source_alert_message))
                .setTitle(context.getString(AppResources.StringIds.source_alert_title))
                .setNeutralButton(context.getString(AppResources.StringIds.source_alert_dismiss), null)
                .setNegativeButton(context.getString(AppResources.StringIds.source_alert_play_store), this::openPlayStore);

        // Title and message
        TextView titleView = contentView.findViewById(AppResources.ViewIds.title);
        titleView.setText(this.title);
        TextView messageView = contentView.findViewById(AppResources.ViewIds.note);
        // The note is shown only for SERVER_TV with a non-null note. A movie sheet hides it even
        // when a note is passed.
        if (type == SheetType.SERVER_TV && this.note != null) {
            messageView.setText(this.note);
        } else {
            messageView.setVisibility(View.GONE);
        }
    }

    private final String query;

    private final String title;
    private final String note;
    private final SheetType type;

    private BottomSheetDialog dialog;
    /**
     * Records the mode of the last show, so showMode can tell when the rows need their icons
     * rebound.
     */
    private ActionMode lastMode;
    // ---------------Constructor---------------
    public SourceSheet(Context context, SheetType type, String query, String tag, String title, @Nullable String note, SourceCallback listener){
        this.context = context;
        this.type = type;
        this.query = query;
        this.tag = tag;
        this.title = title;
        this.note = note;
        this.listener = listener;
        build();
    }
    // ---------------Events---------------
    private void openPlayStore() {
        Intent playStoreIntent = new Intent().setAction(Intent.ACTION_VIEW)
                .setData(Uri.parse("https://play.google.com/store/search?q=free%20vpn&c=apps"));
        context.startActivity(playStoreIntent);
    }

    /**
     * listener, alert and mode are package-private so SourceAdapterListener can read them.
     */
    final SourceCallback listener;

    public interface SourceCallback {
        void onSourceChosen(ActionMode mode, String request, String userAgent, List<String> extensions, BottomSheetDialog dialog);
    }
    // ---------------General---------------
    // Load sources
    ActionDialog alert;
    private SourceAdapter adapter;
    /**
     * Read at bind time by onBindViewHolder and at callback time by SourceAdapterListener, so both
     * see the latest showMode value.
     */
    ActionMode mode;
    private FlixInfoRequest request;
    /**
     * While request is non-null, showMode does not fetch again. onError and onCancel reset it so
     * the next showMode retries.
     */
    private void loadSources() {


        // Initialize info request
        request = new FlixInfoRequest(this.context).setInfoUrl(this.query);
        // tag and query come from the constructor, and SheetType maps one-to-one onto the request
        // type.
        request.fetch(this.tag, this.type == SheetType.SERVER_MOVIE ? FlixInfoRequest.FlixRequestType.SERVER_MOVIE : FlixInfoRequest.FlixRequestType.SERVER_TV, new FlixInfoRequest.FlixCallback() {
            @Override
            public void onError(int code, String message) {
                // Clearing request lets the next showMode retry. The sheet is closed, so the
                // failure is reported only by the toast.
                request = null;
                Toast.makeText(context, context.getString(AppResources.StringIds.sources_load_failed), Toast.LENGTH_SHORT).show();
                dismiss();
            }

            // Clearing request lets the next showMode fetch the sources again.
            @Override
            public void onCancel() {
                request = null;
            }

            @Override
            public void onSuccess(int statusCode, String response) {

                // Each map is one source row, keyed by "name", "is_suggested", "request_hls",
                // "user_agent" and "extensions_hls".
                ArrayList<HashMap<String, String>> items = LinkParser.parseMapList(response);
                // Check response

                if (!items.isEmpty()) {
                    // A new layout manager and adapter are set on each successful load, replacing
                    // any earlier ones.
                    RecyclerView sourceList = contentView.findViewById(AppResources.ViewIds.source_list);
                    sourceList.setLayoutManager(new LinearLayoutManager(SourceSheet.this.context, LinearLayoutManager.VERTICAL, false));
                    adapter = new SourceAdapter(items);
                    sourceList.setAdapter(adapter);
                    contentView.findViewById(AppResources.ViewIds.source_container).setVisibility(View.VISIBLE);

                } else {
                    contentView.findViewById(AppResources.ViewIds.empty_view).setVisibility(View.VISIBLE);
                }
                // The progress view is hidden after both a filled and an empty result.
                contentView.findViewById(AppResources.ViewIds.progress).setVisibility(View.INVISIBLE);
            }
        });
    }
    // ---------------Adapter---------------
    class SourceAdapter extends RecyclerView.Adapter<SourceAdapter.SourceViewHolder> {
        ArrayList<HashMap<String, String>> items;

        public SourceAdapter(ArrayList<HashMap<String, String>> items) {
            this.items = items;
        }

        /**
         * Rebinds every row, so each action icon is picked again from the current mode.
         */
        @SuppressLint("NotifyDataSetChanged") public void refresh() {
            notifyDataSetChanged();
        }

        public class SourceViewHolder extends RecyclerView.ViewHolder {
            public SourceViewHolder(View itemView) {
                super(itemView);
            }
        }

        @NonNull @Override public SourceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new SourceViewHolder(LayoutInflater.from(parent.getContext()).inflate(AppResources.LayoutIds.item_source, parent, false));
        }

        @Override public void onBindViewHolder(SourceViewHolder holder, int position) {
            View view = holder.itemView;

            // initialize UI items
            LinearLayout playItem = view.findViewById(AppResources.ViewIds.item_layout);
            TextView playItemText = view.findViewById(AppResources.ViewIds.item_name);
            ImageView adBadge = view.findViewById(AppResources.ViewIds.ad_badge);
            ImageView playIcon = view.findViewById(AppResources.ViewIds.action_icon);

            // DOWNLOAD gives the download icon; PLAY, or a null mode, gives the play icon.
            playIcon.setImageResource(mode == ActionMode.DOWNLOAD ? AppResources.DrawableIds.ic_download : AppResources.DrawableIds.ic_play);

            // Only the exact string "true" marks a row as suggested. A missing key counts as not
            // suggested. Other rows get item_source's own colors back, since a recycled view may
            // have shown a suggested row.
            if (Objects.equals(items.get(position).get("is_suggested"), "true")) {
                playItemText.setTextColor(Color.parseColor("#1a1a1a"));
                playIcon.setColorFilter(Color.parseColor("#1a1a1a"), PorterDuff.Mode.SRC_IN);
                adBadge.setColorFilter(Color.parseColor("#1a1a1a"), PorterDuff.Mode.SRC_IN);
                playItem.setBackgroundResource(AppResources.DrawableIds.bg_suggested);
            } else {
                playItemText.setTextColor(Color.parseColor("#FFFFFFFF"));
                playIcon.clearColorFilter();
                adBadge.clearColorFilter();
                playItem.setBackgroundColor(Color.parseColor("#FF2D2E31"));
            }
            // Set playItemText title
            playItemText.setText(Objects.requireNonNull(items.get(position).get("name")));
            // hide ad badge if ads are off
            if (context.getSharedPreferences("s", Context.MODE_PRIVATE).getString("ad", "").equals("no")) {
                adBadge.setVisibility(View.GONE);
            }

            // initialize stream loader
            StreamLoader loader = new StreamLoader(context);

            playItem.setOnClickListener(v -> playItem(holder, loader, v));
        }

        private void playItem(SourceViewHolder holder, StreamLoader loader, View view) {
            // The sheet is dismissed before loading. getAdapterPosition is read at click time, so
            // it uses the row's current position, not the one it was bound with.
            dismiss();
            // "extensions_hls" is parsed into the list passed as the headers argument;
            // "request_hls" and "user_agent" are passed as they are.
            List<String> extensions = LinkParser.parseList(items.get(holder.getAdapterPosition()).get("extensions_hls"));
            loader.loadStream(items.get(holder.getAdapterPosition()).get("request_hls"), items.get(holder.getAdapterPosition()).get("user_agent"), extensions, new SourceAdapterListener(SourceSheet.this));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
    // ---------------Setters---------------
    public void dismiss() {
        // The isShowing check lets callers dismiss without knowing whether the sheet is on screen.
        if(dialog.isShowing()) dialog.dismiss();
    }
    /**
     * Does nothing beyond storing the mode while the sheet is visible. Example: after a PLAY show
     * that loaded rows, showMode(DOWNLOAD) on the hidden sheet skips fetching because request is
     * set. Since lastMode PLAY differs and an adapter exists, it refreshes the rows to download
     * icons and then shows.
     */
    public void showMode(ActionMode mode) {
        // The mode is stored before loading or refreshing, so rows bound afterwards read the new
        // mode.
        this.mode = mode;
        // Show sheet
        if (!this.dialog.isShowing()) {
            // Do we have to load sources?
            if (this.request == null) this.loadSources();
            // Refresh view if the mode changed
            if (this.lastMode != null && this.lastMode != mode && this.adapter != null)
                this.adapter.refresh();
            // Update the last mode
            this.lastMode = mode;
            // Show sheet
            dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
            // The sheet is expanded before show, so a list that is still loading opens at full
            // height.
            dialog.show();
        }
    }
    // ---------------End---------------
}
