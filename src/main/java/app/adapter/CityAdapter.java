/*
 * Shows a list of City rows, each with a name label and an indicator that is visible only when the
 * city has a non-empty subs list. Rows are reused through a holder stored in the view's tag.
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
import com.cysavik.model.City;
import com.zalnera.base.util.StringUtils;

import java.util.List;

public class CityAdapter extends BaseAdapter {

	private List cities;
	private Context context;

	public CityAdapter(List cities, Context context) {
		this.cities = cities;
		this.context = context;
	}

	@Override
	public int getCount() {
		return cities.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the City at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CityViewHolder holder = null;
		// A new row is inflated and its child views are cached in a holder only when no recycled
		// view is supplied.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.listitem_city, null);
			holder = new CityViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.subIndicator = (ImageView) convertView.findViewById(R.id.sub_indicator);
			convertView.setTag(holder);
		} else {
			holder = (CityViewHolder) convertView.getTag();
		}
		// Hidden first so that a recycled row which showed the indicator for an earlier city shows
		// it again only if this city has subs.
		holder.subIndicator.setVisibility(View.GONE);
		// An empty name clears the label, because a recycled row may still show another city's name.
		if (!StringUtils.isEmpty(((City) cities.get(position)).name)) {
			holder.nameView.setText(((City) cities.get(position)).name);
		} else {
			holder.nameView.setText("");
		}
		if (((City) cities.get(position)).subs != null
				&& ((City) cities.get(position)).subs.size() > 0) {
			holder.subIndicator.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	/**
	 * Caches the label and the indicator so that rebinding a row skips findViewById.
	 */
	class CityViewHolder {
		TextView nameView;
		ImageView subIndicator;
	}
}
