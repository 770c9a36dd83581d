/*
 * Menu item look that always paints one fixed background, whatever colour the caller passes in.
 */
package app.filter.list;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JMenuItem;
import javax.swing.plaf.basic.BasicMenuItemUI;

class MenuItemUI extends BasicMenuItemUI {

    Color background;

    MenuItemUI(Color bg) {
        super();
        background = bg;
    }
    
    @Override
    public void paintBackground(Graphics g, JMenuItem menuItem, Color bgColor) {
        // always paint with the background given at construction
        super.paintBackground(g, menuItem, background);
    }
}
