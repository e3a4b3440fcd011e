/*
 * Turns a list of Section objects into RecyclerView rows of two kinds: checkable category rows,
 * and group rows whose subcategories CategoryBinder binds into a nested list. A click on a
 * checkable row flips its Section's checked flag and mirrors it in the title's selected state and
 * the checkbox. It also records the choice by name in checkedStates and reports it to the optional
 * listener. Group rows pass checkedStates to CategoryBinder, and getCheckedStates exposes it, so
 * one map gathers choices from both levels.
 */
package com.ralvotor.whitelabel.PersonalisedFeed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvotor.whitelabel.chittinews.R;
import com.ralvotor.whitelabel.model.Section;
import com.ralvotor.whitelabel.other.helper.Helper;

import java.util.ArrayList;
import java.util.HashMap;

public class CategoryAdapter extends RecyclerView.Adapter {

    private Context context;
    private ArrayList<Section> categories;
    private OnCategoryCheckedListener listener;
    private int viewMode;
    /**
     * Keyed by section name, so sections sharing a name share one entry and the latest toggle
     * wins. Here it is filled only on clicks, not during binding, so a row shown as checked from
     * its Section data has no entry until it is toggled.
     */
    private HashMap<String, Boolean> checkedStates = new HashMap<>();
    private int selectedPosition = -1;

    /**
     * Only ever receives true entries, and unchecking never removes a name, so it holds every name
     * checked at any point rather than the current selection.
     */
    HashMap<String, Boolean> selectedNames = new HashMap<>();

    /**
     * Leaves listener null, so toggles still update checkedStates but notify no one.
     */
    public CategoryAdapter(Context context, ArrayList<Section> categories,
                           int viewMode) {
        this.context = context;
        this.categories = categories;
        this.viewMode = viewMode;
    }

    public CategoryAdapter(Context context, ArrayList<Section> categories,
                           OnCategoryCheckedListener listener, int viewMode) {
        this.context = context;
        this.categories = categories;
        this.listener = listener;
        this.viewMode = viewMode;
    }


    /**
     * The checkbox and the whole row run the same toggle, so tapping either flips the Section's
     * flag. The position is captured at bind time to look up the name, and rebinding the holder
     * replaces these listeners.
     */
    private void bindClickListeners(final CategoryViewHolder holder,
                                    final int position,
                                    final Section section) {

        holder.plusCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                section.setChecked(!section.isChecked());
                updateItemChecked(holder, position, section.isChecked());
            }
        });

        holder.categoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                section.setChecked(!section.isChecked());
                updateItemChecked(holder, position, section.isChecked());
            }
        });
    }

    /**
     * Restores a row's look from its Section flag while binding, without touching checkedStates or
     * the listener, so scrolling a row back into view reports nothing.
     */
    private void setItemChecked(CategoryViewHolder holder, int position, boolean checked) {

        if (checked) {
            holder.titleView.setSelected(true);
            selectedNames.put(categories.get(position).name, true);
            holder.plusCheckBox.setChecked(true);
        } else {
            holder.titleView.setSelected(false);
            holder.plusCheckBox.setChecked(false);
        }
    }

    /**
     * Runs after a click has already flipped the Section. For example, tapping an unchecked row
     * named Sports makes isChecked() true, puts Sports=true in checkedStates, ticks the checkbox
     * and calls onItemChecked("Sports", true).
     */
    private void updateItemChecked(CategoryViewHolder holder, int position, boolean checked) {
        boolean name_checked;
        if (checked) {
            holder.titleView.setSelected(true);
            selectedNames.put(categories.get(position).name, true);
            name_checked = true;
        } else {
            holder.titleView.setSelected(false);
            name_checked = false;
        }
        checkedStates.put(categories.get(position).name, name_checked);
        holder.plusCheckBox.setChecked(name_checked);

        if (listener != null) {
            listener.onItemChecked(categories.get(position).name, checked);
        }
    }

    /**
     * Any view type other than 1 gets the layout with a nested list, which matches what
     * CategoryViewHolder looks up for type 0.
     */
    public CategoryViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View mView;
        if (viewType == 1) {
            mView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.category_item,
                    parent, false);
        } else {
            mView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.category_item_recylerview,
                    parent, false);
        }

        return new CategoryViewHolder(mView, viewType);
    }

    /**
     * Returns the adapter's own map, so callers see later toggles.
     */
    public HashMap<String, Boolean> getCheckedStates() {
        return checkedStates;
    }

    public void bindItem(CategoryViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        Section item = categories.get(position);
        holder.titleView.setText(item.title);

        if (viewType == 0) {
            // A group titled home, in any letter case, keeps its subcategory list but hides its
            // heading.
            if (Helper.isValidString(item.title) && "home".equalsIgnoreCase(item.title)) {
                holder.titleView.setVisibility(View.GONE);
            } else {
                holder.titleView.setVisibility(View.VISIBLE);
            }
            if (item.subcategories != null && item.subcategories.size() > 0) {
                holder.itemsRecyclerView.setVisibility(View.VISIBLE);
                CategoryBinder categoryBinder = new CategoryBinder();
                // Passing the shared checkedStates lets subcategory choices land in the same map
                // as top-level ones.
                categoryBinder.bind(holder, context, item, checkedStates);
            } else {
                holder.itemsRecyclerView.setVisibility(View.GONE);
            }
        } else {
            // Only type 1 rows get click handling here; group rows leave their children to
            // CategoryBinder.
            bindClickListeners(holder, position, categories.get(position));
            setItemChecked(holder, position, item.isChecked());
        }
    }

    public static interface OnCategoryCheckedListener {
        void onItemChecked(String item, boolean isChecked);
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty instead of failing.
        return categories != null ? categories.size() : 0;
    }


    // 0: section with sub-sections (feed mode) or of type "other", 1: single category
    @Override
    public int getItemViewType(int position) {
        // Subcategories turn a row into a group only when viewMode is 0. In other modes, a section
        // with subcategories is a single checkable row unless its type is other, compared
        // case-insensitively.
        Section section = categories.get(position);
        if (viewMode == 0 && section != null && section.subcategories != null && section.subcategories.size() > 0) {
            return 0;
        } else if (section.type.equalsIgnoreCase("other")) {
            return 0;
        } else {
            return 1;
        }

    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        private CheckBox plusCheckBox;
        public LinearLayout categoryLayout;
        public TextView titleView;
        public RecyclerView itemsRecyclerView;

        /**
         * Only the views of the given type are looked up: categoryLayout stays null for type 0 and
         * itemsRecyclerView stays null for type 1. This is why bindItem uses each view only for
         * its own type.
         */
        public CategoryViewHolder(View view, int viewType) {
            super(view);
            if (viewType == 1)
                categoryLayout = (LinearLayout) view.findViewById(R.id.categoryRL);

            titleView = (TextView) view.findViewById(R.id.sectionName);
            plusCheckBox = (CheckBox) view.findViewById(R.id.plusCB);

            if (viewType == 0)
                itemsRecyclerView = (RecyclerView) view.findViewById(R.id.itemsRecyclerView);
        }


    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((CategoryViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }


}
