/*
 * Fixed DOM settings built from simulator panel values and handed out through the DomSettings
 * getters. The panel is only null-checked, not kept.
 */
package CVS.quotes;

import CVS.contract.Contract;
import CVS.dom.DomSettings;

import java.util.Objects;

class ScanParams implements DomSettings {
    private Contract instrument;
    private int count;
    private int startIndex;
    private int endIndex;
    private int step;
    private int limit;
    private long timeout;

    public ScanParams(UpdatesSimulatorPanel panel, Contract instrument, int count, int startIndex, int endIndex, int step, int limit, long timeout) {
        Objects.requireNonNull(panel);
        this.instrument = instrument;
        this.count = count;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.step = step;
        this.limit = limit;
        this.timeout = timeout;
    }

    @Override
    public Contract getKey() {
        return this.instrument;
    }

    /**
     * The getters map fields by position: count is the period, startIndex the cycle size, endIndex
     * the phase size, step the implied limit, limit the outright limit and timeout the interval in
     * millis.
     */
    @Override
    public int getPeriod() {
        return this.count;
    }

    @Override
    public int getCycleSize() {
        return this.startIndex;
    }

    @Override
    public int getPhaseSize() {
        return this.endIndex;
    }

    @Override
    public int getImpliedLimit() {
        return this.step;
    }

    @Override
    public int getOutrightLimit() {
        return this.limit;
    }

    @Override
    public long getIntervalMillis() {
        return this.timeout;
    }
}
