/*
 * Shows the current user's lookbooks in a pull-to-refresh list, fetched page by page from the
 * server and mirrored in local SQLite tables. onCreate registers a local broadcast receiver, opens
 * three tables, moves the user's legacy rows into the lookbook or sync table, and then requests
 * page 1. The static requestPage and saveLookbooks take the activity as an argument, and
 * saveLookbooks stores fetched items that are missing from the lookbook table. Page 1 is reloaded
 * after an update broadcast, after a create screen returns and after an edit or sync screen
 * returns. Both map builders write to the shared params field.
 */
package com.cysavik.activity;

import app.common.ApiUrls;
import app.common.HttpClientProvider;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cysavik.R;
import com.cysavik.util.DatabasePaths;
import com.cysavik.model.Lookbook;
import com.cysavik.model.User;
import com.cysavik.receiver.DFBroadcastReceiver;
import com.cysavik.receiver.DFBroadcastReceiver.ReceiveCallback;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.zalnera.base.data.SQLiteManager;
import com.zalnera.base.util.ObjectUtils;
import com.zalnera.base.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click listener for its own buttons and the popup, and as the callback for the local
 * broadcast receiver.
 */
public class DFMyLookBookActivity extends AppCompatActivity implements View.OnClickListener, ReceiveCallback {
	static final String TAG = DFMyLookBookActivity.class.getSimpleName();
	private TextView titleView;
	private ImageButton backButton;
	private ImageButton addButton;
	private ImageButton optionsButton; 
	LinearLayout emptyLayout;
	private TextView emptyText;
	 PullToRefreshListView listView;
	 private LocalBroadcastManager broadcastManager;
	 private DFBroadcastReceiver receiver; 
	 TextView createText;
	 private RequestParams requestParams;
	 MyLookbookAdapter adapter;
	 boolean isLoading = false;
	 List<Lookbook> lookbooks = new ArrayList<Lookbook>();
	 /**
	  * Set back to 0 only when page 1 is requested, so the offset runs across later pages until
	  * the list starts over.
	  */
	 int pageOffset = 0;
	int currentPage = 1; 
	PopupWindow popup;
	private SharedPreferences prefs; 
	
	private SQLiteManager userDb;
	SQLiteManager lookbookDb;
	SQLiteManager syncDb;
	 
	/**
	 * Both builders replace and return this one field, so each call invalidates the map from the
	 * call before; callers pass it on at once.
	 */
	private Map<String, Object> params;
	List<Map<String, Object>> lookbookRows;
	private List<Map<String, Object>> pendingRows;
	 List<Map<String, Object>> unusedRows;
	 
	/**
	 * With a map, copies each column as a string and uses "" for null values, for example title
	 * null becomes "", and keeps the row's _id as o_id. Without a map, it reads the Lookbook item
	 * and sets upd to 0. If both are null, it returns whatever map the last call left in params.
	 */
	final Map<String, Object> buildLookbookParams(Map params, Lookbook item) {
		if (params != null) {
			this.params = new HashMap<String, Object>();
			this.params.put("cover", !ObjectUtils.isEquals(params.get("cover"), null) ? params.get("cover").toString() : "");
			this.params.put("title", !ObjectUtils.isEquals(params.get("title"), null) ? params.get("title").toString() : "");
			this.params.put("view_pwd", !ObjectUtils.isEquals(params.get("view_pwd"), null) ? params.get("view_pwd").toString() : "");
			this.params.put("islock", !ObjectUtils.isEquals(params.get("islock"), null) ? params.get("islock").toString() : "");
			this.params.put("uptime", !ObjectUtils.isEquals(params.get("uptime"), null) ? params.get("uptime").toString() : "");
			this.params.put("upd", !ObjectUtils.isEquals(params.get("upd"), null) ? params.get("upd").toString() : "");
			// user_id always comes from the logged-in user, never from the source row.
			this.params.put("user_id", User.getCurrentUser().getUserId());
			this.params.put("o_id", params.get("_id"));
			this.params.put("pcnt", !ObjectUtils.isEquals(params.get("pcnt"), null) ? params.get("pcnt").toString() : "");
			this.params.put("lookbook_id", !ObjectUtils.isEquals(params.get("lookbook_id"), null) ? params.get("lookbook_id").toString() : "");
		} else if (item != null) {
			this.params = new HashMap<String, Object>();
			this.params.put("cover", item.cover);
			this.params.put("title", item.title);
			this.params.put("view_pwd", item.view_pwd);
			this.params.put("islock", item.islock);
			this.params.put("uptime", item.uptime);
			this.params.put("upd", 0);
			this.params.put("user_id", User.getCurrentUser().getUserId());
			this.params.put("pcnt", item.pcnt);
			this.params.put("lookbook_id", item.lookbook_id);
		}
		return this.params;
	}
	
	  /**
	   * Records the requested page before the asynchronous post, so the response handler can tell
	   * a first page from a later one.
	   */
	  private void loadPage(int page) {
			currentPage = page;
			if(currentPage == 1)
				pageOffset = 0;
			requestParams = new RequestParams();
			requestParams.put("uid", User.getCurrentUser().getUserId());
			requestParams.put("page", page);
			// The response arrives later through the handler that holds this activity, so no list
			// data is available when this method returns.
			HttpClientProvider.getClient().post(this, ApiUrls.buildUrl("user_lookbook"), requestParams, new LookbookListResponseHandler(this));
		}
	 
	/**
	 * Static entry point so helper classes can trigger a page load on a given activity.
	 */
	static void requestPage(DFMyLookBookActivity activity, int page) {
		activity.loadPage(page);
	}
	 
	final Map<String, Object> buildUserParams() {
			params = new HashMap<String, Object>();
			params.put("user_id", User.getCurrentUser().getUserId());
			return params;
	}
	
	// Adds fetched lookbooks that are not yet stored in the lookbook table.
	static void saveLookbooks(DFMyLookBookActivity activity, List list) {
		// Rereads every stored row for this user, then adds each fetched item whose lookbook_id
		// matches none of them. For example, stored ids 5 and 7 with fetched 7 and 9 lead to only
		// 9 being added.
		activity.lookbookRows = activity.lookbookDb.SearchAll(activity.buildUserParams(), "user_id", null, null, false, "");
		if (activity.lookbookRows != null && activity.lookbookRows.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				int row = 0;
				while (row < activity.lookbookRows.size()
						&& !activity.lookbookRows.get(row).get("lookbook_id").equals(((Lookbook) list.get(i)).lookbook_id))
					row++;
				// The scan reaching the end means no stored row has this lookbook_id.
				if (row == activity.lookbookRows.size()) {
					Lookbook item = (Lookbook) list.get(i);
					activity.lookbookDb.Add(activity.buildLookbookParams(null, item));
				}
			}
		} else {
			// With no stored rows there is nothing to match, so every fetched item is added.
			for (int i = 0; i < list.size(); i++) {
				Lookbook item = (Lookbook) list.get(i);
				activity.lookbookDb.Add(activity.buildLookbookParams(null, item));
			}
		}
	}
	
	@Override
	public final void onReceiveBroadcast(android.content.Context context, Intent intent) {
		String s = intent.getAction();
		if (s == null )
			return; 
		// Only the lookbook update action is handled, and it restarts the list from page 1.
		if (s.equals("cn.cysavik.lookbook.content.UPDATE")) {
			loadPage(1);
			return;
		}
	}
	
	
/**
 * Shared by onClick and onActivityResult for the next screen they start.
 */
Intent intent;
	
	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate so the receiver does not outlive the activity.
		if (this.broadcastManager != null && this.receiver != null)
			this.broadcastManager.unregisterReceiver(this.receiver);
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
	super.onActivityResult(requestCode, resultCode, intent);
	// Request code 0 comes from the create screen, and 1 from the edit or sync screens.
	if( resultCode == RESULT_OK &&  requestCode == 0){
		String lookbookId = intent.getStringExtra("lookbook_id");
		if( lookbookId != null && !StringUtils.isEmpty(lookbookId)){
			this.intent = new Intent(this, DFEditLookbookActivity.class);
			 // The id arrives as a string and is sent on as an int; Integer.parseInt throws if the
			 // text is not a decimal number.
			 this.intent.putExtra("lookbook_id", Integer.parseInt(lookbookId));
			 startActivityForResult(this.intent, 1);
		}
		// Reloads page 1 whether or not the edit screen was opened.
		loadPage(1);
	}else if( resultCode == RESULT_OK &&  requestCode == 1){
		loadPage(1);
	}
	}
	
	@Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_top_add:
                intent = new Intent(this, DFCreateLookbookActivity.class);
                startActivityForResult(intent, 0);
                break;  
            case R.id.l_create:
            		intent = new Intent(this, DFCreateLookbookActivity.class);
            		startActivityForResult(intent, 0);
            	break; 
	        case R.id.b_sync_on:
	        	SharedPreferences.Editor editor = prefs.edit();
				// Saves the choice under "userinfo"; prefs is set at the end of onCreate, before
				// the user can tap this.
				editor.putBoolean("sysc", true);
				editor.commit();
	        	if (popup != null)
	        		popup.dismiss();
	        	break;
	        case R.id.lookbook_list_item_moreaction: {
	        	 Intent intent = new Intent(this, SyncLookbookActivity.class);
	        	 // The view's tag holds its list position, which picks the lookbook sent to the
	        	 // sync screen.
	        	 intent.putExtra("data", this.lookbooks.get((Integer) view.getTag()));
				 startActivityForResult(intent, 1);
	        	break;
	        }
        }
    }
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mylookbook);
       
        // Registered first so update broadcasts sent during setup are not missed.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
		this.receiver = new DFBroadcastReceiver(this); 
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("cn.cysavik.lookbook.content.UPDATE"); 
		this.broadcastManager.registerReceiver(this.receiver, intentfilter);
        
        titleView = (TextView)findViewById(R.id.txt_top_title);
        titleView.setText(R.string.moodboard);
        backButton = (ImageButton)findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        addButton = (ImageButton)findViewById(R.id.btn_top_add);
        addButton.setImageResource(R.drawable.btn_add);
        addButton.setOnClickListener(this);
        optionsButton = (ImageButton)findViewById(R.id.btn_top_options);
        optionsButton.setVisibility(View.GONE);
        emptyLayout =  (LinearLayout)findViewById(R.id.emptyLayout);
        emptyText =   (TextView)findViewById(R.id.empty_text);
        emptyText.setText(R.string.empty_lookbook);
        createText =   (TextView)findViewById(R.id.l_create);
        createText.setOnClickListener(this);
        listView = (PullToRefreshListView)findViewById(R.id.pull_refresh_mylookbook);
        // One listener class serves both pull-to-refresh and reaching the last item.
        listView.setOnRefreshListener(new LookbookRefreshListener(this));
        listView.setOnLastItemVisibleListener(new LookbookRefreshListener(this));
        listView.setOnItemClickListener(new LookbookItemClickListener(this));
    
        // Legacy table, current lookbook table and updated (sync) table; each must be set up
        // before it is queried below.
        userDb = new SQLiteManager(this,  DatabasePaths.legacyLookbookTable());
        userDb.onSetup();
        lookbookDb = new SQLiteManager(this,  DatabasePaths.lookbookTable());
        lookbookDb.onSetup();
        syncDb = new SQLiteManager(this,  DatabasePaths.updatedLookbookTable());
        syncDb.onSetup();
        
        // Move the user's rows from the old table into the lookbook or sync table
        pendingRows = userDb.SearchAll(buildUserParams(), "user_id", null, null, false, "");
        if (pendingRows != null && pendingRows.size() > 0) {
	        for(int i = 0; i < pendingRows.size(); i++) {
	    			 Map m = pendingRows.get(i);
	    			 Object lookbook_id = m.get("lookbook_id");
	    			 // Rows with a non-empty lookbook_id go to the lookbook table; the rest go to
	    			 // the sync table.
	    			 if (lookbook_id != null && !StringUtils.isEmpty(lookbook_id.toString()))
	    				 lookbookDb.Add(buildLookbookParams(m, null));
	    			 else 
	    				 syncDb.Add(buildLookbookParams(m, null)); 
	        }
			// Deleted only after every row is copied, so each legacy row is moved once and the
			// next launch finds none.
			userDb.Delete(buildUserParams(), "user_id");
        }	
        // The request starts before the adapter is attached; that is fine because its result is
        // handled asynchronously.
        loadPage(1); 
        adapter = new MyLookbookAdapter(this, this);
        listView.setAdapter(adapter);
        
        
        // Full-screen focusable popup for the sync notice; it is built here but not shown.
        View root = getLayoutInflater().inflate(R.layout.popup_sync_window, null, false);
		popup = new PopupWindow(root);
		popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		popup.setFocusable(true);
		root.setOnTouchListener(new EditPopupTouchListener(this));
		((TextView)root.findViewById(R.id.b_sync_on)).setOnClickListener(this); 
		TextView t = (TextView)root.findViewById(R.id.popup_get_title_tips_t); 
		TextView c = (TextView)root.findViewById(R.id.popup_get_title_tips_c); 
		// Title and body of the sync notice, shown in Chinese.
		t.setText("关于同步");
		c.setText("你的笔记保存在手机本地，同步后才能备份到网站或对外发布，或将已同步在网站上的笔记，下载回手机。");
		prefs = getSharedPreferences("userinfo", MODE_APPEND);
       
    }

	
	
	
	
}
