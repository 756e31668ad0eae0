/*
 * Shows a bottom-sheet form that creates or renames an album and posts the entered name to the
 * album_edit endpoint. newInstance puts the id and name into the fragment arguments, and onCreate
 * reads them back into fields. onViewCreated then wires the cancel and save views, picks the
 * title, prefills the name, keeps save disabled until the field has text, and focuses the field
 * with the keyboard up. A successful response with code 0 reports "save" and the entered name to
 * the OnSelectListener set through setCallback.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.cysavik.model.JSONResult;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.zalnera.base.util.StringUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.cysavik.R;
import app.common.ApiUrls;
import app.common.Logger;
import app.common.MainThreadCallback;
import app.common.RequestHelper;
import app.common.ResultCallback;

import app.databinding.EditTextFormBinding;

import app.listener.OnSelectListener;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

public class AlbumEditSheet extends BottomSheetDialogFragment {


    private String albumId;

    private String name;
    /**
     * Passing values through arguments rather than fields means they survive the fragment being
     * recreated by the system.
     */
    public static AlbumEditSheet newInstance(String albumId,String albumName) {

        AlbumEditSheet sheet = new AlbumEditSheet();
        Bundle args = new Bundle();
        args.putString("album_id",albumId);
        args.putString("name",albumName);
        sheet.setArguments(args);
        return sheet;
    }

    private EditTextFormBinding binding;
    private OnSelectListener callback;
    /**
     * Reads the name when the request is built, so the callback reports the text as it was at the
     * save tap, not any later edit.
     */
    private void saveAlbum() {

        String albumName = binding.inputField.getText().toString();
        Map inputParams = new HashMap();
        inputParams.put("name",albumName);
        // Without an id the request carries only the name; onViewCreated shows the create title in
        // that case.
        if (this.albumId != null) {

            inputParams.put("album_id",this.albumId);
        }
        FormBody formBody = RequestHelper.buildFormBody(inputParams);
        Request request = new Request.Builder().post(formBody)
                .url(ApiUrls.buildV5Url("album_edit"))
                .build();
        // onReqSuccess and onReqFailed cast their result to String and forward it to onSuccess and
        // onFailure, which hold the actual handling.
        RequestHelper.enqueueRequest(request, new MainThreadCallback(new ResultCallback() {
            public void onSuccess(String result) {

                // An empty body, a parse error or a non-zero code ends here without notifying the
                // callback, and the sheet stays open in each case.
                if (!StringUtils.isEmpty(result)) {
                    try {
                        Gson gson = new Gson();
                        Type type = new TypeToken<JSONResult<String>>() {
                        }.getType();
                        JSONResult<String> results = gson.fromJson(result, type);
                        if (results != null && results.code == 0) {
                            Logger.logVerbose("==>", "保存Album成功");
                            if (callback != null) {

                                callback.onSelect("save",albumName);
                            }
                        }
                    }catch (JsonParseException pe) {
                        pe.printStackTrace();
                    }
                }

            }

            // A failed request produces no message and no callback.
            public void onFailure(String result) {

            }

            @Override
            public void onReqFailed(Object result) {
                onFailure((String) result);
            }

            @Override
            public void onReqSuccess(Object result) {
                onSuccess((String) result);
            }
        }));
    }


    /**
     * The enabled state and the text colour change together, so the save view looks inactive
     * exactly while it ignores taps.
     */
    private void setSaveButtonEnabled(boolean enabled) {
        binding.hintView.setEnabled(enabled);
        if (enabled) {
            binding.hintView.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorThemed));
        } else {
            binding.hintView.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorTextInactive));
        }
    }

    private void showKeyboard(Context context, View updateInputBox) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(updateInputBox, InputMethodManager.SHOW_IMPLICIT);
        }
    }
    /**
     * The arguments may be missing, which leaves albumId and name null and later leads to the
     * create title and an empty field.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            albumId = getArguments().getString("album_id");
            name = getArguments().getString("name");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = EditTextFormBinding.inflate(inflater, container, false);
        return binding.getRootView();
    }

    @Override
    public void onStart() {
        super.onStart();

        View contentView = getView();
        // Posting waits until the view sits inside the sheet container, so getParent returns that
        // container and its background can be cleared.
        contentView.post(new Runnable() {
            @Override
            public void run() {

                View bottomSheetInternal = (View) contentView.getParent();
                bottomSheetInternal.setBackgroundColor(Color.TRANSPARENT);
            }
        });

    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // subtitleView acts as cancel: the sheet is dismissed first, then the listener, if set, is
        // told.
        binding.subtitleView.setOnClickListener(v -> {

            dismiss();
            if (callback != null) {

                callback.onCancel();
            }
        });
        binding.hintView.setOnClickListener(v->{

            Logger.logVerbose("==>", "保存Album");
            saveAlbum();
        });

        // A null or empty id selects the create title; any other id selects the edit title.
        if (this.albumId == null|| this.albumId.length()<=0) {

            binding.titleView.setText(R.string.album_create_title);
        } else {
            binding.titleView.setText("修改专辑");
        }

        if (this.name != null) {
            binding.inputField.setText(this.name);
        }
        // Save starts disabled even when a name was prefilled; it turns on only after the text
        // changes to something non-empty.
        setSaveButtonEnabled(false);
        // Resizing the window on keyboard show keeps the input and save views above the keyboard.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        binding.inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Any non-empty text enables save, including text of only spaces; clearing the
                // field disables it again.
                if (s.toString().length()>0) {

                    setSaveButtonEnabled(true);
                }else {
                    setSaveButtonEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Focus and the keyboard are requested after layout; the context check covers the fragment
        // having detached before the runnable runs.
        binding.inputField.post(new Runnable() {
            @Override
            public void run() {

                binding.inputField.requestFocus();
                Context context = getContext();
                if (context != null) {

                    showKeyboard(context,binding.inputField);
                }
            }
        });
    }

    public void setCallback(OnSelectListener callback) {
        this.callback = callback;
    }
}
