/*
 * Wizard step where the user picks a data provider and fills in its settings. The constructor
 * fills the combo with the given provider (locked), or with the adapter derived from the
 * instrument's mode (locked), or with every adapter type that ProviderCatalog does not mark as an
 * MDP adapter. The selected provider is pushed to the wizard through setModel at construction and
 * again on each combo change, which ProviderChangeListener routes to onProviderChanged. Settings
 * entry and saving are delegated to a sub-step built by WizardStepFactory, which execute calls
 * with the selected provider.
 */
package CVS.mdp.wizard;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TextComboBox;
import CVS.i18n.Messages;
import CVS.quotes.AdapterKind;
import CVS.quotes.AdapterType;
import CVS.quotes.MdpConfig;
import CVS.quotes.ProviderCatalog;
import CVS.r.order.AccountSettings;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;

/**
 * Panel to fill MDP settings
 *
 */
class MdpSettingsPage extends ComponentPanel implements WizardStep2 {

	private MdpConfig strategyInfo;
	private MdpWizardPanel providerSink;
	private AutoSizeLabel idLabel;
	private TextComboBox providerCombo;
	private WizardStep mdpPanel;
	private AccountSettings instrument;

	public MdpSettingsPage(MdpConfig strategyInfo, AdapterType provider,
			AccountSettings instrument, MdpWizardPanel providerSink) {
		super();
		this.strategyInfo = strategyInfo;
		this.instrument = instrument;
		this.providerSink = providerSink;

		// -- id component --//
		this.idLabel = new AutoSizeLabel(" ");
		this.idLabel.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));

		// -- provider --//
		this.providerCombo = new TextComboBox("Provider");
		
		if (provider != null) {
			// provider specified
			this.providerCombo.addItem(provider);
			// Disabling the combo keeps the provider fixed when the caller chose it.
			this.providerCombo.setEnabled(false);
		} else if (instrument != null) {
			// instrument specified
			this.providerCombo.addItem(AdapterType.findByName(SourceUtils.toWireType(instrument.getMode()).getName()));
			this.providerCombo.setEnabled(false);
		} else {
			for (AdapterType type : (Iterable<AdapterType>) AdapterType.getAll()) {
				if (ProviderCatalog.isMdpAdapter(type)) {
					continue;
				}
				this.providerCombo.addItem(type);
			}
		}
		// set default selection
		if(provider!=null){
			this.providerCombo.setSelectedItem(provider);
		} else {
			// With no provider given, the local variable is reassigned from the combo's current
			// selection so the id label below has a value.
			this.providerCombo.setSelectedItem(0);
			provider = (AdapterType) this.providerCombo.getSelectedItem();
		}
		// The wizard model is set before the listener is attached, so the loading page can read it
		// even if the user never changes the selection.
		this.providerSink.setModel((AdapterType) this.providerCombo.getSelectedItem());
		this.providerCombo.addComboListener(new ProviderChangeListener(this));
		
		// The layout reads the combo's items and selection, so it must run after the combo is
		// filled.
		this.buildLayout();

		this.idLabel.setText(provider.getName());
		this.onLayoutComplete();
		// onProviderChanged replaces the provider name just written to the id label with the
		// source key from SourceUtils.
		this.onProviderChanged();
	}

	@Override
	public void destroy() {
		if (this.canClose()) {
			return;
		}
		this.providerCombo.dispose();
		super.destroy();
	}

	private void buildLayout() {

		final ComponentPanel topPanel = new ComponentPanel();
		topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.X_AXIS));
		topPanel.add(Box.createHorizontalStrut(5));
		topPanel.add(new AutoSizeLabel(Messages.getMessage("General", "Id:")));
		topPanel.add(Box.createHorizontalStrut(5));
		// fix the id label width
		this.idLabel.setFixedWidth(130);
		topPanel.add(this.idLabel);
		topPanel.add(Box.createHorizontalGlue());
		topPanel.add(new AutoSizeLabel(Messages.getMessage("General", "Provider:")));
		topPanel.add(Box.createHorizontalStrut(5));
		this.providerCombo.applyWidth(100);
		topPanel.add(this.providerCombo);
		topPanel.add(Box.createHorizontalStrut(5));

		topPanel.setHeight2(20);

		// main panel
		ComponentPanel mainPanel = new ComponentPanel();
		mainPanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
		mainPanel.add(Box.createVerticalGlue());

		mainPanel.add(topPanel);
		mainPanel.add(Box.createVerticalStrut(20));

		AdapterType provider = (AdapterType) this.providerCombo.getSelectedItem();
		
		boolean containsMdp = false;
		// The settings sub-step is created when at least one combo item is of MDP kind, not only
		// when the selected one is.
		for(int i=0, size = this.providerCombo.getItemCount();i<size;i++){
			if(((AdapterType) this.providerCombo.getItemAt(i)).getKind() == AdapterKind.MDP){
				containsMdp = true;
			}
		}
		if(containsMdp){
			this.mdpPanel = WizardStepFactory.getInstance().createStep(provider, this.instrument, this.strategyInfo);
	
			mainPanel.add(this.mdpPanel);
		}
		this.refreshMdpPanel(provider);
		mainPanel.add(Box.createVerticalGlue());

		// layout
		this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		this.add(Box.createHorizontalGlue());
		this.add(mainPanel);
		this.add(Box.createHorizontalGlue());
	}

	/**
	 * Called from the constructor and from ProviderChangeListener; it updates the wizard model,
	 * the id label and the sub-step in that order.
	 */
	final void onProviderChanged() {
		AdapterType provider = (AdapterType) this.providerCombo.getSelectedItem();

		this.providerSink.setModel(provider);

		this.idLabel.setText(SourceUtils.getSourceKey(provider));

		this.refreshMdpPanel(provider);
	}
	
	private void refreshMdpPanel(AdapterType provider){

		// The sub-step is loaded for every provider but shown only for MDP kind; other providers
		// keep it hidden.
		this.mdpPanel.load(provider);
		
		if(provider.getKind() == AdapterKind.MDP){
			this.mdpPanel.setVisible(true);
		} else {
			this.mdpPanel.setVisible(false);
		}
	}

	private void onLayoutComplete() {
	}

	@Override
	public boolean execute() {
		// save form data for the selected provider

		AdapterType provider = (AdapterType) this.providerCombo.getSelectedItem();
		
		// The step succeeds only if the sub-step's save for the current selection returns true.
		return this.mdpPanel.save(provider);
	}

	@Override
	public String getErrorMessage() {
		return null;
	}

	@Override
	public boolean cancel() {
		return true;
	}

	@Override
	public String getName() {
		return Messages.getMessage("General", "mdp_wizard_settings");
	}

	@Override
	public JComponent getView() {
		return this;
	}

	@Override
	public boolean isLastStep() {
		// Always true, unlike the loading page, whose isLastStep always returns false.
		return true;
	}
}
