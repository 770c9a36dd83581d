/*
 * Mutable bundle one import step hands to the next: ContractSelectionPanel passes a single fresh
 * instance to the previous step's applySelection and then to the new step's. The owner is only
 * null-checked, not stored.
 */
package CVS.chart;

import CVS.collections.ObjectListView;
import CVS.contract.Contract;

import java.util.Objects;

class OverlaySettings {
    Contract contract;
    String symbol = null;
    int sourceId = -1;
    String name = null;
    String description = null;
    double scale;
    int dateMode;
    ObjectListView parameters;

    protected OverlaySettings(final ContractSelectionPanel owner) {
        Objects.requireNonNull(owner);
    }

    void setValues(Contract contract, String symbol, int sourceId, String name, String description, ObjectListView parameters) {
        this.contract = contract;
        this.symbol = symbol;
        this.sourceId = sourceId;
        this.name = name;
        this.description = description;
        this.parameters = parameters;
    }

    /**
     * Leaves symbol, sourceId and name as they were, just as setValues leaves scale and dateMode
     * untouched.
     */
    void setScaledValues(Contract contract, double scale, int dateMode, String description, ObjectListView parameters) {
        this.contract = contract;
        this.scale = scale;
        this.dateMode = dateMode;
        this.description = description;
        this.parameters = parameters;
    }
}
