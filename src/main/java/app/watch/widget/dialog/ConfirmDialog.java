/*
 * A dialog whose cancel button dismisses it and whose confirm button passes
 * DialogInterface.BUTTON_POSITIVE to a listener that can be set any time after construction.
 */
package app.watch.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.vpings.app.R;

/**
 * Explains why the storage permission is needed; its confirm button hands on to the listener.
 */
public class ConfirmDialog extends Dialog {

    public interface ConfirmDialogListener {
        void onConfirm(int result);
    }

    /**
     * Read only when confirm is clicked; while it is null, confirm does nothing.
     */
    public ConfirmDialogListener listener;

    /**
     * Passed to setCancelable, which decides whether the back key can cancel the dialog.
     */
    public ConfirmDialog(Activity activity, boolean cancelable) {
        super(activity);
        setCancelable(cancelable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);
        findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        // Confirm does not dismiss the dialog itself, so closing it after confirm is left to the
        // listener.
        findViewById(R.id.tv_confirm).setOnClickListener(v -> {
            if (listener != null) {
                listener.onConfirm(DialogInterface.BUTTON_POSITIVE);
            }
        });
    }

    public void setConfirmListener(ConfirmDialogListener listener) {
        this.listener = listener;
    }
}
