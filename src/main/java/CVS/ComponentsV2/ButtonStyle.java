/*
 * Selects which color scheme StyledButtonUI and StyledButtonListener apply to a button.
 */
package CVS.ComponentsV2;

enum ButtonStyle {
   CONFIRMATION,
   REGULAR,
}
