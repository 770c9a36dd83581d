/*
 * Supplies column values to the filter manager: it maps a displayed column header back to its
 * internal key and reads the value for a contract from the owning component's monitor model.
 */
package CVS.content.pane.filter;

import CVS.instruments.InstrumentLabels;
import CVS.contract.Contract;
import CVS.G.filter.manager.ValueExtractor;

import java.util.Objects;

class ColumnValueResolver implements ValueExtractor {

  final MonitorFilterComponent component;

  ColumnValueResolver(final MonitorFilterComponent component) {
    Objects.requireNonNull(component);
    this.component = component;
  }

  /**
   * A header that reverseHeader cannot map yields null. The three price columns are read with
   * getDouble and the two size columns with getSizeValue. The two instrument columns and any other
   * key are read with getValueFor.
   */
  public Object extract(final Contract contract, final String column) {

    final String value = InstrumentLabels.reverseHeader(column);

    if (value == null) {
      return null;
    }

    switch (value) {

      case "instrument": {
        return component.model.getValueFor(contract, value);
      }
      case "instrument description": {
        return component.model.getValueFor(contract, value);
      }
      case "ask": {
        return component.model.getDouble(contract, value);
      }
      case "bid": {
        return component.model.getDouble(contract, value);
      }
      case "last": {
        return component.model.getDouble(contract, value);
      }
      case "ask size": {
        return component.model.getSizeValue(contract, value);
      }
      case "bid size": {
        return component.model.getSizeValue(contract, value);
      }
    }
    return component.model.getValueFor(contract, value);
  }

  @Override
  public Object extract(final Object instance, final String column) {
    // Untyped entry point from ValueExtractor; an instance that is not a Contract throws
    // ClassCastException.
    return extract((Contract) instance, column);
  }
}
