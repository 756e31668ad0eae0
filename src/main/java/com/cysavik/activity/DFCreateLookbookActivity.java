/*
 * Collects a lookbook title and creates the lookbook in one of two ways, chosen by the int extra
 * "forward". With 1 it posts the title to the lookbook_save endpoint and leaves the reply to
 * SaveLookbookHandler. With any other value, including a missing extra (0), it inserts a row into
 * the updated-lookbook table and broadcasts cn.cysavik.lookbook.UPDATE locally. It then finishes,
 * returning the new row's _id as the "lookbook_id" result extra.
 */
package com.cysavik.activity;

import com.cysavik.R;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import app.common.ApiUrls;
import app.common.HttpClientProvider;
import com.cysavik.model.User;
import com.cysavik.util.DatabasePaths;
import com.loopj.android.http.RequestParams;
import com.zalnera.base.data.SQLiteManager;
import com.zalnera.base.util.StringUtils;
import com.zalnera.base.util.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DFCreateLookbookActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageButton backButton;
    ImageButton confirmButton;
    private TextView titleView;
    private SQLiteManager lookbookDb;

    EditText editText;
    /**
     * Holds the "forward" extra. Only 1 selects the server save; every other value, 0 included,
     * takes the local insert.
     */
    private int mode;
    private List<Map<String, Object>> results;

    boolean isSaving = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_lookbook);

        Intent intent = getIntent();
        mode = intent.getIntExtra("forward", 0);
        backButton = (ImageButton) findViewById(R.id.base_back_button);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.base_title);
        titleView.setText(R.string.n_create_title);
        confirmButton = (ImageButton) findViewById(R.id.base_top_btn);
        // The confirm button starts hidden, so no title can be confirmed until other code makes it
        // visible again.
        confirmButton.setVisibility(View.INVISIBLE);
        confirmButton.setOnClickListener(this);
        editText = (EditText) findViewById(R.id.edit_text_use_code_homepage);
        editText.addTextChangedListener(new TitleTextWatcher(this));

        lookbookDb = new SQLiteManager(this, DatabasePaths.updatedLookbookTable());
        lookbookDb.onSetup();
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        switch (id) {

            case R.id.base_back_button:
                finish();
                break;

            case R.id.base_top_btn:

                // An empty title shows a toast and stops here in both modes, so neither the
                // request nor the insert ever sees an empty title.
                if (StringUtils.isEmpty(editText.getText().toString())) {
                    ToastUtils.show(this, R.string.n_create_empty_title);
                    break;
                }

                if (mode == 1) {

                    RequestParams params = new RequestParams();
                    params.put("title", editText.getText().toString());

                    // In this branch the activity stays open and sets no result; anything after
                    // the post is left to SaveLookbookHandler.
                    HttpClientProvider.getClient().post(this, ApiUrls.getUrl("lookbook_save"), params, new SaveLookbookHandler(this));

                } else {

                    Map<String, Object> values = new HashMap<>();
                    values.put("user_id", User.getCurrentUser().getUserId());
                    values.put("title", editText.getText().toString());
                    values.put("islock", 0);
                    values.put("upd", 1);
                    lookbookDb.Add(values);

                    // 发送广播
                    Intent i = new Intent();
                    i.setAction("cn.cysavik.lookbook.UPDATE");
                    LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
                    localBroadcastManager.sendBroadcast(i);

                    // Clearing the field does not disturb the lookup below, because values already
                    // holds the title string read before the insert.
                    editText.setText("");

                    Intent intent = new Intent();
                    // The new row is found again by matching user_id and title from values. If
                    // this user has several lookbooks with the same title, results.get(0) is
                    // whichever row SearchAll returns first.
                    results = lookbookDb.SearchAll(values, "user_id", "title", "", true, "");
                    intent.putExtra("lookbook_id", results.get(0).get("_id").toString());
                    // The id goes back as a String extra under "lookbook_id", together with
                    // RESULT_OK.
                    setResult(Activity.RESULT_OK, intent);

                    finish();
                }
                break;
        }
    }
}
