/*
 * Checks the blog list and a single blog post against the test server, after fetching and saving
 * the API's settings before each test. The list test first adds extra posts to the store. It then
 * checks the category list, paging when the end of the list is bound, narrowing to one category,
 * and the intent a post row starts. The single-post test checks that the HTML content is rendered
 * with resolved images and clickable links.
 */
package com.sytelor.app.charsoogh.blog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.sytelor.app.charsoogh.ServerTest;
import com.sytelor.app.charsoogh.activity.ActivityBlog;
import com.sytelor.app.charsoogh.activity.ActivitySingleBlog;
import com.sytelor.app.charsoogh.utils.AppSettings;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.carpetshopping.app.android.R;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class BlogTest extends ServerTest {

    @Before
    public void keepSettings() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getApiUrl()).openConnection();
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            o.write("action=getSettings".getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            AppSettings.getInstance(RuntimeEnvironment.getApplication())
                    .saveSettings(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        }
    }

    /**
     * Lays the list out 1080 px wide at an exact height, which decides which rows get bound, then
     * returns the row at the given adapter position. findViewHolderForAdapterPosition gives null
     * for a row that is not bound, so the height must reach that position.
     */
    private static View row(RecyclerView list, int position, int height) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, height);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void categoriesSelectAndMorePostsPageIn() {
        // The store is locked while posts are added, since the server reads the same lists.
        synchronized (server.getStore()) {
            for (int i = 0; i < 8; i++) {
                JsonObject post = new JsonObject();
                // Ids run from 720 to 727 in category 603. The day i + 1 runs from 1 to 8, so a
                // single digit after the fixed 0 keeps each value well formed.
                post.addProperty("id", String.valueOf(720 + i));
                post.addProperty("cat_id", "603");
                post.addProperty("title", "نوشته " + i);
                post.addProperty("image", "");
                post.addProperty("created", "2024-04-0" + (i + 1) + " 10:00:00");
                post.addProperty("content", "<p>" + i + "</p>");
                server.getStore().blogPosts().add(post);
            }
        }
        ActivityBlog blog = Robolectric.buildActivity(ActivityBlog.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityBlog.class)).setup().get();
        Toolbar toolbar = blog.findViewById(R.id.toolbar);
        assertEquals("مجله آگهی", toolbar.getTitle().toString());
        RecyclerView categories = blog.findViewById(R.id.categories_rv);
        RecyclerView posts = blog.findViewById(R.id.posts_rv);
        // adapter is a field the activity sets once the first page has arrived.
        waitFor(() -> blog.adapter != null);
        assertEquals(4, categories.getAdapter().getItemCount());
        // The first page holds 10 of the 14 posts in that listing.
        assertEquals(10, blog.adapter.getItemCount());

        // scrolling to the end pages in the last 4 of 14
        row(posts, 0, 600);
        // Laying out again after the scroll binds position 9, the last of the first 10 rows.
        posts.scrollToPosition(10);
        row(posts, 9, 600);
        waitFor(() -> blog.adapter.getItemCount() == 14);

        // The category at position 2 narrows the list to its 2 posts and puts its name in the
        // toolbar subtitle.
        row(categories, 2, 200).performClick();
        waitFor(() -> blog.adapter.getItemCount() == 2);
        assertEquals("اخبار", toolbar.getSubtitle().toString());
        // A height of 2000 px makes sure position 0 is bound again after the list changed.
        View first = row(posts, 0, 2000);
        assertEquals("پلن‌های جدید عضویت", ((TextView) first.findViewById(R.id.title_tv)).getText().toString());
        first.performClick();
        Intent single = shadowOf(blog).getNextStartedActivity();
        assertEquals(ActivitySingleBlog.class.getName(), single.getComponent().getClassName());
        // The row passes the post id and title to the single-post screen as string extras.
        assertEquals("704", single.getStringExtra("postId"));
        assertEquals("پلن‌های جدید عضویت", single.getStringExtra("title"));
    }

    @Test
    public void aPostShowsItsHtmlWithImagesAndLinks() {
        // The title comes from the intent, while the content is fetched by id 701.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivitySingleBlog.class)
                .putExtra("title", "چگونه آگهی ثبت کنیم؟").putExtra("postId", "701");
        ActivitySingleBlog single = Robolectric.buildActivity(ActivitySingleBlog.class, intent).setup().get();
        TextView content = single.findViewById(R.id.content_tv);
        waitFor(() -> content.getText().length() > 0);

        assertEquals("چگونه آگهی ثبت کنیم؟", ((Toolbar) single.findViewById(R.id.toolbar)).getTitle().toString());
        assertTrue(content.getText().toString().contains("برای ثبت آگهی ابتدا وارد حساب خود شوید."));
        ImageSpan[] images = ((Spanned) content.getText()).getSpans(0, content.getText().length(), ImageSpan.class);
        assertEquals(1, images.length);
        // The post holds one image, and its src is resolved against the server's base URL.
        assertEquals(server.getBaseUrl() + "/images/blog_701_b.png", images[0].getSource());
        // LinkMovementMethod is what makes the links in the text clickable.
        assertTrue(content.getMovementMethod() instanceof LinkMovementMethod);
    }
}
