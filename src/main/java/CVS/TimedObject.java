/*
 * A LifecycleObject that records its creation time in epoch milliseconds. restart resets that time
 * to now, and release adds nothing beyond skipping an object that is already released.
 */
package CVS;

public class TimedObject extends LifecycleObject
{
   private long startTime;
   
   public TimedObject()
   {
      super();
      this.startTime = System.currentTimeMillis();
   }
   
   @Override
   public void release()
   {
      if (isReleased2()) return;
      
      super.release();
   }
   
   protected void restart()
   {
      this.startTime = System.currentTimeMillis();
   }
   
   public long getStartTime()
   {
      return this.startTime;
   }
}
