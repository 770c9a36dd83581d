/*
 * Combines ObjectComparator and Comparator into one comparator type for positions.
 */
package CVS.positions.monitor;

import CVS.util.ObjectComparator;

import java.util.Comparator;

public interface PositionComparator extends ObjectComparator, Comparator {}
