/*
 * Helpers for inspecting contingencies: testing whether one is satisfied, and building a short "id
 * - type" description.
 */
package CVS.contingency;

import CVS.collections.ObjectListView;
import java.util.Iterator;

public class ContingencyUtils {

    /**
     * First tries the contingency as a trailing stop and returns its getEntryQuantityRaw flag. If
     * the cast or the call throws, it tries it as a compound. Any other type, or a failure in both
     * tries, gives false.
     */
    public static boolean isSatisfied(OrderContingency contingency) {
        // try simple order: trailing stop
        try {
            TrailingStopContingency2 trailing =
              (TrailingStopContingency2) contingency;
            return trailing.getEntryQuantityRaw();
        } catch (Throwable ignored) {
        }

        // try compound order: satisfied if any of its orders is
        try {
            CompoundContingency compound = (CompoundContingency) contingency;
            ObjectListView c = compound.getEnabledPositions();
            Iterator iter = c.iterator();
            while (iter.hasNext()) {
                ContingencyOrder order = (ContingencyOrder) iter.next();
                // The check recurses, so a compound is satisfied as soon as one of its enabled
                // positions is. An empty position list yields false.
                if (isSatisfied(order)) {
                    return true;
                }
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    public static String describe(OrderContingency contingency) {
        StringBuffer builder = new StringBuffer();
        builder.append(contingency.getContingencyId());
        builder.append(" - ");
        builder.append(contingency.getTypeName());
        return builder.toString();
    }
}
