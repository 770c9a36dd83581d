package CVS;

import java.util.Objects;

/**
 * Passes the application's events on to a managed component.
 */
class LifecycleHandle implements ByteEventListener
{
   final ManagedComponent component;

   LifecycleHandle(ManagedComponent component)
   {
      Objects.requireNonNull(component);
      this.component = component;
   }

   @Override
   public void onEvent(byte id)
   {
      component.dispatchEvent(id);
   }
}
