package app.watch.widget.model;

import android.content.Context;

import com.dalremex.hywidget.bean.ClockBeanList;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * The Gson type of a catalogue page's list of clocks.
 */
public class ClockListType extends TypeToken<List<ClockBeanList.ClockBean>> {
    public ClockListType(Context context) {
    }
}
