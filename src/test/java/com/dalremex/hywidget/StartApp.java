package com.dalremex.hywidget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dalremex.hywidget.server.TraceServiceImpl;
import com.dalremex.hywidget.widgets.ImageAppWidget;
import com.dalremex.hywidget.widgets.TextAppWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.ClockServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): the real App under Robolectric with the stand-in server running. It
 * opens the launcher screen, or the activity named by -Dscreen=..., and saves a screenshot to
 * target/; -Dscreen=widgets places both widgets as a home screen does, lets the ticker run a few
 * seconds and saves each widget's view.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The port is taken from the app's base URL, so the app's network requests reach this
        // server.
        ClockServer server = ClockServer.start(TestSupport.serverPort());
        try {
            App app = (App) RuntimeEnvironment.getApplication();
            String screen = System.getProperty("screen", "");
            if (screen.equals("widgets")) {
                // Creating a widget through Robolectric's shadow calls its provider, as a home
                // screen would.
                ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
                int text = widgets.createWidget(TextAppWidget.class, R.layout.text_app_widget);
                int image = widgets.createWidget(ImageAppWidget.class, R.layout.image_app_widget);
                // Robolectric records started services without running them. The intent that
                // placing the widgets produced is therefore taken here and its service is built
                // and started by hand, with flags 0 and start id 1.
                Intent started = shadowOf(app).getNextStartedService();
                Robolectric.buildService(TraceServiceImpl.class, started).create().startCommand(0, 1);
                // Three seconds gives the ticker time to redraw the widgets more than once.
                TestSupport.runFor(3000);
                save(widgets.getViewFor(text), "widget-text");
                save(widgets.getViewFor(image), "widget-image");
                TraceServiceImpl.stopTracing();
                return;
            }
            Intent intent;
            if (screen.isEmpty()) {
                // An empty screen name opens the activity that the launcher would open.
                intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            } else {
                // A simple class name is resolved under the activity package: -Dscreen=Foo opens
                // com.dalremex.hywidget.activity.Foo.
                intent = new Intent().setComponent(new ComponentName(app, "com.dalremex.hywidget.activity." + screen));
            }
            // The class is loaded by the name in the intent and built with that intent. setup()
            // takes it through create, start, resume and visible.
            Activity activity = Robolectric.buildActivity(Activity.class.getClassLoader()
                    .loadClass(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // Two seconds lets network replies and image loads reach the screen before the
            // capture.
            TestSupport.runFor(2000);
            System.out.println("Opened " + activity.getClass().getSimpleName());
            save(activity.getWindow().getDecorView(), screen.isEmpty() ? "launcher" : screen);
        } finally {
            server.stop();
        }
    }

    public static void save(View view, String name) throws Exception {
        // A view that was never laid out, such as a widget view, has width 0. It is then measured
        // at exactly 360 by 180 pixels and laid out, while a view that was already laid out keeps
        // its size.
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(180, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and "target" must already exist or
        // FileOutputStream throws. For example, "widget-text" gives target/screen-widget-text.png.
        File file = new File("target", "screen-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file.getAbsolutePath());
    }
}
