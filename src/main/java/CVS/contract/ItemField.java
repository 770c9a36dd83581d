/*
 * Sort keys set by the print dialog: Symbol picks id and Name picks name.
 */
package CVS.contract;

enum ItemField {
  id, name
}
