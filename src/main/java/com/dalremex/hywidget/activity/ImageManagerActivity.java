/*
 * Shows a two-column grid of clock items fetched from the server page by page, and opens a preview
 * when an item is tapped. initData reads the optional template type extra and requests the first
 * page. A scroll listener requests further pages as the user nears the end of the grid. The
 * loading, hasMore and page fields are shared between that listener and loadPage: loading blocks
 * overlapping requests, hasMore stops scroll-triggered loads once an empty page or an error
 * arrives, and page counts the pages requested. Each page's items are appended to the adapter's
 * list, which the grid binds from.
 */
package com.dalremex.hywidget.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.watch.widget.model.ClockListType;
import app.watch.widget.net.ApiClient;
import app.watch.widget.net.JsonUtils;
import app.watch.widget.net.RxSchedulers;
import app.watch.widget.ToastUtils;

import io.reactivex.functions.Function;

import com.bumptech.glide.Glide;
import com.dalremex.hywidget.R;
import com.dalremex.hywidget.bean.ClockBeanList;

import java.util.ArrayList;
import java.util.List;

public class ImageManagerActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Set while a page request is in flight; both the success and the error callbacks clear it.
     */
    public boolean loading = false;
    public boolean hasMore = true;
    /**
     * Last page number requested; loadPage increments it before each request, so the first request
     * sends 1.
     */
    public int page = 0;

    public ClockAdapter adapter;
    public RecyclerView recyclerView;
    public GridLayoutManager layoutManager;
    /**
     * Passed on to the preview screen; a tapped item only opens the preview when this is
     * non-empty.
     */
    public String templateType;

    @Override
    public void initData() {
        if(null != getIntent() && getIntent().hasExtra("template_type")){
            templateType = getIntent().getStringExtra("template_type");
        }
        loadPage();
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_image_manager);
        recyclerView = findViewById(R.id.recyclerview);
        // Two columns, so each row holds two items.
        layoutManager = new GridLayoutManager(ImageManagerActivity.this, 2);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new ClockAdapter(ImageManagerActivity.this);
        recyclerView.setAdapter(adapter);

        findViewById(R.id.back).setOnClickListener(this);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition(); // 获取可视区的最后一个item的position
                int totalItemCount = layoutManager.getItemCount();
                // With 20 items loaded and item 18 the last visible one, 20 - 18 = 2 triggers the
                // next page; while item 17 is the last visible one, 20 - 17 = 3 does not.
                if (totalItemCount - lastVisibleItem <= 2) { // 2个item的缓冲
                    // 如果没有在加载中，并且还有更多数据时，执行加载下一页
                    if (!loading && hasMore) {
                        //开始加载下一页
                        loadNextPage();
                    }
                }
            }
        });
    }


    public final void loadNextPage() {
        loadPage();
    }

    public final void loadPage() {
        // Stops a second request when the scroll listener fires repeatedly before the first
        // response arrives.
        if(loading){
            return;
        }
        // The page number is raised before the request so the map carries the new value; the error
        // callback lowers it again so a later request asks for the same page.
        page++;
        loading = true;
        ArrayMap<String, Object> map = new ArrayMap<>();
        map.put("page",page);
        ApiClient.getApi().getClockList(map).compose(RxSchedulers.applySchedulers())
                .map(new Function<ClockBeanList, String>() {//数据转换
                    @Override
                    public String apply(ClockBeanList responseBean) {
                        // Only the item list is encoded to a JSON string, which subscribe parses
                        // back into typed ClockBean objects. An exception thrown here reaches the
                        // error callback instead.
                        String encodeData = JsonUtils.toJson(responseBean.data.list);
                        Log.e("ImageManagerActivity",encodeData);
                        return encodeData;
                    }
                })
                .subscribe(s -> {
                    List<ClockBeanList.ClockBean> list = JsonUtils.fromJson(s, new ClockListType(ImageManagerActivity.this).getType());
                    // A null or empty page is treated as the end of the list, which stops further
                    // loads from scrolling, and adds nothing.
                    if(null == list || list.size() == 0){
                        hasMore = false;
                    } else {
                        hasMore = true;
                        adapter.addClocks(list);
                    }
                    loading = false;
                },err -> {
                    // On failure hasMore is cleared, so scrolling no longer requests pages, and
                    // page is lowered to undo this request's increment.
                    loading = false;
                    hasMore = false;
                    page--;
                    ToastUtils.showToast(err.getMessage());
                });
    }

    @Override
    public void onClick(View view) {
        finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
    }

    /**
     * Holds the items of every loaded page in arrival order, so adapter positions index directly
     * into clocks.
     */
    public class ClockAdapter extends RecyclerView.Adapter<ClockAdapter.ClockViewHolder> {

        public List<ClockBeanList.ClockBean> clocks;
        public Context context;

        public ClockAdapter(ImageManagerActivity context) {
            this.clocks = new ArrayList<>();
            this.context = context;
        }

        @Override
        public ClockViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = View.inflate(parent.getContext(), R.layout.preview_clock_item, null);
            return new ClockViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ClockViewHolder holder, final int position) {
            Glide.with(context).load(clocks.get(position).pic).into(holder.clockImage);
            holder.styleNameView.setText(clocks.get(position).title);
            // use_count is a format string filled with the item's used count.
            holder.userCountView.setText(getString(R.string.use_count, clocks.get(position).used));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(!TextUtils.isEmpty(templateType)){//若没有模板类型，不跳转到预览界面
                        Intent intent = new Intent(ImageManagerActivity.this, PreviewWatchActivity.class);
                        // The whole ClockBean is passed as an extra; PreviewWatchActivity reads it
                        // back with getSerializableExtra under the same key.
                        intent.putExtra("clock_index", clocks.get(position));
                        intent.putExtra("template_type", templateType);
                        startActivity(intent);
                    } else {
                        ToastUtils.showToast("model error");
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return clocks == null ? 0 : clocks.size();
        }

        /**
         * Appends rather than replaces, so pages accumulate; notifyDataSetChanged then rebinds the
         * whole grid after each page.
         */
        public void addClocks(List<ClockBeanList.ClockBean> resultList) {
            this.clocks.addAll(resultList);
            notifyDataSetChanged();
        }

        public class ClockViewHolder extends RecyclerView.ViewHolder {

            public ImageView clockImage;
            public TextView styleNameView;
            public TextView userCountView;

            public ClockViewHolder(View itemView) {
                super(itemView);

                clockImage = itemView.findViewById(R.id.iv_clock);
                styleNameView = itemView.findViewById(R.id.tv_style_name);
                userCountView = itemView.findViewById(R.id.tv_user_count);
            }

        }
    }
}
