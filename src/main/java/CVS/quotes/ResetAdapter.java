package CVS.quotes;

import java.util.Objects;

/**
 * Adapter that clears the owner's notified flag on start and end.
 */
class ResetAdapter implements QuoteSink
{
   final UserLoginApi owner;

   ResetAdapter(UserLoginApi owner)
   {
      super();
      Objects.requireNonNull(owner);
      this.owner = owner;
   }

   /**
    * Clearing the flag on both start and end keeps it from carrying from one run into the next.
    * Updates leave it as it is.
    */
   @Override
   public void onStart()
   {
      owner.notified = false;
   }

   @Override
   public void onUpdate()
   {
   }

   @Override
   public void onEnd()
   {
      owner.notified = false;
   }

   /**
    * Subscription and lifecycle calls do nothing here.
    */
   @Override
   public void requestRefresh(String instrumentName)
   {
   }

   @Override
   public void subscribe(String instrumentName)
   {
   }

   @Override
   public void start()
   {
   }

   @Override
   public void stop()
   {
   }

   @Override
   public void unsubscribe(String instrumentName)
   {
   }
}
