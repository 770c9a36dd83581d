package CVS.q.v.table;

import CVS.G.greeks.PricingModel;

import java.util.Objects;

/**
 * Element of the combo box.
 */
class TypeItem  {
    private PricingModel type;
    private String label;

    /**
     * The panel is only null-checked, not stored; type is null for the default entry.
     */
    public TypeItem(TypeSelectorPanel panel,PricingModel type, String label) {
        Objects.requireNonNull(panel);
        this.type = type;
        this.label = label;
    }

    public PricingModel getType() {
        return type;
    }

    @Override
    public String toString() {
        return label;
    }
}
