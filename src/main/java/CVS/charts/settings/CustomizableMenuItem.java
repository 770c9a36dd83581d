/*
 * Menu item base that holds a second menu item and a customized flag for subclasses.
 */
package CVS.charts.settings;

import javax.swing.JMenuItem;

class CustomizableMenuItem extends JMenuItem {
    private JMenuItem link;
    protected boolean customized = false;

    public CustomizableMenuItem(String text, JMenuItem secondary) {
        super(text);
        this.link = secondary;
    }
}
