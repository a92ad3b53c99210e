/*
 * Collects system bar settings in a builder and hands them to SystemBars.applyBars for the
 * activity the config was built for. The constructor is private, so builder() and build() are the
 * only way to get a config. build copies every field the builder holds into a new config. Each
 * apply call re-applies the same stored values and can be repeated at any time.
 */
package app.systembar

import android.app.Activity
import android.graphics.drawable.Drawable

class SystemBarConfig private constructor(private val activity: Activity){
    private var lightStatusBar: Boolean = false
    private var defaultStatusBarColor: Drawable? = null
    /**
     * This starts from defaultStatusBarColor while that is still null, so it is null too until
     * build overwrites it.
     */
    private var statusBarColor: Drawable? = defaultStatusBarColor
    private var translucentNavigationBar = false
    private var lightNavigationBar = false
    private var defaultNavigationBarColor: Drawable? = null
    private var navigationBarColor: Drawable? = null

    companion object {
        fun builder(activity: Activity): SystemBarConfigBuilder{
            return SystemBarConfigBuilder(activity)
        }
    }

    fun apply(){
        // Only the status and navigation colours reach SystemBars here; the two stored default
        // colours are not passed, and applyBars puts null in their place.
        SystemBars.applyBars(activity,lightStatusBar,statusBarColor,translucentNavigationBar,lightNavigationBar,navigationBarColor)
    }


    class SystemBarConfigBuilder (private val activity: Activity) {
        private var lightStatusBar = false
        private var defaultStatusBarColor: Drawable? = null
        private var statusBarColor: Drawable? = defaultStatusBarColor
        private var translucentNavigationBar = false
        private var lightNavigationBar = false
        private var defaultNavigationBarColor: Drawable? = null
        private var navigationBarColor: Drawable? = defaultNavigationBarColor

        fun setLightStatusBar(lightStatusBar : Boolean):SystemBarConfigBuilder{
            this.lightStatusBar = lightStatusBar
            return this
        }

        fun build():SystemBarConfig{
            val config = SystemBarConfig(activity)
            config.lightStatusBar = lightStatusBar
            config.defaultStatusBarColor = defaultStatusBarColor
            config.statusBarColor = statusBarColor
            config.translucentNavigationBar = translucentNavigationBar
            config.lightNavigationBar = lightNavigationBar
            config.defaultNavigationBarColor = defaultNavigationBarColor
            config.navigationBarColor = navigationBarColor
            return config
        }
    }
}
