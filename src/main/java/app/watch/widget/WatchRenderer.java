/*
 * Draws an analog watch face for the current local time into a new ARGB bitmap. renderWatch loads
 * a skin's dial, background and hand drawables by index into static fields shared by every call.
 * It draws the custom background when one is set and not hidden, then the dial, then rotates the
 * canvas about the centre for the hour, minute and second hands. The whole drawing sits in one
 * alpha layer, so alphaValue fades it evenly. renderWatchDefault and renderWatchWith only forward
 * to renderWatch, without or with an overlay.
 */
package app.watch.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.format.Time;

import com.vpings.app.R;

public class WatchRenderer {
    /**
     * Skin drawables kept across calls: index -1 reuses them, and other indices replace them.
     */
    public static Drawable background;
    public static Drawable dial;
    public static Drawable hourHand;
    public static Drawable minuteHand;
    public static Drawable secondHand;
    /**
     * Drawn behind the dial when set; only a non-null overlay replaces it, so it keeps its last
     * value between calls.
     */
    public static Drawable customBackground;

    /**
     * True when the next render must set the drawables' bounds. It starts true, so the very first
     * render sets them too.
     */
    public static boolean boundsStale = true;
    /**
     * Both are replaced on every render and left holding the objects from the last one.
     */
    public static Time time;
    public static Canvas canvas;


    /**
     * The five tables are parallel, each with 22 entries, valid indices 0 to 21. Indices 0 and 1
     * both give skin 1, 2 and 3 both give skin 2, and from 4 on the index matches the number in
     * the resource name.
     */
    public static final int[] backgroundIds = new int[]{R.drawable.watch_bg_1, R.drawable.watch_bg_1, R.drawable.watch_bg_2, R.drawable.watch_bg_2, R.drawable.watch_bg_4, R.drawable.watch_bg_5, R.drawable.watch_bg_6, R.drawable.watch_bg_7, R.drawable.watch_bg_8, R.drawable.watch_bg_9, R.drawable.watch_bg_10, R.drawable.watch_bg_11, R.drawable.watch_bg_12, R.drawable.watch_bg_13, R.drawable.watch_bg_14, R.drawable.watch_bg_15, R.drawable.watch_bg_16, R.drawable.watch_bg_17, R.drawable.watch_bg_18, R.drawable.watch_bg_19, R.drawable.watch_bg_20, R.drawable.watch_bg_21};
    public static final int[] dialIds = new int[]{R.drawable.watch_dial_1, R.drawable.watch_dial_1, R.drawable.watch_dial_2, R.drawable.watch_dial_2, R.drawable.watch_dial_4, R.drawable.watch_dial_5, R.drawable.watch_dial_6, R.drawable.watch_dial_7, R.drawable.watch_dial_8, R.drawable.watch_dial_9, R.drawable.watch_dial_10, R.drawable.watch_dial_11, R.drawable.watch_dial_12, R.drawable.watch_dial_13, R.drawable.watch_dial_14, R.drawable.watch_dial_15, R.drawable.watch_dial_16, R.drawable.watch_dial_17, R.drawable.watch_dial_18, R.drawable.watch_dial_19, R.drawable.watch_dial_20, R.drawable.watch_dial_21};
    public static final int[] hourIds = new int[]{R.drawable.watch_hours_1, R.drawable.watch_hours_1, R.drawable.watch_hours_2, R.drawable.watch_hours_2, R.drawable.watch_hours_4, R.drawable.watch_hours_5, R.drawable.watch_hours_6, R.drawable.watch_hours_7, R.drawable.watch_hours_8, R.drawable.watch_hours_9, R.drawable.watch_hours_10, R.drawable.watch_hours_11, R.drawable.watch_hours_12, R.drawable.watch_hours_13, R.drawable.watch_hours_14, R.drawable.watch_hours_15, R.drawable.watch_hours_16, R.drawable.watch_hours_17, R.drawable.watch_hours_18, R.drawable.watch_hours_19, R.drawable.watch_hours_20, R.drawable.watch_hours_21};
    public static final int[] minuteIds = new int[]{R.drawable.watch_minutes_1, R.drawable.watch_minutes_1, R.drawable.watch_minutes_2, R.drawable.watch_minutes_2, R.drawable.watch_minutes_4, R.drawable.watch_minutes_5, R.drawable.watch_minutes_6, R.drawable.watch_minutes_7, R.drawable.watch_minutes_8, R.drawable.watch_minutes_9, R.drawable.watch_minutes_10, R.drawable.watch_minutes_11, R.drawable.watch_minutes_12, R.drawable.watch_minutes_13, R.drawable.watch_minutes_14, R.drawable.watch_minutes_15, R.drawable.watch_minutes_16, R.drawable.watch_minutes_17, R.drawable.watch_minutes_18, R.drawable.watch_minutes_19, R.drawable.watch_minutes_20, R.drawable.watch_minutes_21};
    public static final int[] secondIds = new int[]{R.drawable.watch_seconds_1, R.drawable.watch_seconds_1, R.drawable.watch_seconds_2, R.drawable.watch_seconds_2, R.drawable.watch_seconds_4, R.drawable.watch_seconds_5, R.drawable.watch_seconds_6, R.drawable.watch_seconds_7, R.drawable.watch_seconds_8, R.drawable.watch_seconds_9, R.drawable.watch_seconds_10, R.drawable.watch_seconds_11, R.drawable.watch_seconds_12, R.drawable.watch_seconds_13, R.drawable.watch_seconds_14, R.drawable.watch_seconds_15, R.drawable.watch_seconds_16, R.drawable.watch_seconds_17, R.drawable.watch_seconds_18, R.drawable.watch_seconds_19, R.drawable.watch_seconds_20, R.drawable.watch_seconds_21};

    /**
     * Draws black at alpha 0x66, about 40 percent, over the whole bitmap in place and returns the
     * same object; the bitmap must be mutable or the Canvas constructor throws.
     */
    public static Bitmap darken(Bitmap original) {
        Canvas canvas = new Canvas(original);
        canvas.drawColor(0x66000000);
        return original;
    }

    /**
     * index picks the skin, alphaValue runs 0 to 255, hideBackground skips the custom background,
     * and a non-null overlay replaces that background.
     */
    public static Bitmap renderWatch(Context context, int index, int alphaValue,
                                     boolean hideBackground, int borderWidth, 
                                     Drawable overlay)
    {
        // borderWidth goes through dpToPx. The result insets the dial and background and trims
        // the hands' height.
        int borderSize = (int) DensityUtil.dpToPx(context, borderWidth);

        time = new Time();
        time.setToNow();

        int hours = time.hour;
        int minutes = time.minute;
        int seconds = time.second;

        // Counts hours plus their fractions, e.g. 15:30:00 gives 15.5; the rotation below divides
        // by 12, so 465 degrees lands where 3:30 would, at 105 degrees.
        float hourPosition = (float)hours + (float)minutes/60 + seconds/60f/60f;
        // A fraction of an hour, e.g. 20 min 30 s gives 0.3333 + 0.0083 = 0.3417, about 123
        // degrees.
        float minutePosition = (float)minutes/60 + seconds/60f/60f;

        // Moves in whole-second steps: 15 s gives 0.25, a quarter turn.
        float secondPosition = (float)seconds/60f;

        // Index -1 lazily loads the default skin; otherwise the skin is reloaded
        Resources res = context.getResources();
        // Only null fields are filled, with skin 14 and img_bg_02, so after a numbered skin this
        // keeps drawing that skin.
        if (index == -1) {
            if (background == null) {
                background = res.getDrawable(R.drawable.img_bg_02);
            }
            if (customBackground == null) {
                customBackground = res.getDrawable(R.drawable.img_bg_02);
            }
            if (dial == null) {
                dial = res.getDrawable(R.drawable.watch_dial_14);
            }
            if (hourHand == null) {
                hourHand = res.getDrawable(R.drawable.watch_hours_14);
            }
            if (minuteHand == null) {
                minuteHand = res.getDrawable(R.drawable.watch_minutes_14);
            }
            if (secondHand == null) {
                secondHand = res.getDrawable(R.drawable.watch_seconds_14);
            }
        }
        else
        {
            // reset custom background image
            if (overlay  != null)
            {
                customBackground = overlay;
            }

            // An index outside 0..21 throws ArrayIndexOutOfBoundsException here, and so does a
            // missing resource; either way all five fields are reloaded from entry 0, replacing
            // any that were already set.
            try {
                background = res.getDrawable(backgroundIds[index]);
                dial = res.getDrawable(dialIds[index]);
                hourHand = res.getDrawable(hourIds[index]);
                minuteHand = res.getDrawable(minuteIds[index]);
                secondHand = res.getDrawable(secondIds[index]);
            } catch (Exception e) {
                // Fall back to the 1st skin.
                background = res.getDrawable(backgroundIds[0]);
                dial = res.getDrawable(dialIds[0]);
                hourHand = res.getDrawable(hourIds[0]);
                minuteHand = res.getDrawable(minuteIds[0]);
                secondHand = res.getDrawable(secondIds[0]);
            }
        }

        // The output bitmap takes the dial's intrinsic size; a dial without one reports -1, and
        // createBitmap then throws.
        int width = dial.getIntrinsicWidth();
        int height = dial.getIntrinsicHeight();

        Bitmap dstBitmap = Bitmap.createBitmap(width, height,
                                               Bitmap.Config.ARGB_8888);
        canvas = new Canvas(dstBitmap);
        // alphaValue (0..255) fades the whole watch as one layer.
        int layer = canvas.saveLayerAlpha(0, 0, width, height, alphaValue);

        // Every render sets the bounds, the first one included, since boundsStale starts true.
        boolean configChanged = boundsStale;
        if ( configChanged ) {
            boundsStale = false;
        }

        // Integer halves: for an odd width such as 301, cx is 150, and the bounds below span 0 to
        // 300, one pixel short.
        int cx = width/2;
        int cy = height/2;

        Drawable d = dial;
        Drawable b = background;
        Drawable o = customBackground;

        // Scale according to the original dimension
        width  = d.getIntrinsicWidth();
        height = d.getIntrinsicHeight();

        boolean isScaled = false;
        // A dial larger than the bitmap is scaled on both axes by the smaller ratio about the
        // centre, e.g. 600x400 into 300x300 gives min(0.5, 0.75) = 0.5.
        if ((width > dstBitmap.getWidth()) ||
            (height > dstBitmap.getHeight()) ) {
            float widthScale = (float)dstBitmap.getWidth()/width;
            float heightScale = (float)dstBitmap.getHeight()/height;
            float scale = Math.min(widthScale,heightScale);
            canvas.save();
            canvas.scale(scale, scale, cx, cy);
            isScaled = true;
        }
        // Dial and background are inset by borderSize on each side, while the custom background
        // fills the full rect; e.g. a 300 px dial with borderSize 10 gets bounds from 10 to 290.
        if ( configChanged ) {
            int left = cx - width/2;
            int top  = cy - height/2;
            int right = cx + width/2;
            int bottom = cy + height/2;

            d.setBounds(left+borderSize, top+borderSize, right-borderSize,
                        bottom-borderSize);
            b.setBounds(left+borderSize, top+borderSize, right-borderSize,
                        bottom-borderSize);
            if (o !=null) {
                o.setBounds(left, top, right, bottom);
            }
        }

        // The custom background goes under everything else, then the dial goes on top.
        if ((!hideBackground) && (o!=null)) {
            o.draw(canvas);
        }
        d.draw(canvas);

        // Note: rotate is clockwise
        canvas.save();
        // Each hand rotates about the centre inside its own save and restore, so no rotation
        // carries over to the next hand.
        canvas.rotate((hourPosition/12)*360f, cx, cy);

        Drawable hh = hourHand;
        if ( configChanged ) {
            width  = hh.getIntrinsicWidth();
            height = hh.getIntrinsicHeight();

            // Adjust hour hand drawable size based on border size.
            width =  width - width*2*borderSize/900;
            // Width shrinks by 2*borderSize/900 of itself in integer math, and height by
            // 2*borderSize; e.g. width 100, height 400 and borderSize 9 give 100 - 1800/900 = 98
            // and 382.
            height = height-2*borderSize;

            // Bounds are centred on (cx, cy), so the hand pivots on the dial centre when the
            // canvas rotates.
            int left   = cx - width/2;
            int top    = cy - height/2;
            int right  = cx + width/2;
            int bottom = cy + height/2;
            hh.setBounds(left, top, right, bottom);
        }
        hh.draw(canvas);
        canvas.restore();

        canvas.save();
        // minutePosition is already a fraction of a turn, so unlike the hour hand it needs no
        // division.
        canvas.rotate(minutePosition*360f, cx, cy);

        Drawable mh = minuteHand;
        if ( configChanged ) {
            width  = mh.getIntrinsicWidth();
            height = mh.getIntrinsicHeight();

            // adjust minute hand based on border size.
            width =  width - width*2*borderSize/900;
            height = height-2*borderSize;

            int left   = cx - width/2;
            int top    = cy - height/2;
            int right  = cx + width/2;
            int bottom = cy + height/2;
            mh.setBounds(left, top, right, bottom);
        }
        mh.draw(canvas);
        canvas.restore();

        canvas.save();
        // For example, 45 s gives 270 degrees, pointing at 9.
        canvas.rotate(secondPosition*360f, cx, cy);

        Drawable sh = secondHand;
        if ( configChanged ) {
            width  = sh.getIntrinsicWidth();
            height = sh.getIntrinsicHeight();

            // adjust second hand based on border size.
            width =  width - width*2*borderSize/900;
            height = height-2*borderSize;

            int left   = cx - width/2;
            int top    = cy - height/2;
            int right  = cx + width/2;
            int bottom = cy + height/2;
            sh.setBounds(left, top, right, bottom);
        }
        sh.draw(canvas);
        canvas.restore();

        // Drops the scale saved earlier before leaving the alpha layer.
        if ( isScaled ) {
            canvas.restore();
        }
        // Restoring to the layer's count composites the faded layer onto the bitmap and pops any
        // save still open.
        canvas.restoreToCount(layer);
        // Set after a full render; the next call reads it as configChanged.
        boundsStale = true;
        return dstBitmap;
    }

    public static Bitmap renderWatchDefault(Context context, int index, int alphaValue, boolean hideBackground, int borderWidth)
    {
        // The overlay is null, so the custom background stays as an earlier call left it, if any.
        return renderWatch(context, index, alphaValue, hideBackground, borderWidth, null);
    }

    public static Bitmap renderWatchWith(Context context, int index, int alphaValue,
            boolean hideBackground, int borderWidth, Drawable overlay)
    {
        // A non-null overlay replaces the custom background for this call and later ones, but only
        // when index is not -1.
        return renderWatch(context, index, alphaValue, hideBackground, borderWidth, overlay);
    }
}
