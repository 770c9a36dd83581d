/*
 * Two constants: EXPAND_TO_NEAR_SPLITTER and EXPAND_TO_CONTAINER_EDGE.
 */
package CVS.ComponentsV2.splitpane;

public enum ExpandTarget
{
    EXPAND_TO_NEAR_SPLITTER,
    EXPAND_TO_CONTAINER_EDGE
}
