/*
 * Three selection scopes: account, OPM view or OPM selection.
 */
package CVS.order;

public enum SelectionScope
{
  ACCOUNT,
  OPM_VIEW,
  OPM_SELECTION
}
