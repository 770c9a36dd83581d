/*
 * Orders Diagnostic objects for sorting: first by severity, then by the location's name, then by
 * its offset. Each step compares only when the earlier ones tie. Any exception during the
 * comparison makes the pair count as equal.
 */
package CVS.formula.validation;

import CVS.util.ObjectComparator;

public class IssueComparator implements ObjectComparator {

    public int compareIssues(Diagnostic m1, Diagnostic m2) {

        try {
            // A non-zero severity result decides the order before the locations are read.
            int result = m1.getSeverity().compareTo(m2.getSeverity());
            if (result != 0) {
                return result;
            }

            IssueDetail l1 = m1.getLocation();
            IssueDetail l2 = m2.getLocation();
            result = l1.getName().compareTo(l2.getName());
            if (result != 0) {
                return result;
            }

            // The int offsets are boxed to compare them. An unset offset of -1 sorts before any
            // non-negative offset.
            Integer o1 = l1.getOffset();
            Integer o2 = l2.getOffset();
            result = o1.compareTo(o2);
            return result;
        } catch (Throwable e) {
            return 0;
        }
    }

    @Override
    public int compare(Object o1, Object o2) {
        // The casts happen outside compareIssues' try block, so a non-Diagnostic argument throws
        // ClassCastException here.
        return compareIssues((Diagnostic) o1, (Diagnostic) o2);
    }

}
