package CVS.ladder.view2;

class ResetViewTask extends CVS.util.RunnableTask {

    final PriceLadderPane view;

    ResetViewTask(PriceLadderPane view) {
        this.view = view;
    }

    @Override
    protected void execute() {
        // Any Throwable is reported; a failing step skips the remaining steps, but the tooltip
        // is always released.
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
                view.directionIndicator = null;
            }
        }
    }

}
