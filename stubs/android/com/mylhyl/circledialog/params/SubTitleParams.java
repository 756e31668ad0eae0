// Stand-in for CircleDialog 2.x (not served by any registry): subtitle settings (sizes in px, 0 = default).
package com.mylhyl.circledialog.params;

public class SubTitleParams {
    public String text;
    public int textColor = 0xFF969696;
    public int textSize;
    public int height;
    public int backgroundColor;
}
