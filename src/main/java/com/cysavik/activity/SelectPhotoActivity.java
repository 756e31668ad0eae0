/*
 * Lets the user pick photos, either from the "urls" extra or from device albums built from the
 * MediaStore image table. In album mode a background thread groups content URIs by parent folder
 * into albumPhotoMap and albumDirs. When it ends, message 1 to mainHandler turns each folder's
 * list into SelectPhoto groups and refreshes the album list. Tapping an album swaps the list for a
 * grid of its photos, and back returns to the list and clears selections. Confirm either writes
 * the chosen paths to a shared AppConstants list picked by the "type" extra or returns one path as
 * a result, then finishes.
 */
package com.cysavik.activity;

import com.cysavik.R;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cysavik.base.activity.BaseActivity;
import com.cysavik.model.AlbumPhoto;
import com.cysavik.model.SelectPhoto;
import com.zalnera.base.util.StringUtils;

import app.adapter.AlbumAdapter;
import app.adapter.PhotoGridAdapter;

import app.calendar.AppConstants;
import app.calendar.PathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectPhotoActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private ImageButton backButton;
	private TextView titleView;
	private ImageButton confirmButton;
	private ListView albumListView;
	private GridView photoGridView;
	private PhotoGridAdapter photoAdapter;
	private AlbumAdapter albumAdapter;
	/**
	 * Folder paths already met during the scan, so each folder enters albumDirs once; set to null
	 * when the scan ends.
	 */
	private List albumPaths;
	/**
	 * Parent File of each folder holding a scanned image, in the order first met; positions here
	 * are the rows of the album list.
	 */
	private List albumDirs;
	private List albumPhotos;
	/**
	 * One List of SelectPhoto per folder, filled by mainHandler; onItemClick reads it by the same
	 * position as albumDirs.
	 */
	private List albumPhotoGroups;
	/**
	 * Folder absolute path to its List of AlbumPhoto, written by the scan thread and read by
	 * mainHandler after message 1.
	 */
	private Map albumPhotoMap = new HashMap();
	/**
	 * Photos shown in the grid; the select flags on these items are what confirm and
	 * updateConfirmVisibility read.
	 */
	private List currentPhotos;
	private SelectPhoto currentPhoto;
	private int selectedAlbumIndex;
	/**
	 * True while the grid is shown, so back returns to the album list instead of finishing.
	 */
	private boolean inPhotoGrid = false;
	/**
	 * Value of the "type" extra, 0 when absent; selects where confirm puts the result.
	 */
	private int pickType;
	private List urlList;
	/**
	 * Single pick for type 5, taken from the tapped item's path or, if that is empty, its url.
	 */
	private String selectedPhotoPath;

	@Override
	public void ResumeDatas() {

	}

	@Override
	public void initDatas() {
		titleView.setText("照片");
		confirmButton.setVisibility(View.INVISIBLE);
		photoGridView.setVisibility(View.GONE);
		albumPaths = new ArrayList();
		albumDirs = new ArrayList();
		albumPhotoGroups = new ArrayList();
		urlList = getIntent().getStringArrayListExtra("urls");
		// With a non-empty "urls" list the album scan is skipped and the grid opens straight on
		// those URLs; each item gets only a url, and the default confirm branch uses url when path
		// is empty.
		if (null != urlList && urlList.size() > 0) {
			currentPhotos = new ArrayList();
			for (int i = 0; i < urlList.size(); i++) {
				currentPhoto = new SelectPhoto();
				currentPhoto.url = (String) urlList.get(i);
				currentPhotos.add(currentPhoto);
			}
			photoAdapter = new PhotoGridAdapter(currentPhotos, "", this);
			photoGridView.setAdapter(photoAdapter);
			albumListView.setVisibility(View.GONE);
			photoGridView.setVisibility(View.VISIBLE);
		} else {
			// The scan runs on another thread, so the adapter starts on the lists created above
			// and is refreshed from mainHandler once they are filled.
			loadAlbumImages();
			albumAdapter = new AlbumAdapter(albumPhotoGroups, albumDirs, this);
			albumListView.setAdapter(albumAdapter);
		}
	}

    /**
     * A Handler built without a Looper binds to the thread that constructs the activity, so
     * handleMessage runs there and may touch the views.
     */
    private Handler mainHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 is sent only after the scan thread has closed its cursor, so albumDirs and
            // albumPhotoMap are complete here.
            if (msg.what == 1) {
                if (albumDirs != null) {
                    for (int i = 0; i < albumDirs.size(); i++) {
                        currentPhotos = new ArrayList();
                        // Each folder's AlbumPhoto list becomes a fresh list of SelectPhoto whose
                        // path is the content URI string, not a file path.
                        albumPhotos = (List) (albumPhotoMap
                                .get(((File) albumDirs.get(i)).getAbsolutePath()));

                        if (albumPhotos != null) {
                            for (int j = 0; j < albumPhotos.size(); j++) {
                                currentPhoto = new SelectPhoto();
                                currentPhoto.path = ((AlbumPhoto) albumPhotos
                                        .get(j)).path;
                                currentPhotos.add(currentPhoto);
                            }
                            albumPhotoGroups.add(currentPhotos);
                        }
                    }
                }
                if (albumPhotoGroups != null) {
                    albumAdapter.notifyDataSetChanged();
                }
            }
        }

    };

	private void loadAlbumImages() {
		// Without mounted external storage a toast is shown and no scan runs, so the album list
		// stays empty.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
			return;
		}

        new Thread(new Runnable() {
            @Override
            public void run() {
                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = getContentResolver();
                // A null projection returns every column, which lets the "isprivate" lookup below
                // find that column where the provider has one; rows are sorted by DATE_MODIFIED
                // ascending, the SQL default.
                Cursor mCursor = mContentResolver.query(mImageUri,
                        null, MediaStore.Images.Media.MIME_TYPE
                                + "=? or "
                                + MediaStore.Images.Media.MIME_TYPE + "=? or "
                                + MediaStore.Images.Media.MIME_TYPE + "=? or "
                                + MediaStore.Images.Media.MIME_TYPE + "=? or "
                                + MediaStore.Images.Media.MIME_TYPE + "=?",
                        new String[]{"image/bmp", "image/gif",
                                "image/jpeg", "image/png", "image/jpg"},
                        MediaStore.Images.Media.DATE_MODIFIED);
                if (null != mCursor) {
                    while (mCursor.moveToNext()) {
                        int privateColumn = mCursor.getColumnIndex("isprivate");
                        int indexPrivate = privateColumn == -1 ? 0 : mCursor.getInt(privateColumn);
                        // Only rows whose "isprivate" value is 0, or that have no such column, are kept.
                        if (indexPrivate == 0) {// 是否为私有图片
                            String path = mCursor.getString(mCursor
                                    .getColumnIndex(MediaStore.Images.Media.DATA));
                            // Rows whose DATA file no longer exists on disk are skipped.
                            File file = new File(path);
                            if (file.exists()) {
                                int id = mCursor.getInt(mCursor
                                        .getColumnIndex(MediaStore.Images.Media._ID));
                                double size = mCursor.getDouble(mCursor
                                        .getColumnIndex(MediaStore.Images.Media.SIZE));
                                Uri uri = null;
                                // The item URI is EXTERNAL_CONTENT_URI with the row id appended,
                                // e.g. id 42 ends in /42; with an id of 0 or less no URI is built
                                // and the row adds no photo.
                                if (id > 0) {// 照片Id
                                    uri = Uri.withAppendedPath(mImageUri, "" + id);
                                }
                                // Photos are grouped by their parent folder's absolute path, which
                                // is the albumPhotoMap key.
                                File dir = new File(path).getParentFile();
                                String dirPath = dir.getAbsolutePath();
                                // A folder seen before reuses its list; a new folder is first
                                // recorded in albumDirs and albumPaths, even when this row then
                                // adds no photo.
                                if (albumPaths.contains(dirPath)) {
                                    if (albumPhotoMap != null) {
                                        if (albumPhotoMap.get(dirPath) != null) {
                                            albumPhotos = (List) (albumPhotoMap
                                                    .get(dirPath));
                                        } else {
                                            albumPhotos = new ArrayList();
                                        }
                                        if (uri != null) {
                                            AlbumPhoto photo = new AlbumPhoto();
                                            photo.path = uri.toString();
                                            photo.size = size;
                                            albumPhotos.add(photo);
                                            albumPhotoMap.put(dirPath, albumPhotos);
                                        }
                                    }
                                } else {
                                    albumDirs.add(dir);
                                    albumPaths.add(dirPath);
                                    if (albumPhotoMap != null) {
                                        if (albumPhotoMap != null) {
                                            if (albumPhotoMap.get(dirPath) != null) {
                                                albumPhotos = (List) (albumPhotoMap
                                                        .get(dirPath));
                                            } else {
                                                albumPhotos = new ArrayList();
                                            }
                                        }
                                        if (uri != null) {
                                            AlbumPhoto photo = new AlbumPhoto();
                                            photo.path = uri.toString();
                                            photo.size = size;
                                            albumPhotos.add(photo);
                                            albumPhotoMap.put(dirPath, albumPhotos);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                if (null != mCursor) {
                    mCursor.close();
                }
                // albumPaths is read only by this scan loop, so it is released before the main
                // thread is told to build the groups.
                albumPaths = null;
                mainHandler.sendEmptyMessage(1);
            }
        }).start();
	}

	@Override
	public void initViews() {
		backButton = (ImageButton) findViewById(R.id.backBtn);
		titleView = (TextView) findViewById(R.id.top_title);
		confirmButton = (ImageButton) findViewById(R.id.confirmBtn);
		albumListView = (ListView) findViewById(R.id.albumListView);
		photoGridView = (GridView) findViewById(R.id.contentGridView);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			// Back in grid mode returns to the album list and clears every selection in the
			// current album, so reopening it starts with nothing picked.
			if (!inPhotoGrid) {
				finish();
			} else {
				albumListView.setVisibility(View.VISIBLE);
				photoGridView.setVisibility(View.GONE);
				confirmButton.setVisibility(View.INVISIBLE);
				for (int i = 0; i < currentPhotos.size(); i++) {
					((SelectPhoto) currentPhotos.get(i)).select = false;
				}
				titleView.setText("照片");
				inPhotoGrid = false;
			}
			break;
		case R.id.confirmBtn:
			// Types 1 to 4 and the default each clear one shared AppConstants list and refill it
			// with the selected photos, each content URI turned into a path by PathUtils.getPath.
			switch (pickType) {
			case 1:
				AppConstants.goodsList.clear();
				for (int i = 0; i < currentPhotos.size(); i++) {
					if (((SelectPhoto) currentPhotos.get(i)).select) {
						AppConstants.goodsList.add(PathUtils.getPath(this, Uri
								.parse(((SelectPhoto) currentPhotos.get(i))
										.path)));
					}
				}
				break;
			case 2:
				AppConstants.tagList.clear();
				for (int i = 0; i < currentPhotos.size(); i++) {
					if (((SelectPhoto) currentPhotos.get(i)).select) {
						AppConstants.tagList.add(PathUtils.getPath(this, Uri
								.parse(((SelectPhoto) currentPhotos.get(i))
										.path)));
					}
				}
				break;
			case 3:
				AppConstants.uploadQueue.clear();
				for (int i = 0; i < currentPhotos.size(); i++) {
					if (((SelectPhoto) currentPhotos.get(i)).select) {
						AppConstants.uploadQueue.add(PathUtils.getPath(this, Uri
								.parse(((SelectPhoto) currentPhotos.get(i))
										.path)));
					}
				}
				break;
			case 4:
				AppConstants.syncQueue.clear();
				for (int i = 0; i < currentPhotos.size(); i++) {
					if (((SelectPhoto) currentPhotos.get(i)).select) {
						AppConstants.syncQueue.add(PathUtils.getPath(this, Uri
								.parse(((SelectPhoto) currentPhotos.get(i))
										.path)));
					}
				}
				break;
			case 5:
				// Type 5 hands back the single pick as the "data" extra on the launching intent
				// instead of filling a list.
				Intent intent = getIntent();
				intent.putExtra("data", selectedPhotoPath);
				setResult(RESULT_OK, intent);
				break;
			default:
				// The default branch also serves URL mode: an item with an empty path adds its url
				// unchanged.
				AppConstants.photoPaths.clear();
				for (int i = 0; i < currentPhotos.size(); i++) {
					if (((SelectPhoto) currentPhotos.get(i)).select) {
						AppConstants.photoPaths.add(StringUtils.isEmpty(((SelectPhoto) currentPhotos.get(i)).path)
								? ((SelectPhoto) currentPhotos.get(i)).url : PathUtils.getPath(this, Uri
								.parse(((SelectPhoto) currentPhotos.get(i))
										.path)));
					}
				}
				break;
			}
			// Every confirm branch ends by finishing the activity.
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.albumListView:
			// position indexes both albumPhotoGroups and albumDirs, so the two lists must stay in
			// the same order.
			selectedAlbumIndex = position;
			currentPhotos = null;
			currentPhotos = (List) albumPhotoGroups.get(position);
			// Title is the folder name after the last slash, e.g. /sdcard/DCIM/Camera shows
			// Camera.
			titleView.setText(((File) albumDirs.get(position))
					.getAbsolutePath().substring(
							((File) albumDirs.get(position)).getAbsolutePath()
									.lastIndexOf("/") + 1));
			photoAdapter = new PhotoGridAdapter(currentPhotos,
					((File) albumDirs.get(position)).getAbsolutePath(), this);
			photoGridView.setAdapter(photoAdapter);
			albumListView.setVisibility(View.GONE);
			photoGridView.setVisibility(View.VISIBLE);
			inPhotoGrid = true;
			break;
		case R.id.contentGridView:
			// Type 5 is a single pick: the tap stores the item's path, or its url if path is
			// empty, and clicks confirm at once to return it.
			if (pickType == 5) {
				if(!StringUtils.isEmpty(((SelectPhoto) currentPhotos.get(position)).path)){
				    selectedPhotoPath = ((SelectPhoto) currentPhotos.get(position)).path;
				}else if(!StringUtils.isEmpty(((SelectPhoto) currentPhotos.get(position)).url)){
				    selectedPhotoPath = ((SelectPhoto) currentPhotos.get(position)).url;
				}
				confirmButton.performClick();
			} else {
				// Other types toggle the tapped item, then show or hide confirm and redraw the
				// grid.
				if ((((SelectPhoto) currentPhotos.get(position)).select)) {
					((SelectPhoto) currentPhotos.get(position)).select = false;
				} else {
					((SelectPhoto) currentPhotos.get(position)).select = true;
				}
				updateConfirmVisibility();
				photoAdapter.notifyDataSetChanged();
			}

			break;
		}

	}

	/**
	 * Shows confirm as soon as one selected item is found, else hides it; an empty list also hides
	 * it.
	 */
	private void updateConfirmVisibility() {
		int i;
		for (i = 0; i < currentPhotos.size(); i++) {
			if (((SelectPhoto) currentPhotos.get(i)).select) {
				confirmButton.setVisibility(View.VISIBLE);
				return;
			}
		}
		if (i == currentPhotos.size()) {
			confirmButton.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_album_select);
		// A missing "type" extra gives 0, which confirm handles in its default branch.
		pickType = getIntent().getIntExtra("type", 0);
	}

	@Override
	public void setDatas() {

	}

	@Override
	public void setListener() {
		backButton.setOnClickListener(this);
		albumListView.setOnItemClickListener(this);
		photoGridView.setOnItemClickListener(this);
		confirmButton.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key repeats the back button's handling; the method returns false for every key,
		// back included, so no key is reported as consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!inPhotoGrid) {
				finish();
			} else {
				albumListView.setVisibility(View.VISIBLE);
				photoGridView.setVisibility(View.GONE);
				confirmButton.setVisibility(View.INVISIBLE);
				for (int i = 0; i < currentPhotos.size(); i++) {
					((SelectPhoto) currentPhotos.get(i)).select = false;
				}
				titleView.setText("照片");
				inPhotoGrid = false;
			}
		}
		return false;
	}
}
