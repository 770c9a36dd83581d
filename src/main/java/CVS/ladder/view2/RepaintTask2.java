/*
 * When run, repaints the whole price ladder view.
 */
package CVS.ladder.view2;

class RepaintTask2 extends CVS.util.RunnableTask {

    final PriceLadderPane view;

    RepaintTask2(PriceLadderPane view) {
        this.view = view;
    }

    @Override
    protected void execute() {
        view.repaint();
    }
}
