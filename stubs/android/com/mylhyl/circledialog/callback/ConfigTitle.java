// Stand-in for CircleDialog 2.x (not served by any registry): configures the TitleParams of a dialog being built.
package com.mylhyl.circledialog.callback;

import com.mylhyl.circledialog.params.TitleParams;

public abstract class ConfigTitle {
    public abstract void onConfig(TitleParams params);
}
