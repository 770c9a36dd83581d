/*
 * Single wizard step that lists the stored MDP configs and removes the selected one. execute drops
 * the config's exchanges when a connection entry exists and removes the config from the manager.
 * It then copies the config's name into the shared model for the page's success message, and it
 * refreshes quotes only when an entry was found. The list is filled once at construction, so
 * configs added later do not appear.
 */
package CVS.mdp.wizard;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.collections.ObjectListView;
import CVS.contract.ExchangesData;
import CVS.i18n.Messages;
import CVS.quotes.MdpConfig;
import CVS.quotes.MdpConfigManager;
import CVS.quotes.MdpConnection;
import CVS.quotes.ServiceLocator;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

class RemoveMdpStep extends ComponentPanel implements WizardStep2 {
   private JList list;
   private MdpConfig model;
   private JLabel titleLabel;

   public RemoveMdpStep(MdpConfig model) {
      this.model = model;
      // The store is read once here and the list is not refreshed afterwards.
      ObjectListView configs = ServiceLocator.getInstance().getMarketAPI().getTable().getStore().getSnapshot();
      Vector items = new Vector();
      for (MdpConfig config : (Iterable<MdpConfig>) configs) {
         items.addElement(config);
      }

      this.list = new JList(items);
      this.list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      // Preselects the first row; on an empty list nothing is selected and execute returns false.
      this.list.setSelectedIndex(0);
      this.titleLabel = new JLabel(Messages.getMessage("General", "mdp_wizard_remove_msg"));
      this.titleLabel.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
      ComponentPanel titlePanel = new ComponentPanel();
      titlePanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
      titlePanel.setLayout(new BoxLayout(titlePanel, BoxLayout.X_AXIS));
      titlePanel.add(this.titleLabel);
      titlePanel.add(Box.createHorizontalGlue());
      JScrollPane scrollPane = new JScrollPane(this.list);
      this.setLayout(new BorderLayout());
      this.add(titlePanel, "North");
      this.add(scrollPane, "Center");
      this.setBorder(BorderFactory.createEmptyBorder(50, 50, 50, 50));
   }

   @Override
   public void dispose() {
      if (!this.canClose()) {
         this.model = null;
         super.dispose();
      }
   }

   @Override
   public boolean cancel() {
      // Nothing runs in the background, so cancelling always succeeds.
      return true;
   }

   @Override
   public boolean execute() {
      MdpConfig selected = (MdpConfig)this.list.getSelectedValue();
      if (selected == null) {
         return false;
      }
      ServiceLocator locator = ServiceLocator.getInstance();
      MdpConfigManager configManager = locator.getMarketAPI().getTable();
      // Looked up by name; a config without an entry is still removed, just without exchange
      // cleanup or a quote refresh.
      MdpConnection entry = configManager.getEntry(selected.getName());
      if (entry != null) {
         ExchangesData exchanges = ExchangesData.getInstance();
         exchanges.removeMdpExchange(entry);
      }

      configManager.removeConfig(selected);
      // getSuccessMessage reads this name to say which config was removed.
      this.model.setName(selected.getName());
      if (entry != null) {
         locator.getQuoteHandler().refresh();
      }

      return true;
   }

   @Override
   public String getErrorMessage() {
      return null;
   }

   @Override
   public String getName() {
      return Messages.getMessage("General", "Remove");
   }

   @Override
   public JComponent getView() {
      return this;
   }

   @Override
   public boolean isLastStep() {
      return true;
   }
}
