/*
 * Reports a field name and whether its panel is now expanded.
 */
package CVS.filter.ui;

interface ExpansionListener {
    void onExpansionChanged(String fieldName, boolean expanded);
}
