package CVS.ladder.view2;

class ResetLadderTask extends CVS.util.RunnableTask {

    final PriceLadderPane view;

    ResetLadderTask(PriceLadderPane view) {
        this.view = view;
    }

    @Override
    protected void execute() {
        // A failing step is reported and skips the steps after it, but the direction
        // indicator is always released.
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
