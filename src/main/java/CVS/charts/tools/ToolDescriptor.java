/*
 * Describes one tool for the UI. Everything is fixed at construction except the selected flag,
 * which only classes in this package can change. Name and tooltip are looked up in the Charts
 * bundle on each call rather than stored.
 */
package CVS.charts.tools;

import CVS.i18n.Messages;

public class ToolDescriptor {

   /**
    * Holds the tool's display name as passed by ChartToolsManager, and is its lookup key there.
    */
   private final String id;
   private final String smallIcon;
   private final String largeIcon;
   private final String nameKey;
   private final String tooltipKey;
   /**
    * False when the tool's display name appears in the ChartOptions available-tools list.
    */
   private final boolean enabled;
   private final boolean visible;

   private boolean selected;

   public ToolDescriptor(String id, String smallIcon, String largeIcon, String nameKey, String tooltipKey, boolean enabled, boolean visible) {
      this.id = id;
      this.smallIcon = smallIcon;
      this.largeIcon = largeIcon;
      this.nameKey = nameKey;
      this.tooltipKey = tooltipKey;
      this.enabled = enabled;
      this.visible = visible;
   }

   public String getId() {
      return this.id;
   }

   public String getSmallIcon() {
      return this.smallIcon;
   }

   public String getLargeIcon() {
      return this.largeIcon;
   }

   public boolean isEnabled() {
      return this.enabled;
   }

   public boolean isVisible() {
      return this.visible;
   }

   public String getTooltipKey() {
      return tooltipKey;
   }

   public String getName() {
      return Messages.getMessage("Charts", nameKey);
   }

   public String getTooltip() {
      return Messages.getMessage("Charts", tooltipKey);
   }

   public boolean isSelected() {
      return selected;
   }

   void setSelected(boolean selected) {
      this.selected = selected;
   }

}
