/*
 * Makes a ViewPager rebuild every page after notifyDataSetChanged: the next getCount()
 * getItemPosition calls return POSITION_NONE before falling back to the default.
 */
package app.adapter;

import androidx.viewpager.widget.PagerAdapter;

public abstract class RefreshablePagerAdapter extends PagerAdapter
{
	//notifyDataSetChanged 后仍需重建的页面数
	private int pendingRefreshes = 0;
	
	@Override
	public abstract int getCount();

	@Override
	public int getItemPosition(Object object) {
		if(pendingRefreshes > 0)
		{
			pendingRefreshes--;
			return POSITION_NONE;
		}
		else
		{
			return super.getItemPosition(object);
		}
	}

	@Override
	public void notifyDataSetChanged() {
		pendingRefreshes = getCount();
		super.notifyDataSetChanged();
	}
}
