/*
 * Holds the timestamp and sample count recorded by suspendWithMark, which endSuspend passes to the
 * controller's reload.
 */
package CVS.chart;

class UpdateMark
{
   private long timestamp;
   private int sampleCount;

   
   
   public UpdateMark(AbstractChartController owner, long timestamp, int sampleCount)
   {
      super();
      this.timestamp = timestamp;
      this.sampleCount = sampleCount;
   }

   public long getTimestamp()
   {
      return timestamp;
   }

   public int getSampleCount()
   {
      return sampleCount;
   }
}
