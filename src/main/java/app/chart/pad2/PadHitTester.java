/*
 * A single-method predicate that decides whether a chart HitTester view passes.
 */
package app.chart.pad2;

import CVS.chart.HitTester;

public interface PadHitTester
{
   boolean test(HitTester view);
}
