/*
 * Show and hide hooks that pulldown views such as ViewAllCity implement.
 */
package ren.ebang.ui.common.view.pulldown;

public interface ViewBaseAction {

    public void show();

    public void hide();
}
