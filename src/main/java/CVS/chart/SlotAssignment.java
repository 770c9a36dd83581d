/*
 * Pairs a slot index with a target; it counts as assigned only when the index isn't -1 and the
 * target isn't null.
 */
package CVS.chart;

class SlotAssignment {
    int index;
    ItemRef target;
    SlotAssignment(ChartPrimitivesManager owner) {
        index = -1;
        target = null;
    }


    final boolean isAssigned() {
        return index != -1 && target != null;
    }

    final void reset() {
        index = -1;
        target = null;
    }
}
