/*
 * Scrolls the tab strip back to its first tab. The pane is either the event source or the parent
 * of the arrow button that fired, and the TabScroller in the UI's controls does the move; any
 * other source is ignored.
 */
package CVS.ComponentsV2.tabs;

import CVS.ComponentsV2.PageTabbedPane;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ScrollFirstAction extends AbstractAction
{
    /**
     * Scrolls the tabs to the first tab.
     * @param event  the ActionEvent object
     */
    @Override
    public void actionPerformed(ActionEvent event)
    {
        PageTabbedPane tabPane = null;
        Object source = event.getSource();
        if (source instanceof PageTabbedPane)
        {
            tabPane = (PageTabbedPane)event.getSource();
        }
        else if (source instanceof ArrowButtonBase)
        {
            ArrowButtonBase button = (ArrowButtonBase)source;
            tabPane = (PageTabbedPane)button.getParent();
        }
        else
        {
            return;
        }
        ((TabbedPaneUI)tabPane.getUI()).controls.scrollToStart(tabPane.getTabPlacement());
    }
}
