/*
 * Keeps the owner's htmlViews vector aligned with tab indices as tabs are added to or removed from
 * the pane. Each slot holds an HTML view for an HTML title, or null for a plain one. Children that
 * are UIResource instances are ignored. Any failure is passed to ErrorReporter rather than thrown
 * into the container's event dispatch.
 */
package CVS.ComponentsV2.tabs;

import CVS.ComponentsV2.PageTabbedPane;
import CVS.util.ErrorReporter;

import java.awt.Component;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.util.Objects;

import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.text.View;

class TabContainerListener implements ContainerListener {
    final TabbedPaneUI owner;

    TabContainerListener(TabbedPaneUI owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void componentAdded(ContainerEvent e) {
        try {
            PageTabbedPane tabPane = (PageTabbedPane)e.getContainer();
            Component child = e.getChild();
            if (!(child instanceof UIResource)) {
                int index = tabPane.indexOfComponent(child);
                String title = tabPane.getTitleAt(index);
                if (BasicHTML.isHTMLString(title)) {
                    // When no vector exists yet, the whole vector is built from the pane's current
                    // tabs, which already include the new one, so no insert follows.
                    if (this.owner.htmlViews == null) {
                        this.owner.htmlViews = this.owner.createHtmlViews();
                    } else {
                        View v = BasicHTML.createHTMLView(tabPane, title);
                        this.owner.htmlViews.insertElementAt(v, index);
                    }
                } else if (this.owner.htmlViews != null) {
                    // A plain title still takes a null slot, so later entries keep their tab
                    // index.
                    this.owner.htmlViews.insertElementAt((Object)null, index);
                }
            }
        } catch (Throwable ex) {
            ErrorReporter.report(ex, this.getClass());
        }

    }

    @Override
    public void componentRemoved(ContainerEvent e) {
        try {
            PageTabbedPane tabPane = (PageTabbedPane)e.getContainer();
            Component child = e.getChild();
            if (!(child instanceof UIResource)) {
                // The child has already left the container when this event fires, so its index
                // cannot be looked up here and is read from this client property instead. Without
                // the property nothing is removed.
                Integer index = (Integer)tabPane.getClientProperty("__index_to_remove__");
                if (index != null) {
                    int i = (int)index;
                    if (this.owner.htmlViews != null && this.owner.htmlViews.size() >= i) {
                        this.owner.htmlViews.removeElementAt(i);
                    }
                }
            }
        } catch (Throwable ex) {
            ErrorReporter.report(ex, this.getClass());
        }

    }
}
