/*
 * Worker thread that calls CommandRunner.launch, so the process handling does not run on the Swing
 * event thread.
 */
package CVS.terminal;

import CVS.util.WorkerThread;

import java.util.Objects;

class LaunchThread extends WorkerThread {

    final CommandRunner owner;

    LaunchThread(CommandRunner r,String name){
        super(name);
        Objects.requireNonNull(r);

        this.owner=r;
    }

    @Override
    public void doWork() {
        this.owner.launch();
    }
}
