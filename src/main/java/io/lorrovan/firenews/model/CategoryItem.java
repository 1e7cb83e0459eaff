/*
 * Turns one Firebase database snapshot, whose value is a map of fields, into an immutable news
 * item. The snapshot key becomes the id. Category, time and url fall back to 0 or "" when absent,
 * while title, content and image are read unconditionally.
 */
package io.lorrovan.firenews.model;

import com.google.firebase.database.DataSnapshot;

import java.util.HashMap;

public class CategoryItem {
    public final String id;
    public final String title;
    public final String content;
    public final String image;
    public final String category_name;
    public final Integer category_id;
    public final Integer time;
    public final String url;

    public CategoryItem(DataSnapshot dp){
        final HashMap<String,Object>data = (HashMap<String, Object>) dp.getValue();
        id = dp.getKey();
        // Numbers are parsed from their text form, so a stored 12 works, but a stored 12.5 or a
        // value past Integer.MAX_VALUE throws NumberFormatException.
        if (data.get("category_id")==null)
            category_id = 0;
        else
            category_id = Integer.parseInt(data.get("category_id").toString());

        if (data.get("category_name")==null)
            category_name = "";
        else
            category_name = data.get("category_name").toString();



        // These three fields have no default: a missing key makes toString throw
        // NullPointerException.
        title = data.get("title").toString();
        content = data.get("content").toString();
        image   = data.get("image").toString();
        if (data.get("time")==null)
            time = 0;
        else
            time = Integer.parseInt(data.get("time").toString());

        if (data.get("url")==null)
            url = "";
        else
            url = data.get("url").toString();


    }

    @Override
    public String toString() {
        return title;
    }
}
