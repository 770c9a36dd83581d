/*
 * Removes all the view's children, rebuilds them with buildLayout, then revalidates so the layout
 * is recomputed for the new components.
 */
package CVS.ladder.view2;

class RebuildComponentsTask extends CVS.util.RunnableTask {

    final PriceLadderPane view;

    RebuildComponentsTask(PriceLadderPane view) {
        this.view = view;
    }

    @Override
    protected void execute() {
        this.view.removeAll();
        this.view.buildLayout();
        this.view.revalidate();
    }

}
