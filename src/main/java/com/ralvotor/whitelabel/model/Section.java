/*
 * Describes one feed section from the server's section list, including its nested subsections, and
 * can be passed through a Parcel. The JSON constructor fills missing keys with "" or 0, except
 * that title falls back to name, contentType to type and categoryId to id. The Parcel constructor
 * reads the strings, then the three ints, then subcategories and the checked flag, in exactly the
 * order writeToParcel writes them.
 */
package com.ralvotor.whitelabel.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A feed section (category) as the server lists it. Id "0" is the home feed. Every String field
 * is "" when not given, because callers compare them without a null check.
 */
public class Section implements Parcelable {

    public String id = "";
    /** The tracking name; the category picker saves and preselects sections by it. */
    public String name = "";
    public String title = "";
    public String slug = "";
    /** What the section shows: "news", "videos", "photos", "webpage", "epaper", "my_feed", ... */
    public String type = "";
    /** The kind of posts in it, which picks the feed design: "news", "videos", "photos", "audio", "review". */
    public String contentType = "";
    public String categoryId = "";
    public String url = "";
    public String backgroundColor = "";
    public String position = "";
    /** Items shown by a carousel; 0 means the caller's default. */
    public int itemLimit;
    /** The slice of one shared home response that this section shows. */
    public int startIndex;
    public int pageSize;
    public ArrayList<Section> subcategories = new ArrayList<>();
    private boolean checked;

    public Section() {
    }

    /**
     * Builds a section in code rather than from JSON. Title and categoryId copy name and id,
     * contentType stays "", and subcategories is the caller's list, kept by reference.
     */
    public Section(String id, String name, String slug, String type, ArrayList<Section> subcategories, String url) {
        this.id = id;
        this.name = name;
        this.title = name;
        this.slug = slug;
        this.type = type;
        this.categoryId = id;
        this.subcategories = subcategories;
        this.url = url;
    }

    public Section(JSONObject json) {
        id = json.optString("id");
        name = json.optString("name");
        // Falls back to name only when "title" is missing, e.g. {"name": "Sports"} gives title
        // "Sports".
        title = json.optString("title", name);
        slug = json.optString("slug");
        type = json.optString("type");
        // A section without "content_type" uses its own type, so a section of type "videos" also
        // gets contentType "videos".
        contentType = json.optString("content_type", type);
        categoryId = json.optString("category_id", id);
        url = json.optString("url");
        backgroundColor = json.optString("bg_color");
        position = json.optString("position");
        itemLimit = json.optInt("item_limit");
        startIndex = json.optInt("start_index");
        pageSize = json.optInt("page_size");
        JSONArray subs = json.optJSONArray("subsections");
        // Each subsection is parsed recursively by this same constructor. Entries that are not
        // objects are skipped, and a missing array leaves the list empty.
        for (int i = 0; subs != null && i < subs.length(); i++) {
            JSONObject sub = subs.optJSONObject(i);
            if (sub != null)
                subcategories.add(new Section(sub));
        }
    }

    /** One flag serves the category picker and the category list. */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isSelectable() {
        return true;
    }

    protected Section(Parcel in) {
        String[] values = in.createStringArray();
        id = values[0];
        name = values[1];
        title = values[2];
        slug = values[3];
        type = values[4];
        contentType = values[5];
        categoryId = values[6];
        url = values[7];
        backgroundColor = values[8];
        position = values[9];
        itemLimit = in.readInt();
        startIndex = in.readInt();
        pageSize = in.readInt();
        // Recurses through CREATOR, so nested subsections survive the round trip at any depth.
        subcategories = in.createTypedArrayList(CREATOR);
        checked = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of this array must stay in step with the indexes read in the Parcel
        // constructor.
        dest.writeStringArray(new String[]{id, name, title, slug, type, contentType, categoryId,
                url, backgroundColor, position});
        dest.writeInt(itemLimit);
        dest.writeInt(startIndex);
        dest.writeInt(pageSize);
        dest.writeTypedList(subcategories);
        dest.writeByte((byte) (checked ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Section> CREATOR = new Creator<Section>() {
        @Override
        public Section createFromParcel(Parcel in) {
            return new Section(in);
        }

        @Override
        public Section[] newArray(int size) {
            return new Section[size];
        }
    };
}
