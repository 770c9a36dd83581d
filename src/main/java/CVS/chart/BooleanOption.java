/*
 * Marks a boolean indicator option whose name is stored upper-cased and interned, so equal names
 * share one string instance.
 */
package CVS.chart;

class BooleanOption
implements IndicatorMarker {
    private String name;

    public BooleanOption(String string) {
        this.name = string.toUpperCase().intern();
    }

    @Override
    public ValueType getValueType() {
        return ValueType.BOOLEAN;
    }

    @Override
    public String getName() {
        return this.name;
    }
}
