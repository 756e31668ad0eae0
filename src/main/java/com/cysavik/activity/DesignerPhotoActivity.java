/*
 * Reads the DesignerPhoto passed as the "content" extra and shows its image, prefixing
 * GlobalData.FILE_ROOT when the path doesn't start with "http". Delete removes nothing here. It
 * broadcasts the photo's type and the caller's position locally and closes, leaving the receiver
 * to drop the entry.
 */
package com.cysavik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cysavik.R;
import com.cysavik.model.DesignerPhoto;
import com.cysavik.model.GlobalData;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows one photo of a designer application ("content" extra, "position" in its type's list);
 * delete tells VDesignerActivity through DELETE_DESIGNER_PHOTO.
 */
public class DesignerPhotoActivity extends AppCompatActivity implements View.OnClickListener {
    private DesignerPhoto photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_designer_photo);
        photo = (DesignerPhoto) getIntent().getExtras().get("content");
        findViewById(R.id.back_button).setOnClickListener(this);
        findViewById(R.id.delete_button).setOnClickListener(this);
        // A missing photo or path leaves the image view empty.
        if (photo != null && photo.photo != null) {
            ImageLoader.getInstance().displayImage(photo.photo.startsWith("http") ? photo.photo : GlobalData.FILE_ROOT + photo.photo,
                    (ImageView) findViewById(R.id.photo_view));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;
            case R.id.delete_button:
                Intent intent = new Intent("cn.cysavik.DELETE_DESIGNER_PHOTO");
                intent.putExtra("type", photo.type);
                // The position defaults to -1 when the caller gave none.
                intent.putExtra("position", getIntent().getIntExtra("position", -1));
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                finish();
                break;
        }
    }
}
