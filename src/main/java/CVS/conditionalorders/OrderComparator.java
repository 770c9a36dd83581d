package CVS.conditionalorders;

import CVS.ComponentsV2.SortOrder3;
import CVS.util.ErrorReporter;
import CVS.util.ObjectComparator;

/**
 * Handles comparing of the conditional orders being added to the conditional
 * orders collection.
 */
public class OrderComparator implements ObjectComparator {
    /**
     * A null column skips that sort level. With a null primary column, every pair compares as 0.
     */
    private String primarySortColumn = null;
    private String secondarySortColumn = null;
    private String tertiarySortColumn = null;
    private SortOrder3 primaryDirection = SortOrder3.UNSORTED;
    private SortOrder3 secondaryDirection = SortOrder3.UNSORTED;
    private SortOrder3 tertiaryDirection = SortOrder3.UNSORTED;

    public OrderComparator(String primarySortColumn, String secondarySortColumn, String tertiarySortColumn,
                           SortOrder3 primarySortDirection, SortOrder3 secondarySortDirection, SortOrder3 tertiarySortDirection) {
        primaryDirection = primarySortDirection;
        secondaryDirection = secondarySortDirection;
        tertiaryDirection = tertiarySortDirection;
        this.primarySortColumn = primarySortColumn;
        this.secondarySortColumn = secondarySortColumn;
        this.tertiarySortColumn = tertiarySortColumn;
    }

    /**
     * Compares the two supplied orders based on the sorting strategy in use. If
     * secondary sorts are required in case of equal field values, they should
     * be considered in this method as well.
     *
     * @param o1 the conditional order to be compared.
     * @param o2 the other order to be compared.
     * @return 0 if the two orders are equal, a negative value if o1 < o2, a
     *         positive value if o1 > o2.
     */
    public int compareOrders(ConditionalOrder o1, ConditionalOrder o2) {
        try {
            if (primarySortColumn != null) {
                int outcome = compareByColumn(o1, o2, primarySortColumn, primaryDirection);

                // check if the first sort was inconclusive - if it was
                // then we have to move to the next sort.
                if ((outcome == 0) && (secondarySortColumn != null)
                        && (!secondaryDirection.equals(SortOrder3.UNSORTED))) {
                    // Only the level that decided the result has its direction applied. That is
                    // the primary when no tie-break ran, the secondary when the tertiary was not
                    // consulted, and the tertiary otherwise.
                    outcome = compareByColumn(o1, o2, secondarySortColumn, secondaryDirection);
                    
                    if ((outcome == 0) && (tertiarySortColumn != null)
                            && (!tertiaryDirection.equals(SortOrder3.UNSORTED))) {
                        outcome = compareByColumn(o1, o2, tertiarySortColumn, tertiaryDirection);
                        
                        if (tertiaryDirection.equals(SortOrder3.DESCENDING)) {
                            outcome = outcome * -1;
                        }
                        
                    } else {
                        // check to see if we need to modify the result
                        if (secondaryDirection.equals(SortOrder3.DESCENDING)) {
                            outcome = outcome * -1;
                        }
                    }

                } else {
                    if (primaryDirection.equals(SortOrder3.DESCENDING)) {
                        outcome = outcome * -1;
                    }

                }

                return outcome;
            }
        } catch (Throwable t) {
            // Any exception, such as a null field, is reported and the pair is treated as equal.
            ErrorReporter.report(t, getClass(),
                    "Exception in BT's sorting strategy");
        }

        return 0;
    }

    private int compareByColumn(ConditionalOrder o1, ConditionalOrder o2, String colKey, SortOrder3 direction) {
        
        if (colKey == null) {
            return 0;
        }

        // The multiplier is used only when exactly one value is empty or null. Combined with the
        // caller's flip, this keeps such values last in both directions. Example: "" against "A12"
        // gives -3 × -1 = 3 ascending; descending gives -3, which the caller flips back to 3.
        int sortOrderMultiplier = 1;

        if (direction.equals(SortOrder3.DESCENDING)) {
            sortOrderMultiplier = -1;
        }
            
        // check for the ID column
        if (colKey.equals("ID")) {
            if (o1.getConditionalOrderId().equals("") && o2.getConditionalOrderId().equals("")) {
                    return 0;
            }
            
            if (!(o1.getConditionalOrderId().equals("")) && !(o2.getConditionalOrderId().equals(""))) {
                // Plain String.compareTo, which is case-sensitive by UTF-16 code unit, so "b"
                // sorts after "Z".
                return o1.getConditionalOrderId().compareTo(o2.getConditionalOrderId());
            } else {
                return (o1.getConditionalOrderId().compareTo(o2.getConditionalOrderId())) * -1 * sortOrderMultiplier;
            }
        }

        // check for the Enabled column
        if (colKey.equals("Enabled")) {
            // Enabled orders come first. When both flags are equal, the key matches no later
            // check, so the result is 0.
            if (o1.isEnabled() && !o2.isEnabled()) {
                    return -1;
            }
            
            if (!o1.isEnabled() && o2.isEnabled()) {
                    return 1;
            }
        }
        
        // check for the chart info column
        if (colKey.equals("Chart Description")) {
            if (o1.getChartName().equals("") && o2.getChartName().equals("")) {
                    return 0;
            }
            
            if (!(o1.getChartName().equals("")) && !(o2.getChartName().equals(""))) {
                    return o1.getChartName().compareTo(o2.getChartName());
            } else {
                    return (o1.getChartName().compareTo(o2.getChartName())) * -1 * sortOrderMultiplier;
            }
        }

        // check for the condition info
        if (colKey.equals("Condition")) {
            if (o1.getConditionText().equals("") && o2.getConditionText().equals("")) {
                    return 0;
            }
            
            if (!(o1.getConditionText().equals("")) && !(o2.getConditionText().equals(""))) {
                    return o1.getConditionText().compareTo(o2.getConditionText());
            } else {
                    return (o1.getConditionText().compareTo(o2.getConditionText())) * -1 * sortOrderMultiplier;
            }
        }

        // check for the account column
        if (colKey.equals("Account")) {
            if (o1.getAccount() == null && o2.getAccount() == null) {
                        return 0;
            }
                    
            if (o1.getAccount() != null && o2.getAccount() != null) {
                    // Accounts are ordered by their toString text.
                    return o1.getAccount().toString().compareTo(o2.getAccount().toString());
            } else {
                    // orders without a value go last
                    return (o1.getAccount() == null ? 1 : -1) * sortOrderMultiplier;
            }
        }

        // check for the name column
        if (colKey.equals("Order Definition")) {
            if (o1.getOrderDefinition().equals("") && o2.getOrderDefinition().equals("")) {
                return 0;
            }
            
            if (!(o1.getOrderDefinition().equals("")) && !(o2.getOrderDefinition().equals(""))) {
                return o1.getOrderDefinition().compareTo(o2.getOrderDefinition());
            } else  {
                return (o1.getOrderDefinition().compareTo(o2.getOrderDefinition())) * -1 * sortOrderMultiplier;
            }
        }
            
        // check for the autodisable column
        if (colKey.equals("Auto - Disable")) {
            if (o1.getExpiry() == null && o2.getExpiry() == null) {
                    return 0;
            }
                    
            if (o1.getExpiry() != null && o2.getExpiry() != null) {    
                    return o1.getExpiry().compareTo(o2.getExpiry());
            } else {
                    // orders without a value go last
                    return (o1.getExpiry() == null ? 1 : -1) * sortOrderMultiplier;
            }
        }
            
        // check for the order type column
        if (colKey.equals("Place Order Type")) {
            if (o1.getTriggerAction() == null && o2.getTriggerAction() == null) {
                return 0;
            }
                    
            if (o1.getTriggerAction() != null && o2.getTriggerAction() != null) {
                       return o1.getTriggerAction().compareTo(o2.getTriggerAction());
            } else {
                // orders without a value go last
                return (o1.getTriggerAction() == null ? 1 : -1) * sortOrderMultiplier;
            }
        }

        
        // if none was reached, return zero
        return 0;
    }

    /**
     * Compares the two supplied orders based on the sorting strategy in use.
     *
     * @param obj1 the conditional order to be compared.
     * @param obj2 the other order to be compared.
     * @return 0 if the two orders are equal, a negative value if obj1 < obj2,
     *         a positive value if obj1 > obj2.
     */
    public int compare(Object obj1, Object obj2) {
        // The casts sit outside the try in compareOrders, so a non-order argument throws
        // ClassCastException to the caller.
        return compareOrders((ConditionalOrder) obj1, (ConditionalOrder) obj2);
    }
}
