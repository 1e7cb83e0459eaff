/*
 * Exercises the Details article screen as it runs inside ShowFragment, against a complete article
 * a1 and an incomplete one. The tests cover the HTML handed to the WebView, the activity title,
 * the view counter and the no-content state. They also cover the comment list and sharing, plus
 * posting a comment, which first asks a local server at Global.PUBLIC_IP_URL for the device's
 * address. open builds the same intent a Category tap sends and waits until the screen shows
 * either its comments or its no-content view, so every check starts after the article load has
 * finished.
 */
package io.lorrovan.firenews.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.database.DataSnapshot;
import com.sun.net.httpserver.HttpServer;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import io.lorrovan.firenews.Db;
import io.lorrovan.firenews.R;
import io.lorrovan.firenews.ShowFragment;
import io.lorrovan.firenews.utils.Global;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import publicip.PublicIpServer;

@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

    @Before
    public void seed() {
        Db.clear();
        // The ampersand in the title tests HTML escaping; time is in Unix seconds, so the page
        // must show the date of 1500000000000 ms.
        Db.put("news/0/a1", "title", "Rain & wind", "content", "<p>Storm today</p>", "image", "http://img/1.png",
                "time", 1500000000L, "category_name", "محليات", "url", "http://news/a1");
        // Has only title and content, with no image or other fields; the screen is expected to
        // treat it as having no content.
        Db.put("news/0/short", "title", "only", "content", "three");
    }

    /** Opens the article as a tap in a Category list does: ShowFragment with Details' class and arguments. */
    private ActivityController<ShowFragment> open(String id) {
        // Details.newInstance supplies the argument bundle, so the test follows whatever argument
        // keys Details itself uses.
        Intent intent = new Intent()
                .putExtra("className", Details.class.getName())
                .putExtra("fragArgs", Details.newInstance(id).getArguments());
        ActivityController<ShowFragment> controller = Robolectric.buildActivity(ShowFragment.class, intent).setup();
        // Either view becoming visible marks the end of the load; if neither does, waitFor gives
        // up after ten seconds and the assertions that follow fail.
        Db.waitFor(() -> controller.get().findViewById(R.id.comments).getVisibility() == View.VISIBLE
                || controller.get().findViewById(R.id.noContent).getVisibility() == View.VISIBLE);
        return controller;
    }

    @Test
    public void articleFillsTheTemplateSetsTheTitleCountsTheViewAndUpFinishes() {
        ShowFragment activity = open("a1").get();
        ShadowWebView web = shadowOf((android.webkit.WebView) activity.findViewById(R.id.webView));
        // The checks read the exact data passed to loadDataWithBaseURL: the image tag, the escaped
        // title, the raw content wrapped in a div and the formatted date must all be filled in.
        String html = web.getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<img src='http://img/1.png'>"));
        assertTrue(html.contains("<h1>Rain &amp; wind</h1>"));
        assertTrue(html.contains("<div><p>Storm today</p></div>"));
        // The expected date comes from Global.formatDate on the seeded seconds times 1000, in the
        // weekday, day, month and year pattern the page is expected to use.
        assertTrue(html.contains("<dd>" + Global.formatDate(new java.util.Date(1500000000000L), "EEEE، dd MMM yyyy") + "</dd>"));
        // With no "lang" preference the app is Arabic, so the page must be right-to-left, and its
        // font size placeholder must have been replaced.
        assertTrue(html.contains("dir=\"rtl\"") && !html.contains("%fontsize%"));
        assertEquals("محليات", activity.getTitle().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.noContent).getVisibility());
        // The counter at the root "views" node is written asynchronously, so the test waits for it
        // to exist; one open gives 1.
        Db.waitFor(() -> Db.read("views").getValue() != null);
        assertEquals(1L, Db.read("views").getValue());

        // A second open of the same article must raise the shared counter to 2, so each view adds
        // to the stored value instead of overwriting it.
        open("a1");
        Db.waitFor(() -> Long.valueOf(2L).equals(Db.read("views").getValue()));
        assertEquals(2L, Db.read("views").getValue());

        // The up button, android.R.id.home, must finish the hosting activity.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void missingOrShortArticleShowsNoContent() {
        assertEquals(View.VISIBLE, open("nothing").get().findViewById(R.id.noContent).getVisibility());
        assertEquals(View.VISIBLE, open("short").get().findViewById(R.id.noContent).getVisibility());
        // Neither failed open may count a view.
        assertNull(Db.read("views").getValue());
    }

    @Test
    public void commentsListShowsTheArticlesCommentsOrNoComments() {
        // With no comments under comments/a1, the noComments view must show.
        ShowFragment empty = open("a1").get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.noComments).getVisibility());

        Db.put("comments/a1/c1", "name", "Sara", "comment", "first", "time", 1500000000L);
        // c2 has no time, which CommentItem turns into 0, so both comments must still be listed.
        Db.put("comments/a1/c2", "name", "Ali", "comment", "second");
        ShowFragment activity = open("a1").get();
        RecyclerView.Adapter adapter = ((SwipeMenuRecyclerView) activity.findViewById(R.id.commentList)).getOriginAdapter();
        Db.waitFor(() -> adapter.getItemCount() == 2);
        assertEquals(2, adapter.getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.noComments).getVisibility());
    }

    @Test
    public void postingACommentSavesItUnderComments0AndClearsTheBox() throws Exception {
        // The port is read back from the running server, so PUBLIC_IP_URL points at this test's
        // own address service.
        HttpServer ipService = PublicIpServer.start(0);
        try {
            // Global.PUBLIC_IP_URL is a static field, so every test that posts sets it before
            // opening the screen.
            Global.PUBLIC_IP_URL = "http://127.0.0.1:" + ipService.getAddress().getPort() + "/";
            ShowFragment activity = open("a1").get();
            EditText box = (EditText) activity.findViewById(R.id.comment);
            View send = activity.findViewById(R.id.btnSend);

            // Sending with an empty box must do nothing: the box stays enabled and nothing is
            // written under comments/0.
            send.performClick();
            assertTrue(box.isEnabled());
            assertNull(Db.read("comments/0").getValue());

            box.setText("nice");
            send.performClick();
            // The box is disabled while the address lookup and the write are running, then enabled
            // again and cleared once the comment is saved.
            assertFalse(box.isEnabled());
            Db.waitFor(() -> box.isEnabled());
            assertEquals("", box.getText().toString());
            // The new comment is the first child under comments/0, under a key the app chooses.
            // Eight fields are expected: an empty name, the article's id and title, the address
            // the local service reports, the device "android", status 0 and a time.
            DataSnapshot saved = Db.read("comments/0").getChildren().iterator().next();
            Map<?, ?> comment = (Map<?, ?>) saved.getValue();
            assertEquals(8, comment.size());
            assertEquals("nice", comment.get("comment"));
            assertEquals("", comment.get("name"));
            assertEquals("a1", comment.get("post_id"));
            assertEquals("Rain & wind", comment.get("post_title"));
            assertEquals("127.0.0.1", comment.get("ip"));
            assertEquals("android", comment.get("device"));
            assertEquals(0L, comment.get("status"));
            // Only checks that the time is later than the seeded article's, because it comes from
            // the clock.
            assertTrue((Long) comment.get("time") > 1500000000L);
        } finally {
            // Stopped in finally, so the port is released even when an assertion fails.
            ipService.stop(0);
        }
    }

    @Test
    public void failedAddressLookupSavesNothingAndReenablesTheBox() throws Exception {
        // Starting the server and stopping it at once yields a port whose server is gone, so the
        // address lookup cannot succeed.
        HttpServer closed = PublicIpServer.start(0);
        closed.stop(0);
        Global.PUBLIC_IP_URL = "http://127.0.0.1:" + closed.getAddress().getPort() + "/";
        ShowFragment activity = open("a1").get();
        EditText box = (EditText) activity.findViewById(R.id.comment);
        box.setText("lost");
        activity.findViewById(R.id.btnSend).performClick();
        assertFalse(box.isEnabled());
        Db.waitFor(() -> box.isEnabled());
        assertTrue(box.isEnabled());
        // On failure the typed text stays in the box and nothing is written.
        assertEquals("lost", box.getText().toString());
        assertNull(Db.read("comments/0").getValue());
    }

    @Test
    public void shareOffersTheTitleAndUrl() {
        ShowFragment activity = open("a1").get();
        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real share intent in EXTRA_INTENT; its text is the title and the
        // url joined by a newline.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Rain & wind\nhttp://news/a1", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
