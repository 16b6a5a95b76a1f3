/*
 * Callback pair with one hook for showing and one for hiding.
 */
package ren.ebang.ui.common.timepicker.base;

public interface BaseViewListener {
    void onShow();

    void onHide();
}
