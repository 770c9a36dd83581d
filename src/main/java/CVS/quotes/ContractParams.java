/*
 * Holds fixed values for a quote snapshot and hands them out through the QuoteSnapshot getters.
 * The panel is only null-checked, not kept.
 */
package CVS.quotes;

import CVS.contract.ComContract;

import java.util.Objects;

class ContractParams implements QuoteSnapshot {
    private ComContract contract;
    private int count;
    private int startIndex;
    private int endIndex;
    private int step;
    private long timeout;

    public ContractParams(UpdatesSimulatorPanel panel, ComContract contract, int count, int startIndex, int endIndex, int step, long timeout) {
        Objects.requireNonNull(panel);
        this.contract = contract;
        this.count = count;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.step = step;
        this.timeout = timeout;
    }

    @Override
    public ComContract getQuote() {
        return this.contract;
    }

    @Override
    public int getTdCount() {
        return this.count;
    }

    /**
     * The getters map fields by position: startIndex is returned as the BA count, endIndex as the
     * TD maximum, step as the BA maximum and timeout as the timestamp.
     */
    @Override
    public int getBaCount() {
        return this.startIndex;
    }

    @Override
    public int getTdMax() {
        return this.endIndex;
    }

    @Override
    public int getBaMax() {
        return this.step;
    }

    @Override
    public long getTimestamp() {
        return this.timeout;
    }
}
