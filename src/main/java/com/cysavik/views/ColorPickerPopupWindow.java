/*
 * A popup that shows AppConfig's pickColors as a six-column grid of rounded colour swatches.
 * Tapping a swatch hands its colour string to the ColorPickerListener, the clear button hands over
 * null, and the close text dismisses the popup. setAlpha dims an activity window and remembers
 * that activity, so the dismiss listener can restore full opacity. The content view must contain
 * tv_close, btn_clear and recycler_view, which init looks up once.
 */
package com.cysavik.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cysavik.R;
import com.cysavik.model.AppConfig;

import java.util.List;

import app.calendar.ImageUtils;

public class ColorPickerPopupWindow extends PopupWindow {

	private Context context;
	public TextView closeTextView;
	public Button clearButtono;
	public RecyclerView colorRecyclerView;
	private Activity activity;
	private ColorPickerListener mColorPickerListener;

	/**
	 * Spans the full width and takes the height of its content.
	 */
	public ColorPickerPopupWindow(Context context, View contentView) {
		super(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		this.context = context;

		init(contentView);
		
	}

	private void init(final View contentView) {

		// A focusable popup with outside touch enabled is dismissed by a tap outside it or by
		// back.
		setFocusable(true);
		setOutsideTouchable(true);
		setTouchable(true);

        closeTextView = (TextView) contentView.findViewById(R.id.tv_close);
        clearButtono = (Button) contentView.findViewById(R.id.btn_clear);
        colorRecyclerView = (RecyclerView) contentView.findViewById(R.id.recycler_view);

        setAnimationStyle(android.R.style.Animation_Dialog);

		setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {

				// activity is set only by setAlpha. Without that call, dismissing leaves the
				// window attributes untouched.
				if (contentView != null && activity != null) {

					WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
					lp.alpha = 1f;
					activity.getWindow().setAttributes(lp);
				}

			}
		});

		clearButtono.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mColorPickerListener != null) {
					// Passing null signals that the colour should be cleared rather than picked.
					mColorPickerListener.onPickColor(null);
				}
			}
		});

		closeTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// The click handler below reads pickColors again at click time and indexes it with the
		// adapter position, so that list must still match what was bound.
		ColorRecyclerAdapter adapter = new ColorRecyclerAdapter(context,AppConfig.getInstance().pickColors);
		Log.d("COLOR", "init: " + AppConfig.getInstance().pickColors.size());
		GridLayoutManager layoutManager = new GridLayoutManager(context , 6);
		colorRecyclerView.setLayoutManager(layoutManager);
		colorRecyclerView.setAdapter(adapter);

		adapter.setmListener(new OnItemClickListener() {
			@Override
			public void onItemClickListener(View v, int position) {
                Log.d("wsh", "onItemClickListener: " + position);

				List<String> colors = AppConfig.getInstance().pickColors;
				// Skips the callback when the list is null or no listener is set yet, so taps
				// before setAlertActionListener are ignored.
				if (colors != null && mColorPickerListener != null) {
					mColorPickerListener.onPickColor(colors.get(position));
				}
			}
		});

	}

	public void setAlertActionListener(ColorPickerListener listener) {
		mColorPickerListener = listener;
	}

	/**
	 * Stores the activity before applying the alpha, so dismissing later resets it to 1. For
	 * example, setAlpha(activity, 0.5f) dims the window to half until the popup closes.
	 */
	public void setAlpha(Activity activity, float alpha) {

		WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
		layoutParams.alpha = alpha;
		this.activity = activity;
		activity.getWindow().setAttributes(layoutParams);

	}

	class ColorRecyclerAdapter extends RecyclerView.Adapter<ColorPickerPopupWindow.ColorViewHolder> implements View.OnClickListener
	{
		private List<String> colors;
		private Context context;
		private OnItemClickListener mListener;

		public ColorRecyclerAdapter(Context context, List<String> colors)
		{
			this.context = context;
			this.colors = colors;
		}

		@Override
		public int getItemCount() {
			// A null colour list shows an empty grid.
			if (colors != null) {
				return colors.size();
			}
			return 0;
		}

		public OnItemClickListener getmListener() {
			return mListener;
		}

		@Override
		public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// With a null parent, the inflater does not apply the item root's layout params.
			View convertView = LayoutInflater.from(context).inflate(R.layout.color_picker_recycler_item, null, false);
			return new ColorViewHolder(convertView);
		}

		@Override
		public void onBindViewHolder(final ColorViewHolder holder, int position)
		{
			String colorString = colors.get(position);
			float radius = context.getResources().getDimension(R.dimen.dimension_6);
			// Color.parseColor accepts forms such as #RRGGBB, #AARRGGBB or named colours, and
			// throws IllegalArgumentException for anything else.
			int color = Color.parseColor(colorString);

			GradientDrawable gd = ImageUtils.createRoundedBackground(color, radius);

			// The position is stored as the tag so one shared click listener can recover it. It is
			// rewritten on every bind because holders are reused.
			holder.itemView.setTag(position);
			holder.textView.setBackground(gd);
			holder.itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if (mListener != null) {
				// The tag is always the Integer set in onBindViewHolder, so the cast and unboxing
				// hold for bound items.
				Integer position = (Integer) v.getTag();
				mListener.onItemClickListener(v, position);
			}
		}

		public void setmListener(OnItemClickListener mListener) {
			this.mListener = mListener;
		}
	}

	class ColorViewHolder extends RecyclerView.ViewHolder {

		/**
		 * Shadows ViewHolder's own itemView, and both refer to the same view passed to the
		 * constructor.
		 */
		private View itemView;
		private TextView textView;

		public ColorViewHolder(final View itemView)
		{
			super(itemView);

			this.itemView = itemView;
			textView = (TextView)itemView.findViewById(R.id.tv_color);
		}
	}

	public interface OnItemClickListener {
		void onItemClickListener(View v, int position);
	}

	public interface ColorPickerListener{
		void onPickColor(String color);
	}
	

}
