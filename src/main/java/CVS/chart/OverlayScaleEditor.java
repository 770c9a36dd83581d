/*
 * Scale-limits editor for overlay charts that adds a "Synchronize With Primary" checkbox, bound to
 * the ManualRange limits, and ties autoresize to it. In prompt mode it shows Apply, Apply to All
 * and Cancel instead of the base buttons and records whether the user confirmed; otherwise it
 * keeps the base behaviour.
 */
package CVS.chart;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.ControlPane;
import CVS.ComponentsV2.panes.YesNoCancelPane;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;

import java.awt.GridLayout;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;

public class OverlayScaleEditor extends ScaleLimitsEditor {
   /**
    * Receives the limits and the sync flag on the "No" command, so it must be set before that
    * command arrives in prompt mode.
    */
   public SeriesUpdater scaleListener = null;
   private boolean syncConfirmed;
   private boolean promptEnabled;

   /**
    * getLimits() must return a ManualRange; autoresize starts enabled exactly when that range is
    * synced with the primary.
    */
   public OverlayScaleEditor(char kind, double value, ScalingSettings scaling, boolean prompt) {
      super(kind, value, scaling, prompt);
      if (prompt) {
         this.setTitle(Messages.getMessage("Charts", "id_overlay_values_scale"));
      }

      this.syncConfirmed = false;
      this.promptEnabled = prompt;
      super.setAutoresizeEnabled(((ManualRange) this.getLimits()).isSyncWithPrimary());
   }

   @Override
   public void close() {
      if (this.canClose()) {
         return;
      }

      super.close();
   }

   /**
    * Any failure while adding the sync property is swallowed, so the group may lack it;
    * createAutoresizePanel checks for that null.
    */
   @Override
   protected PropertyGroup createProperties(char kind, double value) {
      PropertyGroup group = super.createProperties(kind, value);

      try {
         ManualRange limits = (ManualRange) this.getLimits();
         PropertyFactory factory = PropertyFactory.getInstance();
         Property property = factory.boolProperty("Synchronize With Primary", limits.isSyncWithPrimary());
         PropertyVisitor visitor = group.getChangeListener();
         visitor.visit(property);
      } catch (Throwable e) {
      }

      return group;
   }

   /**
    * Writes the checkbox value into the limits and the autoresize state; other properties go to
    * the base editor.
    */
   @Override
   protected void onPropertyChanged(Property property) {
      if (property.getName().equals("Synchronize With Primary")) {
         Boolean sync = (Boolean) property.getValue();
         ((ManualRange) this.getLimits()).setSyncWithPrimary(sync);
         super.setAutoresizeEnabled(sync);
      } else {
         super.onPropertyChanged(property);
      }

   }

   @Override
   protected ComponentPanel createAutoresizePanel() {
      PropertyContainer properties = this.getProperties();
      ComponentPanel panel = new ComponentPanel();
      panel.setLayout(new GridLayout(1, 2, 10, 10));
      panel.add(properties.getProperty("Autoresize").getOrCreateComponent());
      Property syncProperty = properties.getProperty("Synchronize With Primary");
      if (syncProperty != null) {
         panel.add(syncProperty.getOrCreateComponent());
      }

      return panel;
   }

   /**
    * The "No" control's icon is cleared.
    */
   @Override
   protected ControlPane createButtonPanel(boolean prompt) {
      if (prompt) {
         YesNoCancelPane pane = new YesNoCancelPane(BoxLayout.X_AXIS, 10, "Apply", "Apply to All", "Cancel");
         pane.setControlIcon("No", (ImageIcon) null);
         return pane;
      } else {
         return super.createButtonPanel(prompt);
      }
   }

   /**
    * Only in prompt mode: Yes confirms and closes, No pushes the current limits and sync flag to
    * scaleListener before confirming, and Cancel closes unconfirmed. Other commands go to the base
    * editor.
    */
   @Override
   protected void onCommand(String command) {
      if (this.promptEnabled) {
         if (command.equals("Yes")) {
            this.syncConfirmed = true;
            this.requestClose();
         } else if (command.equals("No")) {
            Property property = this.getProperties().getProperty("Synchronize With Primary");
            Boolean sync = (Boolean) property.getValue();
            this.scaleListener.updateSeries(super.getLimits(), sync);
            this.syncConfirmed = true;
            this.requestClose();
         } else if (command.equals("Cancel")) {
            this.syncConfirmed = false;
            this.requestClose();
         } else {
            super.onCommand(command);
         }
      } else {
         super.onCommand(command);
      }

   }

   /**
    * In prompt mode, acceptance comes only from the recorded confirmation.
    */
   @Override
   public boolean isAccepted() {
      if (this.promptEnabled) {
         return this.syncConfirmed;
      } else {
         return super.isAccepted();
      }
   }

   public void setScaleListener(SeriesUpdater listener) {
      this.scaleListener = listener;
   }
}
