package CVS.chart;

import CVS.collections.ObjectListView;

/**
 * Describes one chart input. Only the name is interned; the description, unit, source and owner
 * are kept as passed.
 */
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

    @Override
    public String getDescription() {
        return this.description;
    }

    @Override
    public String getUnit() {
        return this.unit;
    }

    @Override
    public ObjectListView getSource() {
        return this.source;
    }

    @Override
    public ValueType getType() {
        return this.type;
    }

    /**
     * Returns the description rather than the name.
     */
    @Override
    public String toString() {
        return this.description;
    }
}
