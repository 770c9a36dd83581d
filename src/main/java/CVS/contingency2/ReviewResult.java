/*
 * The result of an interactive review, which deactivate maps to the operation's next state.
 */
package CVS.contingency2;

public enum ReviewResult
{
    DO_NOTHING,
    PLACE_ORDER,
    DELETE_CONTINGENCY,
}
