package CVS.chart;

import java.util.Objects;

/**
 * {@link DataSetProvider} implementation that reads values from a single
 * indicator component.
 */
class IndicatorValueSource implements DataSetProvider {

  /**
   * This component index is fixed at construction and used by every value lookup below.
   */
  private int index;
  /** The indicator whose values will be queried. */
  final AbstractIndicator delegate;

  /**
   * Creates a new indicator-backed data source targeting a specific component.
   *
   * @param indicator    the indicator instance
   * @param componentIdx the component index to query
   */
  public IndicatorValueSource(AbstractIndicator indicator, int componentIdx) {
    // The indicator must be non-null. All lookups below go straight to it.
    Objects.requireNonNull(indicator);
    this.delegate = indicator;
    this.index = componentIdx;
  }

  /** {@inheritDoc} */
  @Override
  public SeriesAccessor getSeries() {
    return delegate.getPriceSeries();
  }

  /** {@inheritDoc} */
  @Override
  public double getPointValue(Object t) {
    // Every value variant in this class reads the same component with the same key, so they always
    // return the same number.
    return delegate.getValue(index, t);
  }

  /** {@inheritDoc} */
  @Override
  public double getHighValue(Object t) {
    return delegate.getValue(index, t);
  }

  /** {@inheritDoc} */
  @Override
  public double getLowValue(Object objKey) {
    return delegate.getValue(index, objKey);
  }

  /** {@inheritDoc} */
  @Override
  public double getOpenValue(Object objKey) {
    return delegate.getValue(index, objKey);
  }

  /** {@inheritDoc} */
  @Override
  public double getCloseValue(Object objKey) {
    return delegate.getValue(index, objKey);
  }

  /** {@inheritDoc} */
  @Override
  public char getSymbol() {
    // The indicator's decimals code is returned as the symbol as it stands.
    return delegate.getSymbol();
  }

}
