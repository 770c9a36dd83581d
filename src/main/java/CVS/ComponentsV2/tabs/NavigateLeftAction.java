/*
 * Keyboard action that asks the source pane's TabbedPaneUI to navigate with direction code 7.
 */
package CVS.ComponentsV2.tabs;

import CVS.ComponentsV2.PageTabbedPane;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class NavigateLeftAction extends AbstractAction {
    @Override
    public void actionPerformed(ActionEvent e) {
        ((TabbedPaneUI)((PageTabbedPane)e.getSource()).getUI()).navigate(7);
    }
}
