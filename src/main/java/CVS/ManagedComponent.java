/*
 * Ties a component to application lifecycle events: construction registers a LifecycleHandle with
 * the application, and dispatchEvent routes byte ids to overridable hooks.
 */
package CVS;

public class ManagedComponent extends LifecycleObject
{
   private LifecycleHandle lifecycleHandle;

   public ManagedComponent()
   {
      lifecycleHandle=new LifecycleHandle(this);
      CVSApplication.getInstance().addListener(lifecycleHandle);
   }
   
   @Override
   protected void release()
   {
      // Makes repeated release a no-op, so a close after an explicit release does not remove the
      // listener twice.
      if (isReleased2()) return;
      CVSApplication.getInstance().removeListener(lifecycleHandle);
      lifecycleHandle=null;
      super.release();
   }

   protected void onFocus(){}

   protected void onBlur(){}

   protected void onMinimize(){}

   protected void onClose(){}

   // event ids: 0 close, 1 minimize, 2 blur, 3 focus
   void dispatchEvent(byte b)
   {
      // Ids other than 0 to 3 are ignored.
      switch (b)
      {
         case 3:
         {
            onFocus();
            break;
         }
         case 2:
         {
            onBlur();
            break;
         }
         case 1:
         {
            onMinimize();
            break;
         }
         case 0:
         {
            onClose();
            // Close alone also releases, unregistering the handle after the onClose hook runs.
            release();
            break;
         }
      }
   }
}
