/*
 * Mutable holder for one TextView reference, set and read directly by callers.
 */
package ren.ebang.ui.common.spinner;

import android.widget.TextView;

public class ViewHolder {
    public TextView textView;
}
