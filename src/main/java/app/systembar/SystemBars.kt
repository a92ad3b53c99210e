/*
 * Paints an activity's status and navigation bars by laying the window out behind them, making the
 * real bars transparent or translucent, and placing plain coloured views at the top and bottom of
 * the decor view. applyBars and applySystemBarsDefault are the public entry points, and both end
 * in applySystemBars. That method chooses flags and colours by SDK level, then calls
 * updateStatusBar and updateNavigationBar to create, recolour or move the overlay views. The
 * overlays are found again by their "status_bar" and "navigation_bar" tags, so repeated calls
 * reuse them instead of stacking new ones. Below KitKat nothing is changed.
 */
package app.systembar

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout

object SystemBars {

    /**
     * Sets or clears fitsSystemWindows and clipToPadding on the activity's own layout root, the
     * first child of the content frame. applySystemBars is only reached through
     * applySystemBarsDefault, which passes false, so the layout draws under the bars.
     */
    private fun adjustContentPadding(activity: Activity,adjust : Boolean){
        // Before setContentView the content frame has no child yet, and nothing is adjusted.
        val content = activity.findViewById<View>(android.R.id.content) as FrameLayout
        applyContentPadding(content.getChildAt(0),adjust)
    }

    private fun applyContentPadding(contentView : View?,adjust : Boolean){
        // A null child or a plain View fails this check, and then nothing is changed.
        if(contentView is ViewGroup){
            contentView.fitsSystemWindows = adjust
            contentView.clipToPadding = adjust
        }
    }

    fun applyBars(
        activity: Activity,
        lightStatusBar: Boolean,
        statusBarColor: Drawable?,
        translucentNavigationBar: Boolean,
        lightNavigationBar: Boolean,
        navigationBarColor: Drawable?
    ){
        // With null defaults, an overlay only gets a drawable when light icons are asked for on an
        // SDK that cannot draw them; in every other case it has no background.
        applySystemBarsDefault(activity,lightStatusBar,null,statusBarColor,translucentNavigationBar,lightNavigationBar,null,navigationBarColor)
    }

    fun applySystemBarsDefault(
        activity: Activity,
        lightStatusBar: Boolean,
        defaultStatusBarColor: Drawable?,
        statusBarColor: Drawable?,
        translucentNavigationBar: Boolean,
        lightNavigationBar: Boolean,
        defaultNavigationBarColor: Drawable?,
        navigationBarColor: Drawable?){
        // Fixes adjustContentPadding to false and appendLast to true, so new overlay views always
        // go to the end of the decor view's children.
        applySystemBars(activity,lightStatusBar,defaultStatusBarColor,statusBarColor,translucentNavigationBar,lightNavigationBar,defaultNavigationBarColor,navigationBarColor,false,true)
    }

    @Suppress("DEPRECATION")
    private fun applySystemBars(
        activity: Activity,
        lightStatusBar: Boolean,
        defaultStatusBarColor: Drawable?,
        statusBarColor: Drawable?,
        translucentNavigationBar: Boolean,
        lightNavigationBar: Boolean,
        defaultNavigationBarColor: Drawable?,
        navigationBarColor: Drawable?,
        adjustContentPadding: Boolean,
        appendLast: Boolean
    ) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            adjustContentPadding(activity,adjustContentPadding)
            val window = activity.window
            val decorView = window.decorView as ViewGroup
            // From Lollipop the window's own bar colours can be set, so they are made transparent
            // and the layout flags put content under the bars, while the overlay views carry the
            // visible colour.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                var visibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                // The default colour is used unless light icons are asked for on an SDK that
                // cannot draw them. Example: lightStatusBar true on SDK 22 paints statusBarColor,
                // while on SDK 23 it paints defaultStatusBarColor and sets the light-icon flag.
                var finalStatusBarColor: Drawable? = defaultStatusBarColor
                if(lightStatusBar){
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                        // This assignment replaces the earlier value rather than adding to it, so
                        // LAYOUT_STABLE is dropped whenever light status icons are on.
                        visibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    }else{
                        // light status bar icons need SDK 23, so fall back to statusBarColor
                        finalStatusBarColor = statusBarColor
                    }
                }
                // The real bar is cleared so that only the overlay view's drawable shows through.
                window.statusBarColor = Color.TRANSPARENT
                updateStatusBar(activity,decorView,appendLast,finalStatusBarColor)
                var finalNavigationBarColor: Drawable? = navigationBarColor

                // The navigation overlay is used only when a translucent bar is asked for and
                // hasNavigationBar finds one; otherwise the system bar is painted black and any
                // earlier overlay is removed.
                if(translucentNavigationBar && hasNavigationBar(activity)){
                    visibility = visibility or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    if(lightNavigationBar){
                        // light navigation bar icons need SDK 26, below that navigationBarColor is kept
                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                            visibility = visibility or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                            finalNavigationBarColor = defaultNavigationBarColor
                        }
                    }else{
                        finalNavigationBarColor = defaultNavigationBarColor
                    }
                    window.navigationBarColor = Color.TRANSPARENT
                    updateNavigationBar(activity,decorView,appendLast,finalNavigationBarColor)
                }else{
                    window.navigationBarColor = Color.BLACK
                    removeNavigationBarView(decorView)
                }
                // This is set once, after both bars are decided, and replaces whatever flags the
                // decor view had before.
                decorView.systemUiVisibility = visibility
            }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                val windowAttributes = window.attributes
                // KitKat has no window bar colour setter, so the translucent flag lets the overlay
                // view show through; the flag is added only when it is not already set.
                if((windowAttributes.flags and WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) == 0){
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                }
                // KitKat has no light-icon flags, so here the light setting only picks the colour:
                // true gives statusBarColor, false gives the default.
                updateStatusBar(activity,decorView,appendLast,if(lightStatusBar)statusBarColor else defaultStatusBarColor)
                if(translucentNavigationBar && hasNavigationBar(activity)){
                    if(windowAttributes.flags and WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION == 0){
                        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
                    }
                    updateNavigationBar(activity,decorView,appendLast,if(lightNavigationBar)navigationBarColor else defaultNavigationBarColor)
                }else{
                    // Clearing the translucent navigation flag gives back an opaque system bar
                    // when no overlay is used.
                    if(windowAttributes.flags and WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION != 0){
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
                    }
                    removeNavigationBarView(decorView)
                }
            }
        }
    }

    @Suppress("DEPRECATION")
    private fun updateNavigationBar(context: Context, decorView : ViewGroup, appendLast : Boolean, navigationBarColor: Drawable?){
        // Both views are looked up because the status bar view may sit next to this one at the
        // same end of the child list.
        val navigationBarView = decorView.findViewWithTag<View>("navigation_bar")
        val statusBarView = decorView.findViewWithTag<View>("status_bar")

        if(navigationBarView == null){
            // add a new navigationBarView
            val newNavigationBarView = createNavigationBarView(context = context,navigationBarColor)
            newNavigationBarView.tag = "navigation_bar"
            // Later children of a FrameLayout draw over earlier ones, so appending keeps the bar
            // above the content. The other branch puts it at the front, just after the status bar
            // view if that already holds index 0.
            if (appendLast) {
                decorView.addView(newNavigationBarView)
            } else {
                decorView.addView(newNavigationBarView, if (decorView.getChildAt(0) == statusBarView) 1 else 0)
            }
        }else{
            val navigationBarViewIndex = decorView.indexOfChild(navigationBarView)
            val count = decorView.childCount
            // keep the view where it is if only the status bar view lies between it and its edge,
            // otherwise remove it and add it again
            if (appendLast) {
                // With appendLast, the view stays in place and is only recoloured when it is the
                // last child, or second to last with the status view after it. Example: with 5
                // children, the navigation view at 3 and the status view at 4 gives 3+2 == 5 and a
                // recolour. At index 2 the view is removed instead.
                if(navigationBarViewIndex+1 == count){
                    navigationBarView.setBackgroundDrawable(navigationBarColor)
                }else if(navigationBarViewIndex+2 == count){
                    if(decorView.getChildAt(count - 1) == statusBarView){
                        navigationBarView.setBackgroundDrawable(navigationBarColor)
                    }else{
                        decorView.removeView(navigationBarView)
                        // The view is removed and the method runs again, so the adding branch
                        // above places a new view with this colour at the end.
                        updateNavigationBar(context,decorView,true,navigationBarColor)
                    }
                }else{
                    decorView.removeView(navigationBarView)
                    updateNavigationBar(context,decorView,true,navigationBarColor)
                }
            } else {
                // This mirrors the appendLast case at the front. The view is kept at index 0, or
                // at index 1 behind a status view at 0; anywhere else it is removed and placed
                // again.
                if(navigationBarViewIndex == 0){
                    navigationBarView.setBackgroundDrawable(navigationBarColor)
                }else if(navigationBarViewIndex == 1){
                    if(decorView.getChildAt(0) == statusBarView){
                        navigationBarView.setBackgroundDrawable(navigationBarColor)
                    }else{
                        decorView.removeView(navigationBarView)
                        updateNavigationBar(context,decorView,false,navigationBarColor)
                    }
                }else{
                    decorView.removeView(navigationBarView)
                    updateNavigationBar(context,decorView,false,navigationBarColor)
                }
            }
        }
    }

    @Suppress("DEPRECATION")
    private fun updateStatusBar(context: Context, decorView : ViewGroup, appendLast : Boolean, statusBarColor: Drawable?){
        val statusBarView = decorView.findViewWithTag<View>("status_bar")
        val navigationBarView = decorView.findViewWithTag<View>("navigation_bar")
        // Follows the same placement rules as updateNavigationBar with the two tags swapped, so
        // the pair of overlays stays together at one end of the decor view.
        if (statusBarView == null) {
            // add a new statusBarView
            val newStatusBarView = createStatusBarView(context = context,statusBarColor)
            newStatusBarView.tag = "status_bar"
            if (appendLast) {
                decorView.addView(newStatusBarView)
            } else {
                decorView.addView(newStatusBarView, if (decorView.getChildAt(0) == navigationBarView) 1 else 0)
            }
        }else{
            val statusBarViewIndex = decorView.indexOfChild(statusBarView)
            val count = decorView.childCount
            // keep the view where it is if only the navigation bar view lies between it and its edge,
            // otherwise remove it and add it again
            if (appendLast) {
                // Example: with 4 children and the status view at index 3, 3+1 == 4, so only its
                // background changes.
                if(statusBarViewIndex+1 == count){
                    statusBarView.setBackgroundDrawable(statusBarColor)
                }else if(statusBarViewIndex+2 == count){
                    if(decorView.getChildAt(count - 1) == navigationBarView){
                        statusBarView.setBackgroundDrawable(statusBarColor)
                    }else{
                        decorView.removeView(statusBarView)
                        updateStatusBar(context,decorView,true,statusBarColor)
                    }
                }else{
                    decorView.removeView(statusBarView)
                    updateStatusBar(context,decorView,true,statusBarColor)
                }
            } else {
                if(statusBarViewIndex == 0){
                    statusBarView.setBackgroundDrawable(statusBarColor)
                }else if(statusBarViewIndex == 1){
                    if(decorView.getChildAt(0) == navigationBarView){
                        statusBarView.setBackgroundDrawable(statusBarColor)
                    }else{
                        decorView.removeView(statusBarView)
                        // The view is re-added at index 0, or at index 1 when the navigation view
                        // already holds index 0.
                        updateStatusBar(context,decorView,false,statusBarColor)
                    }
                }else{
                    decorView.removeView(statusBarView)
                    updateStatusBar(context,decorView,false,statusBarColor)
                }
            }

        }
    }

    /**
     * Detects a navigation bar by comparing the full display size with the size available to the
     * app; any positive difference in width or height counts. Example: real height 1920 against
     * app height 1794 gives 126 > 0, so the result is true.
     */
    @Suppress("DEPRECATION")
    fun hasNavigationBar(activity: Activity): Boolean {
        val windowManager = activity.windowManager
        val defaultDisplay = windowManager.defaultDisplay

        val realDisplayMetrics = DisplayMetrics()

        // getRealMetrics requires API 17
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            defaultDisplay.getRealMetrics(realDisplayMetrics)
        }

        // Below API 17 the real metrics stay at zero, so both differences are zero or negative and
        // the result is false.
        val realHeight = realDisplayMetrics.heightPixels
        val realWidth = realDisplayMetrics.widthPixels

        val displayMetrics = DisplayMetrics()
        defaultDisplay.getMetrics(displayMetrics)

        val displayHeight = displayMetrics.heightPixels
        val displayWidth = displayMetrics.widthPixels

        return realWidth - displayWidth > 0 || realHeight - displayHeight > 0
    }

    // remove previous navigationBarView
    private fun removeNavigationBarView(decorView: ViewGroup) {
        // Does nothing when no overlay exists, so it can be called on every apply.
        val systemBarView = decorView.findViewWithTag<View>("navigation_bar")
        if (systemBarView != null) decorView.removeView(systemBarView)
    }

    @Suppress("DEPRECATION")
    fun createNavigationBarView(context: Context, navigationBarColor: Drawable?): View {
        val navigationBarView = View(context)
        // The view is full width and one system navigation bar tall. FrameLayout params are used
        // because the decor view lays out its children with them.
        val lp = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            getNavigationBarHeight(context)
        )
        lp.gravity = Gravity.BOTTOM
        navigationBarView.layoutParams = lp
        // A null drawable leaves the view with no background, so the area under it shows through.
        navigationBarView.setBackgroundDrawable(navigationBarColor)
        return navigationBarView
    }

    @Suppress("DEPRECATION")
    fun createStatusBarView(context: Context, statusBarColor: Drawable?): View {
        val statusBarView = View(context)
        // The view is full width and as tall as the system status bar, pinned to the top by
        // gravity.
        val lp = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            getStatusBarHeight(context)
        )
        lp.gravity = Gravity.TOP
        statusBarView.layoutParams = lp
        statusBarView.setBackgroundDrawable(statusBarColor)
        return statusBarView
    }

    fun getStatusBarHeight(context: Context): Int {
        return getSystemDimension(context, "status_bar_height")
    }

    fun getNavigationBarHeight(context: Context): Int {
        return getSystemDimension(context, "navigation_bar_height")
    }

    private fun getSystemDimension(context: Context, name: String): Int {
        val resources = context.resources
        // Looks up the framework's own dimen resource by name in the "android" package;
        // getDimensionPixelSize then converts it to whole pixels for the current density.
        val resourceId = resources.getIdentifier(name, "dimen", "android")
        return resources.getDimensionPixelSize(resourceId)
    }
}
