/*
 * Shows a grid of images given as strings, each cell a square whose side is a quarter of the
 * screen width less 10px. Strings starting with "http" are loaded through the shared universal
 * ImageLoader. Any other non-empty string is treated as a local path and goes to an
 * AsyncImageLoader owned by this adapter, built with LIFO queue order. The two loaders can target
 * the same recycled view, so each branch first stops the other one's pending work before loading.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cysavik.R;
import com.cysavik.base.activity.CysavikApplication;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalnera.base.util.StringUtils;

import app.calendar.AsyncImageLoader;

import java.util.List;

public class ImagePathAdapter extends BaseAdapter {
	
	private List urls;
	
	private Context context;
	
	private AsyncImageLoader imageLoader;
	
	public ImagePathAdapter(List paths, Context context)
	{
		this.urls = paths;
		this.context = context;	
		this.imageLoader = AsyncImageLoader.create(3, AsyncImageLoader.QueueOrder.LIFO);
	}

	@Override
	public int getCount() {
		// urls must not be null; an empty list gives an empty grid.
		return urls.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the string stored there.
		return position;
	}

	@Override
	public long getItemId(int position) {		
		return position;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) 
	{
		ImageViewHolder holder = null;	
		if(convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.image_path_item_view, null);
			holder = new ImageViewHolder();
			holder.image = (ImageView)convertView.findViewById(R.id.image);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ImageViewHolder)convertView.getTag();
		} 
		
		ViewGroup.LayoutParams params = holder.image.getLayoutParams();		
		// E.g. a 1080px-wide screen gives 1080 / 4 - 10 = 260px for both sides.
		params.height = CysavikApplication.screenWidth / 4 - 10;//高度和宽度一样高
		params.width = params.height;
		if(!StringUtils.isEmpty((String)urls.get(index)))
		{
			//http开头的是网络图片，否则按本地图片加载
			if (((String) urls.get(index)).startsWith("http")) {
				// "https" URLs also match the "http" prefix and load through ImageLoader. The tag is
				// cleared so that a pending local load no longer matches this view.
				holder.image.setTag(null);
				ImageLoader.getInstance().displayImage((String) urls.get(index), holder.image);
			} else {
				// Stops any network load still targeting this recycled view so it cannot replace
				// the local image.
				ImageLoader.getInstance().cancelDisplayTask(holder.image);
				imageLoader.displayLocalImage((String) urls.get(index), holder.image);
			}
		}
		else
		{
			// An empty entry stops the network load, clears the tag used by local loads and blanks
			// the cell.
			ImageLoader.getInstance().cancelDisplayTask(holder.image);
			holder.image.setTag(null);
			holder.image.setImageDrawable(null);
		}
		
		return convertView;
	}
	
	class ImageViewHolder
	{
		ImageView image;
	}

}
