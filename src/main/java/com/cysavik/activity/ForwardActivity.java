/*
 * Lets the user pick one of their lookbooks to forward a photo into. initDatas posts an empty form
 * to "lookbook_list_simple" and passes a non-empty response to handler as message 1. The handler
 * parses it, replaces lookbooks and rebuilds the adapter. Tapping a row marks it as the single
 * selection and reveals the confirm button. Confirm opens AddDesActivity with the chosen
 * lookbook_id, the photo_id from the intent and desc_type 1, then closes this screen. The create
 * button starts CreateLookbookActivity, and the list is fetched again when it returns RESULT_OK.
 */
package com.cysavik.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.LookbookAdapter;
import app.common.ApiUrls;
import app.common.MainThreadCallback;
import app.common.RequestHelper;
import app.common.ResultCallback;

import com.cysavik.R;
import com.cysavik.base.activity.BaseActivity;
import com.cysavik.model.JSONResult;
import com.cysavik.model.LookbookSimple;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.zalnera.base.util.StringUtils;
import com.zalnera.base.util.ToastUtils;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.lang.reflect.Type;
import java.util.List;

public class ForwardActivity extends BaseActivity implements
        AdapterView.OnItemClickListener {
    private ImageButton backButton;
    private TextView titleView;
    private ImageButton confirmButton;
    private ListView listView;
    private TextView createButton;

    private LookbookAdapter adapter;
    /**
     * Message 1 carries the raw JSON string in obj. A good parse resets the selection and hides
     * confirm, so after a refetch selectedPosition never points into the old list.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    try {
                        Type listType = new TypeToken<JSONResult<List<LookbookSimple>>>() {
                        }.getType();
                        JSONResult<List<LookbookSimple>> data = new Gson()
                                .fromJson(msg.obj.toString(), listType);
                        // A response with a nonzero code or no data leaves the current list,
                        // adapter and selection as they are.
                        if (data.code == 0 && data.data != null) {
                            lookbooks = data.data;
                            selectedPosition = -1;
                            confirmButton.setVisibility(View.GONE);
                            adapter = new LookbookAdapter(lookbooks,
                                    ForwardActivity.this);
                            listView.setAdapter(adapter);
                        }
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;
            }
        }
    };
    private Message message;
    /**
     * Index into lookbooks of the chosen row, or -1 when none is chosen. The confirm handler
     * refuses to go on at -1.
     */
    private int selectedPosition = -1;

    /**
     * Raw list of LookbookSimple items from the last good response; null until one arrives.
     */
    private List lookbooks;

    private RequestBody formBody;
    private Request request;
    private String photoId;


    /**
     * Clears the selected flag on every lookbook, so that after onItemClick sets the new one at
     * most one item carries it. Requires lookbooks to be non-null, which holds once the handler
     * has set an adapter.
     */
    private void clearSelection() {
        for (int i = 0, count = lookbooks.size(); i < count; i++) {
            LookbookSimple l = (LookbookSimple) lookbooks.get(i);
            l.selected = false;
        }
    }

    @Override
    public void ResumeDatas() {

    }

    @Override
    public void initDatas() {
        // The request carries no form fields.
        formBody = new FormBody.Builder().build();
        request = new Request.Builder()
                .post(formBody)
                .url(ApiUrls.buildV5Url("lookbook_list_simple"))
                .build();
        RequestHelper.enqueueRequest(request, new MainThreadCallback(new ResultCallback() {
            // Failures are ignored, and the list stays as it was.
            public void onFailure(String result) {

            }

            public void onSuccess(String result) {
                // An empty response is dropped without posting a message.
                if (!StringUtils.isEmpty(result)) {
                    message = new Message();
                    message.what = 1;
                    message.obj = result;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onReqFailed(Object result) {
                onFailure((String) result);
            }

            @Override
            public void onReqSuccess(Object result) {
                onSuccess((String) result);
            }
        }));
    }

    @Override
    public void initViews() {
        // Kept only to pass on to AddDesActivity on confirm.
        photoId = getIntent().getStringExtra("photo_id");
        backButton = (ImageButton) findViewById(R.id.ibtn_back);
        titleView = (TextView) findViewById(R.id.tv_title);
        confirmButton = (ImageButton) findViewById(R.id.right_ibtn);
        // Confirm stays hidden until a row is picked.
        confirmButton.setVisibility(View.GONE);
        listView = (ListView) findViewById(R.id.lv_t_select_lookbook);
        createButton = (TextView) findViewById(R.id.tv_t_create_lookbook);
        titleView.setText("转发到我的笔记");
        confirmButton.setImageResource(R.drawable.title_bar_complete_text_selector);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 matches the create-lookbook launch in onClick. After
        // a new lookbook is created, the list is fetched again.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            initDatas();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_t_create_lookbook:
                Intent intent = new Intent(this, CreateLookbookActivity.class);
                intent.putExtra("forward", 1);
                startActivityForResult(intent, 0);
                break;
            case R.id.ibtn_back:
                finish();
                break;
            case R.id.right_ibtn:
                // Without a picked row a toast asks the user to choose a lookbook, and nothing is
                // launched.
                if (selectedPosition == -1) {
                    ToastUtils.show(ForwardActivity.this, "请选择放入笔记");
                    return;
                }
                Intent intent2 = new Intent(this, AddDesActivity.class);
                intent2.putExtra("lookbook_id",
                        ((LookbookSimple) lookbooks.get(selectedPosition)).lookbook_id);
                intent2.putExtra("photo_id", photoId);
                intent2.putExtra("desc_type", 1);
                startActivity(intent2);
                // This screen is closed after launching, so going back from AddDesActivity does
                // not return here.
                finish();
                break;

            default:
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The position indexes lookbooks directly. The flags are cleared first and the adapter is
        // redrawn, so only the tapped row shows as selected.
        clearSelection();
        selectedPosition = position;
        ((LookbookSimple) lookbooks.get(position)).selected = true;
        adapter.notifyDataSetChanged();
        if (selectedPosition > -1)
            confirmButton.setVisibility(View.VISIBLE);

    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_select_lookbook);
    }

    @Override
    public void setDatas() {

    }

    @Override
    public void setListener() {
        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        createButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);

    }

}
