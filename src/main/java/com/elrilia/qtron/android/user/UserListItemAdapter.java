/*
 * Base adapter for the two-line user lists. Each holder inflates user_list_item and looks up its
 * name and state TextViews once. onBindViewHolder then passes the item at that position to the
 * subclass's bind. The list is held by reference, not copied, so the owner's later changes show
 * after it notifies the adapter.
 */
package com.elrilia.qtron.android.user;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrilia.qtron.android.R;

import java.util.List;

/**
 * A list whose rows (user_list_item) show two lines: a name and a state, or a text and its date.
 */
public abstract class UserListItemAdapter<T> extends RecyclerView.Adapter<UserListItemAdapter.ViewHolder> {
    private List<T> items;

    /**
     * Looking up the TextViews when the holder is created saves a view-tree search on every rebind
     * of a recycled row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName;
        public TextView tvState;

        public ViewHolder(View v) {
            super(v);
            tvName = (TextView) v.findViewById(R.id.tv_name);
            tvState = (TextView) v.findViewById(R.id.tv_state);
        }
    }

    UserListItemAdapter(List<T> items) {
        this.items = items;
    }

    /** Shows the item in the row. */
    protected abstract void bind(ViewHolder holder, T item);

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.user_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bind(holder, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
