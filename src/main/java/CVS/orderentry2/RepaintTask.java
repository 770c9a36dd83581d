package CVS.orderentry2;

import CVS.util.RunnableTask;

/**
 * Posted through SwingUtils.invokeLater after a refresh to repaint the owner's table.
 */
class RepaintTask extends RunnableTask {
    final ContingencyPanel owner;

    RepaintTask(ContingencyPanel contingencyPanel) {
        this.owner = contingencyPanel;
    }

    @Override // CVS.util.RunnableTask
    public void perform() {
        this.owner.contingencyTable.repaint();
    }
}
