/*
 * Feeds a RecyclerView one string per row. setDataList swaps in the whole list and refreshes every
 * row. onCreateViewHolder inflates the row layout with the context given at construction, and
 * onBindViewHolder puts the string into the row's text view. A null list is replaced by an empty
 * one, so getItemCount always has a list to count.
 */
package com.welverex.sns.game.data.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welverex.sns.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The game history: one line of text a row.
 */
public class HistryAdapter extends RecyclerView.Adapter<HistryAdapter.Holder> {
    private final Context context;
    private List<String> dataList = new ArrayList<>();

    public HistryAdapter(Context context) {
        this.context = context;
    }

    public void setDataList(List<String> list) {
        // The given list is kept as it is, not copied, so later changes to it show only after
        // another notify call.
        dataList = list == null ? new ArrayList<String>() : list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // With attachToRoot set to false, the RecyclerView adds the row itself, while the parent
        // still supplies the layout parameters.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_live_game_history, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.text.setText(dataList.get(position));
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * The text view is looked up once per row view, so binding only has to set the text.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.tv_history);
        }
    }
}
