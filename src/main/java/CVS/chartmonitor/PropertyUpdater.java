package CVS.chartmonitor;

/***
 * Used to update the properties used by the builders
 */
class PropertyUpdater {

    /***
     * Returns the singleton instance for this class
     */
    public static PropertyUpdater getInstance() {
        // Double-checked locking. The volatile field lets the second check see a fully constructed
        // instance.
        if (PropertyUpdater.instance == null) {
            synchronized (PropertyUpdater.class) {
                if (PropertyUpdater.instance == null) {
                    PropertyUpdater.instance = new PropertyUpdater();
                }
            }
        }
        return PropertyUpdater.instance;
    }

    // ============= PROTECTED - PRIVATE ======================

    private static volatile PropertyUpdater instance = null;

    private PropertyUpdater() {

    }

    // ============= PUBLIC =======================

    /***
     * Updates the property to the specified value
     * 
     * @param property
     *            the property to be updated
     * @param value
     *            a string containing the value of this property
     */
    public void updateProperty(final CVS.properties.Property property, final String value) {

        // A parse failure, such as "abc" for an int, is reported and the property keeps its old
        // value.
        try {
            // The type name selects the parser. Unknown type names leave the property unchanged.
            final String pType = CVS.properties.PropertyFactory.getInstance().typeName(property);
            if (pType.equals("bool")) { // bool
                // Anything other than "true", ignoring case, becomes false, so bool never fails to
                // parse.
                property.setValue(Boolean.parseBoolean(value) ? Boolean.TRUE : Boolean.FALSE);
            } else if (pType.equals("int")) { // int
                final int tmp = Integer.parseInt(value);
                property.setValue(new Integer(tmp));
            } else if (pType.equals("double")) { // double
                final double tmp = Double.parseDouble(value);
                property.setValue(new Double(tmp));
            } else if (pType.equals("price")) { // price
                final double tmp = Double.parseDouble(value);
                property.setValue(new Double(tmp));
            } else if (pType.equals("string")) { // string
                property.setValue(value);
            }
        } catch (Throwable t) {
            CVS.util.ErrorReporter.report(t, this.getClass(), "update property [" + property.getName() + "] with value [" + value + "]");
        }

    }

}
