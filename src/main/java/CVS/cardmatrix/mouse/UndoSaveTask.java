/*
 * Task that, when its executor runs it, writes the owning UndoCardMatrix snapshot to a file
 * through saveToFile.
 */
package CVS.cardmatrix.mouse;

import CVS.util.RunnableTask;

import java.util.Objects;

class UndoSaveTask extends RunnableTask {

    final UndoCardMatrix owner;

    UndoSaveTask(UndoCardMatrix owner) {
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    protected void execute() {
        owner.saveToFile();
    }
}
