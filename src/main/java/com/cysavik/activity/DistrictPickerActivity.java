/*
 * Walks the City tree from GlobalData.getAllCityList, pushing each sublist onto levels and each
 * tapped name onto picked. Tapping an entry without subs ends the walk and returns the joined
 * names. picked stays one shorter than levels, so the title can show the path so far.
 */
package com.cysavik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.adapter.CityAdapter;

import com.cysavik.R;
import com.cysavik.model.City;
import com.cysavik.model.GlobalData;

import java.util.ArrayList;
import java.util.List;

/**
 * Province, then city, then district, from the bundled district list. The names picked are
 * returned joined by spaces under "value" with RESULT_OK (ContactEditActivity, VDesignerActivity).
 */
public class DistrictPickerActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView listView;
    private TextView titleView;
    /** The lists shown so far, top level first; the last one is on screen. */
    private final List<List<City>> levels = new ArrayList<>();
    private final List<String> picked = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_district_picker);
        findViewById(R.id.back_button).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title);
        listView = (ListView) findViewById(R.id.district_list);
        listView.setOnItemClickListener(this);
        List<City> all = GlobalData.getAllCityList(this);
        // A null list leaves the screen empty with no levels, and Back then closes the picker.
        if (all != null) showLevel(all);
    }

    private void showLevel(List<City> list) {
        levels.add(list);
        listView.setAdapter(new CityAdapter(list, this));
        // At the top level the title is the prompt; deeper, it shows the picked names joined as "A
        // B".
        titleView.setText(picked.isEmpty() ? getString(R.string.screens_pick_district) : TextUtils.join(" ", picked));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped position indexes the list on screen, which is the last level.
        City city = levels.get(levels.size() - 1).get(position);
        picked.add(city.name);
        // An empty subs list counts as a leaf, the same as null.
        if (city.subs != null && city.subs.size() > 0) {
            showLevel(city.subs);
        } else {
            Intent data = new Intent();
            data.putExtra("value", TextUtils.join(" ", picked));
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_button) onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back goes up one level; from the top level it closes the picker.
        if (levels.size() > 1) {
            levels.remove(levels.size() - 1);
            picked.remove(picked.size() - 1);
            // The parent is removed too because showLevel pushes it back; without this it would
            // sit in levels twice.
            List<City> up = levels.remove(levels.size() - 1);
            showLevel(up);
        } else {
            super.onBackPressed();
        }
    }
}
