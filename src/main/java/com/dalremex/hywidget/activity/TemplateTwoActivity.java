/*
 * Lets the user pick a background for a text widget preview and set its opacity with a seek bar.
 * The background is either one of the bundled preset images or a cropped gallery photo. The screen
 * also shows up to three stored countdown or count-up entries, some with live timers. Setup
 * restores the saved background model and the saved entry list from PreferenceStore, and
 * bindWidgets runs again on every resume and writes the list back. The choice lives in bgIndex (-1
 * for a custom image, otherwise an index into backgroundResIds) plus bgAlpha, which reach
 * textWidgetBgView through updateBgPreview or the crop result. The use button renders that view to
 * PNG files on a worker thread in saveWidget and stores the model that initData reads back later.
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
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.watch.widget.dialog.ConfirmDialog;
import app.watch.widget.dialog.GuideDialog;
import app.watch.widget.BitmapUtil;
import app.watch.widget.CountdownTextTimer;
import app.watch.widget.DensityUtil;
import app.watch.widget.FileUtils;
import app.watch.widget.GlideHelper;
import app.watch.widget.ImageLoaderUtil;
import app.watch.widget.PreferenceStore;
import app.watch.widget.StorageDirectory;
import app.watch.widget.TimeFormatUtils;
import app.watch.widget.ToastUtils;
import app.watch.widget.UriPathResolver;
import app.watch.widget.WatchRenderer;
import app.watch.widget.net.LanguageUtils;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalremex.hywidget.R;
import com.dalremex.hywidget.bean.TextWidgetBean;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;

public class TemplateTwoActivity extends BaseActivity {

    public TextView addTextWidgetView;
    public Activity mContext;
    public ImageView textWidgetBgView;
    /**
     * Background opacity as a percentage from the seek bar, turned into a 0–255 drawable alpha as
     * bgAlpha / 100 * 255. The default 100 gives 255, and 50 gives 127 after truncation.
     */
    public int bgAlpha = 100;
    /**
     * Storage permissions checked before saving and requested before the gallery opens.
     */
    public String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Entries loaded from the "text_widget_all" preference by bindWidgets; only the first three
     * are shown.
     */
    public ArrayList<TextWidgetBean> widgetBeans = new ArrayList<>();
    /**
     * Running timers keyed by their own hashCode, so cancelTimers can reach every one that
     * bindWidgets started.
     */
    public SparseArray<CountDownTimer> timers = new SparseArray<>();
    /**
     * True when the last saveWidget failed; the message after "use" tells of it.
     */
    public volatile boolean saveFailed;

    @Override
    public void initData() {
        super.initData();
        // initData uses mContext, bgSeekBar and textWidgetBgView, which initView assigns, so it
        // depends on initView having run first.
        String model = PreferenceStore.getInstance().getString(mContext, "text_widget_model_one");
        widgetBean =new Gson().fromJson(model,new TypeToken<TextWidgetBean>(){}.getType());
        // Gson yields null when nothing usable is stored, which leaves the defaults bgIndex 0 and
        // bgAlpha 100 in place.
        if (widgetBean!=null){
            bgIndex = widgetBean.getTextBgIndex();
            bgAlpha = widgetBean.getDialPalletBgAlpha();
            bgSeekBar.setProgress(bgAlpha);
            // Index -1 marks a custom image, so the earlier cropped background is decoded from its
            // stored file. Preset indices are instead loaded later by initBgItems through
            // updateBgPreview.
            if (widgetBean.getTextBgIndex()==-1){
                originBgDrawable = new BitmapDrawable(BitmapUtil.decodeFile(widgetBean.getOriginBgFilePath()));
                textWidgetBgView.setImageDrawable(originBgDrawable);
                int alpha = (int) (bgAlpha * 1f / 100 * 255);
                originBgDrawable.setAlpha(alpha);
            }
        }
        // Builds the preset strip and schedules the first preview with the bgIndex just restored.
        initBgItems();

        bindWidgets();
    }

    @Override
    public void initView() {
        // Assigned first because the listeners below and initData use mContext as the Context.
        mContext = this;
        setContentView(R.layout.activity_template_two);
        ImageView backView = findViewById(R.id.iv_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back returns to TemplateActivity explicitly and closes this screen with a slide
                // animation, the same as onBackPressed.
                startActivity(new Intent(mContext,TemplateActivity.class));
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
            }
        });
        addTextWidgetView = findViewById(R.id.tv_add_text_widget);
        textWidgetBgView = findViewById(R.id.iv_text_widget_bg);

        addTextWidgetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the entry editor. When this screen resumes, bindWidgets reloads the list
                // from preferences.
                startActivity(new Intent(mContext, TextManagerActivity.class).putExtra("template_type","templateOne"));
            }
        });
        findViewById(R.id.tv_use).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until the guide flag is set, a tap only shows GuideDialog and nothing is saved.
                if (!PreferenceStore.getInstance().getBoolean(TemplateTwoActivity.this,"guide_has_show")){
                    new GuideDialog(TemplateTwoActivity.this).show();
                    return;
                }
                // With every permission held, the save runs off the main thread while the loading
                // indicator covers the wait. Otherwise showSaveDialog asks for the permissions
                // first.
                if (!lacksAnyPermission(mContext, permissions)) {
                    new Thread() {
                        public void run() {
                            saveWidget();
                        }
                    }.start();
                    showLoading(mContext);
                    // The result toast and navigation run after a fixed 1000 ms delay, not when
                    // the save thread finishes; a failure by then shows.
                    textWidgetBgView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast(getString(saveFailed ? R.string.apply_failed : R.string.apply_success));
                            hideLoading();
                            startActivity(new Intent(mContext,TemplateActivity.class));
                            finish();
                            overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
                        }
                    },1000);
                } else {
                    showSaveDialog();
                }
            }
        });
        bgSelectView = findViewById(R.id.iv_text_bg_select);
        // On Android M and later, the gallery opens only after the runtime request with code 1112
        // is granted, in onRequestPermissionsResult. Older versions open it at once.
        bgSelectView.setOnClickListener(v -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(permissions, 1112);
            } else {
                pickImageFromGallery(1112);
            }
        });
        alphaTextView = findViewById(R.id.tv_alpha_bg);
        bgSeekBar = findViewById(R.id.bg_seek_bar);
        bgSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // progress is shown as a percentage and kept in bgAlpha so saveWidget stores it.
                // For example, progress 40 gives alpha (int)(0.4 * 255) = 102.
                alphaTextView.setText(progress + "%");
                bgAlpha = progress;
                // Before any background has loaded, the drawable is null and only the label and
                // bgAlpha change. The Glide callbacks apply bgAlpha once the drawable arrives.
                if (originBgDrawable != null) {
                    int alpha = (int) (progress * 1f / 100 * 255);
                    originBgDrawable.setAlpha(alpha);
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
     * Serializes the bean with Gson under the key initData reads back and returns the JSON that
     * was written.
     */
    public final String saveWidgetModel(TextWidgetBean textWidgetBean) {
        String result = new Gson().toJson(textWidgetBean);
        PreferenceStore.getInstance().putString(mContext, "text_widget_model_one",result);
        return result;
    }
    /**
     * Walks the array by position with keyAt and cancels each timer found. It runs before
     * bindWidgets starts new timers and when the activity is destroyed.
     */
    public void cancelTimers() {
        if (timers != null) {
            int size = timers.size();
            for (int i = 0; i < size; i++) {
                CountDownTimer timer = timers.get(timers.keyAt(i));
                if (timer != null) {
                    timer.cancel();
                }
            }
        }
    }

    public ConfirmDialog permissionDialog;
    /**
     * Does nothing when the permissions are already held. Otherwise it shows one reused
     * ConfirmDialog, and a second call while that dialog is showing returns early.
     */
    public void showSaveDialog() {
        if (lacksAnyPermission(this, permissions)) {
            if(permissionDialog == null) {
                permissionDialog = new ConfirmDialog(this, false);
            }
            if(permissionDialog.isShowing()){
                return;
            }
            permissionDialog.show();
            permissionDialog.setConfirmListener(new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public void onConfirm(int which) {
                    permissionDialog.dismiss();
                    // Asks with code 1 and, once granted, saves on a new thread. This path shows
                    // no loading indicator or result toast, and denial runs an empty callback.
                    requestPermissions(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new Runnable() {
                        @Override
                        public void run() {
                            new Thread() {
                                public void run() {
                                    saveWidget();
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
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 333 carries an image path in the "cut_image_path" extra, and that image becomes the
        // custom background.
        if (requestCode == 333 && data != null) {
            String cutImgPath = data.getStringExtra("cut_image_path");
            float roundRadius = DensityUtil.dpToPx(mContext, 20);
            // Switching to -1 marks the custom image. Under updateBgCheckmarks' rule, only a child
            // at position 0 can then show a check.
            bgIndex = -1;
            updateBgCheckmarks();
            // copy(..., true) makes a mutable ARGB_8888 bitmap, which WatchRenderer.darken
            // receives instead of the decoded one.
            Bitmap copy = BitmapUtil.decodeFile(cutImgPath).copy(Bitmap.Config.ARGB_8888, true);
            WatchRenderer.darken(copy);
            // Scaled to the preview size measured in updateBgPreview, center-cropped and rounded
            // with a 20 dp radius, the same treatment presets get.
            GlideHelper.withActivity(mContext)
                    .asDrawable()
                    .load(copy)
                    .override(viewWidth, viewHeight)
                    .transforms(new CenterCrop(), new RoundedCorners((int) roundRadius))
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            // A second drawable made from the loaded one's constant state.
                            // saveWidget writes its bitmap as the origin background file when
                            // bgIndex is -1.
                            bgDrawableCopy = (BitmapDrawable) resource.getConstantState().newDrawable();
                            originBgDrawable = (BitmapDrawable) resource;
                            textWidgetBgView.setImageDrawable(originBgDrawable);
                            // Reapplies the current opacity; for example, bgAlpha 80 gives
                            // (int)(0.8 * 255) = 204.
                            int alpha = (int) (bgAlpha * 1f / 100 * 255);
                            originBgDrawable.setAlpha(alpha);
                        }
                    });
        }
        //读取图片
        if (requestCode == 1112) {
            if (data != null) {
                // The picked content URI is turned into a file path. An empty path stops here and
                // nothing else changes.
                String imagePath = UriPathResolver.getPath(this, data.getData());
                if (!TextUtils.isEmpty(imagePath)) {
                    PhotoCutActivity.start(this, imagePath, 2);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Hardware back behaves like the back icon: it goes to TemplateActivity, finishes and
        // slides out.
        startActivity(new Intent(this,TemplateActivity.class));
        finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the per-second timers so they no longer write into this activity's text views once
        // it is gone.
        cancelTimers();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every permission asked for must be granted. 1111 and 1112 both open the gallery with
        // that same code as request code, so the pick result arrives under the same number.
        if (allGranted(grantResults)) {
            if (requestCode == 1111) {
                pickImageFromGallery(requestCode);
            }
            if (requestCode == 1112) {
                pickImageFromGallery(requestCode);
            }
        } else {
            ToastUtils.showToast(getString(R.string.must_permisson));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the entry previews on each resume, picking up any change stored in
        // "text_widget_all" while away.
        bindWidgets();
    }

    public final void pickImageFromGallery(int requestCode) {
        Intent intent;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(intent, requestCode);
    }

    /**
     * Bundled preset backgrounds. bgIndex 0 to 14 indexes this array, and initBgItems adds one
     * strip item per entry in the same order.
     */
    public static int backgroundResIds[] = new int[]{
            R.drawable.wgt_djs_bg_0,
            R.drawable.wgt_djs_bg_1,
            R.drawable.wgt_djs_bg_2,
            R.drawable.wgt_djs_bg_3,
            R.drawable.wgt_djs_bg_4,
            R.drawable.wgt_djs_bg_5,
            R.drawable.wgt_djs_bg_6,
            R.drawable.wgt_djs_bg_7,
            R.drawable.wgt_djs_bg_8,
            R.drawable.wgt_djs_bg_9,
            R.drawable.wgt_djs_bg_10,
            R.drawable.wgt_djs_bg_11,
            R.drawable.wgt_djs_bg_12,
            R.drawable.wgt_djs_bg_13,
            R.drawable.wgt_djs_bg_14,
    };
    public ImageView bgSelectView;
    public SeekBar bgSeekBar;
    public TextView alphaTextView;
    public LinearLayout bgContainer;
    /**
     * Inflates one rounded thumbnail per preset into the container with a 6 dp left margin.
     * Tapping item i sets bgIndex to i and reloads the preview. A second call would append a
     * second set of items; initData is its only caller.
     */
    public final void initBgItems() {
        bgContainer = findViewById(R.id.ll_text_container_bg);
        int margin = (int) DensityUtil.dpToPx(mContext, 6);
        for (int i = 0; i < backgroundResIds.length; i++) {
            final int index = i;
            int resId = backgroundResIds[i];
            final View item = LayoutInflater.from(mContext).inflate(R.layout.v_clock_bg_select_item, null);
            ImageView clockSelectView = item.findViewById(R.id.iv_clock_select);
            ImageLoaderUtil.loadRoundedImage(mContext, resId, 6, clockSelectView);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bgIndex = index;
                    updateBgPreview();
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(margin, 0, 0, 0);
            bgContainer.addView(item, lp);
        }

        // Shows the preview for the bgIndex restored in initData before any tap.
        updateBgPreview();
    }
    /**
     * Preview size read after layout in updateBgPreview and used as the Glide override size. Both
     * values stay 0 until that posted task has run.
     */
    public int viewHeight, viewWidth;
    public float roundRadius;
    /**
     * The drawable currently shown as the background; the seek bar changes its alpha directly.
     */
    public BitmapDrawable originBgDrawable;
    public BitmapDrawable bgDrawableCopy;
    /**
     * -1 means the cropped custom image, and 0 to 14 a preset in backgroundResIds. The value is
     * saved as textBgIndex and used in the container file name.
     */
    public int bgIndex = 0;
    /**
     * Model restored from preferences in initData and filled in by saveWidget, which creates it
     * when none was stored.
     */
    public TextWidgetBean widgetBean;
    public final void bindWidgets() {
        // Stops the previous call's timers first, since each call starts new ones on the same text
        // views.
        cancelTimers();
        widgetBeans.clear();
        String result = PreferenceStore.getInstance().getString(mContext, "text_widget_all");
        // A missing or empty list ("[]") falls through to the defaults below.
        if (!TextUtils.isEmpty(result)&&!result.equals("[]")) {
            Type type = new TypeToken<ArrayList<TextWidgetBean>>() {}
                    .getType();
            ArrayList<TextWidgetBean> beans = new Gson().fromJson(result, type);
            widgetBeans.addAll(beans);
        } else {
            // Four default entries are built: the first counts down with the start toggle on, the
            // other three count up, and all use unit 2. The first one's event time depends on
            // LanguageUtils.isChinese.
            TextWidgetBean widgetBean = new TextWidgetBean();
            widgetBean.setTitle(getString(R.string.model_one_title));
            if (LanguageUtils.isChinese(mContext)) {
                widgetBean.setEventTime(1612972800000L);
            } else {
                widgetBean.setEventTime(1609430400000L);
            }

            widgetBean.setStartTime(0);
            widgetBean.setOrder(false);
            widgetBean.setCountdown(true);
            widgetBean.setStartToggle(true);
            widgetBean.setEventLunarToggle(false);
            widgetBean.setUnit(2);
            widgetBeans.add(widgetBean);
            TextWidgetBean modleTwo = new TextWidgetBean();
            modleTwo.setTitle(getString(R.string.model_two_title));
            modleTwo.setEventTime(1600444800000L);
            modleTwo.setStartTime(0);
            modleTwo.setOrder(false);
            modleTwo.setCountdown(false);
            modleTwo.setStartToggle(false);
            modleTwo.setEventLunarToggle(false);
            modleTwo.setUnit(2);
            widgetBeans.add(modleTwo);
            TextWidgetBean modleThree = new TextWidgetBean();
            modleThree.setTitle(getString(R.string.model_three_title));
            modleThree.setEventTime(1600444800000L);
            modleThree.setStartTime(0);
            modleThree.setOrder(false);
            modleThree.setCountdown(false);
            modleThree.setStartToggle(false);
            modleThree.setEventLunarToggle(false);
            modleThree.setUnit(2);
            widgetBeans.add(modleThree);
            TextWidgetBean modleFour = new TextWidgetBean();
            modleFour.setTitle(getString(R.string.model_four_title));
            modleFour.setEventTime(1600444800000L);
            modleFour.setStartTime(0);
            modleFour.setOrder(false);
            modleFour.setCountdown(false);
            modleFour.setStartToggle(false);
            modleFour.setEventLunarToggle(false);
            modleFour.setUnit(2);
            widgetBeans.add(modleFour);
        }

        // title is reused as scratch text for each slot shown.
        String title = null;
        int size = widgetBeans.size();
        // Three fixed slots show entries 0, 1 and 2; a fourth or later entry stays in the list but
        // is not shown. Each slot becomes visible only when its entry exists.
        if (size>0){
            TextWidgetBean textWidgetBean = widgetBeans.get(0);
            FrameLayout textWidgetItemOne = findViewById(R.id.fl_item_text_widget_one);
            textWidgetItemOne.setVisibility(View.VISIBLE);
            ImageView textWidgetIconOne = findViewById(R.id.iv_text_widget_icon_one);
            // The icon chooses between count-up and countdown art from isCountdown.
            if (!textWidgetBean.isCountdown()){
                textWidgetIconOne.setImageResource(R.drawable.icon_widget_djs_zhengshu);
            }else{
                textWidgetIconOne.setImageResource(R.drawable.icon_widget_djs_daoshu);
            }
            TextView titleOne = findViewById(R.id.tv_title_one);
            titleOne.setText(textWidgetBean.getTitle());
            TextView timeTv=findViewById(R.id.tv_event_time_one);
            timeTv.setText(TimeFormatUtils.formatDateTime(mContext,textWidgetBean.getEventTime(), textWidgetBean.isEventLunarToggle()));
            TextView timeTvOne=findViewById(R.id.tv_time_one);
            // A countdown whose event time has already passed shows the finish string and starts
            // no timer.
            if (textWidgetBean.isCountdown()) {
                long currentTimeMillis = Calendar.getInstance().getTimeInMillis();
                long eventTime = textWidgetBean.getEventTime();
                if (currentTimeMillis > eventTime) {
                    timeTvOne.setText(R.string.widget_finish);
                } else {
                    // Units 2 and 6 get a CountdownTextTimer with a 1000 ms interval on the slot's
                    // text view, registered in timers. Any other unit gets one static string from
                    // formatRemaining, not refreshed until the next bindWidgets.
                    if (textWidgetBean.getUnit() == 2 || textWidgetBean.getUnit() == 6) {
                        CountDownTimer timer = new CountdownTextTimer(textWidgetBean.isCountdown(), textWidgetBean.getEventTime(), 1000, textWidgetBean.getUnit(), textWidgetBean.getEventTime(),timeTvOne);
                        timer.start();
                        timers.put(timer.hashCode(), timer);
                    } else {
                        title = TimeFormatUtils.formatRemaining(textWidgetBean.getUnit(), eventTime);
                        timeTvOne.setText(title);
                    }
                }
            } else {
                // Count-up entries skip the past-time check but use the same unit split.
                if (textWidgetBean.getUnit() == 2 || textWidgetBean.getUnit() == 6) {
                    CountDownTimer timer = new CountdownTextTimer(textWidgetBean.isCountdown(), textWidgetBean.getEventTime(), 1000, textWidgetBean.getUnit(), textWidgetBean.getEventTime(),timeTvOne);
                    timer.start();
                    timers.put(timer.hashCode(), timer);
                } else {
                    title = TimeFormatUtils.formatRemaining(textWidgetBean.getUnit(), textWidgetBean.getEventTime());
                    timeTvOne.setText(title);
                }
            }
        }
        // Same layout and rules as slot one, for the second entry.
        if (size>1){
            TextWidgetBean textWidgetBean = widgetBeans.get(1);
            FrameLayout textWidgetItemTwo = findViewById(R.id.fl_item_text_widget_two);
            textWidgetItemTwo.setVisibility(View.VISIBLE);
            ImageView textWidgetIconTwo = findViewById(R.id.iv_text_widget_icon_two);
            if (!textWidgetBean.isCountdown()){
                textWidgetIconTwo.setImageResource(R.drawable.icon_widget_djs_zhengshu);
            }else{
                textWidgetIconTwo.setImageResource(R.drawable.icon_widget_djs_daoshu);
            }
            TextView titleTwo = findViewById(R.id.tv_title_two);
            titleTwo.setText(textWidgetBean.getTitle());
            TextView timeTv=findViewById(R.id.tv_event_time_two);
            timeTv.setText(TimeFormatUtils.formatDateTime(mContext,textWidgetBean.getEventTime(), textWidgetBean.isEventLunarToggle()));
            TextView timeTvTwo=findViewById(R.id.tv_time_two);
            if (textWidgetBean.isCountdown()) {
                long currentTimeMillis = Calendar.getInstance().getTimeInMillis();
                long eventTime = textWidgetBean.getEventTime();
                if (currentTimeMillis > eventTime) {
                    timeTvTwo.setText(R.string.widget_finish);
                } else {
                    if (textWidgetBean.getUnit() == 2 || textWidgetBean.getUnit() == 6) {
                        CountDownTimer timer =  new CountdownTextTimer(textWidgetBean.isCountdown(), textWidgetBean.getEventTime(), 1000, textWidgetBean.getUnit(), textWidgetBean.getEventTime(),timeTvTwo);
                        timer.start();
                        timers.put(timer.hashCode(), timer);
                    } else {
                        title = TimeFormatUtils.formatRemaining(textWidgetBean.getUnit(), eventTime);
                        timeTvTwo.setText(title);
                    }
                }
            } else {
                if (textWidgetBean.getUnit() == 2 || textWidgetBean.getUnit() == 6) {
                    CountDownTimer timer =  new CountdownTextTimer(textWidgetBean.isCountdown(), textWidgetBean.getEventTime(), 1000, textWidgetBean.getUnit(), textWidgetBean.getEventTime(),timeTvTwo);
                    timer.start();
                    timers.put(timer.hashCode(), timer);
                } else {
                    title = TimeFormatUtils.formatRemaining(textWidgetBean.getUnit(), textWidgetBean.getEventTime());
                    timeTvTwo.setText(title);
                }
            }
        }
        // Same again, for the third entry.
        if (size>2){
            TextWidgetBean textWidgetBean = widgetBeans.get(2);
            FrameLayout textWidgetItemThree = findViewById(R.id.fl_item_text_widget_three);
            textWidgetItemThree.setVisibility(View.VISIBLE);
            ImageView textWidgetIconThree = findViewById(R.id.iv_text_widget_icon_three);
            if (!textWidgetBean.isCountdown()){
                textWidgetIconThree.setImageResource(R.drawable.icon_widget_djs_zhengshu);
            }else{
                textWidgetIconThree.setImageResource(R.drawable.icon_widget_djs_daoshu);
            }
            TextView titleThree = findViewById(R.id.tv_title_three);
            titleThree.setText(textWidgetBean.getTitle());
            TextView timeTv=findViewById(R.id.tv_event_time_three);
            timeTv.setText(TimeFormatUtils.formatDateTime(mContext,textWidgetBean.getEventTime(), textWidgetBean.isEventLunarToggle()));
            TextView timeTvThree=findViewById(R.id.tv_time_three);
            if (textWidgetBean.isCountdown()) {
                long currentTimeMillis = Calendar.getInstance().getTimeInMillis();
                long eventTime = textWidgetBean.getEventTime();
                if (currentTimeMillis > eventTime) {
                    timeTvThree.setText(R.string.widget_finish);
                } else {
                    if (textWidgetBean.getUnit() == 2 || textWidgetBean.getUnit() == 6) {
                        CountDownTimer timer =  new CountdownTextTimer(textWidgetBean.isCountdown(), textWidgetBean.getEventTime(), 1000, textWidgetBean.getUnit(), textWidgetBean.getEventTime(),timeTvThree);
                        timer.start();
                        timers.put(timer.hashCode(), timer);
                    } else {
                        title = TimeFormatUtils.formatRemaining(textWidgetBean.getUnit(), eventTime);
                        timeTvThree.setText(title);
                    }
                }
            } else {
                if (textWidgetBean.getUnit() == 2 || textWidgetBean.getUnit() == 6) {
                    CountDownTimer timer =  new CountdownTextTimer(textWidgetBean.isCountdown(), textWidgetBean.getEventTime(), 1000, textWidgetBean.getUnit(), textWidgetBean.getEventTime(),timeTvThree);
                    timer.start();
                    timers.put(timer.hashCode(), timer);
                } else {
                    title = TimeFormatUtils.formatRemaining(textWidgetBean.getUnit(), textWidgetBean.getEventTime());
                    timeTvThree.setText(title);
                }
            }
        }
        // Writes the list back, so on first run the defaults become the stored list and later
        // calls read them from preferences.
        saveWidgetList();
    }

    /**
     * A child at position i shows its check when bgIndex equals i - 1, so bgIndex 0 marks position
     * 1 and -1 marks position 0. Children without the check view are skipped.
     */
    public final void updateBgCheckmarks() {
        for (int i = 0; i < bgContainer.getChildCount(); i++) {
            View childAt = bgContainer.getChildAt(i);
            if (childAt.findViewById(R.id.iv_clock_select_check) != null) {
                if (bgIndex == i - 1) {
                    childAt.findViewById(R.id.iv_clock_select_check).setVisibility(View.VISIBLE);
                }
                else {
                    childAt.findViewById(R.id.iv_clock_select_check).setVisibility(View.GONE);
                }
            }
        }
    }
    /**
     * Serializes the whole entry list under "text_widget_all", the key bindWidgets reads, and
     * returns the JSON.
     */
    public final String saveWidgetList(){
        String result = new Gson().toJson(widgetBeans);
        PreferenceStore.getInstance().putString(mContext, "text_widget_all",result);
        return result;
    }
    public final void updateBgPreview() {
        // Posted to the preview view's queue so its width and height are read after layout, not as
        // 0 during setup.
        textWidgetBgView.post(new Runnable() {
            @Override
            public void run() {
                roundRadius = DensityUtil.dpToPx(mContext, 20);
                viewHeight = textWidgetBgView.getHeight();
                viewWidth = textWidgetBgView.getWidth();
                updateBgCheckmarks();
                // For -1 nothing is loaded here; the custom drawable comes from initData or the
                // crop result.
                if (bgIndex != -1) {
                    // The decoded preset is made mutable before darkening, then scaled,
                    // center-cropped and rounded to the preview size.
                    Bitmap copy = BitmapFactory.decodeResource(mContext.getResources(), backgroundResIds[bgIndex]).copy(Bitmap.Config.ARGB_8888, true);
                    WatchRenderer.darken(copy);
                    GlideHelper.withActivity(mContext)
                            .asDrawable()
                            .load(copy)
                            .override(viewWidth, viewHeight)
                            .transforms(new CenterCrop(),
                                    new RoundedCorners((int) roundRadius))
                            .into(new SimpleTarget<Drawable>() {
                                @Override
                                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                    // Replaces the shown drawable and applies bgAlpha; for
                                    // example, 100 gives 255, fully opaque.
                                    originBgDrawable = (BitmapDrawable) resource;
                                    textWidgetBgView.setImageDrawable(originBgDrawable);
                                    int alpha = (int) (bgAlpha * 1f / 100 * 255);
                                    originBgDrawable.setAlpha(alpha);
                                }
                            });
                }
            }
        });
    }

    /**
     * Runs on a worker thread and renders the preview view to a PNG named from bgIndex, such as
     * "containerTextBg3" for preset 3 or "containerTextBg-1" for a custom image. For a custom
     * image it also stores bgDrawableCopy's bitmap as "originTextBg".
     */
    public final void saveWidget() {
        // Reset first so the delayed toast reflects only this attempt.
        saveFailed = false;
        try {
            StorageDirectory storageDirectory = new StorageDirectory(mContext);
            String widgetPath = storageDirectory.getWidgetDirPath();
            File containerFile = new File(widgetPath, "containerTextBg" + bgIndex);
            File originBgFile = new File(widgetPath, "originTextBg");
            Bitmap extract = BitmapUtil.captureView(textWidgetBgView);

            BitmapUtil.saveToFile(extract, containerFile, Bitmap.CompressFormat.PNG);
            if (bgIndex == -1 && bgDrawableCopy != null) {
                BitmapUtil.saveToFile(bgDrawableCopy.getBitmap(), originBgFile, Bitmap.CompressFormat.PNG);
            }

            if (widgetBean == null) {
                widgetBean = new TextWidgetBean();
            }
            // A path is recorded only if its file exists, so a file that was not written leaves
            // any path from an earlier save in the bean.
            if (FileUtils.exists(containerFile)) {
                widgetBean.setContainerBgFilePath(containerFile.getAbsolutePath());
            }
            if (FileUtils.exists(originBgFile)) {
                widgetBean.setOriginBgFilePath(originBgFile.getAbsolutePath());
            }
            // Alpha and index are stored with the paths, and the bean is persisted under the key
            // initData restores.
            widgetBean.setDialPalletBgAlpha(bgAlpha);
            widgetBean.setTextBgIndex(bgIndex);
            saveWidgetModel(widgetBean);
        } catch (Exception e) {
            e.printStackTrace();
            saveFailed = true;
        }
    }
}
