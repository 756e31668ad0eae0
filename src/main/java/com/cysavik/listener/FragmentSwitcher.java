package com.cysavik.listener;

import androidx.fragment.app.Fragment;

/**
 * Shows the given fragment in the home screen's content area.
 */
public interface FragmentSwitcher {
    void switchFragment(Fragment fragment);
}
