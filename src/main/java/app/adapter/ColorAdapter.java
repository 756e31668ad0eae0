/*
 * Shows a list of colour strings as swatches, painting each row's background from its entry and
 * falling back to transparent for an empty entry.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cysavik.R;
import com.zalnera.base.util.StringUtils;

import java.util.List;

public class ColorAdapter extends BaseAdapter {

	private List colors;
	private Context context;

	public ColorAdapter(List colors, Context context) {
		this.colors = colors;
		this.context = context;
	}

	@Override
	public int getCount() {
		return colors.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the colour string.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ColorViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.listitem_color, null);
			holder = new ColorViewHolder();
			holder.colorView = (TextView) convertView.findViewById(R.id.color);
			convertView.setTag(holder);
		} else {
			holder = (ColorViewHolder) convertView.getTag();
		}
		// An empty entry clears the background left from whatever row this view showed before.
		if(!StringUtils.isEmpty((String)colors.get(position))) {
			// Drops the first two characters and prepends "#", so a ten-character entry such as
			// "0xAARRGGBB" becomes "#AARRGGBB". Color.parseColor throws IllegalArgumentException
			// if the result is not a valid colour.
			holder.colorView.setBackgroundColor(Color.parseColor("#" + ((String)colors.get(position)).substring(2)));
		} else {
			holder.colorView.setBackgroundColor(Color.TRANSPARENT);
		}
		return convertView;
	}

	/**
	 * Holds the one view whose background carries the colour.
	 */
	class ColorViewHolder {
		TextView colorView;
	}
}
