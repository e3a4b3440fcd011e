package com.ralvotor.whitelabel.FeedActivities;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralvotor.whitelabel.model.Post;
import com.ralvotor.whitelabel.polls.VotedPoll;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The reader's saved articles and the polls voted on this device, in one local database.
 * Bookmark calls open the database themselves; the voted-poll calls run between open() and close().
 */
public class BookmarkManager extends SQLiteOpenHelper {

    private static final String BOOKMARKS = "Bookmarks";
    private static final String VOTED_POLLS = "VotedPolls";
    /** The post fields a saved article keeps, under the keys Post(JSONObject) reads. */
    private static final String[] POST_KEYS = {"id", "type", "title", "link", "summary", "image_url", "thumbnail_url",
            "video_url", "category_name", "category_id", "byline", "author", "timestamp", "date"};

    private static BookmarkManager instance;
    private SQLiteDatabase database;

    private BookmarkManager(Context context) {
        super(context.getApplicationContext(), "whitelabel.db", null, 1);
    }

    public static synchronized BookmarkManager getInstance(Context context) {
        if (instance == null)
            instance = new BookmarkManager(context);
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + BOOKMARKS + " (id TEXT PRIMARY KEY, post TEXT, saved_at INTEGER)");
        db.execSQL("CREATE TABLE " + VOTED_POLLS + " (poll_id TEXT PRIMARY KEY, option_id TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean isBookmarked(String postId) {
        try (Cursor cursor = getReadableDatabase().query(BOOKMARKS, new String[]{"id"}, "id = ?", new String[]{postId}, null, null, null)) {
            return cursor.moveToFirst();
        }
    }

    public void addBookmark(Post post) {
        JSONObject json = new JSONObject();
        try {
            Object[] values = {post.id, post.type, post.title, post.link, post.summary, post.imageUrl, post.thumbnailUrl,
                    post.videoUrl, post.categoryName, post.categoryId, post.byline, post.author, post.timestamp, post.date};
            for (int i = 0; i < POST_KEYS.length; i++)
                json.put(POST_KEYS[i], values[i]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ContentValues row = new ContentValues();
        row.put("id", post.id);
        row.put("post", json.toString());
        row.put("saved_at", System.currentTimeMillis());
        getWritableDatabase().insertWithOnConflict(BOOKMARKS, null, row, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void removeBookmark(String postId) {
        getWritableDatabase().delete(BOOKMARKS, "id = ?", new String[]{postId});
    }

    /** The saved articles, the latest saved first. */
    public ArrayList<Post> getBookmarks() {
        ArrayList<Post> posts = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query(BOOKMARKS, new String[]{"post"}, null, null, null, null, "saved_at DESC")) {
            while (cursor.moveToNext())
                posts.add(new Post(new JSONObject(cursor.getString(0))));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return posts;
    }

    public void clearAll() {
        getWritableDatabase().delete(BOOKMARKS, null, null);
    }

    public void open() {
        database = getWritableDatabase();
    }

    public void close() {
        database = null;
    }

    public ArrayList<VotedPoll> getVotedPolls(String table) {
        ArrayList<VotedPoll> polls = new ArrayList<>();
        try (Cursor cursor = database.query(table, new String[]{"poll_id", "option_id"}, null, null, null, null, null)) {
            while (cursor.moveToNext())
                polls.add(new VotedPoll(cursor.getString(0), cursor.getString(1)));
        }
        return polls;
    }

    public void saveVotedPoll(String pollId, String optionId) {
        ContentValues row = new ContentValues();
        row.put("poll_id", pollId);
        row.put("option_id", optionId);
        database.insertWithOnConflict(VOTED_POLLS, null, row, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
