/*
 * Shows a membership offer with a year option and a half-year option, labelled with prices chosen
 * by the discount flag. Pay posts a vip_pay order request, which OrderInfoActivity.requestPrePay
 * sends on. The flag travels in the fragment arguments and is read in onViewCreated. A user who is
 * not logged in is sent to LoginActivity instead and the dialog closes. An optional PayCallback is
 * told once the request has been handed off.
 */
package app.ui2;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.calendar.AppConstants;
import app.common.ApiUrls;

import com.cysavik.R;
import com.cysavik.activity.LoginActivity;
import com.cysavik.activity.OrderInfoActivity;
import com.cysavik.model.GlobalData;
import com.cysavik.model.User;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * The VIP paywall. Offers a year or a half year of membership at the prices of the app config
 * (the discounted "p1" prices when newInstance was given true) and pays through WeChat. The
 * membership is granted only by a successful payment (VIP_UPDATE from WXPayEntryActivity).
 */
public class UnlockDialogFragment extends DialogFragment implements View.OnClickListener {

    public interface PayCallback {
        /** Called once the pay request has been sent on. */
        default void onPayRequested() {
        }
    }

    /**
     * This is not stored in the arguments, so if the fragment is recreated the caller must set it
     * again.
     */
    private PayCallback payCallback;
    /**
     * Copied from the "discount" argument and sent with the order as "1" or "0", matching the
     * prices shown on the labels.
     */
    private boolean discount;
    private RadioButton yearOption;

    /**
     * The flag has to be in the arguments for onViewCreated to find it, so a fragment created with
     * the bare constructor reads as not discounted.
     */
    public static UnlockDialogFragment newInstance(boolean discount) {
        UnlockDialogFragment fragment = new UnlockDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean("discount", discount);
        fragment.setArguments(args);
        return fragment;
    }

    public void setPayCallback(PayCallback payCallback) {
        this.payCallback = payCallback;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_unlock, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Missing arguments count as no discount.
        discount = getArguments() != null && getArguments().getBoolean("discount");
        // AppConfig stores vip_price / vip_price_hy / vip_price_p1 / vip_price_hy_p1 under these names.
        int yearPrice = discount ? AppConstants.photoHeight : AppConstants.largeSize;
        int halfPrice = discount ? AppConstants.smallSize : AppConstants.photoWidth;
        yearOption = (RadioButton) view.findViewById(R.id.year_option);
        yearOption.setText(getString(R.string.screens_vip_year, yearPrice));
        ((RadioButton) view.findViewById(R.id.half_year_option)).setText(getString(R.string.screens_vip_half_year, halfPrice));
        view.findViewById(R.id.pay_button).setOnClickListener(this);
        view.findViewById(R.id.close_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_button:
                dismiss();
                break;
            case R.id.pay_button:
                // Without a login no order is made: the login screen opens and the dialog closes,
                // so the user has to open it again afterwards.
                if (!User.getCurrentUser().logined()) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    dismiss();
                    return;
                }
                // Type "1" is sent when the year option is checked. Anything else, including
                // neither option checked, orders the half year as "2".
                FormBody body = new FormBody.Builder()
                        .add("type", yearOption.isChecked() ? "1" : "2")
                        .add("discount", discount ? "1" : "0")
                        .build();
                Request request = new Request.Builder().url(ApiUrls.buildV5Url("vip_pay")).post(body).build();
                // The dialog does not dismiss itself here, and the callback fires right after the
                // hand-off, not after the payment finishes.
                OrderInfoActivity.requestPrePay(requireActivity(), request, GlobalData.USER_ACTION_VIP);
                if (payCallback != null) payCallback.onPayRequested();
                break;
        }
    }
}
