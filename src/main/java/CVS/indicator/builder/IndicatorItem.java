package CVS.indicator.builder;

import CVS.chart.SeriesDescriptor2;
import CVS.chart.ValueType;
import CVS.collections.ObjectListView;

/**
 * Represents a generic descriptor set.
 */
class IndicatorItem implements SeriesDescriptor2 {

    /**
     * Immutable descriptor built from plain values. refreshItems uses it for indicator functions.
     */
    private String name;
    private String description;
    private String category;
    private ObjectListView inputs;
    private ValueType output;

    /**
     * Creates a simple descriptor item.
     * @param name Name of the item.
     * @param desc Item description.
     * @param cat Item category.
     * @param inp Item inputs.
     * @param out Item output.
     */
    public IndicatorItem(final String name, final String desc,
            final String cat, final ObjectListView inp, final ValueType out) {
        // A null name throws NullPointerException here. Interned names can be compared by
        // identity.
        this.name = name.intern();
        this.description = desc;
        this.category = cat;
        // The inputs view is stored as given, so later changes to the underlying list show
        // through.
        this.inputs = inp;
        this.output = out;
    }

    @Override
    public String getName() {
        return this.name;
    }

    /**
     * Returns the name displayed to the user.
     * @return User-friendly name.
     */
    @Override
    public String getDisplayText() {
        return this.name;
    }

    /**
     * Returns the tooltip.
     * @return Additional information about the item.
     */
    @Override
    public String getTooltip() {
        return this.description;
    }

    /**
     * Returns the category the item belongs to.
     * @return Category of the item.
     */
    @Override
    public String getCategory() {
        return this.category;
    }

    /**
     * Returns the list of inputs associated with the item.
     * @return Item inputs.
     */
    @Override
    public ObjectListView getInputs() {
        return this.inputs;
    }

    /**
     * Returns the item's output.
     * @return Item output.
     */
    @Override
    public ValueType getOutput() {
        return this.output;
    }

    /**
     * Returns the item's tooltip.
     * @return Tooltip.
     */
    @Override
    public String toString() {
        // Returns the description, not the name. Items built by refreshItems have an empty
        // description, so they render as "".
        return this.description;
    }
}
