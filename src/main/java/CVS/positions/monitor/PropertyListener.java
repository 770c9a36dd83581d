package CVS.positions.monitor;

import CVS.properties.Property;

import java.util.Objects;

/**
 * Rebuilds the {@link ExpandEditor} when a grouping related property changes.
 */
class PropertyListener implements CVS.properties.PropertyListener {

   final ExpandEditor editor;

   /**
    * Constructor.
    * 
    * @param editor
    *           the editor to rebuild
    */
   PropertyListener(ExpandEditor editor) {
      Objects.requireNonNull(editor);
      this.editor = editor;
   }

   /**
    * Reacts on property changes.
    * <p>
    * <h4>Supported properties</h4>
    * <ul>
    * <li>id_opm_show_expand_for_each_group</li>
    * <li>Group By</li>
    * </ul>
    * 
    * @param property
    *           the property which has been changed
    */
   @Override
   public void propertyChanged(Property property) {
      // Only the per-group label setting and the group-by setting trigger a rebuild. Other
      // settings, including the order grouping flags, do not, and rebuild itself moves to the UI
      // thread.
      if ("id_opm_show_expand_for_each_group".equals(property.getName())
               || "Group By".equals(property.getName())) {
         /* Rebuild the rows for the new grouping configuration */
         editor.rebuild();
      }
   }

}
