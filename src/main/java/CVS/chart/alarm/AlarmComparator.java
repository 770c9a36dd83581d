/*
 * Orders chart alarms for a table sorted on up to three columns. compareAlarms compares on the
 * primary column and falls through to the secondary and then the tertiary column only while the
 * result is still zero and that level is set and not UNSORTED. compareByColumn does the per-column
 * comparison by matching the column name against localized table header texts. compare adapts this
 * to the generic ObjectComparator interface.
 */
package CVS.chart.alarm;

import CVS.ComponentsV2.SortOrder3;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;
import CVS.util.ObjectComparator;

class AlarmComparator implements ObjectComparator {
    /**
     * Column names must equal the localized header strings looked up in compareByColumn; a name
     * that matches none of them makes every pair compare as equal.
     */
    private String primaryColumn = null, secondaryColumn = null,
            tertiaryColumn = null;
    /**
     * An UNSORTED secondary or tertiary order switches that level off even when its column is set.
     */
    private SortOrder3 primaryOrder = SortOrder3.UNSORTED,
            secondaryOrder = SortOrder3.UNSORTED,
            tertiaryOrder = SortOrder3.UNSORTED;

    public AlarmComparator(String primary, String secondary, String tertiary,
                           SortOrder3 primaryOrder, SortOrder3 secondaryOrder,
                           SortOrder3 tertiaryOrder) {
        super();
        this.primaryOrder = primaryOrder;
        this.secondaryOrder = secondaryOrder;
        this.tertiaryOrder = tertiaryOrder;
        this.primaryColumn = primary;
        this.secondaryColumn = secondary;
        this.tertiaryColumn = tertiary;
    }

    /**
     * The DESCENDING sign flip is applied once, using the order of the deepest level consulted.
     * With primary A ascending and secondary B descending, a tie on A that B breaks is negated,
     * while a result decided by A alone is not.
     */
    public int compareAlarms(ChartAlarm a1, ChartAlarm a2) {
        try {
            int ret = 0;
            // Without a primary column there is no ordering, so every pair is equal.
            if (primaryColumn == null)
                return ret;
            ret = compareByColumn(a1, a2, primaryColumn, primaryOrder);
            if (ret == 0 && secondaryColumn != null && !secondaryOrder.equals(SortOrder3.UNSORTED)) {
                ret = compareByColumn(a1, a2, secondaryColumn, secondaryOrder);
                if (ret == 0 && tertiaryColumn != null && !tertiaryOrder.equals(SortOrder3.UNSORTED)) {
                    ret = compareByColumn(a1, a2, tertiaryColumn, tertiaryOrder);
                    if (tertiaryOrder.equals(SortOrder3.DESCENDING))
                        ret *= -1;
                } else {
                    if (secondaryOrder.equals(SortOrder3.DESCENDING))
                        ret *= -1;
                }
            } else {
                if (primaryOrder.equals(SortOrder3.DESCENDING))
                    ret *= -1;
            }
            return ret;
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Exception in BT's sorting strategy");
        }
        return 0;
    }

    private int compareByColumn(ChartAlarm a1, ChartAlarm a2, String column,
                                SortOrder3 direction) {
        // Compares one column in the ascending sense. The caller applies descending order
        // afterwards, and direction only enters through factor in the mixed-empty text cases
        // below.
        if (column == null)
            return 0;
        int factor = 1;
        if (direction.equals(SortOrder3.DESCENDING)) {
            factor = -1;
        }
        // Enabled alarms sort before disabled ones; equal flags give 0.
        if (column.equals(Messages.getMessage("TableHeaders", "id_enabled"))) {
            if (a1.isEnabled() && !a2.isEnabled())
                return -1;
            else {
                if (!a1.isEnabled() && a2.isEnabled())
                    return 1;
                else
                    return 0;
            }
        } else {
            if (column.equals(Messages.getMessage("TableHeaders", "id_chart_description"))) {
                // For text columns, two empty strings tie, two non-empty strings compare
                // lexically, and a mixed pair is forced so that the empty one ends up last in
                // either direction.
                if (a1.getDescription().equals("") && a2.getDescription()
                        .equals(""))
                    return 0;
                else {
                    // Example: for "" against "abc", compareTo gives -3. Ascending yields 3, so ""
                    // sorts after. Descending yields -3 here, and compareAlarms negates it back to
                    // 3, so "" still comes last.
                    if (!a1.getDescription().equals("") && !a2.getDescription()
                            .equals(""))
                        return a1.getDescription().compareTo(a2.getDescription());
                    else
                        return a1.getDescription().compareTo(a2.getDescription()) *
                                -1 * factor;
                }
            } else {
                if (column.equals(Messages.getMessage("TableHeaders", "id_condition"))) {
                    // The same empty-last rule as the description column, applied to the rule
                    // text.
                    if (a1.getRuleText().equals("") && a2.getRuleText()
                            .equals(""))
                        return 0;
                    else {
                        if (!a1.getRuleText().equals("") && !a2.getRuleText()
                                .equals(""))
                            return a1.getRuleText().compareTo(a2.getRuleText());
                        else
                            return a1.getRuleText().compareTo(a2.getRuleText()) *
                                    -1 * factor;
                    }
                } else {
                    if (column.equals(Messages.getMessage("TableHeaders", "id_message"))) {
                        // The same rule again, applied to the message body.
                        if (a1.getBody().equals("") && a2.getBody().equals(""))
                            return 0;
                        else {
                            if (!a1.getBody().equals("") && !a2.getBody()
                                    .equals(""))
                                return a1.getBody().compareTo(a2.getBody());
                            else
                                return a1.getBody().compareTo(a2.getBody()) * -1 *
                                        factor;
                        }
                    } else {
                        if (column.equals(Messages.getMessage("TableHeaders", "id_box"))) {
                            // Sent alarms sort before unsent ones.
                            if (a1.isSent() && !a2.isSent())
                                return -1;
                            else {
                                if (!a1.isSent() && a2.isSent())
                                    return 1;
                                else
                                    return 0;
                            }
                        } else {
                            if (column.equals(Messages.getMessage("TableHeaders", "id_mute"))) {
                                // Failed alarms sort before the rest.
                                if (a1.isFailed() && !a2.isFailed())
                                    return -1;
                                else {
                                    if (!a1.isFailed() && a2.isFailed())
                                        return 1;
                                    else
                                        return 0;
                                }
                            } else {
                                if (column.equals(Messages.getMessage("TableHeaders", "Trigger Once"))) {
                                    // Unlike the other flags, this one puts active alarms after
                                    // inactive ones.
                                    if (a1.isActive() && !a2.isActive())
                                        return 1;
                                    else {
                                        if (!a1.isActive() && a2.isActive())
                                            return -1;
                                        else
                                            return 0;
                                    }
                                } else {
                                    if (column.equals(Messages.getMessage("TableHeaders", "id_hits"))) {
                                        // Hits compare by how many entries each alarm's queue
                                        // holds, smallest first.
                                        return Integer.compare(a1
                                                .getQueue().size(), a2
                                                .getQueue().size());
                                    } else
                                        return 0;
                                }

                            }

                        }
                    }
                }
            }
        }
    }

    @Override
    public int compare(Object o1, Object o2) {
        // The casts run outside compareAlarms' error handler, so a non-ChartAlarm argument throws
        // ClassCastException to the caller.
        return compareAlarms((ChartAlarm) o1, (ChartAlarm) o2);
    }

}
