/*
 * Robolectric tests of the clock catalogue in ImageManagerActivity and of the clock preview in
 * PreviewWatchActivity, run against a ClockServer started for each test. The catalogue tests drive
 * paging by scrolling and check the page counter and the hasMore and loading flags after a full
 * page, a failed request and a reply with no list. The preview tests build ClockBeans by hand and
 * check that a locked clock is refused, while an unlocked one is saved under
 * clock_widget_model_two, reported to the server and handed to a TemplateOneActivity that is
 * already running.
 */
package com.dalremex.hywidget;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalremex.hywidget.activity.ImageManagerActivity;
import com.dalremex.hywidget.activity.PreviewWatchActivity;
import com.dalremex.hywidget.activity.TemplateOneActivity;
import com.dalremex.hywidget.bean.ClockBeanList;
import com.dalremex.hywidget.bean.ImageWidgetBean;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

import app.watch.widget.PreferenceStore;
import app.watch.widget.WatchRenderer;
import stubserver.ClockServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Clock catalogue, clock preview.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {
    ClockServer server;
    final App app = (App) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = ClockServer.start(TestSupport.serverPort());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void cataloguePagesOnScrollAndOpensThePreview() throws Exception {
        ImageManagerActivity activity = Robolectric.buildActivity(ImageManagerActivity.class,
                new Intent(app, ImageManagerActivity.class).putExtra("template_type", "templateTwo")).setup().get();
        // The first page has arrived once the adapter holds exactly PAGE_SIZE items.
        TestSupport.runUntil(() -> activity.adapter.getItemCount() == ClockServer.PAGE_SIZE);
        RecyclerView list = activity.recyclerView;
        // Scrolling to the last item of the first page is what asks for the next one; after it the
        // adapter holds two pages and page reads 2.
        list.scrollToPosition(ClockServer.PAGE_SIZE - 1);
        TestSupport.runUntil(() -> activity.adapter.getItemCount() == 2 * ClockServer.PAGE_SIZE);
        assertEquals(2, activity.page);

        list.scrollToPosition(0);
        // runFor(200) gives the list time to lay out the first row again, so that
        // findViewHolderForAdapterPosition(0) does not return null.
        TestSupport.runFor(200);
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        // The server's first clock is titled Classic, so this row is the first entry of page one.
        assertEquals("Classic", ((TextView) first.itemView.findViewById(R.id.tv_style_name)).getText().toString());
        first.itemView.performClick();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewWatchActivity.class.getName(), preview.getComponent().getClassName());
        // Under the key clock_index the preview receives the whole ClockBean, not a number; the
        // first entry has clock_id 0.
        assertEquals(0, ((ClockBeanList.ClockBean) preview.getSerializableExtra("clock_index")).clock_id);
    }

    @Test
    public void catalogueWithServerDownShowsTheErrorAndStopsLoading() throws Exception {
        // With the server stopped before the first request, that request fails: loading ends,
        // hasMore is cleared, page stays 0, an error toast shows and the list stays empty.
        server.stop();
        ImageManagerActivity activity = Robolectric.buildActivity(ImageManagerActivity.class).setup().get();
        TestSupport.runUntil(() -> !activity.loading);
        assertFalse(activity.hasMore);
        assertEquals(0, activity.page);
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertEquals(0, activity.adapter.getItemCount());
    }

    @Test
    public void aPageWithoutAListEndsTheCatalogue() throws Exception {
        // Replaces the server's list handler so that the reply has code 0 but a data object with
        // no list.
        server.server.removeContext("/clock/list");
        server.server.createContext("/clock/list", exchange -> ClockServer.send(exchange, 200, "application/json",
                "{\"code\":0,\"data\":{}}".getBytes(StandardCharsets.UTF_8)));
        ImageManagerActivity activity = Robolectric.buildActivity(ImageManagerActivity.class).setup().get();
        TestSupport.runUntil(() -> !activity.loading);
        assertFalse(activity.hasMore);
        // A successful reply with no list still counts as a page, so page becomes 1, paging stops
        // and no error toast appears.
        assertEquals(1, activity.page);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds a ClockBean as the server would send it; an unlock value of 1 makes the clock usable
     * and any other value locks it.
     */
    static ClockBeanList.ClockBean clock(int id, int unlock) {
        ClockBeanList.ClockBean bean = new ClockBeanList.ClockBean();
        bean.clock_id = id;
        bean.title = "clock " + id;
        bean.is_unlock = unlock;
        return bean;
    }

    @Test
    public void lockedClockCannotBeAdded() {
        PreviewWatchActivity activity = Robolectric.buildActivity(PreviewWatchActivity.class,
                new Intent(app, PreviewWatchActivity.class).putExtra("clock_index", clock(3, 0))
                        .putExtra("template_type", "templateTwo")).setup().get();
        ImageView tip = activity.findViewById(R.id.iv_tip);
        // A locked clock shows the lock icon; tapping add then opens no screen and saves no clock.
        assertEquals(R.drawable.icon_bp_suo, shadowOf(tip.getDrawable()).getCreatedFromResId());
        activity.findViewById(R.id.add_to_use).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("", PreferenceStore.getInstance().getString(app, "clock_widget_model_two"));
    }

    @Test
    public void addToUseSavesTheClockReportsItAndReturnsToTheEditor() throws Exception {
        // Read before the click, so the wait below can look for exactly one more use recorded for
        // clock 4.
        int usedBefore = server.used(4);
        PreviewWatchActivity activity = Robolectric.buildActivity(PreviewWatchActivity.class,
                new Intent(app, PreviewWatchActivity.class).putExtra("clock_index", clock(4, 1))
                        .putExtra("template_type", "templateTwo")).setup().get();
        assertEquals(R.drawable.icon_bp_add, shadowOf(((ImageView) activity.findViewById(R.id.iv_tip)).getDrawable()).getCreatedFromResId());
        // The editor is built first so that it is already running when the preview sends its
        // intent back.
        ActivityController<TemplateOneActivity> editor = Robolectric.buildActivity(TemplateOneActivity.class).setup();

        activity.findViewById(R.id.add_to_use).performClick();
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals(TemplateOneActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(4, new Gson().fromJson(PreferenceStore.getInstance().getString(app, "clock_widget_model_two"), ImageWidgetBean.class).getClockId());
        // The use report is sent asynchronously, so the test waits until the server's count for
        // clock 4 has risen by one.
        TestSupport.runUntil(() -> server.used(4) == usedBefore + 1);

        // singleTask: the running editor gets the clock in onNewIntent
        editor.newIntent(back);
        // Delivering the intent sets dialIndex to the entry of WatchRenderer.backgroundIds at the
        // clock's id, which is 4 here.
        assertEquals(WatchRenderer.backgroundIds[4], editor.get().dialIndex);
        LinearLayout dials = editor.get().findViewById(R.id.ll_clock_bg_container);
        // The dial row holds one child for each clockBgResIds entry plus one more, so with 4
        // entries it would hold 5 children.
        assertEquals(1 + TemplateOneActivity.clockBgResIds.length, dials.getChildCount());
    }
}
