/*
 * Package-private alias of View.OnClickListener adding no methods.
 */
package com.cysavik.activity;

import android.view.View;

interface ViewClickListener extends View.OnClickListener {

}
