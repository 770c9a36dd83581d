/*
 * Declares an empty class with no members or behaviour.
 */
package CVS.M.undo;

public class EmptyUndoAction {
}
