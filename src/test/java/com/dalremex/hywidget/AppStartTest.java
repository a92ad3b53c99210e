package com.dalremex.hywidget;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.robolectric.RuntimeEnvironment;

import com.dalremex.hywidget.activity.TemplateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherIntentOpensTemplateChooser() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        assertTrue(app == App.getInstance());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        assertEquals(TemplateActivity.class.getName(), info.activityInfo.name);
        Activity activity = Robolectric.buildActivity(TemplateActivity.class,
                launcher.setClassName(app, info.activityInfo.name)).setup().get();
        assertNotNull(activity.findViewById(R.id.widget_template_one));
        assertNotNull(activity.findViewById(R.id.widget_template_two));
        assertNotNull(activity.findViewById(R.id.tv_widget_template_guide));
    }
}
