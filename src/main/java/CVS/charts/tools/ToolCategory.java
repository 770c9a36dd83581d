/*
 * Named group of tool descriptors with small and large icon names; the id is both its lookup key
 * and its message key in the Charts bundle. The constructor copies the given view into a private
 * list, so copy() gives a list the manager can sort without reordering the original. release is
 * guarded against repeats and frees that list.
 */
package CVS.charts.tools;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;

import java.util.Iterator;

public class ToolCategory extends LifecycleObject {

   private final String id;
   private final String smallIcon;
   private final String largeIcon;
   private final ObjectList tools;

   public ToolCategory(String id, String smallIcon, String largeIcon, ObjectListView tools) {
      this.id = id;
      this.smallIcon = smallIcon;
      this.largeIcon = largeIcon;
      // A null view yields an empty category whose list still gets capacity one.
      int size = tools != null ? tools.size() : 1;
      this.tools = new ObjectList(size);
      if (tools != null) {
         this.tools.addAll(tools);
      }
   }

   @Override
   public void release() {
      if (isReleased2()) {
         return;
      }
      tools.release();
      super.release();
   }

   public String getId() {
      return id;
   }

   public ObjectListView getTools() {
      return tools.getView();
   }

   public String getName() {
      return Messages.getMessage("Charts", id);
   }

   public String getSmallIcon() {
      return smallIcon;
   }

   public String getLargeIcon() {
      return largeIcon;
   }

   /**
    * Used by the manager to sort the tools.
    */
   ObjectList getToolList() {
      return tools;
   }

   public int getToolCount() {
      return tools.size();
   }

   public boolean hasTools() {
      return tools.size() > 0;
   }

   /**
    * Matches against descriptor ids, which are display names; a null id returns false.
    */
   public boolean containsTool(String toolId) {
      if (toolId == null) return false;
      boolean hasTool = false;
      for (Iterator iterator = tools.iterator(); iterator.hasNext(); ) {
         ToolDescriptor descriptor = (ToolDescriptor) iterator.next();
         if (toolId.equals(descriptor.getId())) {
            hasTool = true;
            break;
         }
      }
      return hasTool;
   }

   public ToolCategory copy() {
      return new ToolCategory(id, smallIcon, largeIcon, getTools());
   }

}
