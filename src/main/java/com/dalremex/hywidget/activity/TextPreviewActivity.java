/*
 * Shows each widget as a full page in a swipeable pager, starting at the tapped entry, with a live
 * timer on every page and a one-based "n/total" title. The list and start index come from the
 * intent extras. createPages builds all pages up front into pageViews, and the pager adapter only
 * attaches and detaches them. The add button opens the editor on the visible entry. Its result
 * replaces that entry, every page and timer is rebuilt, and the whole list is saved under
 * text_widget_all, which the manager screen reloads on resume.
 */
package com.dalremex.hywidget.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.watch.widget.CountdownTextTimer;
import app.watch.widget.PreferenceStore;
import app.watch.widget.TimeFormatUtils;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.dalremex.hywidget.R;
import com.dalremex.hywidget.bean.TextWidgetBean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

public class TextPreviewActivity extends BaseActivity {

    public ArrayList<TextWidgetBean> widgetBeans;
    public ArrayList<View> pageViews;
    public Activity activity;
    public SparseArray<CountDownTimer> timers = new SparseArray<>();
    public ViewPager viewPager;
    public PagerAdapter pagerAdapter;
    public TextView titleView;
    public ImageView backButton, bgImage, addButton;
    public int currentIndex;

    @Override
    public void initData() {
        if (getIntent()!=null&&getIntent().getSerializableExtra("text_widget_beans")!=null) {
            // If the extra is not an ArrayList, widgetBeans stays null and no pager is set up.
            if (getIntent().getSerializableExtra("text_widget_beans") instanceof ArrayList)
                widgetBeans = (ArrayList<TextWidgetBean>) getIntent().getSerializableExtra("text_widget_beans");
            currentIndex = getIntent().getIntExtra("text_widget_index", 0);
        }

        if (widgetBeans != null && widgetBeans.size() > 0) {
            // The title is one-based, so index 2 shows as 3/N. The ++ here is undone by the --
            // when the pager's page is set below.
            titleView.setText(++currentIndex + "/" + widgetBeans.size());
            pageViews = new ArrayList<>();
            createPages();
            pagerAdapter = new PagerAdapter() {
                @Override
                public boolean isViewFromObject(View view, Object object) {
                    return view == object;
                }

                @Override
                public int getItemPosition(Object object) {
                    // Returning POSITION_NONE marks every page as changed. On notifyDataSetChanged
                    // the pager then detaches and re-adds all of them, picking up the views
                    // rebuilt by createPages.
                    return POSITION_NONE; // 数据变化时重新创建页面
                }

                @Override
                public void destroyItem(ViewGroup container, int position,
                              Object object) {
                    container.removeView((View) object);// 删除页卡视图
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    // Nothing is inflated here. The prebuilt view is attached and returned as its
                    // own key, which isViewFromObject compares by identity.
                    View view = pageViews.get(position);
                    container.addView(view);// 这个方法用来实例化页卡
                    return view;
                }

                @Override
                public int getCount() {
                    return pageViews.size();// 返回页卡的数量
                }

            };
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(--currentIndex);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Tracks the visible page, so the add button and onActivityResult act on the
                    // same entry.
                    currentIndex = position;
                    titleView.setText(position + 1 + "/" + widgetBeans.size());
                }
            });
        }
    }

    @Override
    public void initView() {
        activity=this;
        setContentView(R.layout.activity_text_preview);
        titleView=findViewById(R.id.tv_title);
        bgImage = findViewById(R.id.widget_text_preview_bg);
        int index = new Random().nextInt(TextManagerActivity.bannerImages.length);
        if (index >= 0 && index < TextManagerActivity.bannerImages.length)
            Glide.with(this).load(TextManagerActivity.bannerImages[index]).into(bgImage);
        backButton=findViewById(R.id.iv_back);
        backButton.setOnClickListener(v -> {
            finish();
            overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
        });
        viewPager = findViewById(R.id.viewpager);
        addButton=findViewById(R.id.iv_add_widget);
        addButton.setOnClickListener(v -> {
            // Opens the editor with the visible entry and request code 111. currentIndex is only
            // meaningful once initData has loaded a non-empty list.
            activity.startActivityForResult(new Intent(activity, CreateTextActivity.class).putExtra("text_widget_bean", widgetBeans.get(currentIndex)), 111);
        });
    }

    /**
     * Cancels every stored timer by walking the sparse array with keyAt. The entries remain in the
     * array.
     */
    public void releaseTimers() {
        if (timers != null) {
            int len = timers.size(); // 映射的数目

            for (int i = 0; i < len; i++) {
                // 遍历过程
                CountDownTimer timer = timers.get(timers.keyAt(i));
                if (timer != null)
                    timer.cancel();
            }
        }
    }

    /**
     * 为每个小部件创建一个预览页并启动计时器
     */
    public final void createPages() {
        for (int i = 0; i < widgetBeans.size(); i++) {
            TextWidgetBean widgetBean = widgetBeans.get(i);
            // Inflated without a parent because the pager attaches each view later in
            // instantiateItem.
            View view = LayoutInflater.from(activity).inflate(R.layout.v_item_text_widget_page, null);
            TextView titleView = view.findViewById(R.id.tv_title);
            TextView timeView = view.findViewById(R.id.tv_time);
            TextView eventTimeView = view.findViewById(R.id.tv_event_time);
            titleView.setText(widgetBean.title);
            // Every page gets a one-second timer whatever its unit. The list screen does this only
            // for units 2 and 6.
            CountDownTimer timer = new CountdownTextTimer(widgetBean.isCountdown, widgetBean.eventTime, 1000, widgetBean.unit, widgetBean.eventTime, timeView);

            timer.start();
            timers.put(timer.hashCode(), timer);
            eventTimeView.setText(TimeFormatUtils.formatDateTime(activity, widgetBean.eventTime,widgetBean.eventLunarToggle));

            pageViews.add(view);
        }
    }
    /**
     * Writes under the same key the manager screen reads in loadWidgets.
     */
    public final String persistWidgets() {
        String json = new Gson().toJson(widgetBeans);
        PreferenceStore.getInstance().putString(activity, "text_widget_all", json);
        return json;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 111 && data != null && data.getSerializableExtra("text_widget_bean") instanceof TextWidgetBean) {
            TextWidgetBean widgetBean = (TextWidgetBean) data.getSerializableExtra("text_widget_bean");

            long currentTime = Calendar.getInstance().getTimeInMillis();
            // An event time already passed counts up, and one at or after now counts down.
            if (currentTime > widgetBean.eventTime) {
                widgetBean.setCountdown(false);
            } else {
                widgetBean.setCountdown(true);
            }
            // Replacing in place keeps the edited entry at the same page.
            widgetBeans.remove(currentIndex);
            widgetBeans.add(currentIndex, widgetBean);
            // Old views and timers go before createPages refills pageViews. Otherwise pageViews
            // would hold two sets of pages and the old timers would keep running.
            pageViews.clear();
            releaseTimers();
            createPages();
            persistWidgets();
            // Notifying last makes the pager re-read the rebuilt pageViews.
            pagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops every page timer once the screen is gone.
        releaseTimers();
    }
}
