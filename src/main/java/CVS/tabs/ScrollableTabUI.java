/*
 * Tab UI installed when scrolling is turned off: it reports a zero tab run offset and its paint
 * draws nothing, while the owner is only checked for null.
 */
package CVS.tabs;

import java.awt.Graphics;
import java.util.Objects;

import javax.swing.JComponent;

import CVS.ComponentsV2.tabs.TabbedPaneUI;

class ScrollableTabUI extends TabbedPaneUI {

    ScrollableTabUI( ScrollableTabbedPane owner ) {
        super();
        Objects.requireNonNull( owner );
    }

    @Override
    protected int getTabRunOffset( int tabPlacement, int tabCount, int selectedIndex ) {
        return 0;
    }

    @Override
    public void paint( Graphics g, JComponent c ) {

    }
}
