package CVS.workspace;

import CVS.xml.XmlNode;

import java.util.Objects;

/**
 * Passes each settings load, save, update, setup, refresh and active event straight to the owner.
 * Nothing is caught here, so exceptions reach the caller.
 */
class CallbackAdapter implements SettingsLoadListener
{
   CallbackAdapter(AbstractContentPane owner)
   {
      this.owner = Objects.requireNonNull(owner);
   }

   @Override
   public void onLoadContent()
   {
      owner.loadContent();
   }

   @Override
   public void onSaveContent()
   {
      owner.saveContent();
   }

   @Override
   public void onUpdateContent()
   {
      owner.updateContent();
   }

   @Override
   public void onSetupContent()
   {
      owner.setupContent();
   }

   @Override
   public void onRefreshContent()
   {
      owner.refreshContent();
   }

   @Override
   public void onActiveEvent(XmlNode context)
   {
      owner.onActiveEvent(context);
   }

   final AbstractContentPane owner;
}
