/*
 * Worker thread that, when run, loads the owner's templates and then notifies its listeners, in
 * that order, so the listeners see the loaded list.
 */
package CVS.orderentry5;

import CVS.util.WorkerThread;

import java.util.Objects;

class TemplateNotifyTask extends WorkerThread {
    final TemplateManager owner;

    TemplateNotifyTask(TemplateManager owner) {
        super();
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void doWork() {
        owner.loadTemplates();
        owner.notifyListeners();
    }
}
