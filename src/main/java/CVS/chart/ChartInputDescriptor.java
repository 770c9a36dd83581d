/*
 * Describes one chart input: an interned name, a description returned by toString, a unit returned
 * as the tooltip, a view of its inputs and an output value type. The category comes from the
 * owning IndicatorCategory's name(), or is null when there is no owner.
 */
package CVS.chart;

import CVS.collections.ObjectListView;

class ChartInputDescriptor
implements SeriesDescriptor2 {
    private String name;
    private String description;
    private String unit;
    private ObjectListView source;
    private ValueType type;
    private IndicatorCategory owner;

    public ChartInputDescriptor(IndicatorCategory indicatorCategory, String string, String string2, String string3, ObjectListView objectListView, ValueType valueType) {
        this.owner = indicatorCategory;
        // Because of intern, a null name throws NullPointerException here.
        this.name = string.intern();
        this.description = string2;
        this.unit = string3;
        this.source = objectListView;
        this.type = valueType;
    }

    @Override
    public String getName() {
        return this.name;
    }

    /**
     * The name, which custom functions look their evaluator up by.
     */
    @Override
    public String getDisplayText() {
        return this.name;
    }

    @Override
    public String getTooltip() {
        // The tooltip is the unit string, not the description.
        return this.unit;
    }

    @Override
    public String getCategory() {
        return this.owner == null ? null : this.owner.name();
    }

    @Override
    public ObjectListView getInputs() {
        return this.source;
    }

    @Override
    public ValueType getOutput() {
        return this.type;
    }

    @Override
    public String toString() {
        return this.description;
    }
}
