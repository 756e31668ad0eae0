/*
 * Shows a paged list of topics and opens TopicActivity for the row the user taps. onCreate builds
 * the title bar and list, attaches the footer and adapter, then requests page 1. loadPage posts
 * the page number to the "topic_list" API and hands the answer to TopicListCallback. Scroll events
 * ask for the next page once the last row is visible, more pages exist and no request is pending.
 * The loading, hasMore, page and topics fields are the paging state that these handlers share.
 */
package com.cysavik.activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cysavik.R;
import com.cysavik.model.TopicList;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import app.common.HttpClientProvider;
import app.common.ApiUrls;
import app.common.DensityUtils;

public class TopiclistActivity extends AppCompatActivity implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    private static final String TAG = TopiclistActivity.class.getSimpleName();
    private ImageButton backButton;
    private Button rightButton;

    private TextView titleView;
    private ListView listView;
    private LinearLayout footerView;

    TopicListAdapter adapter;
    private RequestParams params;
    /**
     * loadPage sets it to true, and onScroll starts no new request while it is true.
     */
    boolean loading;

    List<TopicList> topics = new ArrayList<>();
    boolean hasMore = false;
    /**
     * page is the base that onScroll adds one to, and loadPage resets it to 0 when page 1 is
     * requested. currentPage holds the page most recently requested.
     */
    int page = 0, currentPage = 1;

    private void loadPage(int page) {
        loading = true;
        currentPage = page;
        if (page == 1) {
            this.page = 0;
        }
        /* 请求条件 */
        params = new RequestParams();
        params.put("page", String.valueOf(page));
        HttpClientProvider.getClient().post(TopiclistActivity.this,
                ApiUrls.apiUrl("topic_list"), params,
                new TopicListCallback(TopiclistActivity.this));
    }

    /**
     * Visible gives the footer 55 dp of height. Hidden sets it to GONE with a 1 dp height.
     */
    final void setFooterVisible(boolean visible) {
        ViewGroup.LayoutParams params = footerView.getLayoutParams();
        if (visible) {
            params.height = DensityUtils.dip2px(this, 55.0F);
            footerView.setVisibility(View.VISIBLE);
        } else {
            footerView.setVisibility(View.GONE);
            params.height = DensityUtils.dip2px(this, 1.0F);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_back_button:
                this.finish();
                break;


            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topics_list);
        backButton = (ImageButton) findViewById(R.id.titlebar_back_button);
        backButton.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.titlebar_title);
        titleView.setText("话题列表");

        rightButton = (Button) findViewById(R.id.titlebar_right_button);
        rightButton.setVisibility(View.GONE);

        listView = (ListView) findViewById(R.id.topiclist_listview);
        footerView = (LinearLayout) getLayoutInflater().inflate(R.layout.item_footer, listView, false);
        adapter = new TopicListAdapter(this, this);
        listView.addFooterView(footerView);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);

        loadPage(currentPage);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // A ListView footer row reports id -1, so tapping the footer opens nothing. Other ids are
        // used as indexes into topics.
        if ((int) id >= 0) {
            Intent i = new Intent(this, TopicActivity.class);
            i.putExtra("topic_id", topics.get((int) id).topic_id);
            startActivity(i);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // For example, first row 10 plus 6 visible rows reaches a total of 16, so the next page is
        // requested.
        if (hasMore && !loading && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loadPage(page + 1);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
