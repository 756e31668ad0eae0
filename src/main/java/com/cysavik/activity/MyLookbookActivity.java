/*
 * Shows the signed-in user's lookbooks as a pull-to-load list that merges pages fetched from the
 * server with draft rows kept in a local SQLite table. loadPage posts the user id and a page
 * number, and its handler appends the results to the shared lookbooks list. On page 1 the handler
 * clears that list first and then calls syncLocalLookbooks, which removes duplicate drafts, puts
 * the drafts at the top, sets update flags and may show a one-time sync hint. LookbookAdapter
 * renders lookbooks, and a single ClickHandler routes the header, empty-view, popup and per-row
 * sync clicks. A successful create, edit or sync result reloads page 1.
 */
package com.cysavik.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cysavik.R;
import com.cysavik.base.activity.CysavikApplication;
import com.cysavik.model.JSONResult;
import com.cysavik.model.Lookbook;
import com.cysavik.model.User;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zalnera.base.data.DatafieldBean;
import com.zalnera.base.data.SQLiteManager;
import com.zalnera.base.util.ObjectUtils;
import com.zalnera.base.util.StringUtils;
import com.zalnera.base.util.TimeUtils;

import app.calendar.AppConstants;
import app.calendar.AsyncImageLoader;
import app.common.ApiUrls;
import app.common.MainThreadCallback;
import app.common.RequestHelper;
import app.common.ResultCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Views, SQLite tables and prefs are assigned in initViews. The page-1 response handler uses
 * adapter, draftTable, syncPopup and prefs, which initViews assigns only after calling
 * loadPage(1), so that callback must not run before initViews returns.
 */
public class MyLookbookActivity extends AppCompatActivity {
    private TextView titleText;
    private ImageButton backButton;
    private ImageButton addButton;
    private ImageButton moreButton;

    private PullToRefreshListView listView;
    private LookbookAdapter adapter;
    /**
     * Set from the size of the last successful page and used to choose the list's pull mode; a
     * missing data array leaves it unchanged.
     */
    private boolean hasMore = false;
    /**
     * Shared by the server results, the merged drafts and the adapter: every change here must be
     * followed by notifyDataSetChanged before the list is drawn again.
     */
    private List<Lookbook> lookbooks = new ArrayList<Lookbook>();
    /**
     * Page requested on the next pull-up; it only advances when a page returns at least one item,
     * so an empty page is requested again next time.
     */
    private int nextPage = 0;
    private int page =1;
    private RequestBody requestParams;
    private Request request;
    private DatafieldBean datafield;
    private SQLiteManager lookbookTable;
    private SQLiteManager draftTable;
    private SQLiteManager cacheTable;
    /**
     * Scratch map that is rebuilt before each SQLite query, delete or update, since the key set
     * differs per call.
     */
    private Map       params;
    private LinearLayout emptyView;
    private TextView emptyText;
    private TextView createButton;

    private Lookbook currentLookbook;
    /**
     * Draft rows for the current user as returned by draftTable.SearchAll; each element is used as
     * a Map keyed by column name.
     */
    private List localLookbooks;
    /**
     * Draft rows already merged since the last page-1 reload; it is reset to null whenever page 1
     * is loaded again.
     */
    private List previousLookbooks;

    private PopupWindow syncPopup;
    private SharedPreferences prefs;
    /**
     * Static gate for the sync hint popup; as a static boolean it starts false, and the popup is
     * only shown while it is true.
     */
    public static boolean showSyncTip;
    /**
     * Set when any draft row carries upd equal to "1"; one of the three conditions for showing the
     * sync hint.
     */
    private boolean needSyncTip = false;

    /**
     * One listener instance serves all buttons; it tells them apart by view id in onClick.
     */
    MyLookbookActivity.ClickHandler clickHandler = new MyLookbookActivity.ClickHandler();

    Intent intent;

    /**
     * Must run after the server page has been added to lookbooks, because it matches drafts
     * against those entries by lookbook_id, removes matches and prepends the drafts.
     */
    private void syncLocalLookbooks(){
        params = new HashMap<String, Object>();
        params.put("user_id", User.getCurrentUser().getUserId());
        params.put("lookbook_id", "1");
        localLookbooks = draftTable.SearchAll(params, "user_id", null, null, false, "");
        // Keeps the first row for each non-null lookbook_id and deletes later ones. For example,
        // rows [A id 5, B id 7, C id 5] leave [A, B], and C's _id is removed from the table. Rows
        // with a null lookbook_id are never treated as duplicates.
        if(localLookbooks != null && localLookbooks.size() > 1){//过滤重复图集
            List deletes = new ArrayList<String>();
            for(int i = 0; i < localLookbooks.size();i++){
                // j runs from the end down toward i so that removing index j does not shift the
                // rows still to be compared.
                for(int j = localLookbooks.size() -1; j > i; j--){
                    if(!ObjectUtils.isEquals(((Map)localLookbooks.get(i)).get("lookbook_id"), null) &&
                            !ObjectUtils.isEquals(((Map)localLookbooks.get(j)).get("lookbook_id"), null) &&
                            ((Map)localLookbooks.get(i)).get("lookbook_id").equals(((Map)localLookbooks.get(j)).get("lookbook_id"))){//两者都存在编辑号，并且编辑号相同
                        deletes.add(((Map)localLookbooks.get(j)).get("_id").toString());
                        localLookbooks.remove(j);
                    }
                }
            }

            // Duplicates are collected first and deleted afterwards, so the table is not changed
            // while the list is being walked.
            if(deletes.size() > 0){
                for(int i = 0;i < deletes.size();i++){
                    params = new HashMap<String, Object>();
                    params.put("_id", deletes.get(i));
                    draftTable.Delete(params, "_id");
                }
            }

            // Re-reading by user_id alone brings localLookbooks back in line with the table after
            // the deletes; this only happens when more than one draft was found.
            params = new HashMap<String, Object>();
            params.put("user_id", User.getCurrentUser().getUserId());
            localLookbooks = draftTable.SearchAll(params, "user_id", null, null, false, "");
        }

            // After a page-1 reload previousLookbooks is null, so every draft goes on to the merge
            // below and the same list becomes the record of merged drafts.
            if(previousLookbooks == null){
                previousLookbooks = localLookbooks;
            }else{
                // Otherwise, drafts whose _id is not yet in previousLookbooks are recorded and
                // kept for merging, while drafts already merged are only checked for pending
                // uploads and then dropped.
                for (int i = 0; i < localLookbooks.size(); i++) {

                    int j = 0;
                    for (; j < previousLookbooks.size(); j++) {
                        if (ObjectUtils.isEquals(((Map) localLookbooks.get(i)).get("_id"), ((Map) previousLookbooks.get(j)).get("_id"))) {
                            break;
                        }
                    }

                    // Reaching the end of the inner loop means no earlier draft had this _id.
                    if (j == previousLookbooks.size()) {
                        previousLookbooks.add((Map) localLookbooks.get(i));
                    } else {

                        // upd of "1" marks a draft with changes not yet synced; the matching
                        // server entries get bupdate so their rows show the sync tip.
                        if(((Map) localLookbooks.get(i)).get("upd").toString().equals("1")){
                            for(int k = 0;k < lookbooks.size();k++){
                                if(ObjectUtils.isEquals(lookbooks.get(k).lookbook_id, ((Map) localLookbooks.get(i)).get("lookbook_id"))){
                                    lookbooks.get(k).bupdate = true;

                                    needSyncTip = true;
                                }
                            }
                        }

                        // i-- makes up for the removal, so the row that moved into slot i is
                        // checked next.
                        localLookbooks.remove(i);
                        i--;
                    }
                }
            }

            // Each remaining draft takes the place of the server entry with the same lookbook_id;
            // that server entry is removed and the draft is prepended.
            if (localLookbooks != null) {
                for (int i = 0; i < localLookbooks.size(); i++) {//更新数据库中的图集

                    boolean addLookbook = true;
                    // A server entry whose uptime differs from the draft's writes its newer
                    // uptime, and its lock password if it has one, back into the draft row. This
                    // is the only case that clears addLookbook.
                    for(int j = 0;j < lookbooks.size();j++) {
                        if (ObjectUtils.isEquals(lookbooks.get(j).lookbook_id, ((Map) localLookbooks.get(i)).get("lookbook_id"))) {
                            if(!lookbooks.get(j).uptime.equals(((Map) localLookbooks.get(i)).get("uptime"))){//uptime不同时更新数据库和界面
                                addLookbook = false;

                                params = new HashMap<String, Object>();
                                params.put("uptime", lookbooks.get(j).uptime);
                                params.put("_id", ((Map) localLookbooks.get(i)).get("_id").toString());
                                if(!StringUtils.isEmpty(lookbooks.get(j).view_pwd)){
                                    params.put("islock", "1");
                                    params.put("view_pwd", lookbooks.get(j).view_pwd);//更新锁密码
                                }
                                draftTable.Update(params, "_id");
                            }

                            // The server entry is removed whether or not the times matched, so
                            // each lookbook appears only once in the list.
                            lookbooks.remove(j);
                            break;
                        }

                    }

                    // Builds the display object from the draft row, turning null columns into ""
                    // so the adapter's isEmpty checks behave.
                    currentLookbook = new Lookbook();
                    currentLookbook._id = ObjectUtils.isEquals(((Map) localLookbooks.get(i)).get("_id"), null) ? "" : ((Map) localLookbooks.get(i)).get("_id").toString();
                    // Drafts that have never been uploaded have no lookbook_id, so their local _id
                    // stands in as the identifier.
                    currentLookbook.lookbook_id = (ObjectUtils.isEquals(((Map) localLookbooks.get(i)).get("lookbook_id"), null) ? ((Map) localLookbooks.get(i)).get("_id"):((Map) localLookbooks.get(i)).get("lookbook_id")).toString();
                    currentLookbook.cover = ObjectUtils.isEquals(((Map) localLookbooks.get(i)).get("cover"), null) ? "" : ((Map) localLookbooks.get(i)).get("cover").toString();
                    currentLookbook.title = ObjectUtils.isEquals(((Map) localLookbooks.get(i)).get("title"), null) ? "" : ((Map) localLookbooks.get(i)).get("title").toString();
                    currentLookbook.islock = ObjectUtils.isEquals(((Map) localLookbooks.get(i)).get("islock"), null) ? "" : ((Map) localLookbooks.get(i)).get("islock").toString();
                    currentLookbook.view_pwd = ObjectUtils.isEquals(((Map) localLookbooks.get(i)).get("view_pwd"), null) ? "" : ((Map) localLookbooks.get(i)).get("view_pwd").toString();
                    currentLookbook.pcnt = ObjectUtils.isEquals(((Map) localLookbooks.get(i)).get("pcnt"), null) ? "" : ((Map) localLookbooks.get(i)).get("pcnt").toString();
                    currentLookbook.uptime = ObjectUtils.isEquals(((Map) localLookbooks.get(i)).get("uptime"), null) ? "" : ((Map) localLookbooks.get(i)).get("uptime").toString();
                    // update is true only when the server copy had a different uptime (addLookbook
                    // false).
                    currentLookbook.update = addLookbook ? false:true;
                    currentLookbook.bupdate = ((Map) localLookbooks.get(i)).get("upd").toString().equals("1") ? true:false;

                    if(currentLookbook.bupdate){
                        needSyncTip = true;
                    }

                    // Inserting at 0 puts drafts above server entries in reverse table order:
                    // drafts [D1, D2] end up as [D2, D1, server...].
                    lookbooks.add(0, currentLookbook);
                }

                // The drafts fill the first localLookbooks.size() slots, so the slots after them
                // hold server-only entries. For example, 2 drafts and 5 server rows with 1 match
                // give 6 entries, and entries 2 to 5 get update set to true.
                if(lookbooks.size() - localLookbooks.size() > 0){
                    for(int i = localLookbooks.size();i < lookbooks.size();i++){
                        lookbooks.get(i).update = true;
                    }
                }
            }

        adapter.notifyDataSetChanged();

        Handler handler = new Handler();
        // The hint appears at most until the user confirms it, because the confirm button stores
        // "sysc" as true in prefs. The 300 ms delay gives the list time to render before the popup
        // is shown.
        if(needSyncTip && !prefs.getBoolean("sysc", false) && showSyncTip) {
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {

                    // getCurrentFocus supplies the anchor view for showAtLocation; when nothing
                    // has focus the popup is not shown.
                    if(syncPopup != null && MyLookbookActivity.this.getCurrentFocus() != null) {
                        syncPopup.showAtLocation(MyLookbookActivity.this.getCurrentFocus(), Gravity.BOTTOM,0,0);
                    }
                }
            }, 300);
        }
    }

    private void loadPage(int pagenum) {
        // page records the page most recently requested. The response handler reads pagenum, the
        // page of its own request, to decide whether to clear the list and merge drafts.
        page = pagenum;

        // A page-1 load restarts paging, so nextPage is cleared until this response reports items.
        if(page == 1){
            nextPage = 0;
        }

        // The server is sent the user id and page number as form fields; the same request also
        // drives first load, pull-up paging and reloads after results.
        requestParams = new FormBody.Builder()
                .add("uid", User.getCurrentUser().getUserId())
                .add("page", String.valueOf(pagenum))
                .build();

        request = new Request.Builder()
                .post(requestParams)
                .url(ApiUrls.buildV5Url("user_lookbook"))
                .build();

        // MainThreadCallback wraps the callback, and the handler below updates views and the
        // adapter directly.
        RequestHelper.enqueueRequest(request, new MainThreadCallback(
                new ResultCallback() {
                    @Override
                    public void onReqSuccess(Object type) {
                        handleSuccess((String) type);
                    }

                    @Override
                    public void onReqFailed(Object type) {
                        handleFailure((String) type);
                    }

                    // A failed request changes no state apart from ending the refresh indicator.
                    public void handleFailure(String errMsg) {
                        listView.onRefreshComplete();
                    }

                    public void handleSuccess(String responseData) {
                        // An empty body skips all of the handling below, including the adapter
                        // refresh and the pull-mode update.
                        if (!StringUtils.isEmpty(responseData)) {
                            try {
                                // A TypeToken is needed because Gson cannot recover the generic
                                // JSONResult<List<Lookbook>> type from a class literal; code 0
                                // marks success.
                                Type jsonType = new TypeToken<JSONResult<List<Lookbook>>>() {
                                }.getType();
                                JSONResult<List<Lookbook>> jsonObject = new Gson().fromJson(responseData, jsonType);
                                if (jsonObject != null && jsonObject.code == 0) {
                                    // Uses this request's own page number, not the page field, so
                                    // a late page-1 reply still resets the list.
                                    if(pagenum == 1){
                                        lookbooks.clear();
                                        previousLookbooks = null;
                                    }

                                    if (jsonObject.data != null) {
                                        lookbooks.addAll(jsonObject.data);

                                        if (jsonObject.data.size() > 0) {
                                            // For example, page 2 returning 20 items sets nextPage
                                            // to 3 and hasMore to true; returning 7 items sets
                                            // nextPage to 3 and hasMore to false.
                                            nextPage = pagenum + 1;
                                        }

                                        // A page of 20 or more is taken to mean another page may
                                        // exist.
                                        if (jsonObject.data.size() >= 20) {
                                            hasMore = true;
                                        } else {
                                            hasMore = false;
                                        }
                                    }

                                    // Drafts are merged only once per full reload; later pages are
                                    // appended after them unchanged.
                                    if(pagenum == 1) {
                                        syncLocalLookbooks();
                                    }

                                    // Checked after the draft merge, so a user with only local
                                    // drafts still sees the list.
                                    if (lookbooks.size() == 0) {
                                        emptyView.setVisibility(View.VISIBLE);
                                        createButton.setText("创建笔记");
                                        createButton.setOnClickListener(clickHandler);
                                        listView.setVisibility(View.GONE);
                                    } else {
                                        emptyView.setVisibility(View.GONE);
                                        createButton.setText("");

                                        listView.setVisibility(View.VISIBLE);
                                    }
                                }
                            } catch (JsonParseException jsonParseException) {
                                // Parse errors are only logged; the code below still ends the
                                // refresh and redraws whatever lookbooks holds.
                                jsonParseException.printStackTrace();
                            }

                            adapter.notifyDataSetChanged();
                            listView.onRefreshComplete();
                            // Pull-up from the end is the only gesture enabled, and only while
                            // more pages may exist.
                            if (hasMore) {
                                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                            } else {
                                listView.setMode(PullToRefreshBase.Mode.DISABLED);
                            }
                        }
                    }
                })
        );
    }

    private void initViews() {
        titleText = (TextView)findViewById(R.id.title_text);
        titleText.setTextSize(17);
        titleText.setText("我的笔记");

        backButton = (ImageButton)findViewById(R.id.back_btn);
        backButton.setOnClickListener(clickHandler);

        addButton = (ImageButton)findViewById(R.id.left_btn);
        addButton.setImageResource(R.drawable.edit_btn2);
        addButton.setOnClickListener(clickHandler);

        moreButton = (ImageButton)findViewById(R.id.right_btn);
        moreButton.setVisibility(View.GONE);

        emptyView = (LinearLayout) findViewById(R.id.lookbook_emptyview);
        emptyText = (TextView) findViewById(R.id.emptyview_text);
        emptyText.setText(R.string.no_connected);

        createButton = (TextView) findViewById(R.id.btn_action0);

        listView = (PullToRefreshListView)findViewById(R.id.lookbook_listview);
        // Pulling always asks for nextPage; a full reload comes only through loadPage(1).
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshBase refreshView) {
                loadPage(nextPage);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // id comes from LookbookAdapter.getItemId, which returns the adapter position;
                // rows outside the adapter, such as list header views, report -1, hence the range
                // check.
                if((int)id >= 0 && lookbooks != null && (int)id < lookbooks.size()){
                    intent = new Intent(MyLookbookActivity.this, EditLookbookActivity.class);
                    // Lookbook must be Parcelable for this cast; request code 1 makes a RESULT_OK
                    // from the editor reload page 1.
                    intent.putExtra("lookbook", (Parcelable) lookbooks.get((int) id));
                    startActivityForResult(intent, 1);
                }
            }
        });

        // The request is sent before the adapter and tables exist; its response uses them only
        // once it arrives.
        loadPage(1);

        adapter = new MyLookbookActivity.LookbookAdapter(this);
        listView.setAdapter(adapter);

		//本地数据表初始化
        datafield = new DatafieldBean();
        // Table schema given by name plus one field list; lookbookTable and cacheTable are only
        // created here.
        datafield.table = "lookbook";
        datafield.listfield = new ArrayList<String>();
        datafield.listfield.add("lookbook_id");
        lookbookTable = new SQLiteManager(this, datafield);
        lookbookTable.onSetup();

        // draftTable holds the local drafts that syncLocalLookbooks reads, deletes from and
        // updates.
        draftTable = new SQLiteManager(this, AppConstants.createLookbookIdFields);
        draftTable.onSetup();

        cacheTable = new SQLiteManager(this, AppConstants.createLookbookFields);
        cacheTable.onSetup();

        createSyncPopup();

        // prefs stores the "sysc" flag that stops the sync hint from showing again.
        prefs = getSharedPreferences("userinfo", MODE_PRIVATE);
    }

    //同步帮助
    public void createSyncPopup(){
        View popView = getLayoutInflater().inflate(R.layout.hint_popup2, null, false);

        // A full-screen, focusable popup covers the list; its confirm button goes to
        // ClickHandler's btn_action2 case.
        syncPopup= new PopupWindow(popView);
        syncPopup.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        syncPopup.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
        syncPopup.setFocusable(true);

        // Returning false leaves touches unconsumed, so they pass on to the popup's own handling.
        popView.setOnTouchListener(
                new View.OnTouchListener(){
                    public boolean onTouch(View v, MotionEvent event) {

                        return false;
                    }
                }
        );

        (popView.findViewById(R.id.btn_action2)).setOnClickListener(clickHandler);

        TextView title = (TextView) popView.findViewById(R.id.popup_title2);
        TextView message = (TextView) popView.findViewById(R.id.popup_message2);

        title.setText("关于同步");
        message.setText("你的笔记保存在手机本地，同步后才能备份到网站或对外发布，或将已同步在网站上的笔记，下载回手机。");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Request 0 comes from CreateLookbookActivity; a returned lookbook_id opens the new
        // lookbook in the editor right away, and the list reloads in either case.
        if( resultCode == RESULT_OK && requestCode == 0) {
            String lookbookid = data.getStringExtra("lookbook_id");

            if (!StringUtils.isEmpty(lookbookid)) {
                intent = new Intent(this, EditLookbookActivity.class);
                intent.putExtra("lookbook_id", lookbookid);
                startActivityForResult(intent, 1);
            }

            loadPage(1);

        }else if(resultCode == RESULT_OK && requestCode == 1) {
                    // Request 1 covers both the editor and SyncLookbookActivity.
                    loadPage(1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mylookbook_layout);

        initViews();
    }

    /**
     * Creating starts request 0, syncing starts request 1, and confirming the hint saves the
     * "sysc" flag before dismissing the popup.
     */
    private class ClickHandler implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.left_btn:
                case R.id.btn_action0:
                    intent = new Intent(MyLookbookActivity.this, CreateLookbookActivity.class);
                    startActivityForResult(intent, 0);
                    break;
                case R.id.btn_action2:
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("sysc", true);
                    editor.commit();

                    if(syncPopup != null)
                        syncPopup.dismiss();
                    break;
                case R.id.back_btn:
                    finish();
                    break;
                case R.id.lookbook_sync_tip:
                    Intent syncIntent = new Intent(MyLookbookActivity.this, SyncLookbookActivity.class);
                    // The row position comes from the tag that getView sets on syncLayout, so it
                    // always matches the row that was drawn.
                    syncIntent.putExtra("data", (Parcelable) lookbooks.get((int)v.getTag()));
                    startActivityForResult(syncIntent, 1);
                    break;
                default:
                    break;
            }
        }
    }

    private class LookbookAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context context;

        public LookbookAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);

        }

        public int getCount() {
            // A null list shows as empty instead of failing.
            if (lookbooks != null) {
                return lookbooks.size();
            } else {
                return 0;
            }
        }

        /**
         * Returns the position, not the Lookbook; item clicks read lookbooks through the id
         * instead.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            MyLookbookActivity.ViewHolder holder;
            View view = convertView;
            // Rows are recycled: the holder is created once per inflated view and kept in its tag.
            if (view == null) {
                view = this.inflater.inflate(R.layout.mylookbook_itemlayout, null);

                holder = new MyLookbookActivity.ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (MyLookbookActivity.ViewHolder) view.getTag();
            }

            // Reset first because a recycled row may still show the previous row's lock; it is
            // turned back on below when view_pwd is set.
            holder.lockIcon.setVisibility(View.GONE);

            //设置封面高宽比
            ViewGroup.LayoutParams layoutParams = holder.coverImage.getLayoutParams();
            layoutParams.width = CysavikApplication.screenWidth;
            // Cover height is 7/8 of the screen width in integer math: a 1080 px screen gives 1080
            // * 7 / 8 = 945 px.
            layoutParams.height = layoutParams.width * 7/8;
            holder.root.setLayoutParams(layoutParams);

            if(!StringUtils.isEmpty(lookbooks.get(position).cover)) {
                // The cover path is kept as the image tag, so a recycled row already showing the
                // same cover skips reloading.
                if(holder.coverImage.getTag() == null || (holder.coverImage.getTag()!=null && !holder.coverImage.getTag().equals(lookbooks.get(position).cover))){
                    holder.coverImage.setTag(lookbooks.get(position).cover);

                    layoutParams = holder.coverImage.getLayoutParams();
                    layoutParams.width = CysavikApplication.screenWidth;
                    layoutParams.height = layoutParams.width * 7/8;
                    holder.coverImage.setLayoutParams(layoutParams);
                    layoutParams = holder.root.getLayoutParams();
                    layoutParams.width = CysavikApplication.screenWidth;
                    layoutParams.height = layoutParams.width * 7/8;
                    holder.root.setLayoutParams(layoutParams);

                    // Paths starting with "http" load through Universal Image Loader; any other
                    // path is loaded through AsyncImageLoader and its bitmap is set directly.
                    if(lookbooks.get(position).cover.startsWith("http")) {
                        ImageLoader.getInstance().displayImage(lookbooks.get(position).cover, holder.coverImage,
                                new ImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(String imageUri, View view) {

                                    }

                                    @Override
                                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                                    }

                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                        // The memory cache is cleared after each completed load,
                                        // so loaded covers are not kept in that cache.
                                        ImageLoader.getInstance().clearMemoryCache();
                                    }

                                    @Override
                                    public void onLoadingCancelled(String imageUri, View view) {

                                    }
                                });
                    }else{
                        Bitmap bitmap = AsyncImageLoader.getInstance(3, AsyncImageLoader.QueueOrder.LIFO).loadImage(
                                lookbooks.get(position).cover, 1024, 1024);
                        holder.coverImage.setImageBitmap(bitmap);
                    }
                }
            }else{
                // Clearing the tag to "" makes the next non-empty cover on this recycled view
                // count as changed and load.
                holder.coverImage.setImageResource(0);
                holder.coverImage.setTag("");
            }

            // Set on every bind so that a sync-tip click on a recycled row reads the current
            // position.
            holder.syncLayout.setTag(position);

            if(lookbooks.get(position).bupdate){
                holder.syncLayout.setVisibility(View.VISIBLE);
                holder.syncLayout.setOnClickListener(clickHandler);
            }else{
                holder.syncLayout.setVisibility(View.GONE);
            }

            // The update time is appended only when both pcnt and uptime are present; without pcnt
            // the line is blank.
            if(!StringUtils.isEmpty(lookbooks.get(position).pcnt)) {
                holder.countText.setText("共" + lookbooks.get(position).pcnt + "图");
                if(!StringUtils.isEmpty(lookbooks.get(position).uptime)) {
                    String updateTime = TimeUtils.getStrTime(lookbooks.get(position).uptime);
                    holder.countText.append(", " + updateTime +"更新");
                }
            }else{
                holder.countText.setText("");
            }

            if(!StringUtils.isEmpty(lookbooks.get(position).title)) {
                holder.titleText.setText(lookbooks.get(position).title);
            }else{
                holder.titleText.setText("");
            }

            // A non-empty view_pwd marks the lookbook as locked.
            if(!StringUtils.isEmpty(lookbooks.get(position).view_pwd)){
                holder.lockIcon.setVisibility(View.VISIBLE);
            }

            // Missing counters show "0" so recycled rows never keep old numbers.
            if(!StringUtils.isEmpty(lookbooks.get(position).viewcnt)){
                holder.viewCountText.setText(lookbooks.get(position).viewcnt);
            }else{
                holder.viewCountText.setText("0");
            }

            if(!StringUtils.isEmpty(lookbooks.get(position).favcnt)){
                holder.favCountText.setText(lookbooks.get(position).favcnt);
            }else{
                holder.favCountText.setText("0");
            }

            if(!StringUtils.isEmpty(lookbooks.get(position).cmtcnt)){
                holder.commentCountText.setText(lookbooks.get(position).cmtcnt);
            }else{
                holder.commentCountText.setText("0");
            }

            return view;
        }
    }

    class ViewHolder{
        private ImageView coverImage;
        private ImageView lockIcon;
        private TextView countText;
        private TextView titleText;
        private TextView viewCountText;
        private TextView favCountText;
        private TextView commentCountText;
        private TextView statusText;
        private LinearLayout syncLayout;

        private View root;

        /**
         * Each view is looked up once per inflated row, and the status label's fixed text is set
         * once here.
         */
        public ViewHolder(View view){
            root = view.findViewById(R.id.lookbook_layout);
            coverImage = (ImageView) view.findViewById(R.id.lookbook_image);
            lockIcon = (ImageView) view.findViewById(R.id.lookbook_lock);
            countText = (TextView) view.findViewById(R.id.lookbook_count);
            titleText = (TextView) view.findViewById(R.id.lookbook_title);
            viewCountText = (TextView) view.findViewById(R.id.lookbook_views);
            favCountText = (TextView) view.findViewById(R.id.lookbook_collects);
            commentCountText = (TextView) view.findViewById(R.id.lookbook_comments);
            syncLayout = (LinearLayout) view.findViewById(R.id.lookbook_sync_tip);
            statusText = (TextView) view.findViewById(R.id.lookbook_status);
            statusText.setText("未完全同步");
        }
    }
}
