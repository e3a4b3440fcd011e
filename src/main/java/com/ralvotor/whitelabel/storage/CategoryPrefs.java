/*
 * Keeps the category set in memory between open and close. The context is used only to reach the
 * preference file named after this class.
 */
package com.ralvotor.whitelabel.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The chosen personal-feed categories kept on the device, as a set of section names. open reads
 * the set; changes made after it are written by close, and an open without a close changes nothing.
 */
public class CategoryPrefs {

    private static final String KEY = "categories";

    private Set<String> names = new HashSet<>();

    public void open(Context context) {
        // Copied, so later edits change this object's own set and not the set the preferences
        // returned.
        names = new HashSet<>(prefs(context).getStringSet(KEY, new HashSet<String>()));
    }

    public void addCategory(Context context, String name) {
        names.add(name);
    }

    public void removeCategory(Context context, String name) {
        names.remove(name);
    }

    public void close(Context context) {
        // Writes the whole set. A close with no open before it stores an empty set, since names
        // starts empty.
        prefs(context).edit().putStringSet(KEY, names).apply();
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(CategoryPrefs.class.getName(), Context.MODE_PRIVATE);
    }
}
