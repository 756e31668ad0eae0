package viewutil;

import android.view.View;
import android.view.ViewGroup;

/** View lookup for the generated-style binding classes. */
public class ViewFinder {

    /** The first view with this id below the root's direct children, or null (root itself is skipped). */
    public static View findChildViewById(View rootView, int id) {
        if (!(rootView instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) rootView;
        for (int i = 0; i < group.getChildCount(); i++) {
            View view = group.getChildAt(i).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }
}
