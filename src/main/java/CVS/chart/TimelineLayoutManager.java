/*
 * Collects timeline labels in six levels, codes 0 to 5, and produces one list ordered by position
 * from which overlapping labels have been dropped. addItem appends to a level's list. mergeLayout
 * prunes each level in code order, checking every entry against its own neighbours and against all
 * lower-coded levels, then merges the survivors. Pruning removes entries from the level lists
 * themselves, so clearAll is needed before labels are added again. The returned lookup is one
 * shared object that the next mergeLayout overwrites.
 */
package CVS.chart;

import CVS.i18n.Messages;

import java.awt.FontMetrics;

class TimelineLayoutManager extends Lifecycle {
    /**
     * Each level keeps its entries in the order added; the pruning and merging below treat that
     * order as ascending position.
     */
    private SortedValueList zeroLevel;
    private SortedValueList oneLevel;
    private SortedValueList twoLevel;
    private SortedValueList threeLevel;
    private SortedValueList fourLevel;
    private SortedValueList fiveLevel;

    private TimelineEntryList merged;

    public TimelineLayoutManager() {
        zeroLevel = new SortedValueList();
        oneLevel = new SortedValueList();
        twoLevel = new SortedValueList();
        threeLevel = new SortedValueList();
        fourLevel = new SortedValueList();
        fiveLevel = new SortedValueList();

        merged = new TimelineEntryList();
    }

    @Override
    public void markDone() {
        // The child lists are finished first, then this object; nothing is released while it is
        // still started.
        if (isStarted()) {
            return;
        }
        merged.markDone();
        zeroLevel.markDone();
        oneLevel.markDone();
        twoLevel.markDone();
        threeLevel.markDone();
        fourLevel.markDone();
        fiveLevel.markDone();
        super.markDone();
    }

    public synchronized void addItem(byte levelCode, int position, String text) {
        SortedValueList targetList = listFor(levelCode);

        // Level 1 texts are message keys looked up under "General". Codes outside 0 to 5 are
        // dropped, but only after that lookup.
        if (levelCode == 1) {
            text = Messages.getMessage("General", text);
        }
        if (targetList == null) {
            return;
        }
        targetList.add(position, text);
    }

    public synchronized void clearAll() {
        zeroLevel.clearEntries();
        oneLevel.clearEntries();
        twoLevel.clearEntries();
        threeLevel.clearEntries();
        fourLevel.clearEntries();
        fiveLevel.clearEntries();
    }

    private SortedValueList listFor(byte levelCode) {
        switch (levelCode) {
            case 0:
                return zeroLevel;
            case 1:
                return oneLevel;
            case 2:
                return twoLevel;
            case 3:
                return threeLevel;
            case 4:
                return fourLevel;
            case 5:
                return fiveLevel;
            default:
                return null;
        }
    }

    public synchronized ColumnLookup mergeLayout(int availableWidth, int pointSpread, FontMetrics metrics) {
        // Levels are pruned from 0 upward, so each level is checked against lower levels that are
        // already pruned. Only level 2 keeps the later of two of its own colliding labels.
        layoutList((byte) 0, availableWidth, pointSpread, metrics, Alignment.FIRST);
        layoutList((byte) 1, availableWidth, pointSpread, metrics, Alignment.FIRST);
        layoutList((byte) 2, availableWidth, pointSpread, metrics, Alignment.LAST);
        layoutList((byte) 3, availableWidth, pointSpread, metrics, Alignment.FIRST);
        layoutList((byte) 4, availableWidth, pointSpread, metrics, Alignment.FIRST);
        layoutList((byte) 5, availableWidth, pointSpread, metrics, Alignment.FIRST);

        merged.clearEntries();

        int i0 = 0;
        int i1 = 0;
        int i2 = 0;
        int i3 = 0;
        int i4 = 0;
        int i5 = 0;

        // This is a k-way merge: each round takes the level whose next entry has the smallest
        // position. Strict less-than sends ties to the lower code. For example, heads at 5 in
        // level 0, 5 in level 1 and 3 in level 2 emit level 2's entry first, then level 0's.
        while (i0 < zeroLevel.count() || i1 < oneLevel.count() || i2 < twoLevel.count() || i3 < threeLevel.count() || i4 < fourLevel.count() || i5 < fiveLevel.count()) {
            int minPos = Integer.MAX_VALUE;
            SortedValueList next = null;

            if (i0 < zeroLevel.count() && zeroLevel.positionAt(i0) < minPos) {
                next = zeroLevel;
                minPos = zeroLevel.positionAt(i0);
            }

            if (i1 < oneLevel.count() && oneLevel.positionAt(i1) < minPos) {
                next = oneLevel;
                minPos = oneLevel.positionAt(i1);
            }

            if (i2 < twoLevel.count() && twoLevel.positionAt(i2) < minPos) {
                next = twoLevel;
                minPos = twoLevel.positionAt(i2);
            }

            if (i3 < threeLevel.count() && threeLevel.positionAt(i3) < minPos) {
                next = threeLevel;
                minPos = threeLevel.positionAt(i3);
            }

            if (i4 < fourLevel.count() && fourLevel.positionAt(i4) < minPos) {
                next = fourLevel;
                minPos = fourLevel.positionAt(i4);
            }

            if (i5 < fiveLevel.count() && fiveLevel.positionAt(i5) < minPos) {
                next = fiveLevel;
                minPos = fiveLevel.positionAt(i5);
            }

            if (next == null) {
                break;
            }

            // Only the chosen level's index advances, so each entry is emitted once.
            if (next == zeroLevel) {
                merged.add((byte) 0, next.positionAt(i0), next.textAt(i0));
                i0++;
            }

            if (next == oneLevel) {
                merged.add((byte) 1, next.positionAt(i1), next.textAt(i1));
                i1++;
            }

            if (next == twoLevel) {
                merged.add((byte) 2, next.positionAt(i2), next.textAt(i2));
                i2++;
            }

            if (next == threeLevel) {
                merged.add((byte) 3, next.positionAt(i3), next.textAt(i3));
                i3++;
            }

            if (next == fourLevel) {
                merged.add((byte) 4, next.positionAt(i4), next.textAt(i4));
                i4++;
            }

            if (next == fiveLevel) {
                merged.add((byte) 5, next.positionAt(i5), next.textAt(i5));
                i5++;
            }
        }

        return merged;
    }

    private void layoutList(byte levelCode, int availableWidth, int pointSpread, FontMetrics metrics, Alignment align) {
        SortedValueList targetList = listFor(levelCode);

        if (targetList == null) {
            return;
        }

        if (align == Alignment.FIRST) {
            layoutForward(availableWidth, pointSpread, metrics, targetList);
        } else {
            layoutBackward(availableWidth, pointSpread, metrics, targetList);
        }
    }

    private void layoutForward(int availableWidth, int pointSpread, FontMetrics metrics, SortedValueList targetList) {
        String text = null;
        int position;
        String secondPreviousText = null;

        // An entry that collides with the one before it is removed, which keeps the earlier label.
        // i-- then re-reads the same index, which now holds the following entry.
        for (int i = 0; i < targetList.count(); i++) {
            text = targetList.textAt(i);
            position = targetList.positionAt(i);
            secondPreviousText = targetList.textAt(i - 1);
            int firstPreviousPosition = targetList.positionAt(i - 1);

            if (isClose(firstPreviousPosition, secondPreviousText, position, text, availableWidth, pointSpread, metrics)) {
                targetList.insertSorted(position, text);
                i--;
            } else {
                // An entry that survives within its own level is still removed if it collides with
                // a lower level's nearest label at or before its position, or at or after it.
                SortedValueList previousTargetList = this.previousList(targetList);
                if (previousTargetList != null) {
                    if (canPlaceAfter(previousTargetList, position, text, availableWidth, pointSpread, metrics)) {
                        targetList.insertSorted(position, text);
                        i--;
                    } else if (canPlaceBefore(previousTargetList, position, text, availableWidth, pointSpread, metrics)) {
                        targetList.insertSorted(position, text);
                        i--;
                    }
                }
            }
        }
    }

    private void layoutBackward(int availableWidth, int pointSpread, FontMetrics metrics, SortedValueList targetList) {
        String text;
        int position;
        SortedValueList previousTargetList;

        // The first pass drops entries that collide with lower levels, the same test layoutForward
        // applies.
        for (int i = 0; i < targetList.count(); i++) {
            text = targetList.textAt(i);
            position = targetList.positionAt(i);

            previousTargetList = previousList(targetList);
            if (previousTargetList != null) {
                if (canPlaceAfter(previousTargetList, position, text, availableWidth, pointSpread, metrics)) {
                    targetList.insertSorted(position, text);
                    i--;
                } else if (canPlaceBefore(previousTargetList, position, text, availableWidth, pointSpread, metrics)) {
                    targetList.insertSorted(position, text);
                    i--;
                }
            }
        }

        String secondPreviousText;
        int secondPreviousPosition;

        // The second pass walks from the end and removes the earlier of each colliding pair, so
        // the later label wins. If positions 2 and 3 collide, 3 is kept and is then compared with
        // the entry before 2.
        for (int j = targetList.count() - 1; j > 0; j--) {
            text = targetList.textAt(j);
            position = targetList.positionAt(j);
            secondPreviousText = targetList.textAt(j - 1);
            secondPreviousPosition = targetList.positionAt(j - 1);

            if (isClose(secondPreviousPosition, secondPreviousText, position, text, availableWidth, pointSpread, metrics)) {
                targetList.insertSorted(secondPreviousPosition, secondPreviousText);
            }
        }
    }

    /**
     * Finds this level's last entry at or before positionToCheck and returns true if it collides.
     * Otherwise it repeats on each lower level down to level 0, and returns false if none
     * collides.
     */
    private boolean canPlaceAfter(SortedValueList list, int positionToCheck, String textToCheck, int columnWidth, int columnInterval, FontMetrics metrics) {
        if (list == null) {
            return false;
        }

        int lastIndex = -1;
        for (int i = 0; i < list.count() && list.positionAt(i) <= positionToCheck; i++) {
            lastIndex = i;
        }

        if (lastIndex >= 0 && isClose(list.positionAt(lastIndex), list.textAt(lastIndex), positionToCheck, textToCheck, columnWidth, columnInterval, metrics)) {
            return true;
        }

        SortedValueList nextList = previousList(list);
        if (nextList == null) {
            return false;
        }
        return canPlaceAfter(nextList, positionToCheck, textToCheck, columnWidth, columnInterval, metrics);
    }

    /**
     * Works like canPlaceAfter, but for the nearest entry at or after positionToCheck, descending
     * through the lower levels the same way.
     */
    private boolean canPlaceBefore(SortedValueList list, int positionToCheck, String textToCheck, int columnWidth, int columnInterval, FontMetrics metrics) {
        if (list == null) {
            return false;
        }

        int lastIndex = -1;
        // Walks back from the end while positions are at or after positionToCheck, so lastIndex
        // ends on the first such entry, the nearest one on the right.
        for (int i = list.count() - 1; i >= 0 && list.positionAt(i) >= positionToCheck; i--) {
            lastIndex = i;
        }

        if (lastIndex >= 0 && isClose(list.positionAt(lastIndex), list.textAt(lastIndex), positionToCheck, textToCheck, columnWidth, columnInterval, metrics)) {
            return true;
        }

        SortedValueList nextList = previousList(list);
        if (nextList == null) {
            return false;
        }
        return canPlaceBefore(nextList, positionToCheck, textToCheck, columnWidth, columnInterval, metrics);
    }

    // Returns the level checked before the given one.
    // An entry that collides with one of an earlier level is dropped.
    private SortedValueList previousList(SortedValueList list) {
        if (list == zeroLevel) {
            return null;
        } else if (list == oneLevel) {
            return zeroLevel;
        } else if (list == twoLevel) {
            return oneLevel;
        } else if (list == threeLevel) {
            return twoLevel;
        } else if (list == fourLevel) {
            return threeLevel;
        } else if (list == fiveLevel) {
            return fourLevel;
        }
        // A list that is none of the six levels falls back to level 4.
        return fourLevel;
    }

    private boolean isClose(int firstPosition, String firstText, int secondPosition, String secondText, int columnWidth, int columnInterval, FontMetrics metrics) {
        // Two labels at the same position always collide, even when a text is null.
        if (firstPosition == secondPosition) {
            return true;
        }

        String textForComparison;

        // Orders the pair so the first label is the leftmost; only the leftmost label's text width
        // is measured.
        if (firstPosition > secondPosition) {
            int secondPreviousPosition = secondPosition;
            secondPosition = firstPosition;
            firstPosition = secondPreviousPosition;

            textForComparison = firstText;
            firstText = secondText;
            secondText = textForComparison;
        }

        // A null leftmost text never collides unless the positions are equal.
        if (firstText == null) {
            return false;
        }

        int labelWidth = metrics.stringWidth(firstText);

        // A column's pixel start is its position times the column step, which is the column width
        // plus the interval.
        int firstColumnStart = firstPosition * (columnWidth + columnInterval);
        int secondColumnStart = secondPosition * (columnWidth + columnInterval);

        // The labels collide when their columns are within 50 pixels of each other or the left
        // label reaches within 10 pixels of the right column. Example: with width 8 and interval
        // 2, positions 3 and 10 start at 30 and 100, 70 apart; a 65-pixel label ends at 95, past
        // 90, so they collide.
        return secondColumnStart - firstColumnStart <= 50 || firstColumnStart + labelWidth >= secondColumnStart - 10;
    }
}
