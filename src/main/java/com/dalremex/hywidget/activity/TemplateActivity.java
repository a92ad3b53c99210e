/*
 * Home screen for choosing one of two widget templates, with links to settings and a web guide.
 * initData reads the saved widget configuration to find the current clock id, using 0 when none is
 * saved, and reports that id to the server. A successful report stores its time under dayLive.
 * Later calls skip the request while TimeFormatUtils.isSameDay accepts that stored time. Choosing
 * a template opens its editing screen and closes this one.
 */
package com.dalremex.hywidget.activity;

import android.app.Activity;
import android.content.Intent;
import android.util.ArrayMap;
import android.view.View;
import android.widget.TextView;

import app.watch.widget.net.ApiClient;
import app.watch.widget.net.ApiConstants;
import app.watch.widget.net.RxSchedulers;
import app.watch.widget.PreferenceStore;
import app.watch.widget.TimeFormatUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalremex.hywidget.R;
import com.dalremex.hywidget.bean.ImageWidgetBean;

import net.soulwolf.widget.ratiolayout.widget.RatioFrameLayout;

/**
 * Template layout
 */
public class TemplateActivity extends BaseActivity {

    public RatioFrameLayout templateOneLayout;
    public RatioFrameLayout templateTwoLayout;
    /**
     * Clock id from the saved configuration, or 0 when none is saved.
     */
    public int clockId = 0;
    public Activity activity;

    @Override
    public void initData() {
        String encode = PreferenceStore.getInstance().getString(activity, "clock_widget_model_two");
        ImageWidgetBean widgetBean = new Gson().fromJson(encode, new TypeToken<ImageWidgetBean>(){}.getType());
        if(null != widgetBean) {
            clockId = widgetBean.getClockId();
        } else {
            clockId = 0;
        }
        syncDayLiveIfNeeded(clockId);
    }

    @Override
    public void initView() {
        activity = TemplateActivity.this;
        setContentView(R.layout.activity_template);
        findViewById(R.id.iv_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(activity, SettingActivity.class));
            }
        });
        TextView title = findViewById(R.id.tv_widget_template_title);
        templateOneLayout = findViewById(R.id.widget_template_one);
        templateTwoLayout = findViewById(R.id.widget_template_two);

        templateOneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(activity, TemplateOneActivity.class));
                // finish takes this screen off the back stack, so going back from the template
                // screen does not return here.
                finish();
            }
        });

        templateTwoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(activity, TemplateTwoActivity.class));
                finish();
            }
        });
        bindGuideClick();
    }

    public final void bindGuideClick() {
        findViewById(R.id.tv_widget_template_guide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TemplateActivity.this, WebActivity.class);
                // Extras handed to WebActivity; target carries the guide URL constant.
                intent.putExtra("hide_copy", true);
                intent.putExtra("target", ApiConstants.TEMPLATE_GUIDE_URL);
                TemplateActivity.this.startActivity(intent);
            }
        });
    }

    public void syncDayLive(int clockId){
        ArrayMap<String, Object> map = new ArrayMap<>();
        map.put("clock_id", clockId);
        ApiClient.getApi().reportDayLive(map).compose(RxSchedulers.applySchedulers()).subscribe(s -> {
            // The timestamp is saved only on success, so a failed report leaves the old value and
            // the next launch tries again.
            long time = System.currentTimeMillis();
            PreferenceStore.getInstance().putLong(context,"dayLive",time);
        },err -> {
        });
    }

    public void syncDayLiveIfNeeded(int clockId){
        try {
            // Any exception while reading or comparing the stored time falls through to a report,
            // so an unreadable value never blocks it.
            long savedTime = PreferenceStore.getInstance().getLong(context,"dayLive");
            if(TimeFormatUtils.isSameDay(savedTime)){
                return;
            }
            syncDayLive(clockId);
        }catch (Exception exception){
            syncDayLive(clockId);
        }
    }
}
