/*
 * Predicate on option roots that SpreadSelectorPanel hands to its chain load task.
 */
package CVS.contractview;

import CVS.contract.OptionRoot;

public interface SpreadFilter {

    boolean accepts(OptionRoot root);
}
