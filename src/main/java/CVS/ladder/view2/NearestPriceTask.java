/*
 * Picks a scroll tooltip direction from where the current price's row lies between the highest and
 * lowest visible rows. It first refreshes and resets the viewport, starts the row styles and
 * repaints. Any Throwable is reported and no tooltip is set.
 */
package CVS.ladder.view2;

class NearestPriceTask extends CVS.util.RunnableTask {

    final PriceLadderPane view;

    NearestPriceTask(PriceLadderPane view) {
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

            double currentPrice = view.ladderTable.getCurrentPrice();
            int currentRow = view.ladderTable.getRowForPrice(currentPrice);
            double highestVisible = view.ladderTable.getHighestVisiblePrice();
            int highestRow = view.ladderTable.getRowForPrice(highestVisible);
            double lowestVisible = view.ladderTable.getLowestVisiblePrice();
            int lowestRow = view.ladderTable.getRowForPrice(lowestVisible);

            // current price has no row of its own but lies inside the visible range:
            // take the row of one of the two neighbouring steps
            if (currentRow < 0 && !Double.isNaN(currentPrice)) {
                // The price must lie strictly between the visible extremes; a price equal to
                // either edge skips the search, and the row stays negative.
                if (Double.compare(highestVisible, currentPrice) > 0 && Double.compare(currentPrice, lowestVisible) > 0) {
                    for (int i = lowestRow + 1; i <= highestRow; i++) {
                        double price = view.ladderTable.getPriceForRow(i);
                        if (Double.compare(price, currentPrice) > 0) {
                            // Here step is the previous row's price minus the current price, and
                            // originDelta is the current price minus this row's price. Row i-1 is
                            // taken only when step is smaller, otherwise row i. The break keeps
                            // the first row priced above the current price. If no row qualifies,
                            // the row stays negative.
                            double step = view.ladderTable.getPriceForRow(i - 1) - currentPrice;
                            double originDelta = currentPrice - price;
                            if (step < originDelta) {
                                currentRow = i - 1;
                            } else {
                                currentRow = i;
                            }
                            break;
                        }
                    }
                }
            }
            // With highest row 10 and lowest row 30, current row 25 gives 15 > 5, so UPWARD, and
            // row 12 gives 2 > 18, so DOWNWARD. A row still at -1 gives -11 > 31, so DOWNWARD.
            if (currentRow - highestRow > lowestRow - currentRow) {
                direction = ScrollDirection.UPWARD;
            }
            view.directionIndicator = new ScrollTooltip(direction, (LadderPreferences) view.context.getPreferences(), view);
        } catch (Throwable x) {
            CVS.util.ErrorReporter.report(x, getClass());
        }
    }

}
