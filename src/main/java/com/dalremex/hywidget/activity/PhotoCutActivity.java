/*
 * Lets the user crop an image given by a file path and returns the result to the calling activity.
 * start launches the screen with the path and a cut type. onCreate records the screen size, wires
 * the two buttons and decodes the image, scaled to that size, into the clip layout. Confirming
 * writes the clipped bitmap to a new cache file and returns that file's path in the result intent.
 */
package com.dalremex.hywidget.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import app.watch.widget.util.BitmapUtils;

import com.dalremex.hywidget.R;
import com.dalremex.hywidget.widgets.photoCut.ClipImageLayout;

import java.io.File;

public class PhotoCutActivity extends BaseActivity implements View.OnClickListener {

    public ClipImageLayout clipLayout;
    public String cutImagePath;
    public TextView cancelView;
    public TextView confirmView;
    public int screenWidth;
    public int screenHeight;

    public static void start(Activity activity, String imagePath,  int cutType){
        Intent intent = new Intent(activity, PhotoCutActivity.class);
        intent.putExtra("ImagePath", imagePath);
        intent.putExtra("cut_type", cutType);
        if(2 == cutType) {//裁剪类型为2时使用333作为请求码，其他的使用444
            activity.startActivityForResult(intent, 333);
        } else {
            activity.startActivityForResult(intent, 444);
        }
    }

    public final void loadImage() {
        // Falls back to type 2 when the extra is missing, the same value that start maps to
        // request code 333.
        int type = getIntent().getIntExtra("cut_type",2);
        clipLayout.setType(type);
        String imagePath = getIntent().getStringExtra("ImagePath");
        // Decoding is bounded by the screen width and height, which onCreate sets before calling
        // this.
        clipLayout.setImageBitmap(BitmapUtils.decodeBitmap(imagePath,screenWidth, screenHeight));
    }


    public final void initViews() {
        clipLayout = findViewById(R.id.clipImageLayout);
        cancelView = findViewById(R.id.tv_cancel);
        confirmView = findViewById(R.id.tv_conform);
        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        if (v == cancelView) {
            finish();
        }

        if (v == confirmView) {
            // The current time in milliseconds gives each confirm its own file name, so earlier
            // crops in the cache directory are not overwritten.
            cutImagePath = getCacheDir().getPath() +
                    File.separator + "image_select" + System.currentTimeMillis();
            BitmapUtils.saveBitmap(cutImagePath, clipLayout.clip());//将剪切图片存入路径
            Intent intent = new Intent();
            intent.putExtra("cut_image_path", cutImagePath);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_cut); //自定义的布局
        WindowManager wm = this.getWindowManager();
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();
        initViews();
        // initViews must run first, because loadImage uses clipLayout.
        loadImage();
    }


}
