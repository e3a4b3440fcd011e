/*
 * Shows a dialog in which the user checks news sections, and stores the checked set once it holds
 * enough names. showCategoryDialog builds the list of selectable sections and clears every checked
 * flag. It then re-checks the sections and subsections whose names match names taken from
 * CategoryStore and from a saved preference string. Pressing Done hands the adapter's checked
 * states and the pre-checked names to saveSelectedCategories. That method writes CategoryStore,
 * CategoryPrefs and the preference string, dismisses the dialog, and then either calls the
 * SelectionListener or opens UserPersonalFeedActivity.
 */
package com.ralvotor.whitelabel.other.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvotor.whitelabel.FeedActivities.MainActivityNewDesign;
import com.ralvotor.whitelabel.PersonalisedFeed.CategoryAdapter;
import com.ralvotor.whitelabel.PersonalisedFeed.UserPersonalFeedActivity;
import com.ralvotor.whitelabel.chittinews.R;
import com.ralvotor.whitelabel.model.AppConfig;
import com.ralvotor.whitelabel.model.Section;
import com.ralvotor.whitelabel.model.theme.ButtonTheme;
import com.ralvotor.whitelabel.other.helper.Helper;
import com.ralvotor.whitelabel.other.logging.AppLog;
import com.ralvotor.whitelabel.storage.CategoryPrefs;
import com.ralvotor.whitelabel.storage.CategoryStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class CategoryPickerDialog {
    /**
     * Full section list; its checked flags are reset and set again on each showCategoryDialog
     * call, and it is passed whole to UserPersonalFeedActivity when no listener is set.
     */
    private final ArrayList<Section> categories;
    private final ButtonTheme theme;
    private Context context;
    private SelectionListener listener;
    /**
     * Rebuilt on every showCategoryDialog call and handed to the adapter, so it holds the rows of
     * the dialog shown last.
     */
    ArrayList<Section> selectableSections;

    public CategoryPickerDialog(Context context, ArrayList<Section> categories, ButtonTheme theme) {
        this.context = context;
        this.categories = categories;
        this.theme = theme;
    }

    /**
     * Saves only when at least four names stay selected. The count starts from the pre-checked
     * names, deduplicated by the HashSet. It then adds each name the adapter reports checked and
     * drops each one reported unchecked. For example, pre-checked {A, B} with C and D checked and
     * E unchecked gives [A, B, C, D], size 4, so it saves. With only C checked the size is 3, a
     * toast is shown and the dialog stays open.
     */
    private void saveSelectedCategories(CategoryAdapter adapter, ArrayList<String> selectedCategories, AlertDialog alertDialog, View v) {

        HashMap<String, Boolean> checkedStates = adapter.getCheckedStates();
        List<String> selectedNames = new ArrayList<>(new HashSet<>(selectedCategories));
        List<String> nonSelectedNames = new ArrayList<>(new HashSet<>(selectedCategories));

        for ( Map.Entry<String, Boolean> entry : checkedStates.entrySet() ) {
            String key = entry.getKey();
            Boolean value = entry.getValue();

            CategoryPrefs categoryPrefs = new CategoryPrefs();
            categoryPrefs.open(context);

            if (value){
                selectedNames.add(key);
            } else {
                nonSelectedNames.add(key);
                selectedNames.remove(key);
            }
        }

        if (selectedNames.size() >= 4){
            CategoryPrefs categoryPrefs = new CategoryPrefs();
            categoryPrefs.open(context);

            // Each reported state is applied both to the CategoryStore collection and to
            // CategoryPrefs, so both match the adapter afterwards; keys the adapter does not
            // report are left as they were.
            for ( Map.Entry<String, Boolean> entry : checkedStates.entrySet() ) {
                String key = entry.getKey();
                Boolean value = entry.getValue();

                if (value){
                    CategoryStore.instance.getSelectedCategories().add(key);
                    categoryPrefs.addCategory(context, key);
                } else {
                    if (CategoryStore.instance.getSelectedCategories().contains(key)){
                        CategoryStore.instance.getSelectedCategories().remove(key);
                    }
                    categoryPrefs.removeCategory(context, key);
                }
            }

            categoryPrefs.close(context);

            // Stored in the list's toString form, such as "[A, B, C, D]", which showCategoryDialog
            // parses back. The key carries the website id, so each site keeps its own selection.
            Helper.savePreference(context,
                    MainActivityNewDesign.class.getName(),
                    "preferCategory" + AppConfig.getInstance(context).websiteId,
                    String.valueOf(selectedNames));

            // dismiss popup
            alertDialog.dismiss();

            if (listener != null){
                listener.onSelectionDone();
            } else {
                Intent intent = new Intent(context, UserPersonalFeedActivity.class);
                intent.putExtra("original_categories_to_be_pass", categories);
                context.startActivity(intent);
            }
        } else {
            Toast.makeText(context, "Please select atleast 4 categories", Toast.LENGTH_SHORT).show();
        }
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Requires context to be an Activity, because the inflater is taken from it by a cast; any
     * other Context fails there.
     */
    public void showCategoryDialog(boolean canClose) {
        // names of the categories marked as selected in the dialog
        ArrayList<String> preferCategoryNames = new ArrayList<>();
        View view = ((Activity) context).getLayoutInflater().inflate(R.layout.category_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);

        // show() creates and displays the dialog at once; the list is filled in after it is on
        // screen, and saveSelectedCategories later dismisses this same dialog.
        AlertDialog alertDialog = builder.show();

        RecyclerView categoriesRV = (RecyclerView) view.findViewById(R.id.categoriesRV);

        selectableSections = new ArrayList<>();

        // Names gathered from the in-memory store and from the saved preference; a name held by
        // both sources appears twice.
        ArrayList<String> selectedCategories = new ArrayList<>();

        if (CategoryStore.instance.getSelectedCategories().size() > 0){
            selectedCategories.addAll(CategoryStore.instance.getSelectedCategories());
        }

        String savedCategories = Helper.readPreference(context, MainActivityNewDesign.class.getName(), "preferCategory" + AppConfig.getInstance(context).websiteId);
        // Reverses the "[A, B]" form written by saveSelectedCategories: brackets removed, split on
        // commas, each piece trimmed.
        String[] savedNames = savedCategories.replace("[", "").replace("]", "").split(",");
        for (String value : savedNames) {
            selectedCategories.add(value.trim());
        }

        // sections that have subsections: reset them and their subsections
        for (int j = 0; j < categories.size(); j++) {
            ArrayList<Section> secList = categories.get(j).subcategories;
            if(secList != null && secList.size() > 0){
                categories.get(j).setChecked(false);

                if (categories.get(j).isSelectable()) {
                    selectableSections.add(categories.get(j));
                }

                for (int k = 0; k < secList.size(); k++) {
                    secList.get(k).setChecked(false);
                }


            }
        }

        // sections without subsections
        for (int g = 0; g < categories.size(); g++) {
            ArrayList<Section> secList = categories.get(g).subcategories;
            if(secList == null || secList.size() < 1){

                categories.get(g).setChecked(false);

                if (categories.get(g).isSelectable()) {
                    selectableSections.add(categories.get(g));
                }
            }
        }

        //select preferred categories
        if (selectedCategories.size() > 0) {

            // Each gathered name is compared case-insensitively with every selectable section and
            // with each of its subsections. Subsections of a non-selectable section are never
            // searched. A name gathered twice is added to preferCategoryNames twice, and the
            // HashSet in saveSelectedCategories removes the repeat.
            for (int i = 0; i < selectedCategories.size(); i++) {
                for (int j = 0; j < selectableSections.size(); j++) {
                    if (selectedCategories.get(i).equalsIgnoreCase(selectableSections.get(j).name)) {
                        selectableSections.get(j).setChecked(true);
                        preferCategoryNames.add(selectableSections.get(j).name);
                        AppLog.e("selected category name- ", "" + selectableSections.get(j).title);
                    }
                    // mark matching subsections as selected
                    ArrayList<Section> secList = selectableSections.get(j).subcategories;
                    for (int k = 0; secList != null && k < secList.size(); k++) {
                        if (selectedCategories.get(i).equalsIgnoreCase(secList.get(k).name)) {
                            secList.get(k).setChecked(true);
                            preferCategoryNames.add(secList.get(k).name);
                            AppLog.e("selected category name- ", "" + secList.get(k).title);
                        }
                    }
                }
            }


        } else {
            for (int i = 0; i < selectableSections.size(); i++) {
                selectableSections.get(i).setChecked(false);
            }
        }

        CategoryAdapter mCategoryAdapter = new CategoryAdapter(context, selectableSections,0);

        // A span count of one makes the grid a single vertical column.
        GridLayoutManager gridLayout = new GridLayoutManager(context, 1, GridLayoutManager.VERTICAL, false);
        gridLayout.setAutoMeasureEnabled(true);
        categoriesRV.setLayoutManager(gridLayout);

        categoriesRV.setAdapter(mCategoryAdapter);

        TextView doneTV = (TextView) view.findViewById(R.id.doneTV);
        TextView favTV = (TextView) view.findViewById(R.id.favTV);
        LinearLayout favLL = (LinearLayout) view.findViewById(R.id.favLL);

        // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so a theme
        // must carry valid colour strings; with no theme the layout's own colours stay.
        if (theme != null){
            favLL.setBackgroundColor(Color.parseColor(theme.backgroundColor));
            favTV.setTextColor(Color.parseColor(theme.textColor));
            doneTV.setTextColor(Color.parseColor(theme.textColor));
        }

        // Done passes the names pre-checked when the dialog opened, not the current state;
        // saveSelectedCategories combines them with the adapter's checked states.
        doneTV.setOnClickListener(v -> saveSelectedCategories(mCategoryAdapter, preferCategoryNames, alertDialog, v));
    }

    public interface SelectionListener{
        void onSelectionDone();
    }
}
