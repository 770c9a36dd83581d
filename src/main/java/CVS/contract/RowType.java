/*
 * Kinds of element a printed column can hold: a symbol row, a group title or a separator.
 */
package CVS.contract;

enum RowType {
  Symbol, Title, Separator;
}
