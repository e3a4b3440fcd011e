/*
 * Stores the personal feed's posts in one SQLite table on the device. PostDao.insert parcels a
 * Post into bytes and upserts it by id. The query methods read the bytes back and rebuild each
 * Post through Post.CREATOR, newest first. One helper exists per process, reached through
 * getInstance, and its PostDao uses that helper's database.
 */
package com.ralvotor.whitelabel.PersonalisedFeed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Parcel;

import com.ralvotor.whitelabel.model.Post;

import java.util.ArrayList;
import java.util.List;

/**
 * The posts of the personal feed saved on the device, one row per post id, filed under the post's
 * category name and its numeric timestamp. The post itself is kept in its parcelled form.
 */
public class AppDatabase extends SQLiteOpenHelper {

    private static final String POSTS = "Posts";

    /**
     * Created on the first getInstance call; the synchronized getter keeps two threads from making
     * two helpers for the same file.
     */
    private static AppDatabase instance;
    private final PostDao postDao = new PostDao();

    private AppDatabase(Context context) {
        // The application context is kept so the process-wide instance never holds on to an
        // activity; version 1 is the schema that onCreate builds.
        super(context.getApplicationContext(), "personal_feed.db", null, 1);
    }

    public static synchronized AppDatabase getInstance(Context context) {
        if (instance == null)
            instance = new AppDatabase(context);
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is the primary key, which is what makes insert's CONFLICT_REPLACE overwrite a post
        // that is saved twice.
        db.execSQL("CREATE TABLE " + POSTS + " (id TEXT PRIMARY KEY, category TEXT, timestamp INTEGER, post BLOB)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public PostDao postDao() {
        return postDao;
    }

    /**
     * Reads and writes the saved posts. Categories match case-insensitively, as the picker matches
     * names; a post saved again replaces the earlier row.
     */
    public class PostDao {

        public void insert(Post post) {
            Parcel parcel = Parcel.obtain();
            // The blob can be read back only while Post.CREATOR reads fields in the same order
            // that writeToParcel writes them.
            post.writeToParcel(parcel, 0);
            ContentValues row = new ContentValues();
            row.put("id", post.id);
            row.put("category", post.categoryName);
            row.put("timestamp", post.timestamp);
            row.put("post", parcel.marshall());
            parcel.recycle();
            getWritableDatabase().insertWithOnConflict(POSTS, null, row, SQLiteDatabase.CONFLICT_REPLACE);
        }

        public List<Post> getAll() {
            return query(null, null);
        }

        public List<Post> getByCategory(String category) {
            return query("category = ? COLLATE NOCASE", new String[]{category});
        }

        /** The category's posts older than timestamp. */
        public List<Post> getByCategoryBefore(String category, String timestamp) {
            // timestamp is bound as text; SQLite applies the column's INTEGER affinity to it, so
            // "500" is compared as the number 500.
            return query("category = ? COLLATE NOCASE AND timestamp < ?", new String[]{category, timestamp});
        }

        private List<Post> query(String selection, String[] args) {
            List<Post> posts = new ArrayList<>();
            // Only the blob column is read, and rows come newest first; try-with-resources closes
            // the cursor even if rebuilding a post throws.
            try (Cursor cursor = getReadableDatabase().query(POSTS, new String[]{"post"}, selection, args, null, null, "timestamp DESC")) {
                while (cursor.moveToNext()) {
                    byte[] bytes = cursor.getBlob(0);
                    Parcel parcel = Parcel.obtain();
                    parcel.unmarshall(bytes, 0, bytes.length);
                    // unmarshall leaves the read position at the end of the data, so it is rewound
                    // before the creator reads.
                    parcel.setDataPosition(0);
                    posts.add(Post.CREATOR.createFromParcel(parcel));
                    parcel.recycle();
                }
            }
            return posts;
        }
    }
}
