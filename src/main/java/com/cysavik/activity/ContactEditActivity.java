/*
 * Collects a name and mobile number, plus zipcode, city and street address in mode 1, checks them,
 * and posts them as a form to the "sale_contact_add" endpoint. onCreate reads an optional Contact
 * parcel and a "type" extra, then setupViews binds the views, hides the address rows in mode 2 and
 * prefills the fields from the contact. The city field is filled only through
 * DistrictPickerActivity, whose result comes back in onActivityResult under request code 0. When
 * the response has code 0, the activity returns RESULT_OK with extra "code" 10001 and finishes.
 */
package com.cysavik.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cysavik.R;
import com.cysavik.model.Contact;
import com.cysavik.model.JSONResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalnera.base.util.StringUtils;
import com.zalnera.base.util.ToastUtils;

import app.common.ApiUrls;
import app.common.Logger;
import app.common.MainThreadCallback;
import app.common.RequestHelper;
import app.common.ResultCallback;

import java.lang.reflect.Type;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 添加地址和联系人
 */
public class ContactEditActivity extends AppCompatActivity {
    private static final String TAG = ContactEditActivity.class.getSimpleName();

    /**
     * Both the form body and the request are built in submit and kept in fields, so each submit
     * replaces the previous ones.
     */
    private RequestBody request;
    private Request call;

    private Contact contact;

    /**
     * Set only by setupViews, and read again by submit to choose which fields to check and send.
     */
    int mode;   //1收货人地址, 2联系人

    ImageButton backButton;
    TextView titleView;
    Button submitButton;

    EditText fullnameEdit;
    EditText mobileEdit;
    EditText zipcodeEdit;
    EditText cityEdit;
    EditText addressEdit;

    View nameRow;
    View mobileRow;
    View zipcodeRow;
    View cityRow;
    View addressRow;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK result for request code 0 is used, so a cancelled picker leaves the
        // current city text unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == 0) {
                String city = data.getStringExtra("value");
                Logger.logVerbose(TAG, "onActivityResult: "+city);
                this.cityEdit.setText(city);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_contact_edit);

        Intent intent = getIntent();
        contact = intent.getParcelableExtra("contact_data");
        // A missing "type" defaults to 1, and any other value, for example 3, is treated as mode
        // 2.
        int type = intent.getIntExtra("type", 1);
        if (type == 1) setupViews(1);
        else setupViews(2);
    }

    //初始化界面
    void setupViews(int mode) {
        // The mode is stored before the views are configured, because the branches below and
        // submit both read this.mode.
        this.mode = mode;
        this.backButton = (ImageButton) findViewById(R.id.item_header_back_button);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        this.titleView = (TextView) findViewById(R.id.item_header_title_view);
        this.submitButton = (Button) findViewById(R.id.item_header_right_button);
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
        this.fullnameEdit = (EditText) findViewById(R.id.a_contact_edit_name_edit);
        this.mobileEdit = (EditText) findViewById(R.id.a_contact_edit_mobile_edit);
        this.zipcodeEdit = (EditText) findViewById(R.id.a_contact_edit_zipcode_edit);
        this.cityEdit = (EditText) findViewById(R.id.a_contact_edit_district_edit);
        this.addressEdit = (EditText) findViewById(R.id.a_contact_edit_addr_edit);
        // TYPE_NULL keeps the keyboard from typing into this field. The city is filled only
        // from the district picker result.
        this.cityEdit.setInputType(InputType.TYPE_NULL);
        this.cityEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before the picker opens, so it does not stay up over the
                // next screen.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                Intent intent = new Intent();
                intent.setClass(ContactEditActivity.this, DistrictPickerActivity.class);
                // Request code 0 must match the check in onActivityResult, or the picked city is
                // ignored.
                startActivityForResult(intent, 0);
            }
        });
        this.nameRow = findViewById(R.id.a_contact_edit_name_edit_row);
        this.mobileRow = findViewById(R.id.a_contact_edit_mobile_edit_row);
        this.zipcodeRow = findViewById(R.id.a_contact_edit_zipcode_edit_row);
        this.cityRow = findViewById(R.id.a_contact_edit_district_edit_row);
        this.addressRow = findViewById(R.id.a_contact_edit_addr_edit_row);

        RelativeLayout shadowTop = (RelativeLayout) findViewById(R.id.shadow_top);
        if (this.mode == 1) {
            this.titleView.setText("收货人信息");
        }
        else if (this.mode == 2) {
            this.titleView.setText("联系人");
            this.fullnameEdit.setHint("联系人姓名");

            // In contact mode both the fields and their rows are hidden, so only the name and
            // mobile fields stay on screen.
            this.zipcodeEdit.setVisibility(View.GONE);
            this.cityEdit.setVisibility(View.GONE);
            this.addressEdit.setVisibility(View.GONE);
            shadowTop.setVisibility(View.GONE);
            this.zipcodeRow.setVisibility(View.GONE);
            this.cityRow.setVisibility(View.GONE);
            this.addressRow.setVisibility(View.GONE);
        }
        // When editing, every field is prefilled and setSelection puts the cursor after the text,
        // for example at index 5 for a five-character name. Fields hidden in mode 2 are still
        // filled, but submit sends them empty in that mode.
        if (this.contact != null) {
            this.fullnameEdit.setText(this.contact.getFullname());
            this.fullnameEdit.setSelection(fullnameEdit.length());
            this.cityEdit.setText(this.contact.getCity());
            this.cityEdit.setSelection(cityEdit.length());
            this.addressEdit.setText(this.contact.getAddress());
            this.addressEdit.setSelection(addressEdit.length());
            this.zipcodeEdit.setText(this.contact.getZipcode());
            this.zipcodeEdit.setSelection(zipcodeEdit.length());
            this.mobileEdit.setText(this.contact.getMobile());
            this.mobileEdit.setSelection(mobileEdit.length());
        }
    }

    /**
     * Checks run in a fixed order: name, mobile, then zipcode, city and address in mode 1. The
     * first check that fails shows its toast and returns before any request is built.
     */
    void submit() {
        final String fullname = this.fullnameEdit.getText().toString();
        String mobile = this.mobileEdit.getText().toString();
        final String city = this.cityEdit.getText().toString();
        final String address = this.addressEdit.getText().toString();
        final String zipcode = this.zipcodeEdit.getText().toString();

        if (fullname.length() == 0) {
            if (this.mode == 2) {
                ToastUtils.show(ContactEditActivity.this, R.string.message_valid_contact_fullname_required);
            }
            else {
                ToastUtils.show(ContactEditActivity.this, R.string.message_valid_fullname_required);
            }
            return;
        }
        // Only the length is checked: a 10-character number is rejected, while any text of 11 or
        // more characters passes, digits or not.
        if (mobile.length() < 11) {
            ToastUtils.show(ContactEditActivity.this, R.string.message_valid_mobile_required);
            return;
        }

        if (this.mode == 1) {
            if (zipcode.length() == 0) {
                ToastUtils.show(ContactEditActivity.this, R.string.message_valid_zipcode_required);
                return;
            }
            if (city.length() == 0) {
                ToastUtils.show(ContactEditActivity.this, R.string.message_valid_city_required);
                return;
            }
            if (address.length() == 0) {
                ToastUtils.show(ContactEditActivity.this, R.string.message_valid_address_required);
                return;
            }
        }

        // contact_id is an empty string when no contact was passed in, which marks a new entry.
        // type is "contact" in mode 2 and "address" otherwise, and in mode 2 the three address
        // fields are sent empty even if they hold prefilled text.
        this.request = new FormBody.Builder()
                .add("contact_id", this.contact != null? this.contact.getContactId(): "")
                .add("type", this.mode == 2? "contact": "address")
                .add("fullname", fullname.length() > 0? fullname: "")
                .add("mobile", mobile)
                .add("zipcode", this.mode == 1 && zipcode.length() > 0? zipcode: "")
                .add("city", this.mode == 1 && city.length() > 0? city: "")
                .add("address", this.mode == 1 && address.length() > 0? address: "")
                .build();

        this.call = new Request.Builder()
                .post(this.request)
                .url(ApiUrls.buildV5Url("sale_contact_add"))
                .build();
        // handleSuccess parses the body as JSONResult, and only code 0 closes the screen. Any
        // other code, an empty body or a failed request leaves the form open with no message.
        RequestHelper.enqueueRequest(this.call, new MainThreadCallback(new ResultCallback() {
            public void handleSuccess(String resultBody) {
                if (StringUtils.isEmpty(resultBody)) return;

                Type type = new TypeToken<JSONResult<Object>>() {
                }.getType();
                JSONResult<Object> result = new Gson().fromJson(resultBody, type);
                if (result.code == 0) {
                    // The launching intent is reused as the result data, so the caller gets back
                    // its own extras plus "code" 10001.
                    Intent intent = getIntent();
                    if (intent == null)
                        intent = new Intent();
                    intent.putExtra("code", 10001);
                    ContactEditActivity.this.setResult(RESULT_OK, intent);
                    ContactEditActivity.this.finish();
                }
            }

            // On a failure the form stays as it is, so the user can press submit again.
            public void handleFailed(String errorMsg) {
                //do nothing
            }

            // Both request callbacks cast their payload to String and pass it to the matching
            // handler.
            @Override
            public void onReqFailed(Object o) {
                handleFailed((String) o);
            }

            @Override
            public void onReqSuccess(Object o) {
                handleSuccess((String) o);
            }
        }));
    }

}
