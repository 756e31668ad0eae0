// Stand-in for CircleDialog 2.x (not served by any registry): title settings (sizes in px, 0 = default).
package com.mylhyl.circledialog.params;

public class TitleParams {
    public String text;
    public int textColor = 0xFF000000;
    public int textSize;
    public int height;
}
