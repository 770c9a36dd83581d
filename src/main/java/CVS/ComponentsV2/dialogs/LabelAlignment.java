/*
 * Chooses left-aligned or centered message lines in InputWindow.
 */
package CVS.ComponentsV2.dialogs;

public enum LabelAlignment {
	LEFT,
	
	CENTER;

}
