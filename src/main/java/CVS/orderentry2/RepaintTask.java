/*
 * Repaints the owning panel's contingency table when run; the panel queues it through
 * SwingUtils.invokeLater.
 */
package CVS.orderentry2;

import CVS.util.RunnableTask;

class RepaintTask extends RunnableTask {
    final ContingencyPanel owner;

    RepaintTask(ContingencyPanel contingencyPanel) {
        this.owner = contingencyPanel;
    }

    @Override
    protected void execute() {
        this.owner.contingencyTable.repaint();
    }
}
