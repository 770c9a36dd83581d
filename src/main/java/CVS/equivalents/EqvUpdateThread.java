/*
 * Worker that restores saved per-group panel state once product loading is done. It sleeps in 10
 * ms steps until EqvPanel.loaded is set, then looks up each group name among the saved nodes and
 * restores those it finds.
 */
package CVS.equivalents;

import CVS.collections.NullSafeHashtable;
import CVS.util.WorkerThread;
import CVS.xml.XmlNode;

class EqvUpdateThread extends WorkerThread {

    final NullSafeHashtable entriesByName;
    final EqvPanel panel;

    EqvUpdateThread(EqvPanel panel, NullSafeHashtable entriesByName) {
        super();
        this.entriesByName = entriesByName;
        this.panel = panel;
    }

    @Override
    public void doWork() {
        while (!panel.loaded) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException ie) {
            }
        }
        for (int i = 0; i < panel.panels.size(); i++) {
            DepthSummaryPanel p = (DepthSummaryPanel) panel.panels.getValueAt(i);
            String groupName = (String) panel.panels.getKey(i);
            XmlNode n = (XmlNode) entriesByName.get(groupName);
            // A group with no saved node keeps its current state.
            if (n == null) {
                continue;
            }
            p.restoreState(n);
        }
    }
}
