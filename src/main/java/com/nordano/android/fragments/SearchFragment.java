/*
 * HomeActivity's search tab turns a typed query into two page URLs, hands them to a ParallelSearch
 * and lists what comes back. The query runs when the search field fires an editor action. Each
 * outcome of the search goes through showResults, which refills the shared results list. A nested
 * adapter draws that list, and a tap on a row opens a MovieSheet built from that row's map.
 */
package com.nordano.android.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.nordano.android.util.AppHelper;
import com.nordano.android.util.animation.AlphaTouchFeedback;
import com.nordano.android.util.networkrequest.ParallelSearch;
import com.nordano.android.util.ui.sheet.MovieSheet;

import java.util.ArrayList;
import java.util.HashMap;

import res.R;

/**
 * HomeActivity's search tab: a search field and the titles found. A search asks for pages 1 and 2
 * of the "web" search path, as SearchActivity does; a tap on a title opens its sheet.
 */
public class SearchFragment extends Fragment {

    /**
     * Shared by showResults, which replaces its content, and ResultAdapter, which reads it by
     * position; the adapter is told of every change.
     */
    private final ArrayList<HashMap<String, String>> results = new ArrayList<>();
    /**
     * Created in onCreateView before the editor listener is set, so searchFor always finds it.
     */
    private ParallelSearch search;
    private RecyclerView resultList;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        EditText searchInput = view.findViewById(R.id.search_input);
        resultList = view.findViewById(R.id.search_results);
        resultList.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false));
        resultList.setAdapter(new ResultAdapter());

        search = new ParallelSearch(requireContext(), new ParallelSearch.SearchCallback() {
            @Override
            public void onSuccess(ArrayList<HashMap<String, String>> found) {
                showResults(found);
            }

            // A cancelled search leaves the previous results on screen.
            @Override
            public void onCancel() {
            }

            @Override
            public void onFailure() {
                // A failure empties the list, and showResults then shows the nothing-found toast.
                showResults(new ArrayList<>());
            }
        });

        // Every editor action runs the search, not only the search key; returning true consumes
        // the action.
        searchInput.setOnEditorActionListener((v, actionId, event) -> {
            searchFor(searchInput.getText().toString().trim());
            return true;
        });
        return view;
    }

    private void searchFor(String query) {
        // A query that is blank after trimming leaves the current results as they are.
        if (query.isEmpty()) return;
        SharedPreferences webPrefs = requireContext().getSharedPreferences("web", Context.MODE_PRIVATE);
        // The path is the stored "search-path" plus the slug. With "search-path" "/s/" and
        // "search-path-end" "?page=<page-value>", the query "The Matrix!" gives
        // "/s/the-matrix?page=1" and "/s/the-matrix?page=2". Missing keys read as "".
        String basePath = webPrefs.getString("search-path", "") + AppHelper.toSlug(query);
        String pathEnd = webPrefs.getString("search-path-end", "");
        // A search still running is cancelled before the new one starts.
        if (search.isSearching()) search.cancel();
        search.search(basePath + pathEnd.replace("<page-value>", "1"), basePath + pathEnd.replace("<page-value>", "2"));
    }

    @SuppressLint("NotifyDataSetChanged")
    private void showResults(ArrayList<HashMap<String, String>> found) {
        // The callback can arrive after the fragment has left its activity, and requireContext and
        // getString would throw then.
        if (!isAdded()) return;
        results.clear();
        results.addAll(found);
        resultList.getAdapter().notifyDataSetChanged();
        if (found.isEmpty()) {
            Toast.makeText(requireContext(), getString(R.string.search_nothing_found), Toast.LENGTH_SHORT).show();
        }
    }

    private class ResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_movie_item, parent, false);
            return new RecyclerView.ViewHolder(itemView) {};
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            HashMap<String, String> item = results.get(position);
            View itemView = holder.itemView;
            ((TextView) itemView.findViewById(R.id.title)).setText(item.get("title"));
            ((TextView) itemView.findViewById(R.id.type)).setText(item.get("type"));
            ((TextView) itemView.findViewById(R.id.year)).setText(item.get("year"));
            // Posters load only when "m" holds "no", as in the app's other lists.
            if (requireContext().getSharedPreferences("m", Context.MODE_PRIVATE).getString("m", "").equals("no")) {
                Glide.with(requireContext()).load(Uri.parse(item.get("poster"))).into((ImageView) itemView.findViewById(R.id.poster));
            }
            // A new sheet is built on every bind. The row's "link" is passed to it as "url".
            MovieSheet sheet = new MovieSheet(requireContext())
                    .putExtra2("poster", item.get("poster"))
                    .putExtra2("title", item.get("title"))
                    .putExtra2("url", item.get("link"))
                    .putExtra2("type", item.get("type"))
                    .putExtra2("year", item.get("year"))
                    .bind();
            AlphaTouchFeedback.attachFeedback(itemView.findViewById(R.id.click), v -> sheet.show2());
        }

        @Override
        public int getItemCount() {
            // The count follows results, so the list is empty until a search succeeds.
            return results.size();
        }
    }
}
