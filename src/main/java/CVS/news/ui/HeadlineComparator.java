/*
 * Orders news datasets for sorting. A headline whose label maps to true in the read-state table
 * compares greater than one that does not. Ties fall back to the descriptor timestamp, then to a
 * number after a colon in getKind(). The table comes from outside through setReadState, and
 * dispose clears it unless canClose reports the comparator disabled.
 */
package CVS.news.ui;

import CVS.WindowLifecycle;
import CVS.quotes.AbstractDataset;
import CVS.util.DateTime;
import CVS.util.ObjectComparator;

import java.util.Hashtable;

/**
 * Comparator which sorts by flag FIRST, then date
 */
public class HeadlineComparator implements ObjectComparator, WindowLifecycle {

    /**
     * Hashtable indexed on label, where the value is the flag
     */
    private Hashtable readState;
    private boolean disabled;

    @Override
    public int compare(Object o1, Object o2) {

        // A null second argument makes the first sort earlier; o1 itself must not be null.
        if (o2 == null) return -1;

        AbstractDataset a1 = (AbstractDataset) o1;
        AbstractDataset a2 = (AbstractDataset) o2;

        Boolean b1 = isMarkedRead(a1.getLabel());

        if (!b1.equals(isMarkedRead(a2.getLabel()))) {
            // Example: if only a1 is flagged the result is 1, so a1 sorts after a2.
            return b1 ? 1 : -1;
        }

        return compareDates(a1, a2);
    }

    private int compareDates(AbstractDataset a1, AbstractDataset a2) {
        DateTime dt1 = a1.getDescriptor();
        DateTime dt2 = a2.getDescriptor();

        int result;
        long difference = dt1.getMillis() - dt2.getMillis();
        if (difference > 0) {
            result = 1;
        } else if (difference < 0) {
            result = -1;
        } else {
            String s1 = a1.getKind();
            String s2 = a2.getKind();
            int stamp1 = s1 == null ? -1 : s1.indexOf(":");
            int stamp2 = s2 == null ? -1 : s2.indexOf(":");
            // Tie breaker for equal timestamps - compare the number after the colon.
            if (stamp1 >= 0 && stamp2 >= 0) {
                // The text after the colon must parse as a double, or parseDouble throws; kinds
                // "x:12.5" and "y:3" compare as 12.5 against 3 and give 1.
                double time1 = Double.parseDouble(s1.substring(stamp1 + 1));
                double time2 = Double.parseDouble(s2.substring(stamp2 + 1));
                return Double.compare(time1, time2);
            }
            return 0;
        }

        return result;
    }

    public void setReadState(Hashtable readState) {
        this.readState = readState;
    }

    private boolean isMarkedRead(String key) {
        // A missing table or label counts as not flagged, so before setReadState the order is by
        // date alone.
        if (readState == null || readState.get(key) == null) {
            return false;
        }
        return ((Boolean) readState.get(key)).booleanValue();
    }

    @Override
    public void dispose() {
        if (canClose()) return;

        if (readState != null) readState.clear();
    }

    @Override
    public boolean canClose() {
        return disabled;
    }
}
