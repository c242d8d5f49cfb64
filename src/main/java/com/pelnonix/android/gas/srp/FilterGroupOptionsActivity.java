/*
 * Shows one group of FilterInfo options, passed in through the launching Intent, as a checkable
 * list headed by an "All" row, and returns the edited group as the activity result. onCreate
 * copies the parcelable array into mFilterGroup, works out the starting all-selected state, and
 * sets up the toolbar and RecyclerView. The adapter reads mFilterGroup and mAllSelect to draw each
 * row. A row click flips an option's selected flag, then selectAll or checkAllToBeSelected keeps
 * mAllSelect in step and redraws the list when needed. Tapping the toolbar's right item puts the
 * group and its index into a result Intent and finishes.
 */
package com.pelnonix.android.gas.srp;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnonix.android.gas.R;
import com.pelnonix.android.gas.YPContainerActivity;
import com.pelnonix.android.gas.data.FilterInfo;

public class FilterGroupOptionsActivity extends YPContainerActivity implements View.OnClickListener {

    /**
     * Options of the group, changed in place by row clicks; the same array is sent back on save.
     * List row n shows index n-1.
     */
    private FilterInfo[] mFilterGroup;
    /**
     * True when every option is selected; while it is true, single rows are never drawn bold, so
     * only the "All" row reads as bold.
     */
    private boolean mAllSelect;
    /**
     * Position of this group in the caller's list, returned unchanged so the caller knows which
     * group was edited.
     */
    private int mIndex;
    /**
     * Holds the check image, label and clickable row layout; the check image's tag carries the
     * option index, or -1 for the "All" row.
     */
    private class FilterOptionsViewHolder extends RecyclerView.ViewHolder {

        ImageView filterSelected;
        TextView filterOptionView;
        LinearLayout filterLayout;

        FilterOptionsViewHolder(View itemView) {
            super(itemView);
            filterLayout = itemView.findViewById(R.id.filter_layout);
            filterOptionView = itemView.findViewById(R.id.filter_option);
            filterSelected = itemView.findViewById(R.id.filter_selected);
        }
    }

    private class FilterOptionsAdapter extends RecyclerView.Adapter {

        FilterOptionsAdapter() {
        }

        @Override
        public int getItemCount() {
            // One extra row for the leading "All" entry.
            return mFilterGroup.length + 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_group_option_view, null);

            return new FilterOptionsViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

            FilterOptionsViewHolder filterOptionsViewHolder = (FilterOptionsViewHolder) holder;
            // Position 0 is "All"; other positions shift down by one to index mFilterGroup, e.g.
            // position 3 shows mFilterGroup[2].
            if (position == 0) {
                filterOptionsViewHolder.filterOptionView.setText("All");
                filterOptionsViewHolder.filterSelected.setVisibility((mAllSelect) ? View.VISIBLE : View.GONE);
                filterOptionsViewHolder.filterOptionView.setTypeface((mAllSelect) ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                filterOptionsViewHolder.filterSelected.setTag(-1);
            } else {
                filterOptionsViewHolder.filterOptionView.setText(mFilterGroup[position - 1].label);
                filterOptionsViewHolder.filterSelected.setVisibility((mFilterGroup[position - 1].selected) ? View.VISIBLE : View.GONE);
                // A selected option gets a check but plain type while all are selected, so only a
                // partial selection shows bold rows.
                filterOptionsViewHolder.filterOptionView.setTypeface(((mFilterGroup[position - 1].selected) && !mAllSelect) ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                filterOptionsViewHolder.filterSelected.setTag(position - 1);
            }

            // The row layout's tag holds the holder so the click handler can reach the check and
            // label of its own row.
            filterOptionsViewHolder.filterLayout.setTag(holder);
            filterOptionsViewHolder.filterLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ImageView v = ((FilterOptionsViewHolder)view.getTag()).filterSelected;
                    TextView tv = ((FilterOptionsViewHolder)view.getTag()).filterOptionView;
                    // The check's visibility serves as the current state: a visible check means
                    // this click deselects.
                    if (v.getVisibility() == View.VISIBLE) {

                        v.setVisibility(View.GONE);
                        // Turning "All" off clears every option and redraws the whole list, so the
                        // single-row update below is skipped.
                        if ((Integer) v.getTag() == -1) {
                            selectAll(false);
                            return;
                        }
                        mFilterGroup[(Integer) v.getTag()].selected = false;
                        tv.setTypeface(Typeface.DEFAULT);
                    } else {
                        v.setVisibility(View.VISIBLE);
                        if ((Integer) v.getTag() == -1) {
                            selectAll(true);
                            return;
                        }
                        mFilterGroup[(Integer) v.getTag()].selected = true;
                        tv.setTypeface(Typeface.DEFAULT_BOLD);
                    }
                    // After a single row changes, recompute whether the group is now fully
                    // selected; e.g. with 3 options and 2 selected, selecting the third sets
                    // mAllSelect and redraws so "All" gains its check.
                    checkAllToBeSelected();
                }
            });
        }

    }

    /**
     * Counts leading selected options; i reaches the array length only if none is unselected, and
     * an empty group also gives true. The list redraws only when the flag flips, since the clicked
     * row has already updated its own views.
     */
    private void checkAllToBeSelected() {
        boolean allSelect = mAllSelect;
        int i = 0;
        while (i < mFilterGroup.length) {
            if (mFilterGroup[i].selected) {
                i++;
            } else {
                break;
            }
        }
        if (i == mFilterGroup.length) {
            allSelect = true;
        } else
            allSelect = false;

        boolean oldAllSelect = mAllSelect;
        mAllSelect = allSelect;
        if (oldAllSelect != allSelect) {
            RecyclerView recyclerView = findViewById(R.id.filter_options_recycler_view);
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Sets every option and the flag together, then redraws all rows because each row's check and
     * typeface depend on both.
     */
    private void selectAll(boolean select) {
        for(int i = 0; i < mFilterGroup.length; i++) {
            mFilterGroup[i].selected = select;
        }
        mAllSelect = select;
        RecyclerView recyclerView = findViewById(R.id.filter_options_recycler_view);
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_options);

        // Each element is cast to FilterInfo, so the extra must hold FilterInfo items.
        Parcelable[]parcelable = getIntent().getParcelableArrayExtra("filterGroup");
        if (parcelable != null) {
            mFilterGroup = new FilterInfo[parcelable.length];
            for (int i = 0; i < parcelable.length; i++) {
                mFilterGroup[i] = (FilterInfo) parcelable[i];
            }
        }
        mIndex = getIntent().getIntExtra("filterGroupIndex", 0);
        // Counts selected options to set the starting state, e.g. 4 of 4 selected gives mAllSelect
        // true, while 2 of 4 leaves it false.
        int selectedInGroupCount = 0;
        for(int i = 0 ; i < mFilterGroup.length; i ++) {
            if (mFilterGroup[i].selected)
                selectedInGroupCount ++;
        }

        if (selectedInGroupCount == mFilterGroup.length)
            mAllSelect = true;
        // nothing selected counts as everything selected
        if (selectedInGroupCount == 0) {
            mAllSelect = true;
            for(int i = 0 ; i < mFilterGroup.length; i ++) {
               mFilterGroup[i].selected = true;
            }
        }

        // setDualToolBarItemsVisibility reads mFilterGroup[0].group, so the group must hold at
        // least one option by this point.
        getActionBarToolbar();
        setDualToolBarItemsVisibility();
        RecyclerView recyclerView = findViewById(R.id.filter_options_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        FilterOptionsAdapter filterOptionsAdapter = new FilterOptionsAdapter();
        recyclerView.setAdapter(filterOptionsAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void setDualToolBarItemsVisibility() {
        // The centre title is the group name taken from the first option; this activity is the
        // click listener for all three items.
        showDualActionToolBarItem(R.id.toolbar_center_title_item, mFilterGroup[0].group, this, true);
        showDualActionToolBarItem(R.id.toolbar_right_menu_item, getString(R.string.save), this, true);
        showDualActionToolBarItem(R.id.toolbar_left_menu_item, " ", this, true);
        enableToolbarBackButton();
        hideDefaultToolbarTitle();
    }

    @Override
    public void onClick(View view) {
        // Only the right "save" item builds a result; other clicks routed here do nothing.
        if (view.getId() == R.id.toolbar_right_menu_item) {
            Intent intent = new Intent();
            // The whole array goes back, untouched options included, together with the index the
            // caller supplied.
            intent.putExtra("filterUpdatedGroup",  mFilterGroup);
            intent.putExtra("filterResultGroupIndex", mIndex);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
