/*
 * Prepares the ladder for a scroll toward the current price and shows a scroll tooltip. It
 * refreshes and resets the viewport, starts the row styles and repaints the table, then creates
 * the tooltip. Any Throwable is reported.
 */
package CVS.ladder.view2;

class CenterPriceTask extends CVS.util.RunnableTask {

    final PriceLadderPane view;

    CenterPriceTask(PriceLadderPane view) {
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
            // Double.compare sorts NaN above every number, so a NaN current price also gives
            // UPWARD; a price equal to the highest visible one gives UPWARD too.
            if (Double.compare(view.ladderTable.getCurrentPrice(), view.ladderTable.getHighestVisiblePrice()) >= 0) {
                direction = ScrollDirection.UPWARD;
            }

            view.directionIndicator = new ScrollTooltip(direction, (LadderPreferences) view.context.getPreferences(), view);
        } catch (Throwable x) {
            CVS.util.ErrorReporter.report(x, getClass());
        }
    }

}
