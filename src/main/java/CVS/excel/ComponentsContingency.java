package CVS.excel;

import CVS.i18n.Messages;
import CVS.util.ContextRegistry;
import CVS.util.RunnableTask;
import CVS.util.SwingUtils;

import javax.swing.DefaultComboBoxModel;

/**
 * Reads Excel's current throttle interval and shows it in the panel's frequency combo. A fixed
 * choice (500, 1000, 2000 or 0 ms) is selected; any other value is put first in the list as the
 * panel's initial value and selected.
 */
class ComponentsContingency extends RunnableTask {
   private final AdvancedPanel panel;
   private final boolean async;

   ComponentsContingency(AdvancedPanel panel, boolean async) {
      super();
      this.panel = panel;
      this.async = async;
   }

   /**
    * Reads the registry now, or on the default context when async.
    */
   void load() {
      if (this.async) {
         ContextRegistry.getOrCreateInstance().getDefaultContext().submit(this);
      } else {
         this.execute();
      }
   }

   @Override
   protected void execute() {
      final Long millis = ExcelRegistry.getThrottleInterval();
      if (millis == null) {
         return;
      }
      if (this.async && !SwingUtils.isOnEventThread()) {
         SwingUtils.invokeLater(() -> this.show(millis));
      } else {
         this.show(millis);
      }
   }

   private void show(Long millis) {
      String sec = Messages.getMessage("Properties", "id_sec");
      String[] choices = {"1/2 " + sec, "1 " + sec, "2 " + sec, "" + Messages.getMessage("Properties", "id_real_time")};
      long[] values = {500L, 1000L, 2000L, 0L};
      for (int i = 0; i < values.length; i++) {
         if (values[i] == millis) {
            this.panel.setSelectedFrequency(i);
            return;
         }
      }
      DefaultComboBoxModel model = new DefaultComboBoxModel();
      model.addElement((millis / 1000.0) + " " + sec);
      for (String choice : choices) {
         model.addElement(choice);
      }
      this.panel.setRefreshMillis(millis);
      this.panel.setFrequencyModel(model);
      this.panel.setSelectedFrequency(0);
   }
}
