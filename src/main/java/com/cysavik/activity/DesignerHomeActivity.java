/*
 * Loads the designer's orders page by page from the v5 designer_order_list endpoint into two
 * parallel lists. orders holds the OrderInfo objects, and the adapter holds one display line per
 * order at the same position, so a tapped position picks the order to open. Scrolling to the
 * bottom asks for the next page while no request is running and more pages may exist.
 */
package com.cysavik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import app.common.ApiUrls;
import app.common.CommonUtils;
import app.common.MainThreadCallback;
import app.common.RequestHelper;
import app.common.ResultCallback;

import com.cysavik.R;
import com.cysavik.model.JSONResult;
import com.cysavik.model.OrderInfo;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.zalnera.base.util.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * Home of a certified designer (seller): the orders of the designer's goods, each opening
 * DesignerOrderInfoActivity, and the entry to the withdrawal records (CashRecordActivity).
 */
public class DesignerHomeActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Kept index-aligned with the adapter's rows: both are cleared together for page 1 and
     * appended together for later pages.
     */
    private final List<OrderInfo> orders = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    /**
     * This is the last page loaded successfully, and the next scroll asks for page + 1.
     */
    private int page = 1;
    /**
     * loading blocks a second request while one is in flight; hasMore turns false when a page
     * returns fewer than 20 orders.
     */
    private boolean loading, hasMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_designer_home);
        findViewById(R.id.back_button).setOnClickListener(this);
        findViewById(R.id.cash_record_entry).setOnClickListener(this);
        ListView listView = (ListView) findViewById(R.id.order_list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // This fires once the last row is visible; for example, with 10 rows, first 6 and
                // 4 visible gives 10 >= 10. The total > 0 check keeps an empty list from asking
                // for page 2.
                if (total > 0 && first + visible >= total && hasMore && !loading) loadOrders(page + 1);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every return, since a shipment changes the order status.
        loadOrders(1);
    }

    private void loadOrders(final int p) {
        loading = true;
        FormBody body = new FormBody.Builder().add("page", String.valueOf(p)).build();
        Request request = new Request.Builder().url(ApiUrls.buildV5Url("designer_order_list")).post(body).build();
        RequestHelper.enqueueRequest(request, new MainThreadCallback(new ResultCallback<String>() {
            @Override
            public void onReqSuccess(String result) {
                // loading is cleared before any early return, so an empty or bad reply doesn't
                // stop paging for good.
                loading = false;
                if (StringUtils.isEmpty(result) || isFinishing()) return;
                try {
                    Type t = new TypeToken<JSONResult<List<OrderInfo>>>() {
                    }.getType();
                    JSONResult<List<OrderInfo>> jr = new Gson().fromJson(result, t);
                    if (jr == null || jr.code != 0 || jr.data == null) return;
                    // The lists are cleared only when page 1 succeeds, so the old orders stay on
                    // screen while they reload.
                    if (p == 1) {
                        orders.clear();
                        adapter.clear();
                    }
                    page = p;
                    // Pages are taken as 20 orders: a full page means another may follow, and 19
                    // or fewer ends paging.
                    hasMore = jr.data.size() >= 20;
                    for (OrderInfo o : jr.data) {
                        orders.add(o);
                        // Each row shows the order number and status label, then the receiver and
                        // total fee on a second line.
                        adapter.add(o.getOrder_no() + "  " + CommonUtils.getOrderStatusLabel(o.getOrder_status()) + "\n" + o.getReceiver_name() + "  ¥" + o.getTotal_fee());
                    }
                    adapter.notifyDataSetChanged();
                } catch (JsonParseException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                // A failure keeps page and hasMore as they were, so the next scroll to the bottom
                // retries the same page.
                loading = false;
            }
        }));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, DesignerOrderInfoActivity.class);
        intent.putExtra("order_id", orders.get(position).getOrder_id());
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;
            case R.id.cash_record_entry:
                startActivity(new Intent(this, CashRecordActivity.class));
                break;
        }
    }
}
