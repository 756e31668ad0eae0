// Stand-in for CircleDialog 2.x (not served by any registry): configures the SubTitleParams of a dialog being built.
package com.mylhyl.circledialog.callback;

import com.mylhyl.circledialog.params.SubTitleParams;

public abstract class ConfigSubTitle {
    public abstract void onConfig(SubTitleParams params);
}
