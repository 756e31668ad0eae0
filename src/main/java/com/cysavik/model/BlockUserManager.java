/*
 * Tracks whether users are blocked relative to the current user from two sources: a list fetched
 * from the server and a "blocked" column in a local last-message table. getBlockList loads the
 * server list into blockUserList. requestBlockStatus checks that list first and records any match
 * in the table; it reads the stored flag only when the list is null or empty. Both methods go
 * through initSql, which builds the database helper once and requests the column on every call.
 */
package com.cysavik.model;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalnera.base.data.SQLiteManager;
import com.zalnera.base.util.StringUtils;

import app.calendar.AppConstants;
import app.common.MainThreadCallback;
import app.common.ApiUrls;
import app.common.RequestHelper;
import app.common.ResultCallback;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class BlockUserManager {

    private static BlockUserManager manager;
    public List<BlockUser> blockUserList;

    /**
     * Creates the shared instance on the first call and returns it afterwards.
     */
    public static BlockUserManager getInstance() {
        if (manager == null)
            manager = new BlockUserManager();
        return manager;
    }

    private SQLiteManager sqLiteManager;


    /**
     * Replaces blockUserList only when the reply has code 0 and non-null data; failed requests are
     * ignored and the old list stays.
     */
    public void getBlockList(final Context context) {
        initSql(context);
        requestBody = new FormBody.Builder().build();
        request = new Request.Builder().post(requestBody).url(ApiUrls.buildV5Url("user_block_list")).build();
        RequestHelper.enqueueRequest(request, new MainThreadCallback(new ResultCallback<String>() {
            @Override
            public void onReqFailed(String e) {
            }

            @Override
            public void onReqSuccess(String result) {
                if (!StringUtils.isEmpty(result)) {
                    Type reType = new TypeToken<JSONResult<List<BlockUser>>>() {
                    }.getType();
                    JSONResult<List<BlockUser>> resultNet = new Gson().fromJson(result, reType);
                    if (resultNet != null && resultNet.code == 0 ) {
                        if(resultNet.data!=null)
                            blockUserList = resultNet.data;
                    }
                }

            }
        }));
    }

    private Request request;
    private Map<String, Object> map;
    private RequestBody requestBody;

    // The chat thread and the main thread share this manager's database, which each call closes:
    // one call at a time.
    public synchronized void initSql(Context context) {
        // 初始化数据库管理
        if (sqLiteManager == null) {
            sqLiteManager = new SQLiteManager(context, AppConstants.createMessageLastFields());
            // 创建数据库表
            sqLiteManager.createMsgLastTable();
        }
        // Runs on every call, not only when the helper is first built, asking for an INTEGER
        // blocked column with default 0 in the last-message table.
        sqLiteManager.addColumn(AppConstants.createMessageLastFields().table, "blocked", "INTEGER DEFAULT 0");
    }

    /**
     * True when the two users are blocked in either direction; a user who is not logged in always
     * gets false. A non-empty server list alone decides, and the table is only written then; with
     * no list, the stored flag decides.
     */
    public synchronized boolean requestBlockStatus(Context context, String otherId) {
        initSql(context);
        User currentUser = User.getCurrentUser();
        if (currentUser != null && currentUser.logined()) {
            if (blockUserList != null && blockUserList.size() > 0) {
                for (int i = 0; i < blockUserList.size(); i++) {
                    BlockUser user = blockUserList.get(i);
                    // Either direction counts: the current user blocked otherId, or otherId
                    // blocked the current user. Every entry needs non-null block_uid and uid.
                    if ((user.block_uid.equals(otherId) && user.uid.equals(currentUser.getUserId())) || (user.block_uid.equals(currentUser.getUserId()) && user.uid.equals(otherId))) {
                        initSql(context);
                        map = new HashMap<>();
                        map.put("blocked", 1);
                        map.put("user_id", currentUser.getUserId());
                        map.put("other_id", otherId);
                        // Stores blocked=1 on the row keyed by user_id and other_id, so the stored
                        // flag can answer later calls made while the list is empty.
                        sqLiteManager.UpdateLastMsg(map, "user_id", "other_id");
                        return true;
                    }
                }
            } else {
                // Only the first returned row is consulted.
                List<Map<String, Object>> list = sqLiteManager.SearchLastMsg(currentUser.getUserId(), otherId);
                if (list != null && list.size() > 0) {
                    if (list.get(0).get("blocked") == null)
                        return false;
                    // The value is parsed through its string form as a double, so 1 or 1.0 count
                    // as blocked and 0 does not.
                    if (Double.parseDouble(list.get(0).get("blocked").toString()) > 0)
                        return true;
                }
            }
        }
        return false;
    }
}
