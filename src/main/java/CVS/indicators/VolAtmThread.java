/*
 * Worker thread that runs AtmVolatilityStudy.computeAtmValues off the caller's thread; recalculate
 * starts one on daily charts.
 */
package CVS.indicators;

import CVS.util.WorkerThread;

class VolAtmThread
        extends WorkerThread {
    final AtmVolatilityStudy owner;

    VolAtmThread(AtmVolatilityStudy avs, String name) {
        super(name);
        owner = avs;
    }

    @Override
    protected void doWork() {
        owner.computeAtmValues();
    }
}
