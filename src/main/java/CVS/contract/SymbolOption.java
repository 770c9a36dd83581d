/*
 * Describes one symbol entry in a popup list: always selectable, never preselected and without its
 * own style, shown as "name - exchangeName".
 */
package CVS.contract;

import java.util.Objects;

/**
This class implements a symbol option.
*/

class SymbolOption implements PopupItem
{
  private String code;
  private String name;
  private String exchangeName;

  public SymbolOption(AssetClassSuggestions assetClasses, String code, String name, String exchangeName)
  {
    // The suggestions object is only null-checked and not kept.
    Objects.requireNonNull(assetClasses);

    this.code = code;
    this.name = name;
    this.exchangeName = exchangeName;
  }
  public boolean isSelectable()
  {
    return true;
  }
  public boolean isSelected()
  {
    return false;
  }
  public PopupItemStyle getStyle()
  {
    return null;
  }
  /**
   * A null name shows as "null", as in "null - EX".
   */
  public String toString()
  {
    return name + " - " + exchangeName;
  }
  public String getCode()
  {
    return code;
  }
  public String getName()
  {
    return name;
  }
  public String getExchangeName()
  {
    return exchangeName;
  }
}
