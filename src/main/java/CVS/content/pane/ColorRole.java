/*
 * Two color roles, FORE and BACK, that ContentPane and DetailPanel pass through to the exchange
 * tabs.
 */
package CVS.content.pane;

public enum ColorRole {
  FORE, BACK;
}
