/*
 * Shows the brand list with a letter index for jumping, reusing the brands cached in GlobalData
 * and fetching them from the server only when that cache gives nothing. The fragment's own brands
 * list backs the adapter, so onViewCreated and loadBrands fill it in place and then notify the
 * adapter. Tapping a row opens RetrieveActivity with that brand as a Parcelable extra.
 */
package app.ui2;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

import app.adapter.BrandAdapter;
import app.common.ApiUrls;
import app.common.MainThreadCallback;
import app.common.RequestHelper;
import app.common.ResultCallback;

import com.cysavik.R;
import com.cysavik.activity.RetrieveActivity;
import com.cysavik.model.Brand;
import com.cysavik.model.GlobalData;
import com.cysavik.views.ReferenceListView;
import com.cysavik.views.TopHeaderListView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zalnera.base.util.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class BrandListFragment extends Fragment implements AdapterView.OnItemClickListener {
	private TopHeaderListView brandListView;
	private ReferenceListView letterIndex;
	private BrandAdapter adapter;
	private RequestBody formBody;
	private Request request;
	/**
	 * Backing list handed to BrandAdapter; it is only cleared and refilled, never reassigned, so
	 * the adapter keeps seeing its changes.
	 */
	private List brands = new ArrayList();

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), RetrieveActivity.class);
		Brand brand = (Brand) brands.get(position);
		// The row position indexes brands directly, and the Brand goes in as a Parcelable under
		// the key "brand".
		intent.putExtra("brand", (Parcelable) brands.get(position));
		startActivity(intent);
	}

	/**
	 * Posts an empty form to the brand endpoint. A non-empty parsed list rebuilds GlobalData's
	 * brand cache and copies it into brands. An empty reply, an empty list or malformed JSON
	 * leaves everything as it was, and failures are ignored.
	 */
	void loadBrands() {
		formBody = new FormBody.Builder()
				.build();
		request = new Request.Builder()
				.post(formBody)
				.url(ApiUrls.buildV5Url("brand"))
				.build();
		RequestHelper.enqueueRequest(request, new MainThreadCallback(new ResultCallback() {
			public void handleFailure(String errorMsg) {
			}

			public void handleResponse(String resp) {
				if (StringUtils.isEmpty(resp)) {
					return;
				}
				try {
					Type type = new TypeToken<List<Brand>>() {
					}.getType();
					Gson gson = new Gson();
					List<Brand> brandList = gson.fromJson(resp, type);
					
					List<Brand> hotBrands = new ArrayList<Brand>();
					if (brandList != null && brandList.size() > 0) {
						// 首字母为#的品牌排到最后
						for (Brand brand : brandList) {
							if (brand.szpy.equals("#")) {
								hotBrands.add(brand);
							}
						}
						// Example: a reply of [A, #x, B, #y] leaves [A, B] here, and the cache
						// becomes A, B, #x, #y, so brands whose szpy is "#" go last in the order
						// they arrived.
						brandList.removeAll(hotBrands);
						// Clearing first keeps a repeated load from appending a second copy of
						// every brand to the cache.
						GlobalData.clearBrands();
						GlobalData.addBrands(brandList);
						GlobalData.addBrands(hotBrands);
						brands.addAll(GlobalData.sAllBrands);
						adapter.notifyDataSetChanged();
					}
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onReqSuccess(Object result) {
				handleResponse((String) result);
			}

			@Override
			public void onReqFailed(Object errorMsg) {
				handleFailure((String) errorMsg);
			}
		}));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_brand, null, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		brandListView = (TopHeaderListView) view.findViewById(R.id.fragment_brand_list_brands);
		letterIndex = (ReferenceListView) view.findViewById(R.id.fragment_brand_letter_index);
		
		View header = getActivity().getLayoutInflater().inflate(R.layout.item_brand_goods_item, brandListView, false);
		brandListView.setTopHeader(header);
		
		// The fragment instance and this field outlive a destroyed view, so the list is cleared
		// before it is refilled when the view is created again.
		brands.clear();
		if (GlobalData.sAllBrands != null) {
			brands.addAll(GlobalData.sAllBrands);
		}
		adapter = new BrandAdapter(brands, getActivity());
		brandListView.setAdapter(adapter);
		brandListView.setOnScrollListener(adapter); 
		letterIndex.setOnTouchingLetterChangedListener(new LetterChangedListener());
		brandListView.setOnItemClickListener(this);
		
		// Only an empty cache triggers a network load; otherwise the cached brands are shown as
		// they are.
		if (brands.size() < 1) {
			loadBrands();
		}
	}

	/**
	 * Scrolls to the first brand whose szpy matches the touched letter, ignoring case. For "b"
	 * with brands [A, B1, B2] it selects index 1. A letter with no match leaves the list where it
	 * is.
	 */
	private class LetterChangedListener implements ReferenceListView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(String s) {
			for (int i = 0; i < brands.size(); i++) {
				if (((Brand)brands.get(i)).szpy.toUpperCase().equals(s.toUpperCase())) {
					brandListView.setSelection(i);
					return;
				}
			}
		}
	}
}
