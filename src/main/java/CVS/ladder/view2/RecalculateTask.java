/*
 * When run, its only step is the view's updateQuotedInstrument.
 */
package CVS.ladder.view2;

class RecalculateTask extends CVS.util.RunnableTask {

    final PriceLadderPane view;

    RecalculateTask(PriceLadderPane view) {
        this.view = view;
    }

    @Override
    protected void execute() {
        view.updateQuotedInstrument();
    }
}
