package CVS.ladder.view2;

class ResetDisplayTask extends CVS.util.RunnableTask {

    final PriceLadderPane view;

    ResetDisplayTask(PriceLadderPane view) {
        this.view = view;
    }

    @Override
    protected void execute() {
        // Any Throwable is swallowed, so a failing step silently skips the rest, including
        // releasing the tooltip.
        try {
            view.viewport.refreshOrder();
            view.viewport.reset();

            view.ladderTable.getRowStyles().stop();
            view.ladderTable.repaint();

            if (view.directionIndicator != null) {
                view.directionIndicator.release();
                view.directionIndicator = null;
            }
        } catch (Throwable x) {
        }
    }

}
