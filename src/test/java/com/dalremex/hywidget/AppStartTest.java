/*
 * Robolectric tests of app start-up and the template chooser: the launcher entry, when
 * TraceServiceImpl is started, which screens the chooser's buttons open, how often the day-live
 * report is sent, and the settings back arrow. Each test starts a ClockServer on TestSupport's
 * port in setUp and stops it in tearDown, so the app's requests have a server to answer them while
 * the test runs.
 */
package com.dalremex.hywidget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.webkit.WebView;

import com.dalremex.hywidget.activity.SettingActivity;
import com.dalremex.hywidget.activity.TemplateActivity;
import com.dalremex.hywidget.activity.TemplateOneActivity;
import com.dalremex.hywidget.activity.TemplateTwoActivity;
import com.dalremex.hywidget.activity.WebActivity;
import com.dalremex.hywidget.server.TraceServiceImpl;
import com.dalremex.hywidget.widgets.ImageAppWidget;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.watch.widget.PreferenceStore;
import app.watch.widget.net.ApiConstants;
import stubserver.ClockServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * App start, template chooser, settings.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * Started fresh for each test; dayLiveIsReportedAtMostOnceADay also stops it partway through
     * to make the report fail.
     */
    ClockServer server;
    App app;

    @Before
    public void setUp() throws Exception {
        server = ClockServer.start(TestSupport.serverPort());
        // The cast requires the manifest's application class to be App.
        app = (App) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void launcherIntentOpensTemplateChooser() {
        // App.getInstance must return the very application object that Robolectric created.
        assertSame(app, App.getInstance());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Takes the first activity that answers the launcher intent for this package, and the next
        // line requires it to be TemplateActivity.
        ResolveInfo info = app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        assertEquals(TemplateActivity.class.getName(), info.activityInfo.name);
        // setup() runs create, start, resume and visible, so the layout is inflated before the
        // views are looked up.
        Activity activity = Robolectric.buildActivity(TemplateActivity.class,
                launcher.setClassName(app, info.activityInfo.name)).setup().get();
        assertNotNull(activity.findViewById(R.id.widget_template_one));
        assertNotNull(activity.findViewById(R.id.widget_template_two));
        assertNotNull(activity.findViewById(R.id.tv_widget_template_guide));
    }

    @Test
    public void tickerServiceStartsOnlyWhileAWidgetIsPlaced() {
        // App.onCreate ran with no widget placed
        assertNull(shadowOf(app).getNextStartedService());
        // getNextStartedService removes the intent it returns, and the call above found none, so
        // the intent returned here is the first service started after the widget was placed.
        shadowOf(AppWidgetManager.getInstance(app)).createWidget(ImageAppWidget.class, R.layout.image_app_widget);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TraceServiceImpl.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void cardsSettingAndGuideOpenTheirScreens() {
        TemplateActivity activity = Robolectric.buildActivity(TemplateActivity.class).setup().get();
        // getNextStartedActivity also removes the intent it returns, so each check below sees only
        // the screen opened by the click just before it.
        activity.findViewById(R.id.iv_setting).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.tv_widget_template_guide).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        // The guide opens WebActivity with the guide page as target; building that activity from
        // the same intent then checks that its WebView actually loaded that address.
        assertEquals(ApiConstants.TEMPLATE_GUIDE_URL, web.getStringExtra("target"));
        WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        assertEquals(ApiConstants.TEMPLATE_GUIDE_URL, shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());

        activity.findViewById(R.id.widget_template_one).performClick();
        assertEquals(TemplateOneActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Choosing a template also finishes the chooser, which is why a new TemplateActivity is
        // built for the second template.
        assertTrue(activity.isFinishing());
        TemplateActivity again = Robolectric.buildActivity(TemplateActivity.class).setup().get();
        again.findViewById(R.id.widget_template_two).performClick();
        assertEquals(TemplateTwoActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dayLiveIsReportedAtMostOnceADay() throws Exception {
        Robolectric.buildActivity(TemplateActivity.class).setup();
        // The first chooser sends the report, and runUntil waits until the dayLive preference
        // turns nonzero, which marks it as sent.
        TestSupport.runUntil(() -> PreferenceStore.getInstance().getLong(app, "dayLive") != 0);
        Robolectric.buildActivity(TemplateActivity.class).setup();
        TestSupport.runFor(500);
        // A second chooser on the same day must not report again, so after runFor(500) the server
        // holds exactly one report.
        assertEquals(1, server.dayLiveReports.size());
        // a report that fails is not remembered, so it is sent again
        PreferenceStore.getInstance().putLong(app, "dayLive", 0);
        // With the server down the report fails, so the dayLive value reset to 0 above must still
        // be 0 afterwards.
        server.stop();
        Robolectric.buildActivity(TemplateActivity.class).setup();
        TestSupport.runFor(500);
        assertEquals(0, PreferenceStore.getInstance().getLong(app, "dayLive"));
    }

    @Test
    public void settingsScreenOpensAndGoesBack() {
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        controller.get().findViewById(R.id.iv_back).performClick();
        // isFinishing turns true as soon as finish() is called, before Robolectric destroys the
        // activity.
        assertTrue(controller.get().isFinishing());
    }
}
