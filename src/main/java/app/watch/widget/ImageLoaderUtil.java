package app.watch.widget;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

public class ImageLoaderUtil {
    /**
     * Loads a drawable resource into the view, cropped to fill it, with corners rounded by
     * radiusDp.
     */
    public static void loadRoundedImage(Context context, int resId, int radiusDp, ImageView imageView) {
        Glide.with(context).load(resId)
                .transform(new CenterCrop(), new RoundedCorners((int) DensityUtil.dpToPx(context, radiusDp)))
                .into(imageView);
    }
}
