/*
 * Shows one brand: its story in a list header and its related items as rows, loaded with a single
 * POST after the views are built. onCreate reads the brand id and name from the launching intent,
 * then initViews registers for local user broadcasts, wires the list and calls loadBrand. The
 * success callback of loadBrand replaces the shared items list and refreshes the adapter.
 * BrandAdapter reads that same items field directly, so rows reflect the latest successful
 * response. Tapping a row opens either an unlock dialog or the item's strategy page, depending on
 * its lock flag and the current user's VIP state.
 */
package com.cysavik.activity;

import com.cysavik.R;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.cysavik.model.BrandInfo;
import com.cysavik.model.JSONResult;
import com.cysavik.model.SearchItem;
import com.cysavik.model.User;
import com.cysavik.receiver.DFBroadcastReceiver;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalnera.base.util.StringUtils;

import app.common.ApiUrls;
import app.common.DensityUtils;
import app.common.MainThreadCallback;
import app.common.RequestHelper;
import app.common.ResultCallback;
import app.text.StyledTextBuilder;
import app.ui2.UnlockDialogFragment;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class BrandDetailActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener, DFBroadcastReceiver.ReceiveCallback {
    @Override
    public void onReceiveBroadcast(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        switch (action) {
            case "cn.cysavik.user.RESTART_SESSION":
            case "cn.cysavik.user.LOGIN":
            case "cn.cysavik.user.LOGOUT":
                adapter.notifyDataSetChanged();
                break;
            // A VIP change redraws the rows and also opens ThankYouActivity, forwarding the VIP
            // flag and expiry string from the broadcast along with thank_type 2.
            case "cn.cysavik.user.VIP_UPDATE":
                int is_vip = intent.getIntExtra("is_vip", 0);
                String expired_in = intent.getStringExtra("expired_in");
                adapter.notifyDataSetChanged();
                Intent it = new Intent(this, ThankYouActivity.class);
                it.putExtra("thank_type", 2);
                it.putExtra("is_vip", is_vip);
                it.putExtra("expired_in", expired_in);
                startActivity(it);
                break;
        }
    }

    /**
     * Row adapter over the activity's items field; getItem returns null, so click handling looks
     * items up by id instead.
     */
    private class BrandAdapter extends BaseAdapter {

        private Context context;
        private LayoutInflater inflater;

        public BrandAdapter(Context ctx) {
            context = ctx;
            inflater = LayoutInflater.from(ctx);
        }

        @Override
        public int getCount() {
            // items starts as an empty list and is only replaced by a non-null list, but the null
            // check keeps the count at zero either way.
            if (items == null) return 0;
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Using the position as id lets onItemClick index items directly; for the header row
            // ListView reports -1 instead.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View itemView;
            // Child views are found and cached only for newly inflated rows; recycled rows reuse
            // the ViewHolder stored in the tag.
            if (convertView == null) {
                itemView = inflater.inflate(R.layout.fragment_vipcenter_grid_item, parent, false);
                holder = new ViewHolder();

                holder.itemLayout = (RelativeLayout) itemView.findViewById(R.id.item_layout);
                holder.coverView = (ImageView) itemView.findViewById(R.id.cover);
                holder.titleView = (TextView) itemView.findViewById(R.id.item_title);
                holder.tagView = (TextView) itemView.findViewById(R.id.tag);
                holder.videoIcon = (ImageView) itemView.findViewById(R.id.video_icon);
                holder.lockIcon = (ImageView) itemView.findViewById(R.id.lock);

                itemView.setTag(holder);
            } else {
                itemView = convertView;
                holder = (ViewHolder) itemView.getTag();
            }

            SearchItem item = items.get(position);
            // The cover is forced to 93dp square and the row gets a 16dp right margin on every
            // bind, so recycled rows always end up with the same sizing.
            RelativeLayout.LayoutParams coverViewparams = (RelativeLayout.LayoutParams) holder.coverView.getLayoutParams();
            coverViewparams.width = DensityUtils.dpToPx(context, 93);
            coverViewparams.height = DensityUtils.dpToPx(context, 93);

            RelativeLayout.LayoutParams layParam = (RelativeLayout.LayoutParams) holder.itemLayout.getLayoutParams();
            {
                layParam.setMargins(0, 0, DensityUtils.dpToPx(context, 16), 0);
            }

            // With a cover URL the loader fills the image; without one, any pending load for this
            // recycled view is cancelled and the image cleared, so the previous row's cover cannot
            // appear.
            if (!TextUtils.isEmpty(item.cover)) {
                ImageLoader.getInstance().displayImage(item.cover, holder.coverView);
                holder.coverView.setTag(item.cover);

            } else {
                ImageLoader.getInstance().cancelDisplayTask(holder.coverView);
                holder.coverView.setImageDrawable(null);
                holder.coverView.setTag(null);
            }
            holder.titleView.setText(item.title);

            // The lock shows only when view_lock is "1" and the user's is_vip is not 1; every
            // other case hides it with INVISIBLE, which keeps its space.
            if (item.view_lock.equals("1")) {
                if (User.getCurrentUser().getIs_vip() == 1) {
                    holder.lockIcon.setVisibility(View.INVISIBLE);
                } else {
                    holder.lockIcon.setVisibility(View.VISIBLE);
                }
            } else {
                holder.lockIcon.setVisibility(View.INVISIBLE);
            }
            // video is parsed as an integer count; any count above zero shows the video icon, and
            // zero or less removes it with GONE.
            int videoCount = Integer.parseInt(item.video);
            if (videoCount > 0) {
                holder.videoIcon.setVisibility(View.VISIBLE);
            } else {
                holder.videoIcon.setVisibility(View.GONE);
            }

            return itemView;
        }

        class ViewHolder {
            private ImageView coverView;
            private TextView titleView;
            private TextView tagView;
            private ImageView videoIcon;
            ImageView lockIcon;
            private RelativeLayout itemLayout;
        }
    }

    private ImageButton backButton;
    private Button hideButton;
    private TextView titleView;
    private LinearLayout headerLayout;

    private String brandName;
    private String brandId;

    private TextView storyView;

    private ListView listView;
    private BrandAdapter adapter;
    /**
     * Shared by the adapter and the network callback; it starts empty so the adapter has nothing
     * to draw before the first response.
     */
    private List<SearchItem> items = new ArrayList<>();

    private BrandInfo brandInfo;

    private DFBroadcastReceiver receiver;
    private LocalBroadcastManager broadcastManager;

    /**
     * The receiver registered here is paired with the unregister in onDestroy.
     */
    private void initViews() {
        broadcastManager = LocalBroadcastManager.getInstance(this);
        receiver = new DFBroadcastReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.cysavik.user.RESTART_SESSION");
        intentFilter.addAction("cn.cysavik.user.LOGIN");
        intentFilter.addAction("cn.cysavik.user.LOGOUT");
        intentFilter.addAction("cn.cysavik.user.VIP_UPDATE");
        broadcastManager.registerReceiver(receiver, intentFilter);

        backButton = (ImageButton) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        hideButton = (Button) findViewById(R.id.btn_action);
        hideButton.setVisibility(View.GONE);

        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(brandName);

        // The header is inflated without a parent and added before setAdapter, which older
        // ListView versions require for header views.
        headerLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.view_brand_header, null);
        storyView = (TextView) headerLayout.findViewById(R.id.story);

        listView = (ListView) findViewById(R.id.list_brand);
        adapter = new BrandAdapter(this);
        listView.addHeaderView(headerLayout);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // brandId comes from the intent extra read in onCreate, so onCreate must set it before
        // this method runs.
        loadBrand(brandId);
    }

    private RequestBody request;
    private Request call;

    /**
     * Posts brand_id with ref=1 to the brand_info endpoint; failures do nothing, leaving the list
     * and story as they were.
     */
    private void loadBrand(String id) {
        request = new FormBody.Builder()
                .add("brand_id", id)
                .add("ref", "1")
                .build();
        call = new Request.Builder()
                .url(ApiUrls.buildV5Url("brand_info"))
                .post(request)
                .build();
        RequestHelper.enqueueRequest(call, new MainThreadCallback(new ResultCallback() {
            public void onFailure(String o) {

            }

            public void onSuccess(String o) {
                if (!StringUtils.isEmpty(o)) {
                    try {
                        Type type = new TypeToken<JSONResult<BrandInfo>>() {
                        }.getType();
                        JSONResult<BrandInfo> infoJSON0 = new Gson().fromJson(o, type);
                        // Only a response with code 0 and non-null data changes state; a null ref
                        // keeps the previous items list.
                        if (infoJSON0 != null && infoJSON0.code == 0 && infoJSON0.data != null) {
                            brandInfo = infoJSON0.data;
                            if (infoJSON0.data.ref != null) {
                                items = infoJSON0.data.ref;
                            }
                            // An empty story is replaced by the no_brand_story string tinted dark
                            // grey.
                            if (!StringUtils.isEmpty(brandInfo.story)) {
                                storyView.setText(brandInfo.story);
                            } else {
                                StyledTextBuilder builder = new StyledTextBuilder();
                                builder.appendWithSpan(getString(R.string.no_brand_story), new ForegroundColorSpan(ContextCompat.getColor(BrandDetailActivity.this, R.color.dark_grey)));
                                storyView.setText(builder);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    } catch (Exception e1) {
                        // Parse errors are printed and otherwise dropped, so the screen keeps its
                        // previous content.
                        e1.printStackTrace();
                    }
                }
            }

            // Raw results arrive as Object and are cast to String before reaching the typed
            // handlers above.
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
        setContentView(R.layout.activity_service);
        // Both extras are read before initViews, which uses the name for the title and the id for
        // the request.
        brandId = getIntent().getStringExtra("brand_id");
        brandName = getIntent().getStringExtra("name");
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
        // The id equals the adapter position for item rows and -1 for the header, so the check
        // skips header taps.
        int index = (int) id;
        if (index > -1 && items != null) {
            SearchItem item = items.get(index);
            // For a non-VIP user any view_lock other than "0" counts as locked and opens the
            // unlock dialog, told whether the user's discount is above zero; otherwise the item's
            // strategy_id opens StrategyActivity.
            if (!item.view_lock.equals("0") && (User.getCurrentUser().getIs_vip() != 1)) {
                boolean hasDiscount = User.getCurrentUser().getDiscount() > 0 ? true : false;
                UnlockDialogFragment fragment = UnlockDialogFragment.newInstance(hasDiscount);
                fragment.show(getSupportFragmentManager(), "unlock");
            } else {
                Intent it = new Intent(this, StrategyActivity.class);
                it.putExtra("strategy_id", item.strategy_id);
                startActivity(it);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in initViews so broadcasts stop once the activity is gone.
        broadcastManager.unregisterReceiver(receiver);
    }
}
