/*
 * Menu entries for the currency list. getLabel returns the key used to find a currency, and
 * getValue returns the shown text, which comes from the "Charts" messages when no label was given,
 * as with PRICE.
 */
package CVS.chart.currency;

import CVS.ui.overlay.menu.ListItem;
import CVS.i18n.Messages;

class CurrencyOption implements ListItem {
  public static final CurrencyOption PRICE = new CurrencyOption("Price");

  private String key;
  private String label;

  public CurrencyOption(String key) {
    this(key, null);
  }

  public CurrencyOption(String key, String label) {
    this.key = key;
    this.label = label;
  }

  @Override
  public String getLabel() {
    return this.key;
  }

  @Override
  public String getValue() {
    return this.label == null ? Messages.getMessage("Charts", this.key) : this.label;
  }
}
