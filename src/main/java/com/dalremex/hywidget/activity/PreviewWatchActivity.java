/*
 * Previews one clock item handed over in the intent and lets the user apply it. The clock is shown
 * animated on a single-page pager, with its title and use count. initView reads the ClockBean and
 * builds the pager, and initData picks a lock or add icon from is_unlock and reads the template
 * type. Applying an unlocked clock opens TemplateOneActivity with the clock id, reports the use to
 * the server, and merges the id into the stored widget configuration, which is saved under a key
 * chosen by template type. A WatchAnimator drives the preview; it is cancelled when the page is
 * rebuilt and when the activity is destroyed.
 */
package com.dalremex.hywidget.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.watch.widget.net.ApiClient;
import app.watch.widget.net.RxSchedulers;
import app.watch.widget.PreferenceStore;
import app.watch.widget.WatchAnimator;
import app.watch.widget.WatchRenderer;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalremex.hywidget.R;
import com.dalremex.hywidget.bean.ClockBeanList;
import com.dalremex.hywidget.bean.ImageWidgetBean;

public class PreviewWatchActivity extends BaseActivity implements View.OnClickListener {

    public ViewPager viewPager;
    /**
     * Read from the clock_index extra in initView.
     */
    public ClockBeanList.ClockBean clockBean;
    public TextView titleView;
    public TextView countView;
    public String templateType;
    public Activity activity;
    /**
     * Only one animator is kept; it is replaced each time the pager builds its page.
     */
    public WatchAnimator timer;
    public ImageView tipImage;

    @Override
    public void initData() {

        // is_unlock equal to 1 gets the add icon; any other value, or a missing bean, gets the
        // lock icon.
        if(null != clockBean && clockBean.is_unlock == 1){
            tipImage.setImageResource(R.drawable.icon_bp_add);
        }else {
            tipImage.setImageResource(R.drawable.icon_bp_suo);
        }

        if(null != getIntent() && getIntent().hasExtra("template_type")){
            templateType = getIntent().getStringExtra("template_type");
        }
    }

    @Override
    public void initView() {
        activity = PreviewWatchActivity.this;
        setContentView(R.layout.watch_preview);
        clockBean = (ClockBeanList.ClockBean) getIntent().getSerializableExtra("clock_index");
        viewPager = findViewById(R.id.vp);
        tipImage = findViewById(R.id.iv_tip);
        PreviewPagerAdapter viewPagerAdapter = new PreviewPagerAdapter(PreviewWatchActivity.this);
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.setCurrentItem(0);

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.iv_share).setOnClickListener(this);
        findViewById(R.id.add_to_use).setOnClickListener(this);
    }

    /**
     * Has exactly one page; the views it creates are stored in fields of the activity and adapter,
     * so only the latest page is referenced.
     */
    public class PreviewPagerAdapter extends PagerAdapter {

        public LayoutInflater inflater;
        public ImageView clockImage;
        public ImageView clockBgImage;

        public PreviewPagerAdapter(PreviewWatchActivity context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the inflated view itself as the page key, so an identity
            // comparison is enough.
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = inflater.inflate(R.layout.clock_item, container, false);
            clockImage = view.findViewById(R.id.iv_clock);
            clockBgImage = view.findViewById(R.id.iv_clock_bg);
            // clock_id indexes WatchRenderer.backgroundIds directly, so it must lie within that
            // array's range.
            clockBgImage.setImageResource(WatchRenderer.backgroundIds[clockBean.clock_id]);
            titleView = view.findViewById(R.id.tv_style_name);
            countView = view.findViewById(R.id.tv_user_count);
            // Cancelling the previous animator before creating a new one stops two animators
            // running when the page is built again.
            if(null != timer){
                timer.cancel();
            }
            timer = new WatchAnimator(1599813515,1000, activity,clockBean.clock_id,clockImage);
            timer.setHideBackground(true);
            timer.start();
            titleView.setText(clockBean.title);
            countView.setText(getString(R.string.use_count, clockBean.used));
            // The view is added to the container before it is returned; destroyItem later removes
            // this same view.
            container.addView(view);
            return view;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(null != clockBean && clockBean.is_unlock != 1){
            handleLocked();
        }
    }

    public final void handleLocked() {
    }

    /**
     * Both the result and the error are ignored, so the screen does not depend on the report
     * succeeding; template is always sent as 1.
     */
    public void reportClockUsed(int clockId){
        ArrayMap<String, Object> map = new ArrayMap<>();
        map.put("clock_id", clockId);
        map.put("template", 1);
        ApiClient.getApi().useClock(map).compose(RxSchedulers.applySchedulers()).subscribe(s -> {

                },err -> {

                });
    }

    /**
     * Returns the JSON string that was stored, or an empty string, with nothing written, when no
     * template type is set.
     */
    public final String saveWidgetConfig(ImageWidgetBean currentConfig){
        if(TextUtils.isEmpty(templateType)){
            return "";
        }
        String key = "";
        String configStr = new Gson().toJson(currentConfig);
        // templateOne and templateTwo each map to their own preference key.
        switch (templateType) {
            case "templateOne":
                key = "clock_widget_model_one";
                break;
            case "templateTwo":
                key = "clock_widget_model_two";
                break;
        }
        PreferenceStore.getInstance().putString(activity, key, configStr);
        return configStr;
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.back){
            finish();
            overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
        } else if(view.getId() == R.id.iv_share) {
        } else if(view.getId() == R.id.add_to_use) {
            if(null != clockBean && clockBean.is_unlock != 1){

            } else{
                //跳转到TemplateOneActivity并保存配置
                Intent intent = new Intent(PreviewWatchActivity.this, TemplateOneActivity.class);
                // Only the clock id is passed on, as an int, unlike the whole bean that the grid
                // passes to this screen.
                intent.putExtra("clock_index", clockBean.clock_id);
                startActivity(intent);
                // The stored configuration is loaded and updated rather than replaced, so its
                // other fields keep their saved values; when nothing is stored, Gson returns null
                // and a fresh ImageWidgetBean is used.
                String encode = PreferenceStore.getInstance().getString(activity, "clock_widget_model_two");
                ImageWidgetBean bean = new Gson().fromJson(encode, new TypeToken<ImageWidgetBean>(){}.getType());
                if(null == bean){
                    bean = new ImageWidgetBean();
                }
                if(null != clockBean) {
                    bean.setClockId(clockBean.clock_id);
                    reportClockUsed(clockBean.clock_id);
                }
                saveWidgetConfig(bean);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the animator once the activity is gone; setting the field to null lets later null
        // checks skip it.
        if(null != timer){
            timer.cancel();
            timer = null;
        }
    }
}
