/*
 * Shows SelectPhoto items as square thumbnails, each with a mark telling whether it is selected.
 * The mode string fixed at construction picks the source for every cell. When mode is non-empty
 * the photo's local path is used, otherwise its url, and both are loaded through the shared
 * universal ImageLoader. Each cell's side is a quarter of the screen width less 15px. The check
 * mark's background is reset on every bind from the photo's select flag, so recycled rows never
 * keep an old selection state.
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
import com.cysavik.model.SelectPhoto;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalnera.base.util.StringUtils;

import app.calendar.AsyncImageLoader;

import java.util.List;

public class PhotoGridAdapter extends BaseAdapter {

	private List photos;	
	
	private Context context;
	
	//不为空时显示本地路径，否则显示url
	private String mode;
	
	private AsyncImageLoader imageLoader;
	
	public PhotoGridAdapter(List photos, String type, Context context)
	{
		this.photos = photos;
		this.context = context;
		this.mode = type;
		this.imageLoader = AsyncImageLoader.create(3, AsyncImageLoader.QueueOrder.LIFO);
	}
	
	@Override
	public int getCount() {
		// photos must not be null; an empty list gives an empty grid.
		return photos.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the SelectPhoto stored there.
		return position;
	}

	@Override
	public long getItemId(int position) {		
		return position;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) 
	{
		PhotoViewHolder holder = null;		
		
		if(convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.photo_item_view, null);
			holder = new PhotoViewHolder();
			holder.thumb = (ImageView)convertView.findViewById(R.id.photo);
			holder.checkMark = (ImageView) convertView.findViewById(R.id.photo_selected);
			convertView.setTag(holder);
		}
		else
		{
			holder = (PhotoViewHolder)convertView.getTag();
		} 
		
		ViewGroup.LayoutParams params = holder.thumb.getLayoutParams();
		// E.g. a 1080px-wide screen gives 1080 / 4 - 15 = 255px for both sides.
		params.height = CysavikApplication.screenWidth / 4 - 15;//高度和宽度一样高
		params.width = params.height;
		
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		// Options are built fresh for each bind. EXIF parameters make the library apply the
		// image's stored orientation when decoding.
		builder.considerExifParams(true);
    	// When the chosen field is empty, no load is started for this cell.
    	if(!StringUtils.isEmpty(mode))
    	{
    		if(!StringUtils.isEmpty(((SelectPhoto)photos.get(index)).path))
			{
				ImageLoader.getInstance().displayImage(((SelectPhoto)photos.get(index)).path, holder.thumb, builder.build());	
			}
    	}
    	else
    	{
    		if(!StringUtils.isEmpty(((SelectPhoto)photos.get(index)).url))
			{
    			ImageLoader.getInstance().displayImage(((SelectPhoto)photos.get(index)).url, holder.thumb, builder.build());	
			}
    		
    	}

		
		// Selected photos get the photo_selected background, and all others get round_dot_bg.
		if(((SelectPhoto)photos.get(index)).select)
		{
			holder.checkMark.setBackgroundResource(R.drawable.photo_selected);
		}else
		{
			holder.checkMark.setBackgroundResource(R.drawable.round_dot_bg);
		}
		
		return convertView;
	}
	
	class PhotoViewHolder
	{
		ImageView thumb;
		ImageView checkMark;//标记选择 
	}

}
