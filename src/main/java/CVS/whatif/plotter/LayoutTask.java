package CVS.whatif.plotter;

import CVS.util.RunnableTask;

/**
 * Runs the legend layout on the event dispatch thread.
 */
class LayoutTask extends RunnableTask {
    final DragBoundsController owner;

    /**
     * The task holds its controller until it runs, then clamps the legend on the event thread.
     */
    LayoutTask(DragBoundsController outerInstance) {
        if (outerInstance == null)
            throw new NullPointerException();

        this.owner = outerInstance;
    }

    @Override
    protected void execute() {
        owner.clampToBounds();
    }
}
