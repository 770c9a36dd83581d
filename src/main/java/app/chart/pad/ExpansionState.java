package app.chart.pad;

/**
 * An expandable node can have one of the following states.
 */

public enum ExpansionState
{
 /**
  * The state used when no status is saved for a node's key.
  */
 EXPANDED,
 CONTRACTED
}
