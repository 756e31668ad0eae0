/*
 * Shows a HomeFragment in the main container of activity_purchase, replacing any fragment already
 * there; the activity has no logic of its own.
 */
package com.cysavik.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.cysavik.R;

import app.ui2.HomeFragment;

public class PurchaseActivity extends AppCompatActivity {

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purchase);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.main, new HomeFragment())
				.commit();
	}
}
