package CVS.i18n;

import CVS.ComponentsV2.listener.ValueListener;

import java.util.Objects;

/**
 * A new category selection refills the language box.
 */
class CategoryActionListener implements ValueListener {
   final LoadCategoryDialog owner;

   CategoryActionListener(LoadCategoryDialog owner) {
      super();
      this.owner = Objects.requireNonNull(owner);
   }

   @Override
   public void putObject(String name, Object value) {
      // loadLanguages appends, so the previous list is cleared first.
      owner.languageBox.removeAllItems();
      owner.loadLanguages((value == null) ? null : value.toString());
   }

   @Override
   public void putString(String name, String value) {
   }

   @Override
   public void putBoolean(String name, boolean value) {
   }
}
