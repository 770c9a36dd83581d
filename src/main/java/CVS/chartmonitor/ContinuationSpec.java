/*
 * Carries the continuation settings and optional month code that
 * DescriptionParser.parseContinuation builds for daily-and-longer charts.
 */
package CVS.chartmonitor;

import CVS.chart.ContinuationSettings;
import CVS.contract.FutureMonthCode;

import java.util.Objects;

class ContinuationSpec {
   ContinuationSettings continuation;
   FutureMonthCode monthCode;

   ContinuationSpec(DescriptionParser parser) {
      Objects.requireNonNull(parser);
   }
}
