/*
 * Final stage of the PrintManager path: it runs executePrint on its own thread, reaching the
 * manager through the PrintJobThread that started it.
 */
package CVS.print;

import CVS.util.WorkerThread;

import java.util.Objects;

class PrintRunner extends WorkerThread {

    final PrintJobThread parent;

    PrintRunner(PrintJobThread parent, String name) {
        super(name);
        this.parent = Objects.requireNonNull(parent);
    }

    @Override
    public void doWork() {
        parent.manager.executePrint();
    }

}
