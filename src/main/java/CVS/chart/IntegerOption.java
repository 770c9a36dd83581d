/*
 * An INTEGER option marker holding an upper-cased, interned name and the min and max bounds passed
 * in.
 */
package CVS.chart;

class IntegerOption
implements MarkerSource {
    private String name;
    private int min;
    private int max;

    public IntegerOption(String string, int n, int n2) {
        this.name = string.toUpperCase().intern();
        this.min = n;
        this.max = n2;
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
