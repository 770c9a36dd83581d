/*
 * A content pane that keeps a list of FrameEventListener2 objects and notifies them of contract,
 * account and order-request changes, passing itself as the source each time. Every notification
 * does nothing while frame linking is off or when its argument is null. The list is created in
 * beforeLayout, so listeners can only be added or notified after that has run.
 */
package CVS.workspace;

import java.util.Vector;

import CVS.FeatureGate;
import CVS.contract.Contract;
import CVS.orderentry2.AccountDescription;
import CVS.util.ErrorReporter;

public abstract class ObservableBase extends AbstractContentPane
{
   public ObservableBase(ResourceDescriptor descriptor,SettingsStore store)
   {
      super(descriptor,store);
   }

   @Override
   protected void beforeLayout()
   {
      try
      {
         super.beforeLayout();

         // The list is created only after super.beforeLayout() succeeds; a failure in either step
         // is reported and leaves the list null.
         this.listeners = new Vector<FrameEventListener2>();
      }
      catch(Throwable t)
      {
         ErrorReporter.report(t,getClass(),"init local members");
      }
   }

   public void addListener(FrameEventListener2 context)
   {
      listeners.addElement(context);
   }

   public void removeListener(FrameEventListener2 context)
   {
     listeners.removeElement(context);
   }

   public void notifyContractChangedNoMessage(Contract contract)
   {
      // Listeners receive a null message.
      notifyContractChanged(contract,(String)null);
   }

   public void notifyContractChanged(Contract contract,String message)
   {
      // Nothing is sent while frame linking is off, and a null argument is never passed to
      // listeners.
      if(!FeatureGate.isLinkingEnabled())
         return;

      if(contract==null)
         return;

      try
      {
         // A listener that throws ends the loop, so later listeners miss this event; the failure
         // is reported.
         for(FrameEventListener2 listener : (Vector<FrameEventListener2>)listeners)
         {
            listener.onContractChanged(ObservableBase.this,contract,message);
         }
      }
      catch(Throwable reason)
      {
         ErrorReporter.report(reason,getClass(),"notify contract changed");
      }
   }

   public void notifyAccountChanged(AccountDescription account)
   {
      // The same rules apply as for contract changes: nothing is sent when linking is off or the
      // account is null.
      if(!FeatureGate.isLinkingEnabled())
         return;

      if(account==null)
         return;

      try
      {
         for(FrameEventListener2 listener : (Vector<FrameEventListener2>)listeners)
         {
            listener.onAccountChanged(ObservableBase.this,account);
         }
      }
      catch(Throwable reason)
      {
         ErrorReporter.report(reason,getClass(),"notify account changed");
      }
   }

   public void notifyOrderRequested(PlaceOrderRequest request)
   {
      if(!FeatureGate.isLinkingEnabled())
         return;

      if(request==null)
         return;

      try
      {
         for(FrameEventListener2 listener : (Vector<FrameEventListener2>)listeners)
         {
            listener.onOrderRequested(ObservableBase.this,request);
         }
      }
      catch(Throwable reason)
      {
         ErrorReporter.report(reason,getClass(),"notify order requested");
      }
   }

   public Contract getContract()
   {
      // The base pane has no contract and returns null.
      return null;
   }

   private Vector listeners;
}
