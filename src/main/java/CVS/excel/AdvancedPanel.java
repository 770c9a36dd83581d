/*
 * Settings row with a label and a combo of Excel update frequencies: half a second, one second,
 * two seconds and real time. On Windows the panel is passed to ComponentsContingency and a
 * FrequencyListener is attached. A new selection then flows to applyRefresh, which sets the
 * ExcelRegistry throttle interval. On other systems both controls are disabled and no listener is
 * attached.
 */
package CVS.excel;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.OperatingSystem;
import CVS.i18n.Messages;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;

public class AdvancedPanel extends ComponentPanel {
   private JLabel label;
   private JComboBox frequencyCombo;
   private FrequencyListener frequencyListener;
   private Long refreshMillis = null;

   public AdvancedPanel() {
      // Any exception while building is reported, and the panel keeps whatever parts were created
      // before it.
      try {
         this.createComponents();
         this.styleComponents();
         this.layoutComponents();
      } catch (Exception e) {
         ErrorReporter.report(e, this.getClass(), "Building content pane");
      }

   }

   @Override
   public void dispose() {
      // The teardown runs only when canClose returns false. The listener is detached before the
      // combo's children are removed.
      if (!this.canClose()) {
         super.dispose();
         if (this.frequencyListener != null && this.frequencyCombo != null) {
            this.frequencyCombo.removeActionListener(this.frequencyListener);
            this.frequencyListener = null;
         }

         if (this.label != null) {
            this.label.removeAll();
            this.label = null;
         }

         if (this.frequencyCombo != null) {
            this.frequencyCombo.removeAll();
         }

         this.refreshMillis = null;
         this.removeAll();
      }
   }

   private void createComponents() {
      this.label = new JLabel(Messages.getMessage("Properties", "excel_update_frequency") + " ");
      this.frequencyCombo = new JComboBox(new String[]{"1/2 " + Messages.getMessage("Properties", "id_sec"), "1 " + Messages.getMessage("Properties", "id_sec"), "2 " + Messages.getMessage("Properties", "id_sec"), "" + Messages.getMessage("Properties", "id_real_time")});
      boolean windows = false;
      if (OperatingSystem.detect() == OperatingSystem.WINDOWS) {
         windows = true;
         new ComponentsContingency(this, false).load();
      } else {
         this.label.setEnabled(false);
         this.frequencyCombo.setEnabled(false);
      }

      if (windows && this.frequencyCombo != null) {
         this.frequencyListener = new FrequencyListener(this);
         this.frequencyCombo.addActionListener(this.frequencyListener);
      }

   }

   private void layoutComponents() {
      this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
      this.add(Box.createHorizontalStrut(5));
      this.add(this.label, "West");
      this.add(Box.createHorizontalStrut(25));
      this.add(this.frequencyCombo);
      this.add(Box.createHorizontalGlue());
      this.updateUI();
   }

   /**
    * The stored value changes how FrequencyListener maps indexes: when it is set, index 0 means
    * this value and the fixed intervals move up by one.
    */
   void setRefreshMillis(Long millis) {
      this.refreshMillis = millis;
   }

   void setFrequencyModel(ComboBoxModel model) {
      if (model != null && this.frequencyCombo != null) {
         this.frequencyCombo.setModel(model);
      }

   }

   void setSelectedFrequency(int index) {
      if (this.frequencyCombo != null) {
         this.frequencyCombo.setSelectedIndex(index);
      }

   }

   final int getSelectedFrequencyIndex() {
      // Returns -1 when there is no combo, the same value JComboBox gives when nothing is
      // selected, and FrequencyListener ignores -1.
      return this.frequencyCombo != null ? this.frequencyCombo.getSelectedIndex() : -1;
   }

   final void applyRefresh(Long millis) {
      // A null interval is ignored.
      if (millis != null) {
         // On the Swing event thread the change is wrapped in a FrequencyTask and submitted to the
         // default context instead of calling ExcelRegistry directly.
         if (SwingUtils.isOnEventThread()) {
            ContextRegistry.getOrCreateInstance().getDefaultContext().submit(new FrequencyTask(this, millis));
         } else {
            ExcelRegistry.setThrottleInterval(millis);
         }

      }
   }

   private void styleComponents() {
      Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
      this.label.setFont(font);
      // The combo is capped at the label's height plus 5. For a 16-pixel label that gives a 150 by
      // 21 maximum and preferred size, with a 1 by 15 minimum.
      int height = this.label.getPreferredSize().height + 5;
      Dimension minSize = new Dimension(1, 15);
      Dimension maxSize = new Dimension(150, height);
      this.frequencyCombo.setFont(font);
      this.frequencyCombo.setMinimumSize(minSize);
      this.frequencyCombo.setMaximumSize(maxSize);
      this.frequencyCombo.setPreferredSize(maxSize);
   }

   final Long getRefreshMillis() {
      return this.refreshMillis;
   }

   @Override
   public void setEnabled(boolean on) {
      super.setEnabled(on);
      if (this.label != null) {
         this.label.setEnabled(on);
      }

      this.frequencyCombo.setEnabled(on);
   }
}
