/*
 * Window listener added by openTabInWindow that puts a detached tab back when its frame closes. It
 * disposes the frame, reinserts the component with its saved title, icon and tool tip, restores
 * the saved border and selects the component. insertTab goes through the pane's override, so the
 * reinsertion is moved to the event thread if needed.
 */
package CVS.ComponentsV2.tabs;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Objects;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.border.Border;

class RestoreTabOnClose extends WindowAdapter {

    final JFrame frame;
    final String title;
    final Icon icon;
    final JComponent component;
    /**
     * Holds the tab's tool tip, which is passed as the tip argument of insertTab.
     */
    final String componentTitle;
    final int index;
    final Border border;
    final CloseAndMaxTabbedPane owner;

    RestoreTabOnClose(CloseAndMaxTabbedPane owner, JFrame frame, String title, Icon icon, JComponent component,
    String componentTitle, int index, Border border) {
        super();
        this.frame = frame;
        this.title = title;
        this.icon = icon;
        this.component = component;
        this.componentTitle = componentTitle;
        this.index = index;
        this.border = border;
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        // Tabs may have closed in the meantime: a tab detached from index 4 with only 2 tabs left
        // is reinserted at 2, the end of the strip.
        frame.dispose();
        // use the lesser of the index and current tab count
        owner.insertTab(title, icon, component, componentTitle, Math.min(index, owner.getTabCount()));
        component.setBorder(border);
        owner.setSelectedComponent(component);
    }

}
