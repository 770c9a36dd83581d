/*
 * Three states: NOT_EXPANDED, EXPANDED_TO_BEGIN and EXPANDED_TO_END.
 */
package CVS.ComponentsV2.splitpane;

public enum ExpansionState
{
    NOT_EXPANDED,
    EXPANDED_TO_BEGIN,
    EXPANDED_TO_END
}
