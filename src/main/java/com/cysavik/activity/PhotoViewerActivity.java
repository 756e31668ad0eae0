/*
 * Shows one PhotoNote full screen. onCreate reads the note from the "note" extra and sets its
 * caption. loadLargePhoto then has Glide download large_photo to a file and gives that file's URI
 * to a zoomable SubsamplingScaleImageView. Tapping the photo closes the screen, and system-bar
 * insets are applied as padding to the root view.
 */
package com.cysavik.activity;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import com.bumptech.glide.Glide;
import com.cysavik.R;
import com.cysavik.model.PhotoNote;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.io.File;

public class PhotoViewerActivity extends AppCompatActivity {
	private PhotoNote photoNote;
	private SubsamplingScaleImageView photoView;

	private TextView noteView;

	private void loadLargePhoto() {
		// Without a note or a large photo address, no download starts and the image view stays
		// empty.
		if (photoNote != null && photoNote.large_photo != null) {
			// downloadOnly delivers a File rather than a decoded bitmap, so the zoom view can
			// decode the image from disk by itself.
			Glide.with(this)
					.downloadOnly()
					.load(photoNote.large_photo)
					.into(new CustomTarget<File>() {
						@Override
						public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
							// The downloaded file is shown through its file URI.
							setPhoto(resource, transition);
						}

						@Override
						public void onLoadCleared(@Nullable Drawable placeholder) {
						}

						public void setPhoto(File file, Transition<? super File> transition) {
							photoView.setImage(ImageSource.uri(Uri.fromFile(file)));
						}
					});
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 隐藏状态栏
		Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		window.setNavigationBarColor(Color.TRANSPARENT);

		setContentView(R.layout.activity_photo_viewer);
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.photo_viewer), (v, windowInsets) -> {
			// 获取窗口内边距
			Insets systemBars = windowInsets
					.getInsets(WindowInsetsCompat.Type.systemBars());
			// 为最外层视图添加内边距
			v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
			// The insets are returned unconsumed, so child views still receive them.
			return windowInsets;
		});

		// Read before the views are bound, because both the caption text and loadLargePhoto use
		// it.
		photoNote = (PhotoNote) getIntent().getParcelableExtra("note");

		photoView = findViewById(R.id.photo);
		noteView = findViewById(R.id.note);
		noteView.setText(photoNote.note);

		photoView.setOnClickListener(v -> finish());
		loadLargePhoto();
	}
}
