/*
 * Runs the owner's saveSettings once on its own thread; DrawingPrimitives.scheduleSave starts one
 * of these for each save.
 */
package CVS.charts.primitives;

import CVS.util.WorkerThread;

class SettingsSaver extends WorkerThread {
    final DrawingPrimitives owner;

    SettingsSaver(DrawingPrimitives owner, String threadName) {
        super(threadName);
        this.owner = owner;
    }

    @Override
    public void doWork() {
        owner.saveSettings();
    }
}
