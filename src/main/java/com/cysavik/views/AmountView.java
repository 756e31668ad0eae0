/*
 * A compound quantity picker: a decrease button, an amount text and an increase button, inflated
 * from include_amount and sized by AmountView styleable attributes. Each click keeps the amount
 * between 1 and goods_storage, shows the new value, and reports it to the amount listener. The
 * storage listener runs before each click is handled, so it can call setGoods_storage and change
 * the upper bound for that same click.
 */
package com.cysavik.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysavik.R;
import com.cysavik.base.activity.CysavikApplication;
import com.zalnera.base.util.ToastUtils;

import app.common.Logger;

/**
 * 加减器
 * 
 */
public class AmountView extends LinearLayout implements View.OnClickListener {

	private Button btnDecrease;
	private Button btnIncrease;
	private TextView tvAmount;
	/**
	 * Starts at 1, but the constructor replaces it with the number already shown in the inflated
	 * text view.
	 */
	private int amount = 1;

    /**
     * Upper bound for increments. With the default of 1, the increase button never raises the
     * amount until a larger storage is set.
     */
    private int goods_storage = 1;
    /**
     * When equal to TYPE_SEND_GOODS, the limit toasts are suppressed. The default of 0 shows them.
     */
    private int type;
    public static final int TYPE_SEND_GOODS = 1;
	private OnAmountChangeListener mListener;
	private OnStorageChangeListener sListener;


    private static final String LOG_TAG = "AmountView";

    public AmountView(Context context) {
		this(context, null);
	}

	public AmountView(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater.from(context).inflate(R.layout.include_amount, this);
		tvAmount = (TextView) findViewById(R.id.tv_goods_amount);
		// Integer.parseInt throws NumberFormatException for empty or non-numeric text, so the
		// layout's initial amount text must be an integer.
		amount = Integer.parseInt(tvAmount.getText().toString());
		btnDecrease = (Button) findViewById(R.id.btn_decrease);
		btnIncrease = (Button) findViewById(R.id.btn_increase);

		btnDecrease.setOnClickListener(this);
		btnIncrease.setOnClickListener(this);

		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.AmountView);
		int btnWidth = a.getDimensionPixelSize(R.styleable.AmountView_btnWidth, LinearLayout.LayoutParams.WRAP_CONTENT);//button width, px. default = WRAP_CONTENT
		int tvWidth = a.getDimensionPixelSize(R.styleable.AmountView_tvWidth, 40);//textview width, px. default = 40
        // Scales the width by screen density relative to 320 dpi, multiplying before the integer
        // division. For example, the default 40 at 480 dpi gives 40*480/320 = 60 px, and at 400
        // dpi gives 50.
        tvWidth = tvWidth * CysavikApplication.screenDensityDpi/320;
		int tvTextSize = a.getDimensionPixelSize(R.styleable.AmountView_tvTextSize, 0);//textview textsize, px
		int btnTextSize = a.getDimensionPixelSize(R.styleable.AmountView_btnTextSize, 0);// button textsize, px
		a.recycle();

		LayoutParams btnParam = new LayoutParams(btnWidth, LayoutParams.MATCH_PARENT);
		btnDecrease.setLayoutParams(btnParam);
		btnIncrease.setLayoutParams(btnParam);
		// A size of 0 means the attribute was not given, so the layout's own text size is kept.
		if (btnTextSize != 0) {
			btnDecrease.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTextSize);
			btnIncrease.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTextSize);
		}

		LayoutParams tvParam = new LayoutParams(tvWidth, LayoutParams.MATCH_PARENT);
		tvAmount.setLayoutParams(tvParam);
		if (tvTextSize != 0) {
			tvAmount.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvTextSize);
		}

	}

	public String getText() {
		return tvAmount.getText().toString();
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();

		// Runs before the bound checks, so a storage change made inside this callback already
		// applies to the current click.
		if(sListener != null)
            sListener.OnStorageChangeListener();

        Logger.logVerbose(LOG_TAG, "getView: " + amount + goods_storage);
		if (id == R.id.btn_decrease) {
			// Only an amount of exactly 1 triggers the toast. An amount below 1, possible through
			// setAmount, neither changes nor warns.
			if (amount > 1) {
				amount--;
				tvAmount.setText("" + amount);
                Logger.logVerbose(LOG_TAG, "onClick: " +amount );
			} else if(amount == 1){
                if(type != TYPE_SEND_GOODS)
                    ToastUtils.show(getContext(), "购买数量不能再减少了");
            }

		} else if (id == R.id.btn_increase) {
			// With storage 3 and amount 3, nothing changes and the toast appears unless the type
			// is TYPE_SEND_GOODS.
			if (amount < goods_storage) {
				amount++;
				tvAmount.setText("" + amount);
            }else if(amount >= goods_storage){
                if(type != TYPE_SEND_GOODS)
                    ToastUtils.show(getContext(), "购买数量不能再增加了");
            }

        }

		// The listener is called even when a limit left the amount unchanged.
		if (mListener != null)
        {
			mListener.onAmountChange(this, amount);
		}
	}

	/**
	 * Changes only the field, and the shown text stays as it was. setText changes only the text,
	 * so both must be set for them to agree.
	 */
	public void setAmount(int amount) {
		this.amount = amount;
	}

	public void setGoods_storage(int goods_storage) {
		this.goods_storage = goods_storage;
	}

	/**
	 * A listener that does not implement OnAmountChangeListener throws ClassCastException here.
	 * Null is accepted and turns the callbacks off.
	 */
	public void setListener(Object listener) {
		OnAmountChangeListener aListener = (OnAmountChangeListener)listener;
		this.mListener = aListener;
	}

    public void setText(String string) {
		tvAmount.setText(string);
	}

    public interface OnAmountChangeListener {
        /**
         * amount改变时的回调
         *
         * @param view
         *            AmountView对象
         * @param amount
         *            当前值
         */
        void onAmountChange(View view, int amount);
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Same cast rule as setListener: a wrong type throws ClassCastException, and null disables the
     * storage callback.
     */
    public void setsListener(Object listener) {
		OnStorageChangeListener aListener = (OnStorageChangeListener)listener;
		this.sListener = aListener;
	}

    public interface OnStorageChangeListener {
        /**
         * 库存变化时的回调
         *
         */
        void OnStorageChangeListener();
	}
}
