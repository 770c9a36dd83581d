/*
 * Lists where an order came from. Each source carries an English display name, which toString
 * returns, and a message key for its localized label. getLocalizedLabel looks that key up in the
 * OrderEntry bundle and keeps any translation it finds.
 */
package CVS.order;

import CVS.i18n.Messages;

/**
 * Enumeration for all the possible OrderSource field values.
 */
public enum OrderSource
{
  DESKTOP("Desktop", "id_ord_src_desktop"),
  MOBILE("Mobile", "id_ord_src_mobile"),
  WEB("Web","id_ord_src_web"),
  ALGO_TRADING("AlgoTrading", "id_ord_src_algo"),
  MARKET_MAKER("MarketMaker", "id_ord_src_mm"),
  CLIENT_CONTINGENCY("ClientContingency", "id_ord_src_client_contingency"),
  WEB_SOCKET("WebAPI", "id_ord_src_web_api"),
  EXCEL("Excel", "id_ord_src_excel"),
  FIX_API("FIX API", "id_ord_src_fix_api"),
  EXTERNAL("External", "id_ord_src_external"),
  AUTO_LIQUIDATION("AutoLiquidation", "id_ord_src_auto_liq"),
  SERVER_CONTINGENCY("ServerContingency", "id_ord_src_server_contingency"),
  OTHER("Other", "id_ord_src_other");

  private final String displayName;
  private final String lookupKey;
  private String cachedLabel;

  private OrderSource(String displayName, String lookupKey)
  {
    this.displayName = displayName;
    this.lookupKey = lookupKey;
    this.cachedLabel = null;
  }

  public String toString()
  {
    return displayName;
  }

  public String getLocalizedLabel()
  {
    if (cachedLabel == null)
    {
      String value = Messages.getMessage("OrderEntry", lookupKey);
      // If the lookup gives null or just returns the key itself, the display name is returned and
      // nothing is cached, so the next call repeats the lookup.
      if (value == null || value.equals(lookupKey))
        return displayName;

      cachedLabel = value;
    }

    return cachedLabel;
  }
}
