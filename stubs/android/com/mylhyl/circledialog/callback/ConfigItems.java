// Stand-in for CircleDialog 2.x (not served by any registry): configures the ItemsParams of a dialog being built.
package com.mylhyl.circledialog.callback;

import com.mylhyl.circledialog.params.ItemsParams;

public abstract class ConfigItems {
    public abstract void onConfig(ItemsParams params);
}
