/*
 * A typed descriptor of the DATA value type, named by an upper-cased, interned copy of the given
 * name.
 */
package CVS.chart;

class DataOption
implements TypedDescriptor {
    private String name;

    public DataOption(String string) {
        this.name = string.toUpperCase().intern();
    }

    @Override
    public ValueType getValueType() {
        return ValueType.DATA;
    }

    @Override
    public String getName() {
        return this.name;
    }
}
