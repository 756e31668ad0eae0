// Stand-in for CircleDialog 2.x (not served by any registry): configures the ButtonParams of a dialog being built.
package com.mylhyl.circledialog.callback;

import com.mylhyl.circledialog.params.ButtonParams;

public abstract class ConfigButton {
    public abstract void onConfig(ButtonParams params);
}
