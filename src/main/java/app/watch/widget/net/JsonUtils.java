/*
 * Wraps Gson to turn objects into JSON and back, making a new Gson for each call.
 */
package app.watch.widget.net;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class JsonUtils {
    public static String toJson(Object object) {
        return new Gson().toJson(object);
    }

    public static <T> T fromJson(String json, Type type) {
        return new Gson().fromJson(json, type);
    }
}
