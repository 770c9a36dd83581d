/*
 * Lists the seven account scope values, custom and temporary among them.
 */
package CVS.order;

public enum AccountScope
{
  SALES,
  OFFICE,
  FIRM,
  RISK,
  ENTIRE,
  CUSTOM,
  TEMP
}
