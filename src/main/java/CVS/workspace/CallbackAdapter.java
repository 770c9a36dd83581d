package CVS.workspace;

import CVS.xml.XmlNode;

import java.util.Objects;

/**
 * Passes each settings event to the owner's hook for it, as LoadingDelegatePanel pairs them for its
 * delegate: prepare (applySettingsChanges) runs saveContent, cleanup (resetState) loadContent,
 * finish (activate) setupContent, save updateContent and load refreshContent. Nothing is caught
 * here, so exceptions reach the caller.
 */
class CallbackAdapter implements SettingsLoadListener
{
   CallbackAdapter(AbstractContentPane owner)
   {
      this.owner = Objects.requireNonNull(owner);
   }

   @Override
   public void load()
   {
      owner.refreshContent();
   }

   @Override
   public void save()
   {
      owner.updateContent();
   }

   @Override
   public void finish()
   {
      owner.setupContent();
   }

   @Override
   public void prepare()
   {
      owner.saveContent();
   }

   @Override
   public void cleanup()
   {
      owner.loadContent();
   }

   @Override
   public void apply(XmlNode context)
   {
      owner.onActiveEvent(context);
   }

   final AbstractContentPane owner;
}
