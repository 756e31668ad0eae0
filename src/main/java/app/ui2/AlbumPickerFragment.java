/*
 * A bottom sheet that lists albums fetched from the "album_list" endpoint and reports the user's
 * choice to an OnSelectListener. onViewCreated wires the clicks, binds an AlbumAdapter to the
 * shared albums list, then starts the load. A successful response changes that same list and
 * refreshes the adapter. Tapping a row reports "select" with its Album, tapping statusView reports
 * "new" with null, and tapping dateView closes the sheet. onStart makes the sheet container
 * transparent and stops it being dragged away.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.cysavik.R;
import com.cysavik.model.Album;
import com.cysavik.model.JSONResult;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.zalnera.base.util.StringUtils;

import app.common.ApiUrls;
import app.common.Logger;
import app.common.MainThreadCallback;
import app.common.RequestHelper;
import app.common.ResultCallback;
import app.databinding.ListDetailBinding;
import app.listener.OnSelectListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class AlbumPickerFragment extends BottomSheetDialogFragment {


    /**
     * The adapter holds this same list object, so loadAlbums' addAll and clear change what the
     * list view shows once notifyDataSetChanged runs; items are cast to Album on read.
     */
    private List albums = new ArrayList<Album>();
    private ListDetailBinding binding;
    private AlbumAdapter adapter;
    private OnSelectListener listener;
    private String placeholder = "";

    private String lookbookId;
    private String extraParam;

    public AlbumPickerFragment() {
        // Required empty public constructor
    }

    /**
     * The response is parsed as JSONResult<List<Album>>. With code 0 and non-empty data, the
     * albums are appended and the empty view is hidden. With code 0 and null or empty data, the
     * list is cleared and the empty view is shown. An empty response, another code or a parse
     * error leaves both untouched.
     */
    private void loadAlbums() {
        RequestHelper.enqueueRequest(new Request.Builder()
                .url(ApiUrls.buildV5Url("album_list"))
                .build(), new MainThreadCallback(new ResultCallback() {
            @Override
            public void onReqSuccess(Object result) {
                handleSuccess((String)result);
            }

            @Override
            public void onReqFailed(Object error) {
                handleFailure((String)error);
            }

            public void handleSuccess(String response) {
                Logger.logVerbose("res: ", response);
                if (StringUtils.isEmpty(response)) {
                    return;
                }
                try {
                    // The anonymous TypeToken subclass keeps the full generic type, so Gson builds
                    // Album objects for the list rather than untyped maps.
                    Type jsonType = new TypeToken<JSONResult<List<Album>>>() {}.getType();
                    JSONResult<List<Album>> result = new Gson().fromJson(response, jsonType);
                    if (result != null && result.code == 0) {
                        if (result.data != null && !result.data.isEmpty()) {
                            albums.addAll(result.data);
                            hideEmptyView();
                        } else {
                            albums.clear();
                            showEmptyView();
                        }
                        // This runs after both branches, so the list view redraws after an append
                        // or a clear; it needs the adapter created in onViewCreated.
                        adapter.notifyDataSetChanged();
                    }
                    return;
                } catch (JsonParseException e) {
                    e.printStackTrace();
                }
            }

            public void handleFailure(String e) {
            }
        }));
    }

    /**
     * countView acts as the empty-list indicator; it is only toggled from the load result.
     */
    private void showEmptyView() {
        binding.countView.setVisibility(View.VISIBLE);
    }

    private void hideEmptyView() {
        binding.countView.setVisibility(View.GONE);
    }

    /**
     * The values go into the arguments Bundle, so they survive when the fragment is recreated
     * through the empty constructor; the keys must match those read in onCreate.
     */
    public static AlbumPickerFragment newInstance(String lookbookId, String extraParam) {
        AlbumPickerFragment fragment = new AlbumPickerFragment();
        Bundle args = new Bundle();
        args.putString("lookbook_id", lookbookId);
        args.putString("param2", extraParam);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            lookbookId = getArguments().getString("lookbook_id");
            extraParam = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = ListDetailBinding.inflate(inflater, container, false);
        return binding.getRootView();
    }

    @Override
    public void onStart() {
        // Posting defers the work until the view sits inside the sheet container. The parent's
        // layout params carry the sheet's BottomSheetBehavior, and setHideable(false) stops a
        // downward drag from closing it.
        super.onStart();

        View view = getView();
        view.post(() -> {
            View parent = (View) view.getParent();
            // 背景透明
            parent.setBackgroundColor(Color.TRANSPARENT);
            // 禁止手动拉下关闭页面
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) parent.getLayoutParams();
            CoordinatorLayout.Behavior mBehavior = params.getBehavior();
            ((BottomSheetBehavior) mBehavior).setHideable(false);
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        binding.statusView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onSelect("new", null);
            }
        });
        binding.dateView.setOnClickListener(v -> {
            dismiss();
        });

        // The adapter is created before loadAlbums runs, because the success handler calls
        // adapter.notifyDataSetChanged.
        adapter = new AlbumAdapter(getActivity(), albums);
        binding.listView.setAdapter(adapter);

        // The position indexes albums directly, which matches the rows because getCount is
        // albums.size().
        binding.listView.setOnItemClickListener((parent, view1, position, id) -> {
            if (listener != null) {
                listener.onSelect("select", albums.get(position));
            }
        });

        loadAlbums();
    }


    /**
     * The listener gets "new" with null or "select" with an Album. If it is still null when a tap
     * happens, the tap does nothing.
     */
    public void setCallback(OnSelectListener listener) {
        this.listener = listener;
    }


    /**
     * This reads straight from the list it was given and uses the position as the item id.
     */
    private class AlbumAdapter extends BaseAdapter {
        private Context context;
        private List albums;
        public AlbumAdapter(Context context, List albums) {
            this.context = context;
            this.albums = albums;
        }

        @Override
        public int getCount() {
            return this.albums.size();
        }

        @Override
        public Object getItem(int position) {
            return this.albums.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused and a new row is inflated only when none is supplied. The
            // text is always reset, so a reused row never keeps an old album name.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.view_list_item_text, parent, false);
            }

            TextView textView = convertView.findViewById(R.id.text);
            textView.setText(((Album)albums.get(position)).getName());
            return convertView;
        }
    }
}
