/*
 * Shows the saved text widgets as a list where each row counts up or down toward its event time,
 * and lets the user reorder, delete, add and open them. The list lives in widgetBeans. loadWidgets
 * fills it from the preference key text_widget_all, or with four default entries when nothing is
 * stored. persistWidgets writes it back as JSON after each drag step, swipe, menu delete and add.
 * The adapter reads widgetBeans directly, so every change to the list is paired with an adapter
 * notify call. initData attaches the adapter to the recycler view that initView looks up, so it
 * relies on initView having run first.
 */
package com.dalremex.hywidget.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.watch.widget.CountdownTextTimer;
import app.watch.widget.PreferenceStore;
import app.watch.widget.SpanUtils;
import app.watch.widget.TimeFormatUtils;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener;
import com.yanzhenjie.recyclerview.widget.DefaultItemDecoration;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalremex.hywidget.R;
import com.dalremex.hywidget.bean.TextWidgetBean;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Random;

public class TextManagerActivity extends BaseActivity {

    public SwipeRecyclerView recyclerView;
    public LayoutInflater inflater;
    public ArrayList<TextWidgetBean> widgetBeans;
    public TextWidgetAdapter adapter;
    /**
     * Timers started by row binds are put here keyed by hashCode and are never removed, so
     * releaseTimers can cancel every timer a bind has started.
     */
    public SparseArray<CountDownTimer> timers = new SparseArray<>();
    public Activity activity;
    public ImageView bgImage;
    /**
     * Background pictures. One is picked at random here and also in the preview screen, which
     * reads this static array.
     */
    public static int[] bannerImages = new int[]{
            R.drawable.img_djs_bg1,
            R.drawable.img_djs_bg2,
            R.drawable.img_djs_bg3,
            R.drawable.img_djs_bg4,
            R.drawable.img_djs_bg5
    };

    /**
     * 拖动改变条目顺序后置为true，手指抬起时刷新列表
     */
    public boolean dirty = false;
    /**
     * 条目移动监听，拖动条目时交换本地List集合中的数据顺序，侧滑时删除条目.
     */
    public OnItemMoveListener itemMoveListener = new OnItemMoveListener() {
        // Keeps widgetBeans in the same order as the rows. Dragging row 3 onto row 2 swaps indexes
        // 3 and 2, then animates the move. Moved rows are not rebound, so dirty is set and the
        // next finger lift rebinds everything.
        @Override
        public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
            // 此方法在Item拖拽交换位置时被调用。
            // 第一个参数是要交换位置的Item，第二个是目标位置的Item。

            // 交换数据，并更新adapter。
            int fromPosition = srcHolder.getAdapterPosition();
            int toPosition = targetHolder.getAdapterPosition();

            Collections.swap(widgetBeans, fromPosition, toPosition);
            adapter.notifyItemMoved(fromPosition, toPosition);

            // 将数据保存在shp中
            persistWidgets();
            dirty = true;

            return true;
        }

        @Override
        public void onItemDismiss(RecyclerView.ViewHolder srcHolder) {
            // 删除条目
            int position = srcHolder.getAdapterPosition();
            // The entry is removed before the notify call so the adapter's count already matches
            // when the row animates out.
            widgetBeans.remove(position);
            adapter.notifyItemRemoved(position);
            // 更新保存在shp中的数据
            persistWidgets();
        }
    };

    public SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
            // Every row gets one delete item on its right side, as wide as the dp_73 dimension and
            // as tall as the row. Taps on it go to menuClickListener.
            int width = getResources().getDimensionPixelSize(R.dimen.dp_73);

            SwipeMenuItem deleteItem = new SwipeMenuItem(activity);
            deleteItem.setBackground(R.drawable.background_delete_item);// 背景
            deleteItem.setText(getString(R.string.delete)); // 文字
            deleteItem.setTextColor(getResources().getColor(R.color.text_white)); // 文字颜色
            deleteItem.setTextSize(18); // 文字大小
            deleteItem.setWidth(width); // 宽
            deleteItem.setHeight(ViewGroup.LayoutParams.MATCH_PARENT); // 高
            rightMenu.addMenuItem(deleteItem); // 添加到右侧菜单

        }
    };


    /**
     * 条目上菜单点击监听
     */
    public OnItemMenuClickListener menuClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge bridge, int adapterPosition) {
            // The menu has only the delete item. The open menu is closed, then the entry is
            // removed and the shorter list is saved.
            bridge.closeMenu();
            widgetBeans.remove(adapterPosition);
            adapter.notifyItemRemoved(adapterPosition);
            // 更新保存在shp中的数据
            persistWidgets();
        }
    };

    @Override
    public void initData() {
        // A fresh list object is created here. Later reloads in onResume clear and refill this
        // same object, so the adapter keeps reading it.
        widgetBeans = new ArrayList<>();
        loadWidgets();
        // 加载recyclerview
        adapter = new TextWidgetAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initView() {
        activity = this;
        setContentView(R.layout.activity_text_manager);
        View addBtn = findViewById(R.id.iv_add_widget);
        bgImage = findViewById(R.id.widget_text_manager_bg);
        // nextInt(length) returns 0 to length-1, which is 0..4 for the five images, so the range
        // check passes.
        int index = new Random().nextInt(bannerImages.length);
        if (index >= 0 && index < bannerImages.length)
            Glide.with(this).load(bannerImages[index]).into(bgImage);

        // Back goes explicitly to TemplateTwoActivity and closes this screen, the same as
        // onBackPressed.
        findViewById(R.id.iv_back).setOnClickListener(v -> {
            startActivity(new Intent(activity, TemplateTwoActivity.class));
            finish();
            overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
        });
        addBtn.setOnClickListener(v -> {

            // Request code 111 is matched in onActivityResult to pick up the newly created widget.
            activity.startActivityForResult(new Intent(activity, CreateTextActivity.class), 111);
        });
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        inflater = LayoutInflater.from(activity);
        // Long-press dragging is what triggers itemMoveListener.onItemMove.
        recyclerView.setLongPressDragEnabled(true);// 长按拖拽
        recyclerView.addItemDecoration(new DefaultItemDecoration(getResources().getColor(R.color.translate), 30, 30));

        // 监听拖拽和侧滑
        recyclerView.setOnItemMoveListener(itemMoveListener);
        // 设置侧滑菜单创建器
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        recyclerView.setOnItemMenuClickListener(menuClickListener);

        recyclerView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The whole list and the tapped position are passed as extras. Changes the preview
                // screen saves to storage are read back here by onResume.
                activity.startActivity(new Intent(activity, TextPreviewActivity.class)
                        .putExtra("text_widget_beans", widgetBeans)
                        .putExtra("text_widget_index", position));
            }
        });
    }

    /**
     * Walks the sparse array by index, using keyAt to look up each stored timer, and cancels it.
     * The entries stay in the array.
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


    public final void setCountdownText(TextView view,String text){
        // The text is passed to SpanUtils.highlight together with the localized day, hour, minute
        // and second words, and the returned text is shown.
        view.setText(SpanUtils.highlight(text,getString(R.string.text_day),getString(R.string.text_hour),getString(R.string.text_minute),getString(R.string.text_second)));
    }

    /**
     * 加载本地保存的文字小部件，没有时使用默认模板
     */
    public final void loadWidgets() {
        // Clearing first lets this run on every resume. Without it, each reload would append
        // duplicates of every entry.
        widgetBeans.clear();
        // 加载本地持久化的数据
        String json = PreferenceStore.getInstance().getString(activity, "text_widget_all");
        // An absent or empty value, or an empty JSON array, means nothing is saved, so four
        // defaults are shown. They are only written to storage when persistWidgets next runs.
        if (TextUtils.isEmpty(json) || json.equals("[]")) {
            TextWidgetBean group = new TextWidgetBean();
            group.title = getString(R.string.model_one_title);
            // Only this default counts down with startToggle on. The other three count up from a
            // shared eventTime. All four use unit 2, so each gets a per-second timer when bound.
            group.eventTime = 1612972800000L;
            group.startTime = 0;
            group.order = false;
            group.isCountdown = true;
            group.startToggle = true;
            group.eventLunarToggle = false;
            group.unit = 2;
            widgetBeans.add(group);

            group = new TextWidgetBean();
            group.title = getString(R.string.model_two_title);
            group.eventTime = 1599813515412L;
            group.startTime = 0;
            group.order = false;
            group.isCountdown = false;
            group.startToggle = false;
            group.eventLunarToggle = false;
            group.unit = 2;
            widgetBeans.add(group);

            group = new TextWidgetBean();
            group.title = getString(R.string.model_three_title);
            group.eventTime = 1599813515412L;
            group.startTime = 0;
            group.order = false;
            group.isCountdown = false;
            group.startToggle = false;
            group.eventLunarToggle = false;
            group.unit = 2;
            widgetBeans.add(group);

            group = new TextWidgetBean();
            group.title = getString(R.string.model_four_title);
            group.eventTime = 1599813515412L;
            group.startTime = 0;
            group.order = false;
            group.isCountdown = false;
            group.startToggle = false;
            group.eventLunarToggle = false;
            group.unit = 2;
            widgetBeans.add(group);
        } else {
            // The anonymous TypeToken subclass keeps the element type, so Gson rebuilds
            // TextWidgetBean objects instead of generic maps.
            ArrayList<TextWidgetBean> list =
                    new Gson().fromJson(json, new TypeToken<ArrayList<TextWidgetBean>>() {
                    }.getType());
            widgetBeans.addAll(list);
        }
    }

    public final String persistWidgets() {
        // The whole current list replaces the previous value under the key loadWidgets reads. The
        // JSON is also returned to the caller.
        String json = new Gson().toJson(widgetBeans);
        PreferenceStore.getInstance().putString(activity, "text_widget_all", json);
        return json;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // After a drag only move notifications have run, so some rows still show backgrounds
        // chosen for their old positions. On finger lift one full refresh rebinds them, and the
        // first three positions get the highlighted background again.
        if (dirty && event.getAction() == MotionEvent.ACTION_UP) {
            if (adapter != null) {
                dirty = false;
                adapter.notifyDataSetChanged();
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request 111 that carry a TextWidgetBean are used.
        if (requestCode == 111 && data != null && data.getSerializableExtra("text_widget_bean") instanceof TextWidgetBean) {
            TextWidgetBean widgetBean = (TextWidgetBean) data.getSerializableExtra("text_widget_bean");

            long currentTime = Calendar.getInstance().getTimeInMillis();
            // Direction comes from the clock. An event one hour in the past gives
            // setCountdown(false), and a time at or after now counts down.
            if (currentTime > widgetBean.eventTime) {
                widgetBean.setCountdown(false);
            } else {
                widgetBean.setCountdown(true);
            }
            // New widgets go to the top. The whole list is then refreshed and saved.
            widgetBeans.add(0, widgetBean);
            adapter.notifyDataSetChanged();
            persistWidgets();
        }
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, TemplateTwoActivity.class));
        finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
    }

    /**
     * Cancelling the stored timers stops them from updating rows after the screen is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseTimers();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from storage each time the screen returns, so edits saved by the preview screen
        // show up. The null check covers a resume before the adapter exists.
        loadWidgets();
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    public class TextWidgetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return widgetBeans.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof TextWidgetViewHolder) {
                // The first three positions get the highlighted background and every later row the
                // plain one. Because this depends on position, reordering needs a full rebind.
                if (position == 0 || position == 1 || position == 2)
                    ((TextWidgetViewHolder) holder).container.setBackgroundResource(R.drawable.background_text_widget_item_select);
                else
                    ((TextWidgetViewHolder) holder).container.setBackgroundResource(R.drawable.background_text_widget_item);
                TextWidgetBean widgetBean = widgetBeans.get(position);
                // A null entry leaves the row with only its background set.
                if (widgetBean == null) return;
                TextWidgetViewHolder viewHolder = (TextWidgetViewHolder) holder;
                viewHolder.titleView.setText(widgetBean.title);

                viewHolder.eventTimeView.setText(TimeFormatUtils.formatDateTime(activity, widgetBean.eventTime,widgetBean.eventLunarToggle));
                viewHolder.unitView.setText(TimeFormatUtils.getUnitName(widgetBean.unit));

                // A recycled holder may still run the timer from the row it showed before.
                // Cancelling it stops that timer from writing into timeView for the wrong entry.
                if (viewHolder.timer != null)
                    viewHolder.timer.cancel();
                // 单位为2或6时用计时器逐秒刷新，其余单位只显示一次计算结果
                if (widgetBean.unit != 2 && widgetBean.unit != 6) {
                    // The highlighted form is tried first. If it throws, the same text is shown
                    // plain.
                    try{
                        setCountdownText(viewHolder.timeView,TimeFormatUtils.formatRemaining(widgetBean.unit, widgetBean.eventTime));
                    }catch (Exception e){
                        viewHolder.timeView.setText(TimeFormatUtils.formatRemaining(widgetBean.unit, widgetBean.eventTime));
                    }

                } else {
                    // Ticks every 1000 ms with the entry's direction, unit and event time, writing
                    // into timeView. It is also registered in timers so onDestroy can cancel it.
                    viewHolder.timer = new CountdownTextTimer(widgetBean.isCountdown, widgetBean.eventTime, 1000, widgetBean.unit, widgetBean.eventTime, viewHolder.timeView);
                    viewHolder.timer.start();
                    timers.put(viewHolder.timer.hashCode(), viewHolder.timer);
                }
                // The icon shows the direction: one picture for counting up, another for counting
                // down.
                if (!widgetBean.isCountdown()) {
                    viewHolder.iconView.setImageResource(R.drawable.icon_widget_djs_zhengshu);
                } else {
                    viewHolder.iconView.setImageResource(R.drawable.icon_widget_djs_daoshu);
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating against the parent without attaching gives the row the parent's layout
            // params. The RecyclerView attaches it itself.
            View view = inflater.inflate(R.layout.v_item_text_widget, parent, false);
            return new TextWidgetViewHolder(view);
        }

    }

    /**
     * Caches the row's views and the timer currently writing into timeView, so a rebind can cancel
     * that timer.
     */
    public class TextWidgetViewHolder extends RecyclerView.ViewHolder {
        public final TextView eventTimeView, timeView, unitView, titleView;
        public final ImageView iconView;
        public final FrameLayout container;
        public CountDownTimer timer;

        public TextWidgetViewHolder(View view) {
            super(view);
            eventTimeView = view.findViewById(R.id.tv_event_time);
            titleView = view.findViewById(R.id.tv_title);
            timeView = view.findViewById(R.id.tv_time);
            iconView = view.findViewById(R.id.iv_text_widget_icon);
            unitView = view.findViewById(R.id.tv_unit);
            container = view.findViewById(R.id.fl_item_text_widget);
        }
    }
}
