/*
 * Builds one horizontal settings row from ChartPluginSettings: a checkbox showing or hiding orders
 * on the chart, and two radio buttons choosing the legacy or modern presentation style. One
 * OrdersToggleListener, created with this panel, is registered on all three controls.
 * onShowChanged and onModeChanged write choices back to the settings. The radio buttons stay
 * enabled only while the checkbox is selected.
 */
package app.trading.chartoptions;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.i18n.Messages;
import CVS.chart.orderentry.ChartPluginSettings;
import CVS.chart.orderentry.PresentationStyle;

import javax.swing.Box;
import javax.swing.BoxLayout;

public class OrdersChartToggle extends ComponentPanel
{
   /**
    * Read during construction and written on every change; after destroy clears it, onShowChanged
    * and onModeChanged must not receive a matching key.
    */
   private ChartPluginSettings chart;
   private CVSCheckBox showToggle;
   private RadioButton legacyButton;
   private RadioButton modernButton;
   private OrdersToggleListener listener;

   public OrdersChartToggle(ChartPluginSettings chart)
   {
      this.chart = chart;
      listener = new OrdersToggleListener(this);

      // The same text is the label's message key and the settings key, here and in onShowChanged,
      // so all three must change together.
      showToggle = new CVSCheckBox("show", Messages.getMessage("Properties", "Show Orders on the Chart"));
      showToggle.setSelected(chart.getBoolean("Show Orders on the Chart"));
      showToggle.addCheckListener(listener);

      legacyButton = new RadioButton("legacy", Messages.getMessage("OrderEntry", "id_legacy"));
      legacyButton.setSelected(chart.getOrdersStyle() == PresentationStyle.LEGACY);
      legacyButton.addActionListener(listener);
      // Starts disabled when orders are hidden, just as onShowChanged does on later changes.
      legacyButton.setEnabled(showToggle.isSelected());

      modernButton = new RadioButton("modern", Messages.getMessage("OrderEntry", "id_modern"));
      modernButton.setSelected(chart.getOrdersStyle() == PresentationStyle.MODERN);
      modernButton.addActionListener(listener);
      modernButton.setEnabled(showToggle.isSelected());

      RadioGroup group = new RadioGroup();
      group.addRadio(legacyButton);
      group.addRadio(modernButton);

      setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
      add(showToggle);
      add(Box.createHorizontalStrut(10));
      
      add(legacyButton);
      add(Box.createHorizontalStrut(10));
      add(modernButton);

      add(Box.createHorizontalGlue());
   }

   @Override
   public void destroy()
   {
      if (canClose())
         return;

      modernButton.removeActionListener(listener);
      modernButton.dispose();
      legacyButton.removeActionListener(listener);
      legacyButton.dispose();
      showToggle.removeCheckListener(listener);
      showToggle.dispose();

      chart = null;
      super.destroy();
   }

   final void onShowChanged(String key, boolean show)
   {
      // Keys from other controls are ignored; a match stores the flag and enables or disables both
      // radio buttons to match it.
      if (key.equals(showToggle.getActionCommand2()))
      {
         chart.setBoolean("Show Orders on the Chart", show);
         legacyButton.setEnabled(show);
         modernButton.setEnabled(show);
      }
   }

   final void onModeChanged(String key)
   {
      // The style comes from the buttons' selection state, not from the key; if neither button is
      // selected, the stored style stays unchanged.
      if ((key.equals(legacyButton.getCommand())) || (key.equals(modernButton.getCommand())))
      {
         if (legacyButton.isSelected())
            chart.setOrdersStyle(PresentationStyle.LEGACY);
         else if (modernButton.isSelected())
            chart.setOrdersStyle(PresentationStyle.MODERN);
      }
   }

   @Override
   public void setEnabled(boolean enable)
   {
      super.setEnabled(enable);
      // Enabling restores the dependency rather than enabling everything: with the checkbox
      // unchecked, enable(true) turns the checkbox on but leaves both radio buttons disabled.
      if (enable)
      {
         if (showToggle != null)
            showToggle.setEnabled(true);

         if (legacyButton != null)
            legacyButton.setEnabled(showToggle.isSelected());

         if (modernButton != null)
            modernButton.setEnabled(showToggle.isSelected());
      }
      else
      {
         if (showToggle != null)
            showToggle.setEnabled(false);

         if (legacyButton != null)
            legacyButton.setEnabled(false);

         if (modernButton != null)
            modernButton.setEnabled(false);
      }
   }

   public int getToggleWidth()
   {
      return showToggle.getPreferredSize().width;
   }

   /**
    * With several rows, passing the largest getToggleWidth value to each row's setToggleWidth
    * gives their checkboxes one width.
    */
   public void setToggleWidth(int width)
   {
      showToggle.setFixedWidth(width);
   }
   
}
