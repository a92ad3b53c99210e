/*
 * CountDownTimer that redraws a watch face into an ImageView on each tick, passing its public
 * settings to WatchRenderer and using the overlay variant only when an overlay is set.
 */
package app.watch.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.widget.ImageView;

public class WatchAnimator extends CountDownTimer{
    public ImageView imageView;
    public int borderWidth = 0;
    public boolean hideBackground;
    /**
     * 255 keeps the watch fully opaque; lower values fade it.
     */
    public int alpha = 255;
    public Context context;
    public Drawable overlay;
    public int faceIndex;

    /**
     * onTick runs every countDownInterval milliseconds until millisInFuture has passed, e.g. 60000
     * and 1000 give about sixty redraws.
     */
    public WatchAnimator(long millisInFuture, long countDownInterval,
                         Context context, int index, ImageView imageView) {
        super(millisInFuture, countDownInterval);
        this.imageView = imageView;
        this.context = context;
        this.faceIndex = index;
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
    }

    public void setHideBackground(boolean hideBackground) {
        this.hideBackground = hideBackground;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if ( overlay != null )
        {
            imageView.setImageBitmap(WatchRenderer.renderWatchWith(context, faceIndex, alpha, hideBackground, borderWidth, overlay));
        }
        else
        {
            imageView.setImageBitmap(WatchRenderer.renderWatchDefault(context, faceIndex, alpha, hideBackground, borderWidth));
        }
    }

    /**
     * Nothing runs at the end, so the last drawn frame stays in the view.
     */
    @Override
    public void onFinish() {

    }
}
