/*
 * Lets a logged-in user view and edit their profile: nickname, signature, birthday, city, gender
 * and avatar. initDatas copies the current values from User.getCurrentUser() into the views and
 * the year/month/day and gender fields, and edits are held there until the save button is pressed.
 * Saving builds a multipart form POST to the user_info_update endpoint, and the reply travels
 * through reqCallback and then the main-looper handler, which updates the user, sends a local
 * broadcast and closes the screen. A new avatar comes from the photo picker, is cropped with uCrop
 * or the system cropper, and is written to the DCIM folder. Its Uri string is kept in avatarPath
 * for the next save.
 */
package com.cysavik.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cysavik.R;
import com.cysavik.base.activity.BaseActivity;
import com.cysavik.model.City;
import com.cysavik.model.GlobalData;
import com.cysavik.model.JSONCommonResult;
import com.cysavik.model.JSONResult;
import com.cysavik.model.User;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zalnera.base.util.FileUtils;
import com.zalnera.base.util.StringUtils;
import com.zalnera.base.util.ToastUtils;
import com.yalantis.ucrop.UCrop;

import app.common.ApiUrls;
import app.common.CommonUtils;
import app.common.MainThreadCallback;
import app.common.RequestHelper;
import app.common.ResultCallback;

import app.calendar.AppConstants;
import app.calendar.ImageUtils;
import app.calendar.PathUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class UserProfileActivity extends BaseActivity {
    private ImageButton backButton;
    private ImageButton saveButton;
    private TextView titleView;
    private ImageView avatarView;
    private TextView nameView;
    private TextView cityView;
    private TextView signatureView;
    private RadioButton maleButton;
    private RadioButton femaleButton;

    /**
     * Edit field of the most recently shown edit dialog; showEditDialog replaces it on each call,
     * and that dialog's positive button reads it.
     */
    private EditText editText;
    /**
     * 1 for male and 2 for female, set by initDatas and the radio buttons; it stays 0 when the
     * profile has no gender and no button is tapped, and it is sent on every save.
     */
    private int gender;
    private RequestBody requestBody;
    private Request request;
    private Message message;

    // The request code used to launch the activity that selects the city.
    private static final int REQUEST_CODE_CITY = 1;

    /**
     * Output target of the system cropper, set by startSystemCrop; the request-code-2 branch of
     * onActivityResult falls back to it when the result intent carries no Uri.
     */
    private Uri tempUri;

    // The chosen city.
    private City selectedCity;

    // The date picker dialog used to choose date of birth.
    private DatePickerDialogEx datePickerDialog;
    private TextView birthdayView;
    // The date for initializing the date picker dialog.
    private int year = 1989;
    /**
     * Month is zero-based, as DatePicker uses it; initDatas subtracts 1 after parsing and
     * updateBirthdayText adds 1 back.
     */
    private int month = 12;
    private int day = 1;
    /**
     * Index of the first hyphen in the stored birthday, used to split it into year, month and day.
     */
    private int separatorIndex = 0;

    /**
     * Runs on the main looper. what == 1 is posted by reqCallback only for code 0; the raw JSON is
     * parsed again here so that data can be read as a map, applied to the current user, and
     * followed by a broadcast, a toast and finish().
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The anonymous TypeToken subclass keeps the generic type, so Gson fills data
                    // as a Map instead of an untyped object.
                    Type type = new TypeToken<JSONResult<Map<String, Object>>>(
                    ) {
                    }.getType();
                    JSONResult<Map<String, Object>> result = new Gson()
                            .fromJson(msg.obj.toString(), type);
                    if (result != null) {
                        if (result.code == 0) {
                            if (result.data != null) {
                                User.getCurrentUser().fillWithMap(result.data);
                            }
                            // Receivers registered with LocalBroadcastManager for this action in
                            // the same process are told that the profile changed.
                            Intent i = new Intent();
                            i.setAction("cn.cysavik.user.UPDATE_PROFILE");
                            LocalBroadcastManager.getInstance(UserProfileActivity.this)
                                    .sendBroadcast(i);
                            ToastUtils.show(UserProfileActivity.this, "已保存");
                            // The screen closes only on code 0; any other code leaves it open with
                            // the edits intact.
                            finish();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Registered in setDatas; openPhotoPicker depends on it being set.
     */
    private ActivityResultLauncher<PickVisualMediaRequest> pickPhotoLauncher;
    /**
     * Content Uri string of the newly chosen avatar file; while it is null or empty, save sends no
     * avatar part.
     */
    private String avatarPath;

    /**
     * Gates the request-code-2 branch of onActivityResult; when false, system crop results are
     * ignored.
     */
    static final boolean cropEnabled = true;

    /**
     * Receives the save response. On success it parses a generic result: code 0 forwards the raw
     * string to the handler, and code 20020 shows the duplicate-nickname dialog. Other codes,
     * empty bodies and failures show nothing.
     */
    ResultCallback reqCallback = new ResultCallback() {
        public void handleFailure(String error) {

        }

        public void handleSuccess(String result) {
            if (!StringUtils.isEmpty(result)) {
                JSONResult<?> jResult = JSONCommonResult.fromJsonString(result);
                if (jResult != null) {
                    if (jResult.code == 0) {
                        // A fresh Message is made per response because a Message already handed to
                        // a Handler cannot be sent again.
                        message = new Message();
                        message.what = 1;
                        message.obj = result;
                        handler.sendMessage(message);
                    } else if (jResult.code == 20020) {
                        new AlertDialog.Builder(UserProfileActivity.this).setMessage(
                                R.string.error_nick_name_dup).show();
                    }
                }
            }
        }

        @Override
        public void onReqFailed(Object result) {
            handleFailure((String) result);
        }

        @Override
        public void onReqSuccess(Object result) {
            handleSuccess((String) result);
        }
    };
    /**
     * True from API 29 on; it selects content Uris from CommonUtils over plain file Uris when
     * feeding the cropper and naming its output.
     */
    private boolean scopedStorage = (Build.VERSION.SDK_INT > Build.VERSION_CODES.P);

    @Override
    public void ResumeDatas() {
    }

    @Override
    public void initDatas() {
        titleView.setText(R.string.user_profile);
        if (User.getCurrentUser().logined()) {
            if (!StringUtils.isEmpty(User.getCurrentUser().getUserName())) {
                nameView.setText(User.getCurrentUser().getUserName());
            }
            if (!StringUtils.isEmpty(User.getCurrentUser().getCityId())) {
                String cityName = GlobalData.getCity(
                        User.getCurrentUser().getCityId(), UserProfileActivity.this);
                if (!StringUtils.isEmpty(cityName)) {
                    cityView.setText(cityName);
                }
            }

            // "0000-00-00" is treated the same as no birthday.
            if (!StringUtils.isEmpty(User.getCurrentUser().getBirtday()) &&
                    !User.getCurrentUser().getBirtday().equals("0000-00-00")) {
                birthdayView.setText(User.getCurrentUser().getBirtday());
                // Example "1990-07-15": separatorIndex is 4 and year is 1990; the second hyphen is
                // at 7, so month is "07" → 7 → 6 after the decrement, and day is substring(8) =
                // "15". A value without two hyphens or with non-digits makes substring or
                // Integer.valueOf throw.
                separatorIndex = User.getCurrentUser().getBirtday().indexOf("-");
                year = Integer.valueOf(User.getCurrentUser().getBirtday()
                        .substring(0, separatorIndex));
                month = Integer.valueOf(User.getCurrentUser().getBirtday()
                        .substring(separatorIndex + 1, User.getCurrentUser().getBirtday()
                                .indexOf(
                                        "-", separatorIndex + 1)));
                month -= 1;
                day = Integer.valueOf(User.getCurrentUser().getBirtday()
                        .substring(User.getCurrentUser().getBirtday().indexOf("-",
                                separatorIndex + 1) + 1));
            } else {
                // Only the hint is set, so getText() stays empty and save omits the birthday until
                // one is picked.
                birthdayView.setHint(R.string.default_birthday);
                calendar = Calendar.getInstance();
            }

            if (User.getCurrentUser().getAvatar() != null && !StringUtils.isEmpty(
                    User.getCurrentUser()
                            .getAvatar())) {
                // Loads the avatar from its stored address; once loading completes, the plain
                // image is replaced by the rounded one from ImageUtils.toRoundedBitmap.
                ImageLoader.getInstance().displayImage(
                        User.getCurrentUser().getAvatar(), avatarView, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {

                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                Bitmap bB = ImageUtils.toRoundedBitmap(bitmap, 100);
                                avatarView.setImageBitmap(bB);
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {

                            }
                        });
            }
            if (!StringUtils.isEmpty(User.getCurrentUser().getSignature())) {
                signatureView.setText(User.getCurrentUser().getSignature());
            }
            if (!StringUtils.isEmpty(User.getCurrentUser().getGender())) {
                // "2" means female and any other non-empty value means male; an empty gender
                // checks neither button and leaves gender at 0.
                if (User.getCurrentUser().getGender().equals("2")) {
                    femaleButton.setChecked(true);
                    gender = 2;
                } else {
                    gender = 1;
                    maleButton.setChecked(true);
                }
            }
        }
        datePickerDialog = new DatePickerDialogEx(this, dateSetListener, year,
                month, day);
    }

    @Override
    public void initViews() {
        backButton = findViewById(R.id.back_button);
        titleView = findViewById(R.id.title_text);
        saveButton = findViewById(R.id.right_button);
        avatarView = findViewById(R.id.avatar_view);
        nameView = findViewById(R.id.nike_name_text);
        birthdayView = findViewById(R.id.birthday_text);
        cityView = findViewById(R.id.city_text);
        signatureView = findViewById(R.id.user_profile_signature_text);
        maleButton = findViewById(R.id.male_button);
        femaleButton = findViewById(R.id.female_button);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Decodes the cropped image, shows it rounded, writes it to DCIM under a new name, and
        // stores that file's content Uri as avatarPath for the next save.
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            if (data != null) {
                final Uri resultUri = UCrop.getOutput(data);
                try {
                    Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(resultUri));
                    avatarView.setImageBitmap(ImageUtils.toRoundedBitmap(bitmap, 100));
                    // The millisecond timestamp, as in my_avatar_1700000000000.jpg, gives each
                    // crop its own file, so an earlier avatar is not overwritten.
                    String fileName = "my_avatar_" + System.currentTimeMillis() + ".jpg";
                    FileUtils.writeFile(AppConstants.dcimPath + fileName, bitmap, this);
                    avatarPath = CommonUtils.getImageUriFromPath(this, AppConstants.dcimPath + fileName).toString();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 5) {
            if (data != null) {
                String sdCardPath = data.getStringExtra("data");
                if (!StringUtils.isEmpty(sdCardPath)) {
                    String path = PathUtils.getPath(this,
                            Uri.parse(sdCardPath));
                    File file = new File(path);
                    Uri uri = FileProvider.getUriForFile(this, AppConstants.FILE_PROVIDER_AUTHORITY, file);
                    startSystemCrop(scopedStorage ? CommonUtils.getImageUriFromPath(this, path) : uri);
                }
            }
        } else if (requestCode == REQUEST_CODE_CITY && resultCode == 99) {
            selectedCity = (City) data.getParcelableExtra("area");

            if (selectedCity != null) {
                cityView.setText(selectedCity.name);
            }
        } else if (requestCode == 2) {
            if ((data != null) && cropEnabled) {
                Uri uri = null;
                if (data.getData() != null) {
                    uri = data.getData();
                } else if (data.getAction() != null) {
                    uri = Uri.parse(data.getAction());
                }
                if (uri != null) {
                    try {
                        Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
                        avatarView.setImageBitmap(ImageUtils.toRoundedBitmap(bitmap, 100));
                        String fileName = "my_avatar_" + System.currentTimeMillis() + ".jpg";
                        FileUtils.writeFile(AppConstants.dcimPath + fileName, bitmap, this);
                        avatarPath = CommonUtils.getImageUriFromPath(this, AppConstants.dcimPath + fileName).toString();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                } else if (tempUri != null) {
                    try {
                        Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(tempUri));
                        if (bitmap != null) {
                            avatarView.setImageBitmap(ImageUtils.toRoundedBitmap(bitmap, 100));
                            avatarPath = tempUri.toString();
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Stores the picked date, with a zero-based month, and refreshes the text; the fields also
     * feed nothing else until the next save.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int yearP, int monthP, int dayP) {
                    year = yearP;
                    month = monthP;
                    day = dayP;
                    updateBirthdayText();
                }
            };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.birthday_text:
                datePickerDialog.show();
                break;
            case R.id.back_button:
                finish();
                break;
            case R.id.nike_name_text:
                showEditDialog("修改昵称", nameView);
                break;
            case R.id.female_button:
                gender = 2;
                break;
            case R.id.male_button:
                gender = 1;
                break;
            case R.id.user_profile_signature_text:
                showEditDialog("修改个性签名", signatureView);
                break;
            case R.id.avatar_view:
                openPhotoPicker();
                break;
            case R.id.city_text:
                intent = new Intent(UserProfileActivity.this,
                        CityChoiceActivity.class);
                launchIntentForResult(intent, REQUEST_CODE_CITY);
                break;
            // Each optional field is added only when it has content, so the server receives only
            // what is set in this form.
            case R.id.right_button:

                MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(
                        MultipartBody.FORM);

                // Example: ".../DCIM/my_avatar_123.jpg" gives fileName "my_avatar_123.jpg",
                // fileType "jpg" and mediaType "image/jpg"; the part is added only if that path
                // exists, with bytes read through ImageUtils.loadUriBytes.
                if (avatarPath != null && !StringUtils.isEmpty(avatarPath)) {
                    String uri = PathUtils.getPath(UserProfileActivity.this,
                            Uri.parse(avatarPath));
                    String fileName = uri.substring(uri.lastIndexOf("/") + 1);
                    String fileType = uri.substring(uri.lastIndexOf(".") + 1);
                    String mediaType = "image/" + fileType;
                    if (new File(uri).exists()) {
                        multipartBuilder.addFormDataPart("avatar", fileName, RequestBody.create(ImageUtils.loadUriBytes(Uri.parse(avatarPath),true,fileType,this),
                                MediaType.parse(mediaType)));
                    }
                }

                // getText() ignores the hint, so an unset birthday is omitted rather than sent as
                // the hint text.
                if (!StringUtils.isEmpty(birthdayView.getText().toString())) {
                    multipartBuilder.addFormDataPart("birthday", birthdayView.getText()
                            .toString());
                }
                if (!StringUtils.isEmpty(nameView.getText().toString())) {
                    multipartBuilder.addFormDataPart("user_name", nameView.getText()
                            .toString());
                }
                // Unlike the other text fields, the signature is always sent, as an empty string
                // when blank, so clearing it reaches the server.
                if (!StringUtils.isEmpty(signatureView.getText().toString())) {
                    multipartBuilder.addFormDataPart("signature",
                            signatureView.getText().toString());
                } else {
                    multipartBuilder.addFormDataPart("signature", "");
                }
                // Only a city chosen during this visit is sent; the city loaded from the profile
                // is not resent.
                if (selectedCity != null) {
                    multipartBuilder.addFormDataPart("city_id", selectedCity.id);
                }
                // Always sent, including 0 when no gender was ever set.
                multipartBuilder.addFormDataPart("gender", String.valueOf(gender));
                requestBody = multipartBuilder.build();
                request = new Request.Builder().post(requestBody)
                        .url(ApiUrls.buildV5Url("user_info_update")).build();
                // RequestHelper enqueues the POST, and its result reaches reqCallback through the
                // MainThreadCallback wrapper.
                RequestHelper.enqueueRequest(request, new MainThreadCallback(
                        reqCallback));
                break;
        }
    }


    /**
     * Prefills the dialog with the target's current text and puts the cursor at its end. OK copies
     * the edited text back into target, and Cancel discards it.
     */
    private void showEditDialog(String title, TextView target) {
        LayoutInflater factory = LayoutInflater.from(UserProfileActivity.this);
        final View textEntryView = factory
                .inflate(R.layout.edit_dialog, null);
        editText = textEntryView.findViewById(R.id.edit_text);
        editText.setText(target.getText().toString());
        editText.setSelection(editText.getText().length());
        editText.requestFocus();
        AlertDialog dialog = new AlertDialog.Builder(UserProfileActivity.this)
                .setTitle(title)
                .setView(textEntryView)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        target.setText(editText.getText().toString());
                    }
                })
                .setNegativeButton("取消", null).show();
        // The buttons are styled after show(), since AlertDialog.getButton returns null before the
        // dialog is created.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                ContextCompat.getColor(UserProfileActivity.this, R.color.black333));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
                ContextCompat.getColor(UserProfileActivity.this, R.color.black333));
        // After a 100 ms delay on the Timer's thread, the field is made focusable and the soft
        // keyboard is toggled, once the dialog has had time to appear.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
                CommonUtils.toggleSoftInput2(UserProfileActivity.this);
            }
        }, 100);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResult);
        if (requestCode == 2) {
            if (grantResult.length > 0 && grantResult[0] == PackageManager.PERMISSION_GRANTED) {
                openPhotoPicker();
            } else {
                ToastUtils.show(this, "请在应用管理中打开天天时装文件访问权限！");
            }
        }
    }

    /**
     * Opens uCrop with a square ratio and a circular dim mask, writing to a timestamped file in
     * the cache directory; the result returns to onActivityResult under UCrop.REQUEST_CROP.
     */
    private void startCrop(Uri sourceUri) {
        // Configure the cropping options
        UCrop.Options options = new UCrop.Options();
        options.setCircleDimmedLayer(true); // Make it a circle
        options.setShowCropFrame(false);
        options.setShowCropGrid(false);
        options.setHideBottomControls(true);

        // Create a destination Uri for the cropped image
        Uri destinationUri = Uri.fromFile(new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg"));

        // Start the cropping activity
        UCrop.of(sourceUri, destinationUri)
                .withOptions(options)
                .withAspectRatio(1, 1) // Lock to a square aspect ratio
                .start(this);
    }

    /**
     * Prepares the cropper's output and launches it under request code 2. A null uri only logs.
     * Any old cut_temp.jpg is deleted first, and on scoped storage the output becomes a Uri from
     * CommonUtils.createImageUri.
     */
    private void startSystemCrop(Uri uri) {
        if (uri == null) {
            Log.i("tag", "The uri is not exist.");
            return;
        }
        File myDir = new File(AppConstants.dcimPath);
        if (!myDir.exists()) {
            myDir.mkdir();
        }
        File file = new File(AppConstants.dcimPath, "cut_temp.jpg");
        if (file.exists()) {
            file.delete();
        }
        tempUri = Uri.fromFile(file);
        if (scopedStorage) {
            tempUri = CommonUtils.createImageUri(this);
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, getContentResolver().getType(uri));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
        intent.putExtra("crop", "true");
        // Devices reporting that manufacturer get different aspect extras; all others get a 1:1
        // crop.
        if (Build.MANUFACTURER.toUpperCase().equals("HUAWEI")) {
            intent.putExtra("aspectX", 9998);
            intent.putExtra("aspectY", 9999);
        } else {
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
        }
        // Requests a 1080×1080 JPEG with face detection off.
        intent.putExtra("outputX", 1080);
        intent.putExtra("outputY", 1080);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, 2);
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_profile);
    }

    @Override
    public void setDatas() {
        pickPhotoLauncher = registerForActivityResult(
                new ActivityResultContracts.PickVisualMedia(),
                uri -> {
                    if (uri != null) {
                        // Handle the result uri here
                        Log.d("PhotoPicker", "Selected URI: " + uri.toString());

                        startCrop(uri);
                    } else {
                        Log.d("PhotoPicker", "No media selected");
                    }
                });
    }

    /**
     * Limits the picker to images; pickPhotoLauncher must already be registered by setDatas.
     */
    private void openPhotoPicker() {
        pickPhotoLauncher.launch(
                new PickVisualMediaRequest.Builder()
                        .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                        .build()
        );
    }

    /**
     * Assigned in initDatas only when the user has no stored birthday.
     */
    private Calendar calendar;

    @Override
    public void setListener() {
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        nameView.setOnClickListener(this);
        signatureView.setOnClickListener(this);
        femaleButton.setOnClickListener(this);
        maleButton.setOnClickListener(this);
        birthdayView.setOnClickListener(this);
        cityView.setOnClickListener(this);
    }

    /**
     * The date picker dialog used to choose date of birth.
     */
    public class DatePickerDialogEx extends DatePickerDialog {
        /**
         * Passing the dialog itself as the OK listener lets DatePickerDialog's own click handling
         * deliver the date to callBack; Cancel only dismisses.
         */
        public DatePickerDialogEx(Context context, OnDateSetListener callBack, int year,
                                  int monthOfYear, int dayOfMonth) {
            super(context, callBack, year, monthOfYear, dayOfMonth);
            setButton("确定", this);
            setButton2("取消", new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }

        @Override
        protected void onStop() {

        }
    }

    /**
     * Shows the chosen (year, month, day) in the birthday text as yyyy-MM-dd.
     */
    private void updateBirthdayText() {
        // Pads month and day to two digits. Example: year 1990, month 6, day 5 → "1990-07-05",
        // since the zero-based month gets 1 added before padding.
        birthdayView.setText(year + "-"
                + (((month + 1) < 10) ? ("0" + (month + 1)) : (month + 1))
                + "-" + ((day < 10) ? ("0" + day) : day));
    }
}
