/*
 * Binds a list of Lookbook objects to grid cells, one square cell per entry. getView inflates a
 * cell once and caches its child views in a GridItemHolder stored as the view's tag. On every call
 * it resets and refills those views from the entry at that position: a placeholder bitmap decoded
 * once in the constructor, the cover loaded through ImageLoader, the count and title texts, and a
 * lock icon. Cells are recycled, so each piece of view state is either reset first or set on both
 * branches.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysavik.R;
import com.cysavik.base.activity.CysavikApplication;
import com.cysavik.model.Lookbook;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zalnera.base.util.StringUtils;

import java.util.List;

public class LookbookGridAdapter extends BaseAdapter
{
	class GridItemHolder {
		ImageView coverImage;
		ImageView lockIcon;
		ImageView blankImage;
		TextView countText;
		TextView titleText;
		View overlayView;
	}
	
	private Context context;
	/**
	 * Raw list; getView casts each element to Lookbook, so an element of any other type fails
	 * there.
	 */
	private List lookbooks;
	private Bitmap placeholderBitmap;
	
	public LookbookGridAdapter(Context c, List lookbooks)
	{
		context = c;
		this.lookbooks = lookbooks;
		placeholderBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.image_placeholder);
	}
	
	@Override
	public int getCount() {
		return lookbooks.size();
	}

	@Override
	public Object getItem(int pos) {
		// Returns the position itself as a boxed Integer, not the Lookbook at that position.
		return pos;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		GridItemHolder holder;
		// On first use the layout is inflated with no parent and its children are looked up once;
		// recycled cells reuse the holder from the tag instead.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.gridview_item_detail, null);
			
			holder = new GridItemHolder();
			holder.coverImage = (ImageView) view.findViewById(R.id.coverImage);
			holder.blankImage = (ImageView) view.findViewById(R.id.blankImage);
			holder.lockIcon = (ImageView) view.findViewById(R.id.lockIcon);
			holder.overlayView = view.findViewById(R.id.overlayView);
			holder.countText = (TextView) view.findViewById(R.id.countText);
			holder.titleText = (TextView) view.findViewById(R.id.titleText);
			
			view.setTag(holder);
		}
		else {
			holder = (GridItemHolder) view.getTag();
		}
		
		//reset overlayView attrs and lockIcon visibility
		holder.overlayView.setBackgroundResource(R.drawable.shadow_bottom);
		// The lock icon starts hidden so a recycled cell does not keep the icon of a locked entry;
		// it is shown again only at the end of getView.
		holder.lockIcon.setVisibility(ImageView.GONE);
		
		//set blankImage
		LayoutParams lp = holder.blankImage.getLayoutParams();
		// Both sides take the screen width, so the placeholder is a square as wide as the screen,
		// e.g. 1080 by 1080 pixels on a 1080-pixel screen.
		lp.width = lp.height = CysavikApplication.screenWidth;
		holder.blankImage.setLayoutParams(lp);
		holder.blankImage.setImageBitmap(placeholderBitmap);
		
		
		if (!StringUtils.isEmpty(((Lookbook)lookbooks.get(pos)).cover))
		{
			//set coverImage attrs
			lp = holder.coverImage.getLayoutParams();
			lp.width = lp.height = CysavikApplication.screenWidth;
			holder.coverImage.setLayoutParams(lp);
			
			ImageLoader.getInstance().displayImage(((Lookbook)lookbooks.get(pos)).cover, holder.coverImage, new ImageLoadingListener() {
				@Override
				public void onLoadingCancelled(String imageUri, View imageView) {
				}
				@Override
				public void onLoadingComplete(String imageUri, View imageView, Bitmap loadedImage) {
					// Every completed load empties ImageLoader's whole memory cache, so no decoded
					// bitmap is kept in memory after it is shown.
					ImageLoader.getInstance().clearMemoryCache();
				}
				@Override
				public void onLoadingFailed(String imageUri, View imageView,
						FailReason failReason) {
				}
				@Override
				public void onLoadingStarted(String imageUri, View imageView) {
				}
			});
		}
		else
		{
			// Without a cover, any pending load for this recycled ImageView is cancelled so an
			// earlier row's image cannot arrive later, and the old drawable is removed.
			ImageLoader.getInstance().cancelDisplayTask(holder.coverImage);
			holder.coverImage.setImageDrawable(null);
		}
		
		if (!StringUtils.isEmpty(((Lookbook)lookbooks.get(pos)).pcnt))
			holder.countText.setText("共"+((Lookbook)lookbooks.get(pos)).pcnt+"图");
		else
			holder.countText.setText("");
		
		if (!StringUtils.isEmpty(((Lookbook)lookbooks.get(pos)).title))
			holder.titleText.setText(((Lookbook)lookbooks.get(pos)).title);
		else
			holder.titleText.setText("");
		
		//show lockIcon if user has set a view password
		if (!StringUtils.isEmpty(((Lookbook)lookbooks.get(pos)).view_pwd))
			holder.lockIcon.setVisibility(ImageView.VISIBLE);
		
		return view;
	}

}
