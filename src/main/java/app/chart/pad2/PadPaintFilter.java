/*
 * A single-method predicate that decides whether a given interaction mode is accepted.
 */
package app.chart.pad2;

import CVS.chart.InteractionMode;

public interface PadPaintFilter
{
   boolean accepts(InteractionMode interactionMode);
}
