package CVS.quotes;

import java.util.Objects;

/**
 * Adapter that clears the owner's notified flag when the server connection drops, so the next
 * login notifies again.
 */
class ResetAdapter implements ConnectionListener
{
   final UserLoginApi owner;

   ResetAdapter(UserLoginApi owner)
   {
      super();
      Objects.requireNonNull(owner);
      this.owner = owner;
   }

   @Override
   public void disconnected()
   {
      owner.notified = false;
   }

   /**
    * The other connection events leave the flag as it is.
    */
   @Override
   public void reconnected()
   {
   }

   @Override
   public void synched()
   {
   }

   @Override
   public void reloaded()
   {
   }

   @Override
   public void errorReceived(String text)
   {
   }

   @Override
   public void warningReceived(String text)
   {
   }

   @Override
   public void alertReceived(String text)
   {
   }
}
