/*
 * Lists what a peak and trough plot reads from its source: apex tests, latest-apex tests, labels
 * and the price to draw at an apex.
 */
package CVS.indicators;

import CVS.chart.DataSetProvider;

interface SwingApexSource
   extends DataSetProvider {
   public boolean isPeak(Object timeStamp);

   public boolean isTrough(Object timeStamp);

   public boolean isLastPeak(Object timeStamp);

   public boolean isLastTrough(Object timeStamp);

   public String peakLabel(Object timeStamp);

   public String troughLabel(Object timeStamp);

   double extremeValue(Object timeStamp,
      boolean isPeak, boolean isTrough);
}
