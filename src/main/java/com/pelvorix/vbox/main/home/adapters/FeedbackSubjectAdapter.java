/*
 * Binds a fixed list of feedback subjects to rows with a title, an optional detail line and a
 * check box. The selection lives in a boolean array that runs parallel to the list, and
 * getSelected reads it back in list order. A row tap flips that row's entry, updates its box and
 * then notifies the optional listener.
 */
package com.pelvorix.vbox.main.home.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.home.models.FeedbackItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Feedback subjects with a check each; any number may be selected. A tap toggles the row and
 * then tells the item click listener.
 */
public class FeedbackSubjectAdapter extends RecyclerView.Adapter<FeedbackSubjectAdapter.SubjectHolder> {

    private LayoutInflater inflater;
    private List<FeedbackItem> items;
    private boolean[] checked;
    private ItemClickListener itemClickListener;

    public FeedbackSubjectAdapter(Context context, List<FeedbackItem> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        // The array is sized once from the list, so the list must keep this size for the adapter's
        // lifetime.
        this.checked = new boolean[items.size()];
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * The selected subjects, in list order.
     */
    public List<FeedbackItem> getSelected() {
        List<FeedbackItem> selected = new ArrayList<>();
        // Walks the list indexes and collects the items whose flag is set; with nothing checked,
        // the result is an empty list.
        for (int i = 0; i < items.size(); i++) {
            if (checked[i]) {
                selected.add(items.get(i));
            }
        }
        return selected;
    }

    @Override
    public SubjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SubjectHolder(inflater.inflate(R.layout.item_feedback_subject, parent, false));
    }

    @Override
    public void onBindViewHolder(final SubjectHolder holder, int position) {
        FeedbackItem item = items.get(position);
        holder.title.setText(item.getTitle());
        // A null or empty detail hides the line. Visibility is set on both branches because a
        // recycled holder keeps the state of an earlier row.
        if (TextUtils.isEmpty(item.getDetail())) {
            holder.detail.setVisibility(View.GONE);
        } else {
            holder.detail.setVisibility(View.VISIBLE);
            holder.detail.setText(item.getDetail());
        }
        // The box is set from the array on every bind, so a recycled holder never shows another
        // row's check.
        holder.check.setChecked(checked[position]);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, not captured at bind. NO_POSITION means the
                // adapter cannot place the holder right now, and the tap is dropped.
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                checked[pos] = !checked[pos];
                holder.check.setChecked(checked[pos]);
                // The listener is told after the toggle, so it sees the new state; with no
                // listener set, only the check changes.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface ItemClickListener {
        void onItemClick(View v, int position);
    }

    static class SubjectHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView detail;
        CheckBox check;

        SubjectHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.feedback_subject_title);
            detail = itemView.findViewById(R.id.feedback_subject_detail);
            check = itemView.findViewById(R.id.feedback_subject_check);
            // The row handles the tap, so the check box only shows the state.
            check.setClickable(false);
        }
    }
}
