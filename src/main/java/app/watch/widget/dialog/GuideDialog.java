package app.watch.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import app.watch.widget.PreferenceStore;

import com.vpings.app.R;

/**
 * Tells how to add the widget to the home screen. Once it has been shown, "guide_has_show" is set
 * and the editors apply on the next "use".
 */
public class GuideDialog extends Dialog {

    public GuideDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_guide);
        findViewById(R.id.tv_confirm).setOnClickListener(v -> dismiss());
        PreferenceStore.getInstance().putBoolean(getContext(), "guide_has_show", true);
    }
}
