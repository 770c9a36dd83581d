/*
 * Selects the first entry in both the place-account and the view-account selectors.
 */
package CVS.ladder.view2;

class ResetScrollTask extends CVS.util.RunnableTask {

    final PriceLadderPane view;

    ResetScrollTask(PriceLadderPane view) {
        this.view = view;
    }

    @Override
    protected void execute() {
        view.placeAccount.setSelectedIndex(0);
        view.viewAccount.setSelectedIndex(0);
    }

}
