/*
 * Buy and sell sides, each with an English display name and a message key that is looked up in the
 * Charts bundle to give a localized name.
 */
package CVS.order;

import CVS.i18n.Messages;

public enum Side
{
  BUY("Buy", "id_buy"),
  SELL("Sell", "id_sell");

  private final String displayName;
  private final String lookupKey;

  Side(String displayName, String lookupKey)
  {
    this.displayName = displayName;
    this.lookupKey = lookupKey;
  }

  public String getDisplayName()
  {
    return this.displayName;
  }

  public String getLocalizedName()
  {
    return Messages.getMessage("Charts", lookupKey);
  }

  public static Side fromDisplayName(String displayName)
  {
    if (displayName == null)
    {
      return null;
    }

    Side side = null;
    // The match on display name is exact and case-sensitive, so "Buy" gives BUY, but "buy" or an
    // unknown name gives null.
    for (Side side1 : Side.values())
    {
      if (side1 != null && displayName.equals(side1.getDisplayName()))
      {
        side = side1;
        break;
      }
    }

    return side;
  }

}
