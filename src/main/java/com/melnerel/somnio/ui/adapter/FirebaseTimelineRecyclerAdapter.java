package com.melnerel.somnio.ui.adapter;

import android.content.Context;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnerel.somnio.R;
import com.melnerel.somnio.models.domain.TimelineInterface;
import com.melnerel.somnio.ui.viewholder.AbstractTimelineViewHolder;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * A timeline over the live children of a query. Its rows are, in the query's order, a content row
 * for each model that {@link #isDataPointValid} accepts, a header row before the first model of
 * each day (when day headers are on), and the ad rows that {@link #addAdvertisementItems} places.
 * The rows are rebuilt from the {@link FirebaseArray} on every change, and then
 * {@link #datasetChanged} is told.
 *
 * @param <VH> the content rows' view holder; it needs a public constructor taking the row's View.
 * @param <T>  the model that each child snapshot is read into.
 */
public abstract class FirebaseTimelineRecyclerAdapter<VH extends AbstractTimelineViewHolder,
        T extends TimelineInterface> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "FirebaseTimelineAdapter";

    private static final int VIEW_TYPE_CONTENT = 0;
    private static final int VIEW_TYPE_HEADER = 1;
    private static final int VIEW_TYPE_AD = 2;

    private final Class<VH> mViewHolderClass;
    private final int mContentLayout;
    private final Class<T> mModelClass;
    private final boolean mAnimateChanges;
    private final boolean mDayHeaders;
    private final Calendar mCalendar = Calendar.getInstance();

    /**
     * The rows shown, replaced as a whole on every change.
     */
    private List<Row> mRows = new ArrayList<>();
    /**
     * True while datasetChanged runs, so that ad rows placed from it are notified with the change.
     */
    private boolean mApplyingChange = false;

    private final FirebaseArray mSnapshots;

    /**
     * @param animateChanges true to notify only the rows that changed, false to notify the whole
     *                       set on every change.
     * @param dayHeaders     true to put a header row before the first model of each day.
     */
    public FirebaseTimelineRecyclerAdapter(Class<VH> viewHolderClass, int contentLayout,
                                           Class<T> modelClass, Query query,
                                           boolean animateChanges, boolean dayHeaders) {
        mViewHolderClass = viewHolderClass;
        mContentLayout = contentLayout;
        mModelClass = modelClass;
        mAnimateChanges = animateChanges;
        mDayHeaders = dayHeaders;
        mSnapshots = new FirebaseArray(query, new FirebaseArray.OnChangedListener() {
            @Override
            public void onChanged(EventType type, int index, int oldIndex) {
                applyChange(type, index, oldIndex);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.w(TAG, "onCancelled: the query was cancelled", databaseError.toException());
            }
        });
    }

    /**
     * Binds a content row.
     *
     * @param position the row's position among all rows, as {@link #getRef} takes it.
     */
    public abstract void populateContentItem(VH holder, T model, int position);

    /**
     * @return whether the model gets a row. Every model does unless a subclass says otherwise.
     */
    public boolean isDataPointValid(T model) {
        return true;
    }

    /**
     * Runs after every change, once the rows are rebuilt; ad rows placed from here are shown with
     * the change. Does nothing unless a subclass says otherwise.
     *
     * @param dataset the accepted models, in the rows' order.
     * @param index   where the change happened in the query's children.
     * @param oldIndex where a MOVED child was before; -1 for the other types.
     */
    public void datasetChanged(FirebaseArray.OnChangedListener.EventType type, List<T> dataset,
                               int index, int oldIndex) {
    }

    /**
     * Replaces the ad rows: one goes after each month that holds at least minDreamsPerMonth
     * content rows, from the top, until maxAdCount are placed.
     *
     * @param context unused: the ad rows are stand-ins that need no ad SDK.
     */
    public void addAdvertisementItems(Context context, int minDreamsPerMonth, int maxAdCount) {
        List<Row> oldRows = mRows;
        List<Row> rows = new ArrayList<>();
        int adCount = 0;
        int dreamsInMonth = 0;
        Row lastContent = null;
        for (Row row : oldRows) {
            if (row.type == VIEW_TYPE_AD) {
                continue;
            }
            if (lastContent != null && monthOf(row.model.getDate()) != monthOf(lastContent.model.getDate())) {
                // The month of lastContent ends just before this row.
                if (dreamsInMonth >= minDreamsPerMonth && adCount < maxAdCount) {
                    rows.add(new Row(VIEW_TYPE_AD, lastContent.model, null));
                    adCount++;
                }
                dreamsInMonth = 0;
            }
            rows.add(row);
            if (row.type == VIEW_TYPE_CONTENT) {
                lastContent = row;
                dreamsInMonth++;
            }
        }
        if (lastContent != null && dreamsInMonth >= minDreamsPerMonth && adCount < maxAdCount) {
            rows.add(new Row(VIEW_TYPE_AD, lastContent.model, null));
        }

        mRows = rows;
        if (!mApplyingChange) {
            notifyRowsChanged(oldRows);
        }
    }

    /**
     * @return the database reference of the content row at that position.
     */
    public DatabaseReference getRef(int position) {
        return mRows.get(position).snapshot.getRef();
    }

    /**
     * @return the date of any row: its model's for a content row, its day's for a header row and a
     * date in its month for an ad row.
     */
    public Date getListItemDate(int position) {
        return mRows.get(position).model.getDate();
    }

    /**
     * @return the first row of that day (its header when day headers are on), or
     * {@link RecyclerView#NO_POSITION} when no row falls on it.
     */
    public int computeStartPositionForDate(Date date) {
        int day = dayOf(date);
        for (int i = 0; i < mRows.size(); i++) {
            if (dayOf(mRows.get(i).model.getDate()) == day) {
                return i;
            }
        }
        return RecyclerView.NO_POSITION;
    }

    /**
     * Stops listening to the query.
     */
    public void cleanup() {
        mSnapshots.cleanup();
    }

    @Override
    public int getItemCount() {
        return mRows.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mRows.get(position).type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case VIEW_TYPE_HEADER:
                return new HeaderViewHolder(
                        inflater.inflate(R.layout.dream_list_header_item, parent, false));
            case VIEW_TYPE_AD:
                return new AdViewHolder(inflater.inflate(R.layout.dream_list_ad_item, parent, false));
            default:
                View view = inflater.inflate(mContentLayout, parent, false);
                try {
                    return mViewHolderClass.getConstructor(View.class).newInstance(view);
                } catch (Exception e) {
                    throw new RuntimeException("Cannot create a " + mViewHolderClass.getName(), e);
                }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Row row = mRows.get(position);
        switch (row.type) {
            case VIEW_TYPE_HEADER:
                ((HeaderViewHolder) holder).bind(row.model);
                break;
            case VIEW_TYPE_CONTENT:
                VH contentHolder = mViewHolderClass.cast(holder);
                contentHolder.setFullDate(row.model.getDate());
                populateContentItem(contentHolder, row.model, position);
                break;
            default:
                // Ad rows show fixed words.
                break;
        }
    }

    private void applyChange(FirebaseArray.OnChangedListener.EventType type, int index,
                             int oldIndex) {
        List<Row> oldRows = mRows;
        List<T> dataset = new ArrayList<>();
        List<Row> rows = new ArrayList<>();
        T previous = null;
        for (int i = 0; i < mSnapshots.getCount(); i++) {
            DataSnapshot snapshot = mSnapshots.getItem(i);
            T model = snapshot.getValue(mModelClass);
            if (!isDataPointValid(model)) {
                continue;
            }
            if (mDayHeaders && (previous == null || dayOf(previous.getDate()) != dayOf(model.getDate()))) {
                rows.add(new Row(VIEW_TYPE_HEADER, model, null));
            }
            rows.add(new Row(VIEW_TYPE_CONTENT, model, snapshot));
            dataset.add(model);
            previous = model;
        }
        mRows = rows;

        mApplyingChange = true;
        datasetChanged(type, dataset, index, oldIndex);
        mApplyingChange = false;

        notifyRowsChanged(oldRows);
    }

    /**
     * Tells the RecyclerView how the rows differ from oldRows: row by row with animateChanges,
     * else as a whole.
     */
    private void notifyRowsChanged(final List<Row> oldRows) {
        if (!mAnimateChanges) {
            notifyDataSetChanged();
            return;
        }
        final List<Row> newRows = mRows;
        DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return oldRows.size();
            }

            @Override
            public int getNewListSize() {
                return newRows.size();
            }

            @Override
            public boolean areItemsTheSame(int oldPosition, int newPosition) {
                return oldRows.get(oldPosition).isSameRowAs(newRows.get(newPosition));
            }

            @Override
            public boolean areContentsTheSame(int oldPosition, int newPosition) {
                Row oldRow = oldRows.get(oldPosition);
                if (oldRow.type != VIEW_TYPE_CONTENT) {
                    // Header and ad rows show nothing but their day or their fixed words.
                    return true;
                }
                // A content row is bound again when its child changed, and also when its position
                // did, since populateContentItem is given the position.
                return oldRow.snapshot == newRows.get(newPosition).snapshot
                        && oldPosition == newPosition;
            }
        }).dispatchUpdatesTo(this);
    }

    /**
     * @return a number that is the same for two dates only when they fall on the same day here.
     */
    private int dayOf(Date date) {
        mCalendar.setTime(date);
        return mCalendar.get(Calendar.YEAR) * 1000 + mCalendar.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * @return a number that is the same for two dates only when they fall in the same month here.
     */
    private int monthOf(Date date) {
        mCalendar.setTime(date);
        return mCalendar.get(Calendar.YEAR) * 12 + mCalendar.get(Calendar.MONTH);
    }

    /**
     * One row of the timeline.
     */
    private final class Row {
        final int type;
        /**
         * A content row's model, the first model of a header row's day, or the last model of the
         * month an ad row follows.
         */
        final T model;
        /**
         * The child of a content row; null for the other rows.
         */
        final DataSnapshot snapshot;

        Row(int type, T model, DataSnapshot snapshot) {
            this.type = type;
            this.model = model;
            this.snapshot = snapshot;
        }

        /**
         * Whether both rows stand for the same thing: the same child, day or month.
         */
        boolean isSameRowAs(Row other) {
            if (type != other.type) {
                return false;
            }
            switch (type) {
                case VIEW_TYPE_CONTENT:
                    return snapshot.getKey().equals(other.snapshot.getKey());
                case VIEW_TYPE_HEADER:
                    return dayOf(model.getDate()) == dayOf(other.model.getDate());
                default:
                    return monthOf(model.getDate()) == monthOf(other.model.getDate());
            }
        }
    }

    /**
     * A day's header: its day, month and year headings.
     */
    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        private final TextView text;

        HeaderViewHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.dream_list_item_text);
        }

        void bind(TimelineInterface model) {
            text.setText(model.getDayHeadingText() + " " + model.getMonthHeadingText() + " "
                    + model.getYearHeadingText());
        }
    }

    /**
     * An ad row: a stand-in view, as there is no ad SDK.
     */
    private static class AdViewHolder extends RecyclerView.ViewHolder {
        AdViewHolder(View itemView) {
            super(itemView);
        }
    }
}
