package com.cysavik.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cysavik.R;

/**
 * Where a brand's store is: the store name, city and coordinates handed by Brand_InfoActivity
 * ("store_name", "city", "latitude", "longitude" extras). No map is drawn.
 */
public class AMapActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_amap);
        ((TextView) findViewById(R.id.store_name)).setText(getIntent().getStringExtra("store_name"));
        ((TextView) findViewById(R.id.city)).setText(getIntent().getStringExtra("city"));
        ((TextView) findViewById(R.id.location)).setText(getIntent().getStringExtra("latitude") + ", "
                + getIntent().getStringExtra("longitude"));
    }
}
