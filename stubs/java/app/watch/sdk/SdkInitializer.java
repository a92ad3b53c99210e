// Stand-in for an outside SDK that can't be had (README: Stand-ins).
package app.watch.sdk;

import android.content.Context;

/**
 * Stand-in for an outside SDK that can't be had: BaseActivity initialises it on every screen; here
 * it does nothing.
 */
public class SdkInitializer {
    public static void init(Context context) {
    }
}
