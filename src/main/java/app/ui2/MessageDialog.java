/*
 * Shows a confirmation dialog with a title, a message, a cancel button and a confirm button.
 * newInstance stores the two texts in arguments and onCreate reads them back. onViewCreated
 * anchors the window to the bottom at full width with a transparent background, fills the texts
 * and wires the buttons. Only confirm notifies the ConfirmListener.
 */
package app.ui2;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.cysavik.R;

public class MessageDialog extends DialogFragment {


    private String title,content;
    public static MessageDialog newInstance(String title,String content) {

        MessageDialog sheet = new MessageDialog();
        Bundle args = new Bundle();
        args.putString("title",title);
        args.putString("content",content);
        sheet.setArguments(args);
        return sheet;
    }
    public interface ConfirmListener {

        void onConfirm();
    }
    private ConfirmListener listener;
    public void setListener(ConfirmListener listener) {

        this.listener = listener;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString("title");
            content = getArguments().getString("content");
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view ids title_view, content_view, cancel_view and confirm_view must exist in this
        // layout, or the lookups in onViewCreated return null.
        return inflater.inflate(R.layout.layout_dialog_simple, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The dialog exists by the time onViewCreated runs, so its window attributes can be
        // changed here; setAttributes applies the edited copy.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setAttributes(params);


        TextView titleView = (TextView) view.findViewById(R.id.title_view);
        TextView contentView = (TextView) view.findViewById(R.id.content_view);

        titleView.setText(title);
        contentView.setText(content);
        cancelButton = (TextView) view.findViewById(R.id.cancel_view);
        confirmButton = (TextView) view.findViewById(R.id.confirm_view);

        // Cancel only dismisses; the listener is not told.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Confirm always dismisses; the listener, when set, runs after the dismiss request.
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
    }

    private TextView cancelButton,confirmButton;



}
