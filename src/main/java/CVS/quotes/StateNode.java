/*
 * Numeric cell for an extended entry that appends " C" to its formatted value.
 */
package CVS.quotes;

public class StateNode extends NumericCell {
  protected StateNode(ExtendedEntry source) {
    super(source);
  }

  @Override
  protected String formatValue() {
    return super.formatValue() + " C";
  }
}
