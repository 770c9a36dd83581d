package CVS.indicators;

import CVS.chart.SeriesAccessor;

import java.util.Objects;

/**
 * Source of one Swinglines component: every price getter gives the component value, and the apex
 * questions go to the indicator.
 */
class SwinglineDataSetProvider implements SwingApexSource {
   final SwinglinesIndicator owner;
   private int index;

   SwinglineDataSetProvider(SwinglinesIndicator owner, int index) {
      this.owner = Objects.requireNonNull(owner);
      this.index = index;
   }

   @Override
   public SeriesAccessor getSeries() {
      return owner.getPriceSeries();
   }

   @Override
   public double getPointValue(Object timeStamp) {
      return owner.getValue(index, timeStamp);
   }

   @Override
   public double getHighValue(Object timeStamp) {
      return owner.getValue(index, timeStamp);
   }

   @Override
   public double getLowValue(Object timeStamp) {
      return owner.getValue(index, timeStamp);
   }

   @Override
   public double getOpenValue(Object timeStamp) {
      return owner.getValue(index, timeStamp);
   }

   @Override
   public double getCloseValue(Object timeStamp) {
      return owner.getValue(index, timeStamp);
   }

   @Override
   public char getSymbol() {
      return owner.getSymbol();
   }

   @Override
   public boolean isPeak(Object timeStamp) {
      return owner.isPeakApex(timeStamp);
   }

   @Override
   public boolean isTrough(Object timeStamp) {
      return owner.isTroughApex(timeStamp);
   }

   @Override
   public boolean isLastPeak(Object timeStamp) {
      return owner.isLastPeak(timeStamp);
   }

   @Override
   public boolean isLastTrough(Object timeStamp) {
      return owner.isLastTrough(timeStamp);
   }

   @Override
   public String peakLabel(Object timeStamp) {
      return owner.peakLabel(timeStamp);
   }

   @Override
   public String troughLabel(Object timeStamp) {
      return owner.troughLabel(timeStamp);
   }

   /**
    * The indicator takes the flags in the other order: trough, then peak.
    */
   @Override
   public double extremeValue(Object timeStamp, boolean isPeak, boolean isTrough) {
      return owner.extremeValue(timeStamp, isTrough, isPeak);
   }
}
