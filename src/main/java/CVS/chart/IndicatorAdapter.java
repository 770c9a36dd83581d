package CVS.chart;

import java.util.Objects;

/**
 * Adapter that exposes the components of an {@link Indicator} as an
 * {@link AttributeSource}.
 */
class IndicatorAdapter implements AttributeSource {

  /** The indicator whose API is being adapted. */
  final AbstractIndicator delegate;

  /**
   * Creates a new adapter instance.
   *
   * @param indicator the indicator to wrap
   */
  IndicatorAdapter(AbstractIndicator indicator) {
    // A null indicator fails here at construction rather than on the first delegated call.
    Objects.requireNonNull(indicator);
    this.delegate = indicator;
  }

  /** {@inheritDoc} */
  @Override
  public String getName() {
    return delegate.getName();
  }

  /** {@inheritDoc} */
  @Override
  public int count() {
    return delegate.getComponentCount();
  }

  /** {@inheritDoc} */
  @Override
  public String getLabel(int index) {
    return delegate.getComponentNameAt(index);
  }

  /** {@inheritDoc} */
  @Override
  public boolean hasAttribute(String name) {
    return delegate.indexOfComponent(name) >= 0;
  }

  /** {@inheritDoc} */
  @Override
  public double getValue(String name, Object data) {
    try {
      // An unknown component name gives a negative index. It is reported as NaN, not as an error.
      int componentIndex = delegate.indexOfComponent(name);
      if (componentIndex < 0) {
        return Double.NaN;
      }

      // Any exception from the computation is also turned into NaN, so callers only need to check
      // for NaN.
      return delegate.computeValue(componentIndex, data, false);
    } catch (Exception ex) {
      return Double.NaN;
    }
  }

  /** {@inheritDoc} */
  @Override
  public int getType() {
    // Only the codes '3' to '9' are used as a digit count. For example, '5' gives 5, while '2',
    // '0' or a letter give the default of 2.
    char decimals = delegate.getSymbol();
    if (decimals > '2' && decimals <= '9') {
      return Integer.parseInt("".concat("" + decimals));
    }
    return 2;
  }
}
