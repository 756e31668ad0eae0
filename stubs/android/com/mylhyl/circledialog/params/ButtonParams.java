// Stand-in for CircleDialog 2.x (not served by any registry): button settings (sizes in px, 0 = default).
package com.mylhyl.circledialog.params;

import android.view.View;

public class ButtonParams {
    public String text;
    public View.OnClickListener listener;
    public int textColor = 0xFF007AFF;
    public int textSize;
}
