package app.listener;

/**
 * Result of a picker or edit sheet: onSelect gets an action tag ("save", "select", "new"...) and
 * its object; onCancel is called when the sheet is closed without a choice.
 */
public interface OnSelectListener {
    void onSelect(String action, Object obj);

    void onCancel();
}
