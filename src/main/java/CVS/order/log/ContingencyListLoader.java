/*
 * Adds a batch of Session2 objects to the window's session list, sorts all sessions by timestamp,
 * and sorts the first session's messages by record time. It then shows the list and selects its
 * first entry.
 */
package CVS.order.log;

import CVS.util.Sorter;

import java.util.Iterator;
import java.util.Objects;
import java.util.Vector;

public class ContingencyListLoader {
    
    final ActivityArchiveWindow panel;
    
    public ContingencyListLoader(final ActivityArchiveWindow panel) {
        super();
        Objects.requireNonNull(panel);
        this.panel = panel;
    }
    
    public void loadContingencies(Vector contingencies) {
        final Iterator itor = contingencies.iterator();
        while (itor.hasNext()) {
            // Every element must be a Session2, or the cast throws and the load stops partway.
            Session2 contingency = (Session2) itor.next();
            panel.sessions.add(contingency);
        }
        Sorter.sort(panel.sessions, new ContingencyComparator(panel));
        // The session list must be non-empty here, since firstElement is read. Only that first
        // session's messages are sorted, matching the selection of index 0 below.
        Sorter.sort(
          ((Session2) panel.sessions.firstElement()).getMessages(),
          new RecordOrderComparator(panel)
        );
        panel.sessionsList.setListData(panel.sessions);
        panel.sessionsList.setSelectedIndex(0);
    }
}
