package app.watch.widget.net;

public class ApiConstants {
    /**
     * The clock server. The setting "hywidget.server" points it elsewhere; by default it is the
     * stand-in server on this machine (stubs/, see README).
     */
    public static final String BASE_URL = System.getProperty("hywidget.server", "http://127.0.0.1:8765/");
    public static final String TEMPLATE_GUIDE_URL = BASE_URL + "guide.html";
}
