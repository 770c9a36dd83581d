/*
 * Keeps a most-recent-first list of up to five distinct filter display texts taken from a
 * FilterManager. The constructor registers the history as that manager's listener, so each onReset
 * records the manager's current display text. The list can be written to and read back from an
 * XmlNode tree. Recording, saving and loading hold the lock object, and errors inside them are
 * reported through ErrorReporter instead of being thrown.
 */
package CVS.G.filter.manager;

import CVS.LifecycleObject;
import CVS.util.ErrorReporter;
import CVS.collections.ObjectList;
import CVS.xml.XmlNode;

import java.util.Vector;

public class FilterHistory extends LifecycleObject implements FilterApplyListener {
    private ObjectList history;
    private FilterManager source;
    /**
     * Guards the list during recording, saving and loading; recordAppliedFilter also synchronizes
     * on this.
     */
    private Object lock;

    public FilterHistory(FilterManager source) {
        this.lock = new Object();

        this.history = new ObjectList();

        this.source = source;
        this.source.addListener(this);
    }

    @Override
    public void release() {
        // Returns at once when already released; otherwise it releases the history list.
        if (this.isReleased())
            return;

        this.history.release();
    }

    public synchronized void recordAppliedFilter() {
        String filter = this.source.getDisplayText();

        // Null text, empty text and "none" in any letter case are not recorded.
        if (filter == null || filter.length() == 0 || filter.equalsIgnoreCase("none"))
            return;

        try {
            synchronized (this.lock) {
                if (this.history != null) {
                    int index = -1;

                    // Looks for an exact, case-sensitive match of the new text.
                    for (int i = 0; i < this.history.size(); i++) {
                        String regx = (String) this.history.get(i);

                        if (regx.equals(filter)) {
                            index = i;
                            break;
                        }
                    }

                    // A duplicate is taken out so it can move to the front; otherwise a full list
                    // loses its last, oldest entry. With [a,b,c,d,e], recording c gives
                    // [c,a,b,d,e] and recording f gives [f,a,b,c,d].
                    if (index >= 0) {
                        String oldRegx = (String) this.history.get(index);
                        this.history.removeIdentity(oldRegx);
                    } else if (this.history.size() >= FilterHistory.MAX_HISTORY_SIZE) {
                        this.history.removeIdentity((String) this.history.last());
                    }

                    this.history.insert(filter, 0);
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "Add last applied filter to the history"); //$NON-NLS-1$
        }
    }

    /**
     * Writes one hFilter_node child per entry, in list order, with the text as CDATA; on error,
     * the root is still returned with the nodes added so far.
     */
    public XmlNode saveHistory() {
        XmlNode history = new XmlNode("filters_history");

        if (this.history != null) {
            try {
                synchronized (this.lock) {
                    for (int i = 0; i < this.history.size(); i++) {
                        XmlNode fltNode = new XmlNode("hFilter_node");
                        fltNode.setCdata((String) this.history.get(i));
                        history.addChild(fltNode);
                    }
                }
            } catch (Throwable e) {
                ErrorReporter.report(e, this.getClass(), "Save filters history to XML"); //$NON-NLS-1$
            }
        }

        return history;
    }

    /**
     * Appends at most the first five child values in document order and skips null values.
     * Existing entries are kept, and duplicates are not checked.
     */
    public void loadHistory(XmlNode root) {
        if (root == null)
            return;

        try {
            Vector fltNodes = root.getChildren();

            synchronized (this.lock) {
                for (int i = 0; i < fltNodes.size(); i++) {
                    if (i == FilterHistory.MAX_HISTORY_SIZE) {
                        break;
                    }

                    XmlNode fltNode = (XmlNode) fltNodes.get(i);

                    String filter = fltNode.getValue();

                    if (filter != null) {
                        this.history.add(filter);
                    }
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "Load filters history from XML"); //$NON-NLS-1$
        }
    }

    public ObjectList getHistory() {
        return this.history;
    }

    @Override
    public void onReset() {
        this.recordAppliedFilter();
    }

    /**
     * Cap shared by recording and loading.
     */
    private static final int MAX_HISTORY_SIZE = 5;
}
