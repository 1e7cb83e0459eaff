/*
 * Checks how CategoryItem and CommentItem are built from a database snapshot: which absent fields
 * fall back to defaults, how numbers stored as strings or longs are converted, and which missing
 * fields make construction throw. Each test starts from a cleared database.
 */
package io.lorrovan.firenews.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import io.lorrovan.firenews.Db;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ItemsTest {

    @Before
    public void clear() {
        Db.clear();
    }

    @Test
    public void categoryItemFallsBackForOptionalFieldsAndNeedsTitleContentAndImage() {
        // Only the three required fields are written, so every other field must show its fallback,
        // and the id comes from the snapshot's key.
        Db.put("news/0/bare", "title", "t", "content", "c", "image", "");
        CategoryItem bare = new CategoryItem(Db.read("news/0/bare"));
        assertEquals("bare", bare.id);
        assertEquals(Integer.valueOf(0), bare.category_id);
        assertEquals("", bare.category_name);
        assertEquals(Integer.valueOf(0), bare.time);
        assertEquals("", bare.url);

        // category_id stored as the string "12" must come back as Integer 12, and the long time
        // 1500000000 fits below Integer.MAX_VALUE 2147483647.
        Db.put("news/0/full", "title", "t", "content", "c", "image", "i", "category_id", "12", "time", 1500000000L);
        CategoryItem full = new CategoryItem(Db.read("news/0/full"));
        assertEquals(Integer.valueOf(12), full.category_id);
        assertEquals(Integer.valueOf(1500000000), full.time);

        // A missing image makes construction throw NullPointerException even though url is
        // present.
        Db.put("news/0/noImage", "title", "t", "content", "c", "url", "u");
        assertThrows(NullPointerException.class, () -> new CategoryItem(Db.read("news/0/noImage")));
    }

    @Test
    public void commentItemReadsTheCommentKeyAndNeedsAName() {
        Db.put("comments/a/c1", "name", "Sara", "comment", "hello");
        CommentItem comment = new CommentItem(Db.read("comments/a/c1"));
        assertEquals("hello", comment.content);
        assertEquals(Integer.valueOf(0), comment.time);

        // Without a name the constructor throws, whereas a missing time, as in c1, only falls back
        // to 0.
        Db.put("comments/a/c2", "comment", "anonymous", "time", 5L);
        assertThrows(NullPointerException.class, () -> new CommentItem(Db.read("comments/a/c2")));
    }
}
