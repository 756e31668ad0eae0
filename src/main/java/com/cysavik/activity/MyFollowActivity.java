/*
 * Shows followed items in a list split over three tabs, fetching them page by page from the
 * "follow_my" endpoint. Selecting a tab maps its index to a server type code (7, 2 or 1), stores
 * it in followType and reloads page 1. Scrolling to the end requests the next page while hasMore
 * is set. Each response is parsed with Gson into the shared follows list, which the inner adapter
 * renders and which item clicks read to open the brand, style or trend screen. Local broadcasts
 * about login, logout, session restart and VIP changes reset the view to the first tab and reload
 * it.
 */
package com.cysavik.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.common.ApiUrls;
import app.common.DensityUtils;
import app.common.MainThreadCallback;
import app.common.RequestHelper;
import app.common.ResultCallback;
import app.text.StyledTextBuilder;
import app.ui2.UnlockDialogFragment;

import com.cysavik.R;
import com.cysavik.model.Brand;
import com.cysavik.model.Follow;
import com.cysavik.model.JSONResult;
import com.cysavik.model.Sub;
import com.cysavik.model.TrendCookbook;
import com.cysavik.model.User;
import com.cysavik.receiver.DFBroadcastReceiver;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalnera.base.util.StringUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;

import net.open.TabEntity;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class MyFollowActivity extends AppCompatActivity implements View.OnClickListener, OnTabSelectListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener, DFBroadcastReceiver.ReceiveCallback {

    /**
     * Tab order matters: onTabSelect turns index 0, 1 and 2 into types 7, 2 and 1 respectively.
     */
    private String[] tabTitles = {"趋势指南", "品牌", "款型"};
    private ArrayList tabEntities = new ArrayList();
    private CommonTabLayout tabLayout;
    private ListView listView;
    private LinearLayout footerView;

    private FollowAdapter adapter;
    /**
     * Raw list of Follow objects shared by the adapter, onItemClick and the network callback. It
     * is cleared only when a page-1 response arrives or a page-1 parse fails; later pages are
     * appended.
     */
    private ArrayList follows = new ArrayList();

    /**
     * Highest page that returned at least one item. onScroll asks for loadedPage + 1, and a page-1
     * request resets it to 0 so a fresh tab starts over.
     */
    private int loadedPage = 0;
    private int requestPage = 1;
    /**
     * Set while a request is outstanding so that onScroll, which fires repeatedly, does not queue
     * duplicate page loads.
     */
    private boolean loading;
    /**
     * Becomes true only when a page came back with at least 20 items, the page size the callback
     * assumes.
     */
    private boolean hasMore = false;

    /**
     * Server type code for the current tab: 7 trend guides, 2 brands, 1 styles. It also picks the
     * branch taken in onItemClick.
     */
    private int followType = 7;

    private LocalBroadcastManager localBroadcastManager;
    private DFBroadcastReceiver receiver;

    @Override
    public void onReceiveBroadcast(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null) {
            switch (action) {
                case "cn.cysavik.user.VIP_UPDATE":
                    // Extras are read with fallback 0 for is_vip and null for expired_in, then
                    // passed unchanged to the thank-you screen, which also gets thank_type 2.
                    int isVip = intent.getIntExtra("is_vip", 0);
                    String expired = intent.getStringExtra("expired_in");

                    followType = 7;
                    tabLayout.setCurrentTab(0);
                    loadFollows(followType, 1);

                    Intent i = new Intent(MyFollowActivity.this, ThankYouActivity.class);
                    i.putExtra("thank_type", 2);
                    i.putExtra("is_vip", isVip);
                    i.putExtra("expired_in", expired);
                    startActivity(i);
                    break;
                case "cn.cysavik.user.LOGIN":
                case "cn.cysavik.user.LOGOUT":
                case "cn.cysavik.user.RESTART_SESSION":
                    followType = 7;
                    tabLayout.setCurrentTab(0);
                    loadFollows(followType, 1);
                    break;
            }
        }
    }

    void initView() {
        // The receiver is registered with the local broadcast manager here and unregistered in
        // onDestroy, so both calls must stay paired.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        receiver = new DFBroadcastReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.cysavik.user.VIP_UPDATE");
        filter.addAction("cn.cysavik.user.RESTART_SESSION");
        filter.addAction("cn.cysavik.user.LOGOUT");
        filter.addAction("cn.cysavik.user.LOGIN");
        localBroadcastManager.registerReceiver(receiver, filter);


        // One TabEntity per title, in array order, so the tab indices match tabTitles.
        for (int i=0; i<tabTitles.length; i++) {
            tabEntities.add(new TabEntity(tabTitles[i], 0, 0));
        }

        View cancel = findViewById(R.id.action_button);
        cancel.setOnClickListener(this);

        View fcwButton = findViewById(R.id.action_button_add);
        // The add button from the shared title bar is hidden but keeps its space, because
        // INVISIBLE is used rather than GONE.
        fcwButton.setVisibility(View.INVISIBLE);

        TextView title = (TextView) findViewById(R.id.action_title);
        title.setText(getResources().getText(R.string.action_title_my_follow));

        tabLayout = (CommonTabLayout) findViewById(R.id.follow_category_tab);
        listView = (ListView) findViewById(R.id.follow_list);

        tabLayout.setTabData(tabEntities);
        tabLayout.setOnTabSelectListener(this);
        followType = 7;

        LayoutInflater layoutInflater = this.getLayoutInflater();
        // Inflated with the list as parent but not attached, so it gets layout params that
        // updateFooter can resize later.
        footerView = (LinearLayout) layoutInflater.inflate(R.layout.list_footer_more_layout, listView, false);
        adapter = new FollowAdapter(this);
        // The footer is added before setAdapter; ListView then wraps the adapter so the footer
        // sits after the follow rows.
        listView.addFooterView(footerView);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
        listView.setAdapter(adapter);

        // Initial load of page 1 for the trend-guide tab.
        loadFollows(followType, 1);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_button:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collect_activity);

        initView();
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the superclass teardown so that no broadcast reaches the activity as
        // it is destroyed.
        localBroadcastManager.unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int i, long l) {
        // The row id comes from getItemId, which returns the position. A click on the footer
        // arrives with id -1 from the ListView's wrapping adapter, and the range check below
        // rejects it.
        int ndx = (int) l;

        if (ndx > -1 && ndx  < follows.size()) {
            Follow follow = (Follow) follows.get(ndx);
            if (follow != null) {
                //每次点击some item之后将update_num置为0
                follow.update_num = "0";
                // Redraws so the row's count goes blank, because getView shows update_num only
                // when it parses above 0.
                adapter.notifyDataSetChanged();

                // Brand and style rows open the same search screen. They differ only in which
                // extra key and model object carry the followed id and names.
                if (followType == 2) { //品牌（检索）
                    Intent intent = new Intent(this, RetrieveActivity.class);
                    Brand brand = new Brand();
                    brand.brand_id = follow.brand_id;
                    brand.name = follow.name;
                    brand.name_en = follow.name_en;
                    intent.putExtra("brand", brand);
                    startActivity(intent);
                } else if (followType == 1) { //款型（检索）
                    Intent intent = new Intent(this, RetrieveActivity.class);
                    Sub sub = new Sub();
                    sub.style_id = follow.style_id;
                    sub.name = follow.name;
                    sub.name_en = follow.name_en;
                    intent.putExtra("category", sub);
                    startActivity(intent);
                } else if (followType == 7) { //趋势指南
                    //看看是否锁中
                    if (User.getCurrentUser().getIs_vip() < 1 && follow.view_lock != null && follow.view_lock.equals("1")) {
                        UnlockDialogFragment frgUnlockDataPack = UnlockDialogFragment.newInstance(User.getCurrentUser().getDiscount() > 0);
                        frgUnlockDataPack.show(getSupportFragmentManager(), "unlock");
                    } else {//界面跳转
                        // Within trend-guide results, follow_type "8" marks a theme guide, opened
                        // by obj_id; any other value is treated as a trend cookbook.
                        if(follow.follow_type != null && follow.follow_type.equals("8")){//跳主题指南
                            Intent intent = new Intent(this, GuideListActivity.class);
                            intent.putExtra("theme_id", follow.obj_id);
                            startActivity(intent);
                        }else {
                            Intent intent = new Intent(this, DFTrendListActivity.class);
                            TrendCookbook cookbook = new TrendCookbook();
                            cookbook.cn = follow.name;
                            cookbook.en = follow.name_en;
                            cookbook.cookbook_id = follow.obj_id;
                            intent.putExtra("COOKBOOK", cookbook);
                            intent.putExtra("title", cookbook.cn);
                            startActivity(intent);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
        // Fires once the last visible position reaches the end. totalItemCount includes the
        // footer, so with first 10, visible 8 and total 18, the next page, loadedPage + 1, is
        // requested.
        if (hasMore && !loading && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loadFollows(followType, loadedPage + 1);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Override
    public void onTabSelect(int i) {
        // Example: tapping the middle tab (index 1) sets type 2, and the list is cleared back to
        // page 1 once the response arrives.
        if (i == 1) {
            followType = 2;
        } else if (i == 2) {
            followType = 1;
        } else {
            followType = 7;
        }

        loadFollows(followType, 1);
    }

    @Override
    public void onTabReselect(int i) {

    }

    /**
     * These fields hold the latest request; the callback compares against call to discard
     * responses to superseded requests.
     */
    RequestBody request;
    Request call;

    void loadFollows(int type, final int page) {
        // Marks the load in progress before enqueuing; requestPage records the page asked for.
        loading = true;
        requestPage = page;
        if (page == 1) {
            loadedPage = 0;
        }

        String url = ApiUrls.buildV5Url("follow_my");
        request = new FormBody.Builder()
                .add("page", String.valueOf(page))
                .add("type", String.valueOf(type))
                .add("mix", type == 7 ? "1" : "0")
                .build();

        call = new Request.Builder().post(request).url(url).build();
        // Captured copy of this request, because call may be overwritten by a later loadFollows
        // before this response returns.
        final Request thisCall = call;
        final MainThreadCallback handler = new MainThreadCallback(new ResultCallback() {
            public void onSuccess(String result) {
                // A newer request was made, for example after a tab switch, so this stale response
                // is ignored and the list keeps whatever the newer one produces.
                if (thisCall != call) {
                    return;
                }
                loading = false;
                // An empty body leaves the list, footer and adapter untouched.
                if (!StringUtils.isEmpty(result)) {
                    Type listType = new TypeToken<JSONResult<ArrayList<Follow>>>() {
                    }.getType();
                    try {
                        Gson gson = new Gson();
                        JSONResult<ArrayList<Follow>> jsonbackup = gson.fromJson(result, listType);
                        // Non-zero codes leave the list and hasMore as they were, but the footer
                        // and adapter are still refreshed below.
                        if (jsonbackup.code == 0) { //OK


                            // page is the one this request asked for, so a response only
                            // applies to its own request.
                            if (page == 1) {
                                follows.clear();
                            }

                            if (jsonbackup.data != null) {
                                follows.addAll(jsonbackup.data);
                                // loadedPage only advances on a page that returned rows, so an
                                // empty page 3 keeps it at 2.
                                if (jsonbackup.data.size() > 0) {
                                    loadedPage = page;
                                }
                                // Example: 20 items set hasMore true, and the next scroll to the
                                // end asks for page + 1; 13 items set it false and hide the
                                // footer.
                                hasMore = jsonbackup.data.size() < 20 ? false : true;
                            } else {
                                hasMore = false;
                            }
                        }
                    } catch (Exception ex) {
                        // Any exception from parsing or from the list update lands here. Page 1 is
                        // emptied, paging stops and a short failure toast is shown.
                        ex.printStackTrace();
                        if (page == 1) {
                            follows.clear();
                        }
                        hasMore = false;
                        Toast.makeText(MyFollowActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
                    }
                    // Footer visibility follows the final hasMore, whether it came from the data
                    // or from the error path.
                    updateFooter(hasMore);

                    loading = false;
                    adapter.notifyDataSetChanged();
                }
            }

            public void onFailure(String error) {
                // Transport failures only clear the loading flag. The list and footer stay as they
                // were, so a later scroll or tab switch can start another load.
                loading = false;
            }

            @Override
            public void onReqFailed(Object errorMsg) {
                // The helper's generic callbacks deliver Object values; they are cast to String
                // and forwarded to the typed handlers above.
                onFailure((String) errorMsg);
            }

            @Override
            public void onReqSuccess(Object result) {
                onSuccess((String) result);
            }
        });

        RequestHelper.enqueueRequest(call, handler);
    }

    /**
     * Resizes the footer's existing layout params: 55 dp when more pages exist, otherwise hidden
     * and reduced to 1 dp.
     */
    void updateFooter(boolean hasMore) {
        ViewGroup.LayoutParams lp = footerView.getLayoutParams();
        if (hasMore) {
            lp.height = DensityUtils.dip2px(this, 55);
            footerView.setVisibility(View.VISIBLE);
        } else {
            footerView.setVisibility(View.GONE);
            lp.height = DensityUtils.dip2px(this, 1);
        }
    }

    /**
     * Adapter over the activity's follows list. It reads the outer field directly, so any change
     * to follows must be followed by notifyDataSetChanged.
     */
    public class FollowAdapter extends BaseAdapter {

        private Context context;
        private LayoutInflater inflater;

        public FollowAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            if (follows != null) {
                return follows.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int i) {
            return follows.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the row id, which onItemClick uses as the index into
            // follows.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Rows are recycled: a new view gets a holder stored in its tag, and a recycled one
            // reuses that tag.
            if (view == null) {
                view = inflater.inflate(R.layout.my_follow_item, viewGroup, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
                if (holder == null) {
                    holder = new ViewHolder(view);
                }
            }

            Follow follow = (Follow) follows.get(i);

            // The Chinese name uses the main font color and the English name the light one, both
            // looked up on each bind.
            int cnColor = ContextCompat.getColor(context, R.color.colorMainFont);
            int enColor = ContextCompat.getColor(context, R.color.colorLightFont);

            StyledTextBuilder cnNameBuilder = new StyledTextBuilder();
            // A null name leaves an empty builder, so the text view is cleared rather than showing
            // a recycled row's text.
            if (follow.name != null) {
                cnNameBuilder.appendWithSpan(follow.name, new ForegroundColorSpan(cnColor));
            }
            holder.nameView.setText(cnNameBuilder);

            StyledTextBuilder enNameBuilder = new StyledTextBuilder();
            if (follow.name_en != null && follow.name_en.length() > 0) {
                enNameBuilder.appendWithSpan(follow.name_en, new ForegroundColorSpan(enColor));
            }
            holder.enNameView.setText(enNameBuilder);

            // update_num is a numeric string. A value of 0 or less clears the counter so that
            // recycled rows do not show old counts.
            if (Integer.parseInt(follow.update_num) > 0) {
                holder.countView.setText(follow.update_num);
            } else {
                holder.countView.setText("");
            }

            {
                // VIP status 1 hides every lock; otherwise view_lock "1" shows it. Every branch
                // sets visibility, which matters because views are recycled.
                if (User.getCurrentUser().getIs_vip() == 1) {
                    holder.lockView.setVisibility(View.GONE);
                } else if (follow.view_lock != null && follow.view_lock.equals("1")) {
                    holder.lockView.setVisibility(View.VISIBLE);
                } else {
                    holder.lockView.setVisibility(View.GONE);
                }
            }

            return view;
        }

        /**
         * Caches the row's child views so getView does not search the layout on every bind.
         */
        protected class ViewHolder {
            //数据部分
            private TextView nameView;
            private TextView enNameView;
            private ImageView iconView;
            private TextView countView;

            private ImageView lockView;

            public ViewHolder(View mainView) {
                nameView = (TextView) mainView.findViewById(R.id.follow_entity_name);
                countView = (TextView) mainView.findViewById(R.id.follow_update_count);
                iconView = (ImageView) mainView.findViewById(R.id.follow_entity_icon);
                enNameView = (TextView) mainView.findViewById(R.id.follow_entity_name_en);
                lockView = (ImageView) mainView.findViewById(R.id.follow_lock_icon);
            }
        }
    }
}
