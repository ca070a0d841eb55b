/*
 * Shows a bottom sheet of help tips for one of three topics, at most once per topic. show returns
 * early on either of two preference flags. Otherwise it inflates the sheet and sets the topic's
 * title string. It then fills a list of tip maps through the add*Tips method for that topic and
 * gives the list to TipAdapter on a vertical RecyclerView. Before showing, it stores "<label>:bol"
 * as true in preferences "six", so later calls for that topic return early. Each tip is a HashMap
 * with "title" and "message" keys, which TipAdapter reads by position.
 */
package com.nordano.android.util.ui.sheet;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import decoration.GridSpacingItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import app.res.AppResources;

public class HelpSheet {

    // Available topics
    public enum HelpTopic {
        /**
         * The label forms the seen-flag key: SEARCH is stored as "search:bol". Changing a label
         * means the old flag is no longer read, so that topic's sheet shows again.
         */
        HOME("home"), SEARCH("search"), INFO("info");
        private final String label;
        HelpTopic(String label) {
            this.label = label;
        }
        public String getLabel() {
            return label;
        }
    }

    // Tips adapter
    public static class TipAdapter extends RecyclerView.Adapter<TipAdapter.TipViewHolder> {
        /**
         * The constructor keeps the caller's list itself, and every bind reads rows from it by
         * position.
         */
        ArrayList<HashMap<String, Object>> items;

        public TipAdapter(ArrayList<HashMap<String, Object>> items) {
            this.items = items;
        }

        /**
         * Holds no view references, so onBindViewHolder looks up the title and message views again
         * on each bind.
         */
        public static class TipViewHolder extends RecyclerView.ViewHolder {
            public TipViewHolder(View itemView) {
                super(itemView);
            }
        }

        @NonNull
        @Override
        public TipViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Passing parent with attachToRoot false applies item_tip's layout params while
            // leaving attachment to RecyclerView.
            View itemView = inflater.inflate(AppResources.LayoutIds.item_tip, parent, false);
            return new TipViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(TipViewHolder holder, int position) {

            View container = holder.itemView;

            // Set title
            TextView titleContainer = container.findViewById(AppResources.ViewIds.title);
            // Each tip map needs a non-null "title", or requireNonNull throws NullPointerException
            // during binding. toString lets any stored value type be displayed.
            titleContainer.setText(Objects.requireNonNull(items.get(position).get("title")).toString());

            // Set message
            TextView messageContainer = container.findViewById(AppResources.ViewIds.message);
            // The same rule holds for "message": a missing key fails the bind with
            // NullPointerException.
            messageContainer.setText(Objects.requireNonNull(items.get(position).get("message")).toString());

        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Appends to data rather than replacing it, and add order is display order. show uses these
     * two tips for HOME.
     */
    public static void addGenreTips(ArrayList<HashMap<String, Object>> data) {

        HashMap<String, Object> tip = new HashMap<>();
        tip.put("title", "200± titles per genre");
        tip.put("message", "The titles listed under each genre are mainly suggestions for what you might like watching. You may always use the search feature to manually find the title you want to watch.");
        data.add(tip);

        HashMap<String, Object> tip2 = new HashMap<>();
        tip2.put("title", "Change genres displayed under Genres tab");
        tip2.put("message", "To change the genres, go to Account's page -> Preferred Genres then select the genres you prefer.");
        data.add(tip2);
    }

    /**
     * show uses these two tips for SEARCH, in the order they are added.
     */
    public static void addSearchTips(ArrayList<HashMap<String, Object>> data) {

        HashMap<String, Object> tip1 = new HashMap<>();
        tip1.put("title", "Unable to find your movie?");
        tip1.put("message", "Check spelling, try completing the title, try adding the year it was released after the title. For examples, instead of \"Avengers\", try \"Avengers: Endgame\". Instead of \"Luca\", try \"Luca 2021\" or \"Luca (2021)\".");
        data.add(tip1);

        HashMap<String, Object> tip2 = new HashMap<>();
        tip2.put("title", "Looking for a new release?");
        tip2.put("message", "It's possible that the movie or TV episode you're looking for just got released and too early to be found. Please wait approximately of 1-4 weeks for it to be available on NordaNo.");
        data.add(tip2);
    }

    /**
     * show uses these three tips for INFO, in the order they are added.
     */
    public static void addSignInTips(ArrayList<HashMap<String, Object>> data) {

        HashMap<String, Object> tip = new HashMap<>();
        tip.put("title", "Sign in to save watching progress automatically");
        tip.put("message", "Signed-in users can use the Continue Watching feature to go back to where they left off previously.");
        data.add(tip);

        HashMap<String, Object> tip2 = new HashMap<>();
        tip2.put("title", "No available sources to play");
        tip2.put("message", "Movies and episodes that are unavailable to play are usually in either very old or have recently been released titles. It will become accessible usually after a few weeks.");
        data.add(tip2);

        HashMap<String, Object> tip3 = new HashMap<>();
        tip3.put("title", "Video quality of new released episodes/movies");
        tip3.put("message", "Some newly released titles are more difficult to find, thus if the movie or episode is ready to play but in CAM quality, you may have to wait several weeks for it to become available in HD. The wait time will vary depending on the released title/episode.");
        data.add(tip3);
    }

    public static void show(Context context, HelpTopic topic) {

        // Skip if this topic was already shown or the flag is set
        SharedPreferences preferences = context.getSharedPreferences("six", Context.MODE_PRIVATE);
        SharedPreferences adPreferences = context.getSharedPreferences("m", Context.MODE_PRIVATE);
        // For HOME the key is "home:bol". A missing flag defaults to false, and a missing "m"
        // string defaults to "", which is not "yes". So on first use both checks fail and the
        // sheet is built.
        if (preferences.getBoolean(topic.getLabel() + ":bol", false) || adPreferences.getString("m", "").equals("yes"))
            return;

        // Prepare tips and layout
        BottomSheetDialog dialog = new BottomSheetDialog(context);
        // The content view must be set before the findViewById calls below, which search the
        // dialog's content.
        dialog.setContentView(AppResources.LayoutIds.sheet_help);

        // Get references to UI elements
        RecyclerView recyclerView = Objects.requireNonNull(dialog.findViewById(AppResources.ViewIds.tip_list));
        // Each call creates a new dialog, so this decoration is added once per RecyclerView and
        // never stacks.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(35));
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerView.scheduleLayoutAnimation();

        ArrayList<HashMap<String, Object>> data = new ArrayList<>();
        // title is read once here; each branch below checks it with requireNonNull only when that
        // branch uses it.
        TextView title = dialog.findViewById(AppResources.ViewIds.title);
        // The branches cover all three HelpTopic values. A topic without a branch would leave the
        // title at its layout text and the list empty.
        if (topic == HelpTopic.HOME) {

            // Set title
            Objects.requireNonNull(title).setText(context.getResources().getString(AppResources.StringIds.help_home_title));

            addGenreTips(data);


        } else if (topic == HelpTopic.SEARCH) {

            // Set title
            Objects.requireNonNull(title).setText(context.getResources().getString(AppResources.StringIds.help_search_title));


            addSearchTips(data);


        } else if (topic == HelpTopic.INFO) {

            // Set title
            Objects.requireNonNull(title).setText(context.getResources().getString(AppResources.StringIds.help_info_title));

            addSignInTips(data);

        }

        // Show sheet
        recyclerView.scheduleLayoutAnimation();
        // data is filled by now, so the adapter's first getItemCount sees every tip for the topic.
        recyclerView.setAdapter(new TipAdapter(data));
        // Mark help topic as seen
        preferences.edit().putBoolean(topic.getLabel() + ":bol", true).apply();
        // The sheet is set to expanded before show, so all tips are visible without dragging. The
        // seen flag is already stored at this point.
        dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        dialog.show();
    }
}
