/*
 * Lists lookbooks saved in the local lookbook table and opens one in LookbookItemsActivity when
 * tapped. initViews finds the views, initDatas reads all stored rows into records and builds the
 * adapter, and setListener wires the buttons and the list. The edit button toggles the adapter's
 * delete controls.
 */
package com.cysavik.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.cysavik.R;
import app.adapter.OfflineLookbookAdapter;
import com.cysavik.base.activity.BaseActivity;
import com.zalnera.base.data.DatafieldBean;
import com.zalnera.base.data.SQLiteManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OfflineLookbookActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private DatafieldBean queryConfig;
    private SQLiteManager database;
    private List<Map<String, Object>> records;


    private ImageButton backButton;
    private TextView titleView;
    private ImageButton editButton;
    private ListView listView;
    private OfflineLookbookAdapter adapter;

    /**
     * Starts false and is copied into the adapter every time it flips.
     */
    private boolean editMode = false;

    @Override
    public void ResumeDatas() {

    }

    /**
     * Needs initViews to have run first, because it sets the edit button image and the title
     * before loading data.
     */
    @Override
    public void initDatas() {

        editButton.setImageResource(R.drawable.btn_com_edit_n_v1);
        titleView.setText("我的离线");

        // Reads four columns of the lookbook table; each record is a map keyed by these column
        // names.
        queryConfig = new DatafieldBean();
        queryConfig.table = "lookbook";
        queryConfig.listfield = new ArrayList<>();
        queryConfig.listfield.add("lookbook_id");
        queryConfig.listfield.add("title");
        queryConfig.listfield.add("uname");
        queryConfig.listfield.add("pcnt");

        database = new SQLiteManager(this, queryConfig);
        database.onSetup();
        records = database.ReadAll();
        // With a null result no adapter is set, so the list stays empty and the edit toggle has no
        // effect.
        if (records != null) {
            adapter = new OfflineLookbookAdapter(records, this, database);
            adapter.setShowDelete(editMode);
            listView.setAdapter(adapter);
        }

    }

    @Override
    public void initViews() {
        backButton = (ImageButton) findViewById(R.id.lookbook_back_btn);
        titleView = (TextView) findViewById(R.id.lookbook_title);
        editButton = (ImageButton) findViewById(R.id.lookbook_edit_btn);
        listView = (ListView) findViewById(R.id.lookbook_list);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lookbook_edit_btn:
                // Flips the mode and redraws the rows so the delete controls appear or disappear.
                editMode = !editMode;
                if (adapter != null) {
                    adapter.setShowDelete(editMode);
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.lookbook_back_btn:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // intent is the field inherited from BaseActivity
        intent = new Intent(OfflineLookbookActivity.this, LookbookItemsActivity.class);
        // position indexes records, the same list the adapter was built with; both values are
        // converted with toString for the extras.
        intent.putExtra("lookbook_id", records.get(position).get("lookbook_id").toString());
        intent.putExtra("pcnt", records.get(position).get("pcnt").toString());
        startActivity(intent);
        overridePendingTransition(R.anim.left_to_right_in,R.anim.left_to_right_out);
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_my_lookbook);
    }

    @Override
    public void setDatas() {

    }

    @Override
    public void setListener() {
        backButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }
}
