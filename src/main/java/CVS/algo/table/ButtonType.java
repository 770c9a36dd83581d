/*
 * Names the five row action buttons, each given to one renderer.
 */
package CVS.algo.table;

public enum ButtonType {
	START, STOP, EDIT, REMOVE, ADD;
}
