/*
 * Fills a grid with one card per genre name from AppHelper.getGenres, each card given a background
 * drawable picked at random from a resource array. Tapping a card starts CategoryActivity with
 * that genre's name under the extra "genre". The genre list and the typed array of backgrounds are
 * fetched once in the constructor and used for every bind.
 */
package com.nordano.android.util.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.nordano.android.activity.CategoryActivity;
import com.nordano.android.util.AppHelper;
import com.nordano.android.util.animation.AlphaTouchFeedback;

import java.util.List;
import java.util.Random;

import app.res.AppResources;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    private final List<String> genres;
    private final Context context;
    private final TypedArray colors;

    public CategoryAdapter(Context context) {
        this.genres = AppHelper.getGenres();
        this.context = context;
        this.colors = context.getResources().obtainTypedArray(AppResources.ArrayIds.category_backgrounds);
    }

    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
        /**
         * Caches no views; onBindViewHolder looks them up by id on every bind.
         */
        public CategoryViewHolder(View view) { super(view); }
    }

    /**
     * Expects the holder to still have an adapter position; a NO_POSITION value of -1 would make
     * genres.get throw.
     */
    private void openCategory(CategoryViewHolder holder, View view) {
        // The genre is looked up by holder.getAdapterPosition() at click time, not by the position captured at
        // bind.
        context.startActivity(new Intent().putExtra("genre", genres.get(holder.getAdapterPosition())).setClass(context, CategoryActivity.class));
    }

    @Override
    public int getItemCount() { return genres.size(); }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        View itemView = holder.itemView;
        CardView cardView = itemView.findViewById(AppResources.ViewIds.category_card);
        TextView categoryName = itemView.findViewById(AppResources.ViewIds.category_name);
        // A new random pick on every bind, so a card's color can change when it scrolls away and
        // back; an empty array would make nextInt throw.
        int index = new Random().nextInt(colors.length());
        // If the entry at index is not a resource reference, -1 is returned as the id.
        categoryName.setBackgroundResource(colors.getResourceId(index, -1));
        categoryName.setText(genres.get(position));
        // The holder itself is passed rather than position, so the tap reads the row's current
        // position.
        AlphaTouchFeedback.attachFeedback(cardView, view -> openCategory(holder, view));
    }

    @Override
    @NonNull
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the inflated view to the parent itself.
        return new CategoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(AppResources.LayoutIds.item_category, parent, false));
    }
}
