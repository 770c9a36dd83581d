/*
 * Selects a plain text field or masked password field for InputWindow.
 */
package CVS.ComponentsV2.dialogs;

public enum FieldType {
	TEXT,
	
	PASSWORD;
	
}
