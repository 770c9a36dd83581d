/*
 * Keys passed to PriceTable.getBoxCount to pick which count it returns.
 */
package CVS.quotes;

public enum BoxesField
//===================
{
  BOXES_INV,

  BOXES_LAST,

  BOXES_LOW,

  BOXES_HIGH;

}
