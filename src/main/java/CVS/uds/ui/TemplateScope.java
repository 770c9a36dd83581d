/*
 * Enumerates two scope constants, FAVORITES and ALL, with no further behaviour.
 */
package CVS.uds.ui;

public enum TemplateScope {
  FAVORITES,
  ALL
}
