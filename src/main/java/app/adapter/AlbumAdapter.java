/*
 * Binds a grid of photo albums, where albums holds one list of SelectPhoto per album and paths
 * holds that album's File at the same index, so the two lists must line up. getView reuses rows
 * through AlbumViewHolder and shows the album's photo count. It loads the first photo's path as
 * the cover through the shared ImageLoader and titles the row with the last segment of the album's
 * path. For an empty album it cancels any pending cover load and clears the image and the name, so
 * a recycled row shows nothing stale.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysavik.R;
import com.cysavik.model.SelectPhoto;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalnera.base.util.StringUtils;

import java.io.File;
import java.util.List;

public class AlbumAdapter extends BaseAdapter {

	private List albums;
	
	private List paths;
	
	private Context context;
	
	/**
	 * Scratch field that every getView call overwrites; it only ever holds the name of the row
	 * bound last.
	 */
	private String lastSegment;
	
	public AlbumAdapter(List albums, List paths, Context context)
	{
		this.albums = albums;
		this.paths = paths;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		if(albums == null)
		{
			return 0;
		}
		
		return albums.size();
	}

	@Override
	public Object getItem(int index) {
		// Returns the position itself as an Integer, not the album list at that position.
		return index;
	}

	@Override
	public long getItemId(int index) {		
		return index;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) 
	{
		AlbumViewHolder holder = null;		
		
		if(convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.album_grid_item_view, null);
			holder = new AlbumViewHolder();
			holder.cover = (ImageView)convertView.findViewById(R.id.photo);
			holder.folderName = (TextView) convertView.findViewById(R.id.name_cn);
			holder.countView = (TextView) convertView.findViewById(R.id.photo_count);
			convertView.setTag(holder);
		}
		else
		{
			holder = (AlbumViewHolder)convertView.getTag();
		}
		
		// A null album entry skips all binding, so the row's views are left as they are.
		if(albums.get(index) != null)
		{
			holder.countView.setText(((List)albums.get(index)).size() + "");
			
			if(((List)albums.get(index)).size() > 0)
			{
				if(!StringUtils.isEmpty(((SelectPhoto)((List)albums.get(index)).get(0)).path))
				{
					String path = ((SelectPhoto)((List)albums.get(index)).get(0)).path;
					
					ImageLoader.getInstance().displayImage(path, holder.cover); 
				}
				
				lastSegment = ((File)paths.get(index)).getAbsolutePath();
				// Keeps the text after the last slash, e.g. "/sdcard/DCIM/Camera" gives "Camera";
				// a path with no slash gives lastIndexOf -1, so the whole string is kept.
				lastSegment = lastSegment.substring(lastSegment.lastIndexOf("/") + 1);
				holder.folderName.setText(lastSegment);
			}
			else
			{
				ImageLoader.getInstance().cancelDisplayTask(holder.cover);
				holder.cover.setImageDrawable(null);
				holder.folderName.setText("");
			}
			
		}
		
		return convertView;
	}
	
	class AlbumViewHolder
	{
		ImageView cover;
		TextView folderName;
		TextView countView;
	}

}
