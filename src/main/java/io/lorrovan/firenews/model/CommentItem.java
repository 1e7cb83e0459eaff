/*
 * Builds an immutable comment from one Firebase snapshot: its key is the id, "name" and "comment"
 * are required, and "time" defaults to 0 when missing.
 */
package io.lorrovan.firenews.model;

import com.google.firebase.database.DataSnapshot;

import java.util.HashMap;

public class CommentItem {
    public final String id;
    public final String name;
    public final String content;
    public final Integer time;


    public CommentItem(DataSnapshot dp){
        final HashMap<String,Object>data = (HashMap<String, Object>) dp.getValue();
        id = dp.getKey();
        name = data.get("name").toString();
        // The text is stored under the key "comment", not "content".
        content = data.get("comment").toString();
        if (data.get("time")==null)
            time = 0;
        else
            time = Integer.parseInt(data.get("time").toString());
    }

    @Override
    public String toString() {
        return content;
    }
}
