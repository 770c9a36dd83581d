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
   public void load()
   {
      owner.loadContent();
   }

   @Override
   public void save()
   {
      owner.saveContent();
   }

   @Override
   public void finish()
   {
      owner.updateContent();
   }

   @Override
   public void prepare()
   {
      owner.setupContent();
   }

   @Override
   public void cleanup()
   {
      owner.refreshContent();
   }

   @Override
   public void apply(XmlNode context)
   {
      owner.onActiveEvent(context);
   }

   final AbstractContentPane owner;
}
