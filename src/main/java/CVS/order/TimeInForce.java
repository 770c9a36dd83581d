/*
 * Time-in-force values, each with a label that getLabel returns as is and getLocalizedLabel uses
 * as the OrderEntry message key.
 */
package CVS.order;

import CVS.i18n.Messages;

/**
 * Time in force type.
 *
 */

public enum TimeInForce
{
  DAY("Day"),
  GTC("GTC"),
  GTD("GTD"),
  FAK("FAK"),
  FOK("FOK"),
  OPG("OPG"),
  CLS("CLS");

  private final String label;

  TimeInForce(String value)
  {
    this.label = value;
  }

  public String getLocalizedLabel()
  {
    return Messages.getMessage("OrderEntry", label);
  }

  public String getLabel()
  {
    return this.label;
  }

}
