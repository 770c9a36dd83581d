package CVS.ui.options;

import CVS.properties.Property;
import CVS.properties.PropertyListener;

import java.util.Objects;

/**
 * Enables the trading size controls of a TradingSizeSettingsPanel while the
 * "Show_Bid_Ask_Trade_Size" flag is on.
 */
class ShowBidAskListener implements PropertyListener
{
  final TradingSizeSettingsPanel panel;

  ShowBidAskListener(TradingSizeSettingsPanel panel)
  {
    this.panel = Objects.requireNonNull(panel);
  }

  @Override
  public void propertyChanged(Property property)
  {
    panel.setControlsEnabled(TradingSizeSettingsPanel.readFlag(property));
  }
}
