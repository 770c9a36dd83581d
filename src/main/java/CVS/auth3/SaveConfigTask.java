/*
 * A background task holding one UserConfig; when run it calls saveIfDirty on it, so a save
 * requested on the event thread is carried out off that thread.
 */
package CVS.auth3;

import CVS.util.MonitorTask;

import java.util.Objects;

class SaveConfigTask extends MonitorTask {

    final UserConfig outer;

    //---------------
    // constructor
    //---------------
    SaveConfigTask(UserConfig outer) {
        super();
        Objects.requireNonNull(outer);
        this.outer = outer;
    }

    //---------------
    // execute
    //---------------
    @Override
    protected void execute() {

        // save data to disk (background thread)
        outer.saveIfDirty();
    }

}
