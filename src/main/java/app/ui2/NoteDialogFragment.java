/*
 * A bottom sheet for writing or editing the note on a photo. It gets the photo id, the lookbook id
 * and any existing note as fragment arguments. When a photo id is given but no note, the current
 * note is fetched from "photo_note_get" to fill the input. The save button is enabled only while
 * the input has text. Saving posts to "photo_note"; on success it reports "save" with the text to
 * the callback and closes the sheet. On opening, the input is focused and the soft keyboard is
 * shown.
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
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.cysavik.R;
import com.cysavik.model.JSONResult;
import com.cysavik.model.PhotoNote;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.zalnera.base.util.StringUtils;
import com.zalnera.base.util.ToastUtils;

import app.common.ApiUrls;
import app.common.Logger;
import app.common.MainThreadCallback;
import app.common.RequestHelper;
import app.common.ResultCallback;
import app.databinding.DialogNoteBinding;
import app.listener.OnSelectListener;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

public class NoteDialogFragment extends BottomSheetDialogFragment {
    private DialogNoteBinding binding;
    private String photoId;
    private String lookbookId;
    /**
     * This comes from the "param2" argument. When non-empty, it pre-fills the input, skips
     * loadNote, and makes saveNote send edit=1.
     */
    private String existingNote;

    private OnSelectListener callback;

    public NoteDialogFragment() {
        // Required empty public constructor
    }

    public static NoteDialogFragment newInstance(String photoId, String lookbookId, String extra) {
        NoteDialogFragment fragment = new NoteDialogFragment();
        Bundle args = new Bundle();
        args.putString("photo_id", photoId);
        args.putString("lookbook_id", lookbookId);
        args.putString("param2", extra);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            photoId = getArguments().getString("photo_id");
            existingNote = getArguments().getString("param2");
            lookbookId = getArguments().getString("lookbook_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = DialogNoteBinding.inflate(inflater, container, false);
        return binding.getRootView();
    }

    @Override
    public void onStart() {
        // Posting waits until the view sits inside the sheet container, whose layout params carry
        // the BottomSheetBehavior. That behavior is made non-hideable so a drag cannot close the
        // sheet.
        super.onStart();

        View view = getView();
        view.post(() -> {
            View parent = (View) view.getParent();
            // 背景透明
            parent.setBackgroundColor(Color.TRANSPARENT);
            // 禁止手动拉下关闭页面
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) parent.getLayoutParams();
            CoordinatorLayout.Behavior mBehavior = params.getBehavior();
            ((BottomSheetBehavior) mBehavior).setHideable(false);
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This text is set before the TextWatcher is added, so the watcher does not see it.
        // setSaveEnabled(false) then runs, so a pre-filled note leaves save disabled until the
        // text is edited.
        binding.noteInput.setText(existingNote);
        binding.cancelButton.setOnClickListener(v -> {
            dismiss();
        });

        setSaveEnabled(false);
        binding.saveButton.setOnClickListener(v -> {
            Logger.logVerbose("==>","保存note");
            saveNote();
        });
        // The note is fetched only when a photo is known and no note was passed in.
        if (photoId != null && StringUtils.isEmpty(existingNote)) {
            loadNote();
        }

        Window window = getDialog().getWindow();
        // ADJUST_RESIZE shrinks the window when the keyboard opens, so the sheet and its buttons
        // stay above it.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        binding.noteInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text enables save, so a single space counts; deleting back to ""
                // disables it again.
                if (s.toString().length() > 0) {
                    setSaveEnabled(true);
                } else {
                    setSaveEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Posting delays focus and the keyboard until the input is laid out. getContext can be
        // null by then if the fragment has been detached, so that case is skipped.
        binding.noteInput.post(new Runnable() {
            @Override
            public void run() {
                binding.noteInput.requestFocus();
                final Context ctx = getContext();
                if (ctx != null) {
                    showKeyboard(ctx, binding.noteInput);
                }
            }
        });
    }

    /**
     * This posts photo_id and lookbook_id as form fields. With code 0 and non-null data, the input
     * is replaced with data.note, which goes through the TextWatcher and enables save if the note
     * is non-empty. Every other outcome leaves the input unchanged.
     */
    void loadNote() {
        Map<String,String> params = new HashMap<>();
        params.put("photo_id", photoId);
        params.put("lookbook_id", lookbookId);

        FormBody body = RequestHelper.buildFormBody(params);
        RequestHelper.enqueueRequest(
                new Request.Builder()
                .post(body)
                .url(ApiUrls.buildV5Url("photo_note_get"))
                .build(),
                new MainThreadCallback(new ResultCallback() {
            @Override
            public void onReqSuccess(Object result) {
                handleSuccess((String)result);
            }

            @Override
            public void onReqFailed(Object error) {
                handleFailure((String)error);
            }

            public void handleSuccess(String response) {
                if (StringUtils.isEmpty(response)) {
                    return;
                }
                try {
                    Type jsonType = new TypeToken<JSONResult<PhotoNote>>() {}.getType();
                    JSONResult<PhotoNote> result = new Gson().fromJson(response, jsonType);
                    if (result != null && result.code == 0 && result.data != null) {
                        binding.noteInput.setText(result.data.note);
                    }
                    return;
                } catch (JsonParseException e) {
                    e.printStackTrace();
                }
            }

            public void handleFailure(String e) {
            }
        }));
    }

    /**
     * Empty input shows a toast asking for note text and sends nothing. Otherwise the text is
     * posted. On code 0, the callback receives the same text that was sent, and the sheet closes.
     * On another code, the sheet stays open without a message. A request failure shows its error
     * string as a toast.
     */
    private void saveNote() {
        Logger.logVerbose("==>","保存note");
        String note = binding.noteInput.getText().toString();
        if (note.length() == 0) {
            ToastUtils.show(getContext(), "请输入备注内容");
            return;
        }

        Map<String,String> params = new HashMap<>();
        params.put("photo_id", photoId);
        params.put("lookbook_id", lookbookId);
        params.put("note", note);
        // The edit flag depends only on the note passed in as an argument. A note filled in by
        // loadNote does not set it, because existingNote is never updated.
        if (!StringUtils.isEmpty(existingNote)) {
            params.put("edit", "1");
        }
        FormBody body = RequestHelper.buildFormBody(params);
        RequestHelper.enqueueRequest(
                new Request.Builder().post(body).url(ApiUrls.buildV5Url("photo_note"))
                        .build(), new MainThreadCallback(new ResultCallback() {
            @Override
            public void onReqSuccess(Object result) {
                handleSuccess((String)result);
            }

            @Override
            public void onReqFailed(Object error) {
                handleFailure((String)error);
            }

            public void handleSuccess(String response) {
                if (StringUtils.isEmpty(response)) {
                    return;
                }
                try {
                    // The payload is read as a raw Map, because only the code is checked.
                    Type jsonType = new TypeToken<JSONResult<Map>>() {}.getType();
                    JSONResult<Map> result = new Gson().fromJson(response, jsonType);
                    if (result != null && result.code == 0) {
                        if (callback != null) {
                            callback.onSelect("save", note);
                        }
                        dismiss();
                    }
                    return;
                } catch (JsonParseException e) {
                    Logger.logDebug("==>","解析错误");
                    e.printStackTrace();
                }
            }

            public void handleFailure(String e) {
                ToastUtils.show(getContext(), e);
            }
        }));
    }

    /**
     * The button's enabled state and text color change together, orange when enabled and gray when
     * disabled. requireContext throws if the fragment is not attached.
     */
    private void setSaveEnabled(boolean enable) {
        binding.saveButton.setEnabled(enable);
        if (enable) {
            binding.saveButton.setTextColor(ContextCompat.getColor(requireContext(), R.color.orange));
        } else {
            binding.saveButton.setTextColor(ContextCompat.getColor(requireContext(), R.color.lable_gray));
        }
    }

    /**
     * SHOW_IMPLICIT asks for the keyboard as a non-forced request. A null InputMethodManager is
     * skipped.
     */
    private void showKeyboard(final Context ctx, final View input) {
        final InputMethodManager imm = (InputMethodManager) ctx
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * The callback receives "save" with the saved note String once the server returns code 0.
     */
    public void setCallback(OnSelectListener callback) {
        this.callback = callback;
    }
}
