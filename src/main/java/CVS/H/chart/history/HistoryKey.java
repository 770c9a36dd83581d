/*
 * Identifies a stored run by algo id, algo name, run mode and version, and serves as the lookup
 * key for HistoryManager and TradingHistoryStore.
 */
package CVS.H.chart.history;

import CVS.algo.RunMode;

/**
 * Description: history key
 */

public class HistoryKey {
    private String algoId;
    private String algoName;
    private RunMode mode;
    private String version;

    public HistoryKey(String algoId, String algoName, RunMode mode, String version) {
        this.algoId = algoId;
        this.algoName = algoName;
        this.mode = mode;
        this.version = version;
    }

    public String getAlgoId() {
        return algoId;
    }

    public String getAlgoName() {
        return algoName;
    }

    public RunMode getMode() {
        return mode;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Two keys are equal when mode, version, algo id and algo name all match; mode is compared by
     * reference, which suffices for enum constants.
     */
    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        } else if (object == this) {
            return true;
        } else if (object instanceof HistoryKey) {
            HistoryKey other = (HistoryKey) object;
            if (mode != other.mode) {
                return false;
            } else if (!version.equals(other.version)) {
                return false;
            } else if (!algoId.equals(other.algoId)) {
                return false;
            } else if (!algoName.equals(other.algoName)) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Uses the algo id alone, which stays consistent with equals since equal keys share an
        // algo id; keys that differ only in name, mode or version share a hash.
        return algoId.hashCode();
    }
}
