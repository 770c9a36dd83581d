/*
 * Lists the two display modes that QccbSettings stores: docked or dropdown.
 */
package CVS.chainpanel;

public enum DisplayMode2 {

  DOCKED,
  DROPDOWN;


}
