package CVS.chart;

import CVS.properties.Property;
import CVS.properties.PropertyListener;

import java.util.Objects;

/**
 * Listener used to forward property changes to the parent {@link AbstractIndicator}.
 */
class ParameterChangeListener implements PropertyListener {

  /** The indicator that will process the property changes. */
  final AbstractIndicator delegate;

  /**
   * Creates a new listener bound to a parent indicator.
   *
   * @param indicator the indicator to notify about property changes
   */
  ParameterChangeListener(AbstractIndicator indicator) {
    // The indicator must be non-null because every change is forwarded to it without a check.
    Objects.requireNonNull(indicator);
    this.delegate = indicator;
  }

  /** {@inheritDoc} */
  @Override
  public void propertyChanged(Property prop) {
    // Every property change is passed on. No filtering or coalescing happens here.
    delegate.onPropertyChanged(prop);
  }
}
