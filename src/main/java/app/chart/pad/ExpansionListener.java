/*
 * Receives the new state after an ExpandableNode's toggle is clicked.
 */
package app.chart.pad;

public interface ExpansionListener
{
 void         onStateChanged(ExpansionState s);
}
