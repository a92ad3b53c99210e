/*
 * Returns Glide's request manager for an activity or a context, cast to GlideRequests; the cast
 * only succeeds if Glide built a GlideRequests.
 */
package app.watch.widget;

import android.app.Activity;
import android.content.Context;

import com.bumptech.glide.Glide;
import com.dalremex.hywidget.utils.GlideRequests;

public final class GlideHelper {

    public static GlideRequests withActivity(Activity activity) {
        return (GlideRequests) Glide.with(activity);
    }

    public static GlideRequests withContext(Context context) {
        return (GlideRequests) Glide.with(context);
    }
}
