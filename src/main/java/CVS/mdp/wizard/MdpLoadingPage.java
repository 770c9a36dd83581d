/*
 * Shows a status line and a preloader icon while the wizard applies the configuration gathered by
 * its earlier steps. When the wizard's model is of MDP kind, execute removes the stored
 * configuration with a matching endpoint, adds the new one (tested first when updating), and on
 * success loads its exchange data and reloads the quote handler. For any other kind it logs in to
 * the DDF provider instead. The cancel button is disabled at the start of execute and re-enabled
 * on each failure path, and the MDP result message is kept for getErrorMessage.
 */
package CVS.mdp.wizard;

import CVS.IconLoader;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.quotes.AdapterKind;
import CVS.quotes.AdapterType;
import CVS.quotes.DdfServerApi;
import CVS.quotes.FeedListeners;
import CVS.quotes.MdpConfig;
import CVS.quotes.MdpConfigManager;
import CVS.quotes.MdpConnection;
import CVS.quotes.MdpResult;
import CVS.quotes.ServiceLocator;
import CVS.contract.ExchangesData;
import CVS.i18n.Messages;
import CVS.util.StringBuilderPool;

import java.util.HashMap;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * A panel with a loader display
 */
class MdpLoadingPage extends ComponentPanel implements WizardStep2 {

	private MdpConfig strategy;
	private MdpWizardPanel wizard;
	private boolean isUpdate;
	private String statusText;
	private JLabel statusLabel;

	public MdpLoadingPage(MdpConfig strategy,
			boolean isUpdate, MdpWizardPanel wizard) {
		this.strategy = strategy;
		this.isUpdate = isUpdate;
		this.wizard = wizard;
		// layout
		this.buildLayout();
	}

	@Override
	public void destroy() {
		// When canClose() reports true the method returns at once and nothing is released;
		// otherwise the configuration reference is dropped before the superclass teardown.
		if (this.canClose()) {
			return;
		}
		this.strategy = null;
		super.destroy();
	}

	private void buildLayout() {
		StringBuilder s = StringBuilderPool.borrow();
		HashMap<String, Object> m = new HashMap<String, Object>();
		AdapterType provider = this.wizard.getModel();
		// The wizard model may still be null when this page is built, in which case the id
		// placeholder is filled with an empty string.
		m.put("mdp_id", provider == null ? "" : provider.getName());
		s.append(Messages.getMessage("General", "mdp_wizard_starting", m));
		s.append(". ");
		s.append(Messages.getMessage("General", "mdp_wizard_please_wait"));
		String text = s.toString();
		StringBuilderPool.recycle(s);

		this.statusLabel = new JLabel(text);
		this.statusLabel.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));

		// layout
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		this.add(this.wrapCentered(this.statusLabel));
		this.add(Box.createVerticalStrut(20));
		this.add(this.wrapCentered(new JLabel(IconLoader.loadIcon("Preloader"),
				SwingConstants.CENTER)));
	}

	private ComponentPanel wrapCentered(JComponent comp) {
		ComponentPanel panel = new ComponentPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.add(Box.createHorizontalGlue());
		panel.add(comp);
		panel.add(Box.createHorizontalGlue());
		return panel;
	}

	/**
	 * The flag goes straight to setCancelEnabled, so setBusy(false) disables cancel and
	 * setBusy(true) enables it again.
	 */
	private void setBusy(boolean isBusy) {
		((WizardPanel) this.wizard).setCancelEnabled(isBusy);
	}

	@Override
	public boolean execute() {
		this.setBusy(false);
		ServiceLocator loc = ServiceLocator.getInstance();
		if (this.wizard.getModel().getKind() == AdapterKind.MDP) {
			// replace the configuration with the same endpoint type
			MdpConfigManager mgr = loc.getMarketAPI().getTable();
			FeedListeners store = mgr.getStore();
			MdpConfig toRemove = null;
			// Only the first stored configuration whose endpoint compares equal with == is chosen;
			// if none matches, removeConfig receives null.
			for (MdpConfig c : (Iterable<MdpConfig>) store.getSnapshot()) {
				if (c.getEndpoint().getEndpoint() == this.strategy.getEndpoint()
						.getEndpoint()) {
					toRemove = c;
					break;
				}
			}
			mgr.removeConfig(toRemove);
			MdpResult result;
			// An update goes through testAndAddConfig, while a new configuration is added with
			// addConfig.
			if (this.isUpdate) {
				result = mgr.testAndAddConfig(this.strategy);
			} else {
				result = mgr.addConfig(this.strategy);
			}

			// statusText is set only on the MDP path, so after a failed DDF login getErrorMessage
			// returns whatever was stored earlier, possibly null.
			this.statusText = result.getMessage();
			if (result.isSuccess()) {
				MdpConnection ev = mgr.getEntry(this.strategy.getName());
				ExchangesData.getInstance().loadMdpExchange(ev);
				loc.getQuoteHandler().reload();
			} else {
				this.setBusy(true);
			}
			return result.isSuccess();
		} else {
			// log in to DDF
			DdfServerApi dss = loc.getMarketAPI().getIsrcProvider();
			try {
				// A login exception is only printed; the outcome is decided by isLoggedIn below.
				dss.login();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (dss.isLoggedIn()) {
				loc.getQuoteHandler().reload();
				return true;
			}
		}
		// Reached only when the DDF login did not succeed.
		this.setBusy(true);
		return false;
	}

	@Override
	public String getErrorMessage() {
		return this.statusText;
	}

	@Override
	public boolean cancel() {
		return true;
	}

	@Override
	public String getName() {
		HashMap<String, Object> m = new HashMap<String, Object>();
		m.put("mdp_id", this.strategy.getName());
		return Messages.getMessage("General", "mdp_wizard_starting", m);
	}

	@Override
	public JComponent getView() {
		return this;
	}

	/**
	 * Rebuilds the status text from the configuration's own name rather than the model name used
	 * in the constructor, refreshes the label, and always reports that this is not the last step.
	 */
	@Override
	public boolean isLastStep() {
		StringBuilder s = StringBuilderPool.borrow();
		HashMap<String, Object> m = new HashMap<String, Object>();
		m.put("mdp_id", this.strategy.getName());
		s.append(Messages.getMessage("General", "mdp_wizard_starting", m));
		s.append(". ");
		s.append(Messages.getMessage("General", "mdp_wizard_please_wait"));
		String text = s.toString();
		StringBuilderPool.recycle(s);
		this.statusLabel.setText(text);
		return false;
	}
}
