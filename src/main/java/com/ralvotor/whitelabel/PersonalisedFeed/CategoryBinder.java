/*
 * Gives each bound row a fresh vertical list and a new CategoryAdapter over the section's
 * subcategories. The toggle listener puts every change into the shared map by name, so unchecking
 * leaves a false entry rather than removing one.
 */
package com.ralvotor.whitelabel.PersonalisedFeed;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.ralvotor.whitelabel.model.Section;

import java.util.HashMap;

/**
 * Fills a nested row of the category list with the section's sub-sections as checkable rows. Each
 * toggle is written into checkedStates, the parent adapter's own map, so the picker counts it.
 */
public class CategoryBinder {

    public void bind(CategoryAdapter.CategoryViewHolder holder, Context context, Section item, HashMap<String, Boolean> checkedStates) {
        holder.itemsRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        holder.itemsRecyclerView.setAdapter(new CategoryAdapter(context, item.subcategories,
                (name, checked) -> checkedStates.put(name, checked), 1));
    }
}
