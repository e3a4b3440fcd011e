/*
 * Stand-in for the e-paper viewer library's OfflineStore (com.android.viewerlib, a private library
 * that can't be had). It keeps the documents opened for offline reading as files under the app's
 * files folder and clears them again; the viewer screen itself is not rebuilt.
 */
package com.android.viewerlib;

import android.content.Context;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

public class OfflineStore {

    private static OfflineStore instance;
    private static Context context;

    private JSONObject viewerConfig;

    public static synchronized OfflineStore getInstance() {
        if (instance == null)
            instance = new OfflineStore();
        return instance;
    }

    /** The context the viewer was opened with; null until then. */
    public static Context getContext() {
        return context;
    }

    public void setViewerConfig(JSONObject viewerConfig) {
        this.viewerConfig = viewerConfig;
    }

    /** Keeps the document for offline reading: one file per type and document id. */
    public void open(Context context, String type, String documentId, boolean fromOffline) {
        OfflineStore.context = context.getApplicationContext();
        File folder = new File(folder(context), type);
        folder.mkdirs();
        try {
            new File(folder, documentId).createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Deletes every document kept for offline reading. */
    public void clearOfflineData(Context context) {
        delete(folder(context));
    }

    private static File folder(Context context) {
        return new File(context.getFilesDir(), "viewer-offline");
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                delete(child);
        file.delete();
    }

    /** Starts the viewer with the application's context, before any document is opened. */
    public static void init(Context context) {
        OfflineStore.context = context.getApplicationContext();
    }
}
