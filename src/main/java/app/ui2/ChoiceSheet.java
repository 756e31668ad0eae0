/*
 * Shows a bottom sheet with a title, two options and a cancel view, and reports the chosen option
 * to a ChoiceListener. onStart stretches the sheet to full height. A posted step then clears the
 * container backgrounds and sets the peek height to the content's measured height, so the sheet
 * opens at the content's size. Option taps report 1 or 2 and then dismiss, while cancel only
 * dismisses.
 */
package app.ui2;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import com.cysavik.R;
import app.databinding.ChoiceSheetBinding;

public class ChoiceSheet extends BottomSheetDialogFragment  {

    public ChoiceSheet() {
        // Required empty public constructor
    }

    /**
     * Sets no arguments, so onCreate finds none and both params stay null.
     */
    public static ChoiceSheet newInstance() {
        return new ChoiceSheet();
    }
    private String paramOne,paramTwo;

    private ChoiceSheetBinding binding;
    public interface ChoiceListener {

        /**
         * index is 1 for the first option and 2 for the second, never 0.
         */
        void onChoice(int index);
    }
    private ChoiceListener listener;
    public void setListener(ChoiceListener listener) {

        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            paramOne = getArguments().getString("param1");
            paramTwo = getArguments().getString("param2");
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        binding = ChoiceSheetBinding.inflate(inflater, container, false);
        return binding.getRootView();
    }

    @Override
    public void onStart() {
        super.onStart();

        // design_bottom_sheet is the Material bottom-sheet container inside the dialog; setting
        // its height to MATCH_PARENT lets it grow to the full window height.
        View bottomSheet = getDialog().findViewById(R.id.design_bottom_sheet);

        bottomSheet.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        View contentView = getView();
        // The peek height needs the content's measured height, which exists only after layout,
        // hence the post.
        contentView.post(new Runnable() {
            @Override
            public void run() {

                View bottomSheetInternal = (View) contentView.getParent();
                bottomSheetInternal.setBackgroundColor(Color.TRANSPARENT);
                BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) ((CoordinatorLayout.LayoutParams) bottomSheetInternal.getLayoutParams()).getBehavior();
                // A peek height equal to the content height makes the collapsed state already show
                // all of the content.
                bottomSheetBehavior.setPeekHeight(contentView.getMeasuredHeight());
                View parent = (View) bottomSheet.getParent();
                parent.setBackgroundColor(Color.TRANSPARENT);
            }
        });

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        binding.titleView.getPaint().setFakeBoldText(true);
        binding.option1View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The listener runs before dismiss, and a tap with no listener only dismisses.
                if (listener != null) {
                    listener.onChoice(1);
                }
                dismiss();
            }
        });
        binding.option2View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (listener != null) {
                    listener.onChoice(2);
                }
                dismiss();
            }
        });
        binding.cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismiss();
            }
        });
    }
}
