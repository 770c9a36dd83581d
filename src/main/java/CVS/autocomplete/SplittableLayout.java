package CVS.autocomplete;

/**
 * A layout capable of splitting and merging its child rows.
 */
class SplittableLayout extends BoxNode {
    public SplittableLayout(MathContext resources, FontMetricsProvider context, HighlightBox listener) {
        super(resources, context, listener);
    }

    /**
     * Splits children(i) at j: the children of row i from j on are moved
     * into a new row inserted right after it, which becomes the selected one.
     */
    protected void split(int i, int j) {
        try {
            BoxNode row = (BoxNode) getChild(i);
            BoxNode nextRow = new BoxNode(getResources(), getContext(), getListener());
            nextRow.setDisplayStyle(row.isDisplayStyle());
            insertChild(nextRow, i + 1);
            row.setSelected(false);
            nextRow.setSelected(true);

            for (int k = j; k < row.size(); k++) {
                nextRow.addChild((MathNode) row.getChild(k));
            }
            row.removeRange(j, row.size() - j);
        } catch (Throwable t) {
            // Errors are reported, not thrown, and the layout may be left partly changed.
            CVS.AppContext.ErrorReporter.report(t, this.getClass(), "split component");
        }
    }

    /**
     * Merges {@code j} children starting at i into children(i).
     * Returns true if more than one child was merged.
     */
    protected boolean merge(int i, int j) {
        try {
            // The range is clamped to existing rows. With i = -2 and j = 5 it becomes i = 0 and j
            // = 3. With 4 rows, i = 2 and j = 5 it becomes j = 2.
            if (i < 0) {
                j += i;
                i = 0;
            }
            if (j > size() - i) j = size() - i;
            int fracCount = 0;
            int rowCount = 0;
            for (int k = 0; k < j; k++) {
                BoxNode row = (BoxNode) getChild(i + k);
                if (row.size() == 0) continue;
                if (row.isFraction()) fracCount++;
                else rowCount++;
            }

            // Merge children into children(i)
            BoxNode mainRow = (BoxNode) getChild(i);
            for (int k = 1; k < j; k++) {
                BoxNode row = (BoxNode) getChild(i + k);
                mainRow.addChildren(row.getChildren());
                if (row.isSelected()) {
                    mainRow.setSelected(true);
                    // The caret is shifted by where the row starts in the merged row.
                    // If mainRow holds 3 and a 2-child row with span 1 is appended, the caret
                    // becomes 5 - 2 + 1 = 4. If several rows are selected, the last one wins.
                    mainRow.setCaret(mainRow.size() - row.size() + row.getCaret());
                }
            }
            removeRange(i + 1, j - 1);
        } catch (Throwable t) {
            CVS.AppContext.ErrorReporter.report(t, this.getClass(), "merge components");
        }
        // Uses the clamped j, so it is true only if at least two rows were merged.
        return j > 1;
    }

}
