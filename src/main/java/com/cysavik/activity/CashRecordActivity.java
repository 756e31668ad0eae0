/*
 * Shows the user's withdrawal records as a paged list grouped under month headers. initViews
 * builds the list with a loading footer and requests page 1. loadPage posts the page number, and
 * its callback appends results to the shared records list, updates currentPage and hasMore, and
 * redraws. onScroll requests the next page when the footer comes into view and more data is
 * expected, while the loading flag keeps only one request in flight. Tapping a record opens its
 * detail screen with the record passed as a Parcelable.
 */
package com.cysavik.activity;

import com.cysavik.R;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.cysavik.model.CashRecord;
import com.cysavik.model.JSONResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalnera.base.util.StringUtils;

import app.common.ApiUrls;
import app.common.CommonUtils;
import app.common.DensityUtils;
import app.common.MainThreadCallback;
import app.common.RequestHelper;
import app.common.ResultCallback;
import app.text.StyledTextBuilder;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CashRecordActivity extends AppCompatActivity implements View.OnClickListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    private ImageButton backButton;
    private Button hideButton;
    private TextView titleView;

    private ListView listView;
    private RecordAdapter adapter;
    private LinearLayout footerLayout;

    /**
     * currentPage is the last page that returned rows; requestPage is the page currently being
     * fetched.
     */
    private int currentPage = 0;
    private int requestPage = 1;
    /**
     * Set while a request is in flight so onScroll does not start another.
     */
    private boolean loading;
    private boolean hasMore = false;

    private RequestBody request;
    private Request call;

    private List<CashRecord> records = new ArrayList<>();

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.btn_back);
        hideButton = (Button) findViewById(R.id.btn_action);
        titleView = (TextView) findViewById(R.id.title);
        listView = (ListView) findViewById(R.id.list_cash_record);

        backButton.setOnClickListener(this);
        hideButton.setVisibility(View.GONE);

        titleView.setText(R.string.cash_record_title);

        adapter = new RecordAdapter(this);
        listView.setAdapter(adapter);
        footerLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.view_shop_list_footview,
                listView, false);
        listView.addFooterView(footerLayout);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);
        // First page request; loadPage(1) also resets currentPage to 0.
        loadPage(1);
    }

    /**
     * Page 1 counts as a reload: currentPage drops to 0 here, and records are cleared once its
     * response parses with code 0.
     */
    private void loadPage(int page) {
        loading = true;
        requestPage = page;
        if (requestPage == 1) {
            currentPage = 0;
        }
        request = new FormBody.Builder()
                .add("page", String.valueOf(requestPage))
                .build();

        call = new Request.Builder()
                .post(request)
                .url(ApiUrls.buildV5Url(ApiUrls.designerWithdrawListKey))
                .build();

        RequestHelper.enqueueRequest(call, new MainThreadCallback(new ResultCallback() {
            // On failure the footer keeps the previous hasMore state and loading is cleared so a
            // later scroll can try again.
            public void onFailure(String o) {
                updateFooter(hasMore);
                loading = false;
            }

            public void onSuccess(String o) {
                if (!StringUtils.isEmpty(o)) {
                    try {
                        Type type = new TypeToken<JSONResult<List<CashRecord>>>() {
                        }.getType();
                        JSONResult<List<CashRecord>> recordsJSON = new Gson().fromJson(o, type);
                        // A non-zero code leaves records and hasMore unchanged, but the footer,
                        // the loading flag and the list are still refreshed below.
                        if (recordsJSON != null && recordsJSON.code == 0) {

                            if (requestPage == 1) {
                                records.clear();
                            }

                            if (recordsJSON.data != null) {

                                records.addAll(recordsJSON.data);
                                // currentPage advances only when the page had rows, so an empty
                                // page does not move the next request forward.
                                if (recordsJSON.data.size() > 0) {
                                    currentPage = requestPage;
                                }
                                // A full page of 20 or more rows means more may exist: 20 rows on
                                // page 1 keeps the footer and lets scrolling ask for page 2, while
                                // 7 rows hides it and stops paging.
                                hasMore = recordsJSON.data.size() >= 20 ? true : false;
                            } else {
                                hasMore = false;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    updateFooter(hasMore);
                    loading = false;
                    adapter.notifyDataSetChanged();
                } else {
                    // An empty body is handled the same way as a failed request.
                    onFailure(o);
                }
            }

            @Override
            public void onReqFailed(Object o) {
                onFailure((String) o);
            }

            @Override
            public void onReqSuccess(Object o) {
                onSuccess((String) o);
            }
        }));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule);
        initViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The id is -1 for the footer row, so footer taps are skipped; the cast requires
        // CashRecord to implement Parcelable.
        int index = (int) id;
        if (index > -1) {
            Intent it = new Intent(this, CashRecordInfoActivity.class);
            it.putExtra("data", (Parcelable) records.get(index));
            startActivity(it);
        }
    }




    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount includes the footer, so this fires once the footer row is visible: with
        // 15 records plus the footer, first row 10 and 6 visible rows give 16 >= 16.
        if (hasMore && !loading && (firstVisibleItem + visibleItemCount >= totalItemCount)) {
            loadPage(currentPage + 1);
        }
    }

    /**
     * With more pages the footer is shown at 55dp; otherwise it is hidden and its height set to
     * 1dp.
     */
    void updateFooter(boolean hasMore) {
        ViewGroup.LayoutParams lp = footerLayout.getLayoutParams();
        if (hasMore) {
            lp.height = DensityUtils.dpToPx(this, 55);
            footerLayout.setVisibility(View.VISIBLE);
        } else {
            footerLayout.setVisibility(View.GONE);
            lp.height = DensityUtils.dpToPx(this, 1);
        }
    }

    private class RecordAdapter extends BaseAdapter {

        private Context context;
        private LayoutInflater inflater;

        public RecordAdapter(Context ctx) {
            context = ctx;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            if (records == null) return 0;
            return records.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View item_view = convertView;
            ViewHolder vh = null;
            if (item_view == null) {
                item_view = inflater.inflate(R.layout.activity_cash_record_item, parent, false);
                vh = new ViewHolder(item_view);
                item_view.setTag(vh);
            } else {
                vh = (ViewHolder) item_view.getTag();
            }

            CashRecord record = records.get(position);
            // request_time is parsed as yyyy-MM-dd HH:mm:ss and reduced to a year-month label. The
            // label and divider show only when this label differs from the previous record's, and
            // the first row compares against an empty string, so it always shows them. For
            // example, two records in the same month show the header only above the first.
            String cmd = CommonUtils.formatDate(record.request_time, "yyyy-MM-dd HH:mm:ss", "yyyy年MM月");
            String pre_cmd = position - 1 >= 0 ? CommonUtils.formatDate(records.get(position - 1).request_time, "yyyy-MM-dd HH:mm:ss", "yyyy年MM月") : "";
            if (!cmd.equals(pre_cmd)) {
                vh.dateView.setVisibility(View.VISIBLE);
                vh.divider.setVisibility(View.VISIBLE);
            } else {
                vh.dateView.setVisibility(View.GONE);
                vh.divider.setVisibility(View.GONE);
            }
            vh.dateView.setText(cmd);


            // Two-line info text: the withdrawal label with bank_with_last in second_text colour
            // at 14sp, then the request time as month, day and clock time in dark grey at 12sp.
            StyledTextBuilder builder = new StyledTextBuilder();
            builder.appendWithSpans("提现-到" + record.bank_with_last, new ForegroundColorSpan(ContextCompat.getColor(context, R.color.second_text)), new AbsoluteSizeSpan(DensityUtils.spToPx(context, 14)));
            builder.append("\n");

            builder.appendWithSpans(CommonUtils.formatDate(record.request_time, "yyyy-MM-dd HH:mm:ss", "MM月dd日 HH:mm:ss"), new ForegroundColorSpan(ContextCompat.getColor(context, R.color.dark_grey)), new AbsoluteSizeSpan(DensityUtils.spToPx(context, 12)));

            vh.infoView.setText(builder);

            // total is shown exactly as the server sent it.
            vh.totalView.setText(record.total);

            return item_view;
        }

        /**
         * Holds the row's views, found once in the constructor and reused when the row is
         * recycled.
         */
        class ViewHolder {
            private View divider;
            private TextView dateView;
            private TextView infoView;
            private TextView totalView;

            ViewHolder(View view) {
                dateView = (TextView) view.findViewById(R.id.date);
                infoView = (TextView) view.findViewById(R.id.info);
                totalView = (TextView) view.findViewById(R.id.total);
                divider = view.findViewById(R.id.divider);
            }
        }
    }
}
