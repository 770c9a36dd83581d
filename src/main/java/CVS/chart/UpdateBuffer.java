/*
 * Collects samples only while paused at least once, and drops them when the last resume brings the
 * count back to zero. Every method but the constructor locks on this buffer.
 */
package CVS.chart;

public class UpdateBuffer
{
   private boolean disposed;
   private int     pauseCount;
   private CVS.collections.ObjectList pending;

   
   UpdateBuffer(AbstractChartController owner)
   {
      super();
      this.pending = new CVS.collections.ObjectList(0);
   }

   final synchronized void dispose()
   {
      // A second dispose does nothing.
      if(disposed)
         return;
      
      disposed = true;
      pending.release();
   }
   
   public synchronized void pause()
   {
      pauseCount ++;
   }
   
   public synchronized void resume()
   {
      // Extra resumes at zero are ignored.
      if(pauseCount == 0)
         return;
      if(--pauseCount == 0)
         pending.clear();
   }

   public synchronized int getPauseCount()
   {
      return pauseCount;
   }
   
   public synchronized void addSample(BarData s)
   {
      if(pauseCount == 0)
         return;
      pending.add(s);
   }

   public synchronized void removeSample(BarData s)
   {
      if(pauseCount == 0)
         return;
      pending.removeIdentity(s);
   }

   public synchronized CVS.collections.ObjectListView getData()
   {
      return pending.getView();
   }

   public synchronized void clear()
   {
      pending.clear();
   }
   
}
