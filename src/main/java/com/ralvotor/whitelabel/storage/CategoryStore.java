/*
 * Holds one process-wide list that callers change directly through the returned reference; nothing
 * here saves it.
 */
package com.ralvotor.whitelabel.storage;

import java.util.ArrayList;

/**
 * The personal-feed categories chosen while the app runs, by section name. The category picker
 * writes them and the personal feed reads them, together with the saved preference.
 */
public class CategoryStore {

    /**
     * Not final, so AppTestBase can swap in a fresh store after each test.
     */
    public static CategoryStore instance = new CategoryStore();

    private final ArrayList<String> selectedCategories = new ArrayList<>();

    public ArrayList<String> getSelectedCategories() {
        return selectedCategories;
    }
}
