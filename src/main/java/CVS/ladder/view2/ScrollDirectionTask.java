/*
 * Prepares a scroll and sets a tooltip whose direction comes from the vertical scroll bar. It
 * refreshes and resets the viewport, starts the row styles and repaints the table.
 */
package CVS.ladder.view2;

class ScrollDirectionTask extends CVS.util.RunnableTask {

    final PriceLadderPane view;

    ScrollDirectionTask(PriceLadderPane view) {
        this.view = view;
    }

    @Override
    protected void execute() {
        try {
            view.viewport.refreshOrder();
            view.viewport.reset();

            view.ladderTable.getRowStyles().start();
            view.ladderTable.repaint();

            ScrollDirection direction = ScrollDirection.DOWNWARD;
            // A scroll bar value of 0 gives DOWNWARD; any positive value gives UPWARD.
            if (view.scrollPane.getVerticalScrollBar().getValue() > 0) {
                direction = ScrollDirection.UPWARD;
            }

            // Settings must be LadderPreferences; a failed cast is reported, and then no tooltip
            // is created.
            view.directionIndicator = new ScrollTooltip(direction, (LadderPreferences) view.context.getPreferences(), view);
        } catch (Throwable x) {
            CVS.util.ErrorReporter.report(x, getClass());
        }
    }

}
