/*
 * Lets the user style an image clock widget: a circular dial background and a rounded pallet
 * background, each picked from a built-in strip or from a cropped photo, and each given an opacity
 * from 0 to 100 percent, over a live clock drawn by WatchAnimator. initView must run before
 * initData, because initData writes to the views and the activity field that initView assigns.
 * Saved settings come from the preference key clock_widget_model_two as an ImageWidgetBean.
 * Tapping a tile or returning from the photo crop loads a drawable through Glide into
 * dialBgDrawable or palletBgDrawable. Applying writes PNG snapshots on a worker thread and stores
 * the updated bean under the same key.
 */
package com.dalremex.hywidget.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.watch.widget.dialog.ConfirmDialog;
import app.watch.widget.dialog.GuideDialog;
import app.watch.widget.BitmapUtil;
import app.watch.widget.DensityUtil;
import app.watch.widget.FileUtils;
import app.watch.widget.GlideHelper;
import app.watch.widget.ImageLoaderUtil;
import app.watch.widget.PreferenceStore;
import app.watch.widget.StorageDirectory;
import app.watch.widget.ToastUtils;
import app.watch.widget.UriPathResolver;
import app.watch.widget.WatchAnimator;
import app.watch.widget.WatchRenderer;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalremex.hywidget.R;
import com.dalremex.hywidget.bean.ImageWidgetBean;

import java.io.File;

/**
 * Editing state lives in public fields that the click, seek bar, Glide and worker-thread callbacks
 * all read and write; the activity field is set only once initView runs.
 */
public class TemplateOneActivity extends BaseActivity {

    /**
     * Drives the clock in clockView; onResume replaces it, and onPause and onDestroy cancel and
     * clear it.
     */
    public WatchAnimator dialTimer;
    public ImageView clockView;
    public ImageView clockBgView;
    public ImageView palletBgView;
    public ImageView palletSelectView;
    public ImageView photoSelectView;
    public TextView changeStyleView;
    public TextView clockAlphaText;
    public TextView palletAlphaText;

    public SeekBar clockAlphaSeekBar;
    public SeekBar palletAlphaSeekBar;

    /**
     * Resource id of the watch-face background shown when dialBgIndex is 0; onNewIntent sets it
     * from WatchRenderer.backgroundIds and loadClockBg falls back to watch_bg_1 when it is 0.
     */
    public int dialIndex = R.drawable.watch_bg_1;

    public ImageWidgetBean widgetBean;
    public Activity activity;
    public LinearLayout clockBgContainer;
    public LinearLayout palletBgContainer;
    public FrameLayout containerBgLayout;
    /**
     * Storage permissions that are checked before saving and requested before picking a photo on
     * Android 6.0 and later.
     */
    public String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};
    public ConfirmDialog permissionDialog;

    /**
     * Index into clockBgResIds, or -1 for a cropped photo; index 0 is special and shows dialIndex
     * instead of the array entry. The alpha fields hold percents that are turned into 0–255
     * drawable alpha when applied.
     */
    public int dialBgIndex = 1;
    public int dialBgAlpha = 100;
    /**
     * Same scheme for the pallet, except that index 0 loads palletBgResIds[0] like any other
     * entry.
     */
    public int palletBgIndex = 1;
    public int palletBgAlpha = 100;
    /**
     * Set when Glide delivers a background or when initData decodes a saved file, and null until
     * then; the seek bar listeners skip the alpha update in that case.
     */
    public BitmapDrawable dialBgDrawable;
    public BitmapDrawable palletBgDrawable;
    /**
     * True when the last saveImages failed; the message after "use" tells of it.
     */
    public volatile boolean saveFailed;
    /**
     * Dial thumbnails, 16 entries. Tile i sets dialBgIndex to i, but entry 0 is only a thumbnail,
     * because loadClockBg uses dialIndex for index 0.
     */
    public static int[] clockBgResIds = {
            R.drawable.widget_watchbp_default,
            R.drawable.img_bp_bg_18,
            R.drawable.img_bp_bg_17,
            R.drawable.img_bp_bg_16,
            R.drawable.img_bp_bg_21,
            R.drawable.img_bp_bg_22,
            R.drawable.img_bp_bg_23,
            R.drawable.img_bp_bg_24,
            R.drawable.img_bp_bg_25,
            R.drawable.img_bp_bg_26,
            R.drawable.img_bp_bg_27,
            R.drawable.img_bp_bg_28,
            R.drawable.img_bp_bg_29,
            R.drawable.img_bp_bg_30,
            R.drawable.img_bp_bg_31,
            R.drawable.img_bp_bg_32
    };

    /**
     * Pallet thumbnails, 27 entries, indexed directly by palletBgIndex.
     */
    public static int[] palletBgResIds = {
            R.drawable.img_tp_bg_0,
            R.drawable.img_tp_bg_16,
            R.drawable.img_tp_bg_13,
            R.drawable.img_tp_bg_14,
            R.drawable.img_tp_bg_15,
            R.drawable.img_tp_bg_12,
            R.drawable.img_tp_bg_17,
            R.drawable.img_tp_bg_18,
            R.drawable.img_tp_bg_19,
            R.drawable.img_tp_bg_20,
            R.drawable.img_tp_bg_21,
            R.drawable.img_tp_bg_22,
            R.drawable.img_tp_bg_23,
            R.drawable.img_tp_bg_24,
            R.drawable.img_tp_bg_25,
            R.drawable.img_tp_bg_26,
            R.drawable.img_tp_bg_27,
            R.drawable.img_tp_bg_28,
            R.drawable.img_tp_bg_29,
            R.drawable.img_tp_bg_30,
            R.drawable.img_tp_bg_31,
            R.drawable.img_tp_bg_32,
            R.drawable.img_tp_bg_33,
            R.drawable.img_tp_bg_34,
            R.drawable.img_tp_bg_35,
            R.drawable.img_tp_bg_36,
            R.drawable.img_tp_bg_37,
    };


    @Override
    public void initData() {
        super.initData();
        // Gson returns null for a null or empty string, which sends the code to the else branch
        // with a fresh bean whose clock id is 14.
        String json = PreferenceStore.getInstance().getString(activity, "clock_widget_model_two");
        widgetBean = new Gson().fromJson(json, new TypeToken<ImageWidgetBean>() {
        }.getType());
        if (widgetBean != null) {
            dialBgIndex = widgetBean.getDialBgIndex();
            palletBgIndex = widgetBean.getDialPalletBgIndex();
            dialBgAlpha = widgetBean.getDialBgAlpha();
            palletBgAlpha = widgetBean.getDialPalletBgAlpha();
            dialIndex = widgetBean.getDialIndex();
            // Restoring the seek bar progress can fire the listeners set in initView, which copy
            // the same value back into the alpha fields.
            clockAlphaText.setText(dialBgAlpha + "%");
            clockAlphaSeekBar.setProgress(dialBgAlpha);
            palletAlphaText.setText(palletBgAlpha + "%");
            palletAlphaSeekBar.setProgress(palletBgAlpha);
            // A custom photo (-1) is restored from its saved file here, because loadClockBg
            // returns early for -1 and would leave the view empty.
            if (dialBgIndex == -1 && !TextUtils.isEmpty(widgetBean.getDialBgFilePath())) {
                dialBgDrawable = new BitmapDrawable(BitmapUtil.decodeFile(widgetBean.getDialBgFilePath()));
                // Percent to 0–255: 50 gives 0.5 × 255 = 127.5, cast down to 127, and 100 gives
                // 255.
                dialBgDrawable.setAlpha((int) (dialBgAlpha * 1f / 100 * 255));
                clockBgView.setImageDrawable(dialBgDrawable);
            }
            if (palletBgIndex == -1 && !TextUtils.isEmpty(widgetBean.getPalletBgFilePath())) {
                palletBgDrawable = new BitmapDrawable(BitmapUtil.decodeFile(widgetBean.getPalletBgFilePath()));
                palletBgDrawable.setAlpha((int) (palletBgAlpha * 1f / 100 * 255));
                palletBgView.setImageDrawable(palletBgDrawable);
            }
        } else {
            widgetBean = new ImageWidgetBean();
            widgetBean.setClockId(14);
        }

        // Both strips are built after the indices are restored, so their check marks and previews
        // follow the saved selection.
        populateClockList();
        populatePalletList();
    }

    @Override
    public void initView() {
        // Assigned first, because initData and every listener use this field as the Context.
        activity = this;
        setContentView(R.layout.activity_template_one);
        // 返回
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving starts TemplateActivity anew and finishes this screen, the same path
                // that onBackPressed and a finished apply take.
                startActivity(new Intent(activity, TemplateActivity.class));
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
            }
        });
        // 应用
        findViewById(R.id.tv_use).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until the guide_has_show preference is true, a tap only shows the guide dialog
                // and saves nothing.
                boolean guideHasShow = PreferenceStore.getInstance().getBoolean(activity, "guide_has_show");
                if (!guideHasShow) {
                    new GuideDialog(activity).show();
                    return;
                }
                // With the storage permissions held, the save starts at once; otherwise
                // showSaveDialog asks for them first.
                if (!lacksAnyPermission(activity, permissions)) {
                    // The save runs off the UI thread. The message below follows a fixed 1000 ms
                    // delay and is not tied to saveImages finishing; a failure by then shows.
                    new Thread() {
                        public void run() {
                            saveImages();
                        }
                    }.start();
                    showLoading(activity);
                    clockView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast(getString(saveFailed ? R.string.apply_failed : R.string.apply_success));
                            hideLoading();
                            startActivity(new Intent(activity, TemplateActivity.class));
                            finish();
                            overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
                        }
                    }, 1000);
                } else {
                    showSaveDialog();
                }
            }
        });

        changeStyleView = findViewById(R.id.tv_change_style);
        changeStyleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the image manager for this template; when this screen shows again,
                // onResume rereads clockId from the stored bean.
                startActivity(new Intent(activity, ImageManagerActivity.class).putExtra("template_type", "templateTwo"));
            }
        });
        photoSelectView = findViewById(R.id.iv_photo_select);
        photoSelectView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // From Android 6.0 the picker waits for the runtime grant, which
                // onRequestPermissionsResult handles under the same code 1111. Earlier versions
                // grant at install, so the picker opens directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(permissions, 1111);
                } else {
                    startPickImage(1111);
                }
            }
        });
        palletSelectView = findViewById(R.id.iv_pallet_select);
        palletSelectView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the dial photo button, with code 1112 for the pallet.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(permissions, 1112);
                } else {
                    startPickImage(1112);
                }
            }
        });

        containerBgLayout = findViewById(R.id.fl_container_bg);
        palletBgView = findViewById(R.id.iv_pallet_bg);
        clockBgView = findViewById(R.id.iv_clock_bg);
        clockView = findViewById(R.id.iv_clock);

        clockAlphaText = findViewById(R.id.tv_alpha_clock);
        clockAlphaSeekBar = findViewById(R.id.clock_seek_bar);
        // Updates the label, the stored percent and, if one is loaded, the live drawable's alpha;
        // a drawable loaded later takes dialBgAlpha in its Glide callback.
        clockAlphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                clockAlphaText.setText(progress + "%");
                dialBgAlpha = progress;
                if (dialBgDrawable != null){
                    dialBgDrawable.setAlpha((int) (progress * 1f / 100 * 255));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        palletAlphaText = findViewById(R.id.tv_alpha_pallet);
        palletAlphaSeekBar = findViewById(R.id.pallet_seek_bar);
        // Mirror of the dial listener for the pallet background.
        palletAlphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                palletAlphaText.setText(progress + "%");
                palletBgAlpha = progress;
                if (palletBgDrawable != null){
                    palletBgDrawable.setAlpha((int) (progress * 1f / 100 * 255));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Acts only while a permission is missing; with all of them held it does nothing. The dialog
     * is built once and reused, and a call made while it is open returns early.
     */
    public void showSaveDialog() {
        if (lacksAnyPermission(this, permissions)) {
            if (permissionDialog == null) {
                permissionDialog = new ConfirmDialog(this, false);
            }
            if (permissionDialog.isShowing()) {
                return;
            }
            permissionDialog.show();
            permissionDialog.setConfirmListener(new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public void onConfirm(int result) {
                    permissionDialog.dismiss();
                    // On grant the save runs and its result is shown; the screen stays open. The
                    // denial callback does nothing.
                    requestPermissions(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new Runnable() {
                        @Override
                        public void run() {
                            new Thread() {
                                @Override
                                public void run() {
                                    saveImages();
                                    // The toast goes through runOnUiThread because saveImages ran
                                    // on this worker thread.
                                    runOnUiThread(() -> ToastUtils.showToast(getString(saveFailed ? R.string.apply_failed : R.string.apply_success)));
                                }
                            }.start();
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                }
            });
        }
    }

    /**
     * Asks for a gallery image whose result reaches onActivityResult under the same code, 1111 for
     * the dial and 1112 for the pallet.
     */
    public final void startPickImage(int code) {
        try {
            // Before KitKat, GET_CONTENT with an image type is used; from KitKat on, ACTION_PICK
            // on the external image collection.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
                startActivityForResult(intent, code);
            } else {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, code);
            }
        } catch (Exception e) {
            ToastUtils.showToast("error");
        }
    }

    /**
     * Appends one tappable thumbnail per palletBgResIds entry to the pallet strip, then loads the
     * current selection. The strip is not cleared first, so each call adds another full set.
     */
    public final void populatePalletList() {
        palletBgContainer = findViewById(R.id.ll_pallet_bg_container);
        // A 6 dp left margin separates the tiles.
        int margin = (int) DensityUtil.dpToPx(activity, 6);
        for (int i = 0; i < palletBgResIds.length; i++) {
            final int drawableResId = palletBgResIds[i];
            // The item is inflated with a null parent, so it is laid out by the wrap-content
            // params set below.
            final View itemView = LayoutInflater.from(activity).inflate(R.layout.v_clock_bg_select_item, null);
            final ImageView imageView = itemView.findViewById(R.id.iv_clock_select);
            ImageLoaderUtil.loadRoundedImage(activity, drawableResId, 6, imageView);
            // position is copied into a final local so that each click handler keeps its own
            // index.
            final int position = i;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    palletBgIndex = position;
                    loadPalletBg();
                }
            });

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(margin, 0, 0, 0);
            palletBgContainer.addView(itemView, layoutParams);

        }
        loadPalletBg();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result without data is ignored, and resultCode is never checked.
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        // A picked image goes to PhotoCutActivity with mode 1 for the dial and 2 for the pallet;
        // if the resolved path is empty, nothing happens.
        if (requestCode == 1111) {
            if (data != null) {
                String path = UriPathResolver.getPath(this, data.getData());
                if (!TextUtils.isEmpty(path)) {
                    PhotoCutActivity.start(this, path, 1);
                }
            }
        } else if (requestCode == 1112) {
            if (data != null) {
                String path = UriPathResolver.getPath(this, data.getData());
                if (!TextUtils.isEmpty(path)) {
                    PhotoCutActivity.start(this, path, 2);
                }
            }
        } else if (requestCode == 444) {
            // For a cropped dial photo, index -1 marks the dial as custom before
            // updateClockSelection redraws the checks, and the file is circle-cropped like the
            // built-in dials.
            String filePath = data.getStringExtra("cut_image_path");
            dialBgIndex = -1;
            updateClockSelection();
            Bitmap circleBitmap = BitmapUtil.decodeFile(filePath);
            GlideHelper.withActivity(activity).asDrawable().load(circleBitmap).transforms(new CenterCrop(), new CircleCrop())
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            dialBgDrawable = (BitmapDrawable)resource;
                            clockBgView.setImageDrawable(dialBgDrawable);
                            dialBgDrawable.setAlpha((int) (dialBgAlpha * 1f / 100 * 255));
                        }
                    });
        } else if (requestCode == 333) {
            // The cropped pallet photo gets the same 20 dp corners that loadPalletBg uses.
            String filePath = data.getStringExtra("cut_image_path");
            float radius = DensityUtil.dpToPx(activity, 20);
            palletBgIndex = -1;
            updatePalletSelection();
            Bitmap roundBitmap = BitmapUtil.decodeFile(filePath);
            GlideHelper.withActivity(activity).asDrawable().load(roundBitmap).transforms(new CenterCrop(),
                    new RoundedCorners((int) radius)).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    palletBgDrawable = (BitmapDrawable)resource;
                    palletBgView.setImageDrawable(palletBgDrawable);
                    palletBgDrawable.setAlpha((int) (palletBgAlpha * 1f / 100 * 255));
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Back returns to a new TemplateActivity with the same slide animation, and super is not
        // called.
        startActivity(new Intent(activity, TemplateActivity.class));
        finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dialTimer != null) {
            dialTimer.cancel();
            dialTimer = null;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // Reached when this activity is relaunched with clock_index. Children after child 0
            // are removed so that populateClockList does not stack a duplicate set, and the
            // rebuild also reloads the preview when dialBgIndex is 0.
            if (intent.hasExtra("clock_index")) {
                int index = intent.getIntExtra("clock_index", 0);
                // clock_index must be a valid index into WatchRenderer.backgroundIds, or this throws.
                dialIndex = WatchRenderer.backgroundIds[index];
                clockBgContainer.removeViews(1, clockBgContainer.getChildCount() - 1);
                populateClockList();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (dialTimer != null) {
            dialTimer.cancel();
            dialTimer = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every permission asked for must be granted.
        if (allGranted(grantResults)) {
            if (requestCode == 1111) {
                startPickImage(requestCode);
            }
            if (requestCode == 1112) {
                startPickImage(requestCode);
            }
        } else {
            ToastUtils.showToast(getString(R.string.must_permisson));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cancels the old animator but keeps the reference, which is overwritten below when
        // widgetBean is set.
        if (dialTimer != null) {
            dialTimer.cancel();
        }
        // The stored bean is read again so that a clock id saved while this screen was hidden
        // replaces the one in widgetBean; the other edited fields are left as they are.
        String json = PreferenceStore.getInstance().getString(activity, "clock_widget_model_two");
        ImageWidgetBean imageWidgetBean = new Gson().fromJson(json, new TypeToken<ImageWidgetBean>() {
        }.getType());
        // widgetBean is null only before initData has run, and in that case no animator starts.
        if (widgetBean != null) {
            int clockId = widgetBean.clockId;
            if (imageWidgetBean != null) {
                clockId = imageWidgetBean.getClockId();
                widgetBean.clockId = imageWidgetBean.clockId;
            }
            dialTimer = new WatchAnimator(1599813515L, 1000L, activity, clockId, clockView);
            // The animator draws clock clockId into clockView with its own background hidden and
            // no border, over the separate background views.
            dialTimer.setHideBackground(true);
            dialTimer.setBorderWidth(0);
            dialTimer.start();
        }
    }

    /**
     * Same pattern as populatePalletList, except that a tap sets dialBgIndex and calls
     * loadClockBg; onNewIntent keeps child 0 when it clears and rebuilds this strip.
     */
    public final void populateClockList() {
        clockBgContainer = findViewById(R.id.ll_clock_bg_container);
        int margin = (int) DensityUtil.dpToPx(activity, 6);
        for (int i = 0; i < clockBgResIds.length; i++) {
            final int drawableResId = clockBgResIds[i];
            final View itemView = LayoutInflater.from(activity).inflate(R.layout.v_clock_bg_select_item, null);
            final ImageView imageView = itemView.findViewById(R.id.iv_clock_select);
            ImageLoaderUtil.loadRoundedImage(activity, drawableResId, 6, imageView);
            final int position = i;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialBgIndex = position;
                    loadClockBg();
                }
            });

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(margin, 0, 0, 0);
            clockBgContainer.addView(itemView, layoutParams);
        }
        loadClockBg();
    }

    // Child views are offset by one from the background indices
    public final void updateClockSelection() {
        // The check shows only on the child at dialBgIndex + 1; for example, index 3 marks child
        // 4. Children without a check view are skipped.
        for (int i = 0; i < clockBgContainer.getChildCount(); i++) {
            View childAt = clockBgContainer.getChildAt(i);
            if (childAt.findViewById(R.id.iv_clock_select_check) != null) {
                if (dialBgIndex == i - 1) {
                    childAt.findViewById(R.id.iv_clock_select_check).setVisibility(View.VISIBLE);
                } else {
                    childAt.findViewById(R.id.iv_clock_select_check).setVisibility(View.GONE);
                }
            }
        }
    }

    public final void updatePalletSelection() {
        // Same rule for the pallet: palletBgIndex 0 checks child 1, and -1 can match only child 0.
        for (int i = 0; i < palletBgContainer.getChildCount(); i++) {
            View childAt = palletBgContainer.getChildAt(i);
            if (childAt.findViewById(R.id.iv_clock_select_check) != null) {
                if (palletBgIndex == i - 1) {
                    childAt.findViewById(R.id.iv_clock_select_check).setVisibility(View.VISIBLE);
                } else {
                    childAt.findViewById(R.id.iv_clock_select_check).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Serialises the bean with Gson and stores it under clock_widget_model_two, the key that
     * initData and onResume read; the JSON is also returned.
     */
    public final String saveWidgetBean(ImageWidgetBean clockWidgetBean) {
        Gson gson = new Gson();
        String beanJson = gson.toJson(clockWidgetBean);
        PreferenceStore.getInstance().putString(activity, "clock_widget_model_two", beanJson);
        return beanJson;
    }

    /**
     * Redraws the check marks, then loads a built-in choice circle-cropped into the dial preview;
     * a custom photo (-1) keeps whatever drawable is already shown.
     */
    public final void loadClockBg() {
        updateClockSelection();
        if (dialBgIndex == -1) {
            return;
        }
        int resId;
        if (dialBgIndex == 0) {
            // Resource id 0 is never valid, so watch_bg_1 is used instead.
            if (dialIndex == 0) {
                dialIndex = R.drawable.watch_bg_1;
            }
            resId = dialIndex;
        } else {
            resId = clockBgResIds[dialBgIndex];
        }
        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), resId);
        Bitmap mutableBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        GlideHelper.withActivity(activity).asDrawable().
                load(mutableBitmap).
                transforms(new CenterCrop(), new CircleCrop())
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        // Each delivery is a new drawable, so the current alpha percent is applied
                        // to it again.
                        dialBgDrawable = (BitmapDrawable)resource;
                        clockBgView.setImageDrawable(dialBgDrawable);
                        dialBgDrawable.setAlpha((int) (dialBgAlpha * 1f / 100 * 255));
                    }
                });
    }

    /**
     * Writes three PNGs into the widget directory and then records their paths and the selection
     * in the bean. Any exception ends the save before the bean is stored, though files written
     * earlier may already exist, and sets saveFailed. This includes a background drawable that
     * Glide has not delivered yet.
     */
    public final void saveImages() {
        saveFailed = false;
        try {
            StorageDirectory storageDirectory = new StorageDirectory(activity);
            // The same three file names, with no extension, are used on every save.
            String path = storageDirectory.getWidgetDirPath();
            File containerBgFile = new File(path, "containerBg");
            File clockBgFile = new File(path, "clockBg");
            File palletBgFile = new File(path, "palletBg");
            Bitmap containerBitmap = BitmapUtil.captureView(containerBgLayout);
            BitmapUtil.saveToFile(containerBitmap, containerBgFile, Bitmap.CompressFormat.PNG);
            // getBitmap returns the pixels without the drawable alpha. Opacity therefore travels
            // in the bean fields, not in these files.
            // mutate() gives the copy its own paint, so its alpha leaves the preview as it is.
            BitmapDrawable dialClone = (BitmapDrawable) dialBgDrawable.getConstantState().newDrawable().mutate();
            dialClone.setAlpha(255);
            BitmapUtil.saveToFile(dialClone.getBitmap(), clockBgFile, Bitmap.CompressFormat.PNG);
            BitmapDrawable palletClone = (BitmapDrawable) palletBgDrawable.getConstantState().newDrawable().mutate();
            palletClone.setAlpha(255);
            BitmapUtil.saveToFile(palletClone.getBitmap(), palletBgFile, Bitmap.CompressFormat.PNG);
            // Normally already set by initData; this fallback uses the same default clock id, 14.
            if (widgetBean == null){
                widgetBean = new ImageWidgetBean();
                widgetBean.setClockId(14);
            }
            // A path is recorded only if its file exists, so a missing file leaves the bean's
            // previous path in place.
            if (FileUtils.exists(containerBgFile)){
                widgetBean.setContainerBgFilePath(containerBgFile.getAbsolutePath());
            }
            if (FileUtils.exists(clockBgFile)){
                widgetBean.setDialBgFilePath(clockBgFile.getAbsolutePath());
            }
            if (FileUtils.exists(palletBgFile)){
                widgetBean.setPalletBgFilePath(palletBgFile.getAbsolutePath());
            }
            // Indices and percents are stored too, so initData can restore the strips, the seek
            // bars and, for -1, the saved files.
            widgetBean.setDialIndex(dialIndex);
            widgetBean.setDialBgIndex(dialBgIndex);
            widgetBean.setDialBgAlpha(dialBgAlpha);
            widgetBean.setDialPalletBgIndex(palletBgIndex);
            widgetBean.setDialPalletBgAlpha(palletBgAlpha);
            saveWidgetBean(widgetBean);
        } catch (Exception e) {
            e.printStackTrace();
            saveFailed = true;
        }
    }

    /**
     * Like loadClockBg but without a special index 0, and with a 20 dp rounded-corner crop instead
     * of a circle; a custom photo (-1) only updates the check marks.
     */
    public final void loadPalletBg() {
        float radius = DensityUtil.dpToPx(activity, 20);
        updatePalletSelection();
        if (palletBgIndex == -1) {
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), palletBgResIds[palletBgIndex]);
        Bitmap mutableBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        GlideHelper.withActivity(activity).asDrawable().load(mutableBitmap).transforms(new CenterCrop(),
                new RoundedCorners((int) radius)).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                palletBgDrawable = (BitmapDrawable)resource;
                palletBgView.setImageDrawable(palletBgDrawable);
                palletBgDrawable.setAlpha((int) (palletBgAlpha * 1f / 100 * 255));
            }
        });
    }

}
