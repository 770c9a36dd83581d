/*
 * An INTEGER option marker like IntegerOption, but with double min and max bounds and an
 * upper-cased, interned name.
 */
package CVS.chart;

class RangedIntegerOption
implements StudyMarker {
    private String name;
    private double min;
    private double max;

    public RangedIntegerOption(String string, double d, double d2) {
        this.name = string.toUpperCase().intern();
        this.min = d;
        this.max = d2;
    }

    @Override
    public ValueType getValueType() {
        return ValueType.INTEGER;
    }

    @Override
    public String getName() {
        return this.name;
    }
}
