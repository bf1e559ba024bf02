/*
 * Callback that receives a selected MenuBar item with its position.
 */
package app.ui.listeners;

import com.valbelor.xtremeplay.pro.Models.MenuBar;

public interface MenuBarListener {
    void onMenuBarItemSelected(MenuBar menuItem, int position);
}
