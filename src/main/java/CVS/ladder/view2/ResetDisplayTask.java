/*
 * Undoes a scroll preparation. It refreshes and resets the viewport, stops the row styles and
 * repaints the table, then releases any direction tooltip that was created.
 */
package CVS.ladder.view2;

class ResetDisplayTask extends CVS.util.RunnableTask {

    final PriceLadderPane view;

    ResetDisplayTask(PriceLadderPane view) {
        this.view = view;
    }

    @Override
    protected void execute() {
        // Any Throwable is reported, and the tooltip is released even if a step fails.
        try {
            view.viewport.refreshOrder();
            view.viewport.reset();

            view.ladderTable.getRowStyles().stop();
            view.ladderTable.repaint();
        } catch (Throwable x) {
            CVS.util.ErrorReporter.report(x, getClass());
        } finally {
            if (view.directionIndicator != null) {
                view.directionIndicator.release();
                // Clearing the field means a later reset finds null and does not release the same
                // tooltip again.
                view.directionIndicator = null;
            }
        }
    }

}
