package CVS.q.v.position;

import CVS.properties.Property;
import CVS.properties.PropertyListener;
import CVS.orderentry.OrderEntrySettings;

import java.util.Objects;

/**
 * Listens for show fill changes.
 */
class SettingsListener implements PropertyListener
{
  /**
   * Caches the show fills setting and reloads the monitor when that property changes.
   */
  private boolean showFills;

  final NetPositionsMonitor monitor;

  /**
   * Constructs an instance.
   */
  public SettingsListener(NetPositionsMonitor monitor)
  {
    Objects.requireNonNull(monitor);
    this.monitor = monitor;

    // initialize show fill setting
    showFills = OrderEntrySettings.getInstance().showDifferentialSpreadFills();

    // listen for changes
    OrderEntrySettings.getInstance().getSettings().addChangeListener(this);
  }

  /**
   * Disposes of this instance.
   */
  public void dispose()
  {
    // remove listeners
    OrderEntrySettings.getInstance().getSettings().removeChangeListener(this);
  }

  // PropertyListener methods -------------------------------------------------

  /**
   * Raised when a property with a single value is changed.
   * @param property the property
   */
  @Override
  public void propertyChanged(Property property)
  {
    // Only this property triggers a reload. Other settings changes are ignored.
    if (property.getName().equals("Show Electronic Spread Fills"))
    {
      // Refreshed before reload, which reads isShowFills to choose the tracker type.
      showFills = OrderEntrySettings.getInstance().showDifferentialSpreadFills();
      monitor.reload();
    }
  }

  /**
   * Returns true if show fills set.
   * @return true if show fills set
   */
  public boolean isShowFills()
  {
    return showFills;
  }
}
