/*
 * Adds a choice between chain and advanced options views to the standard window settings item. The
 * choice is saved as an optionsType attribute and, through getMenuTitle, becomes the window key
 * that gets opened.
 */
package CVS.workspace;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.i18n.Messages;
import CVS.xml.XmlNode;

import java.awt.Font;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

/**
 * Window settings item for the options module, extended with a type choice (chains or advanced).
 */
class OptionsMenuItem extends WindowSettingsPanel {

	/**
	 * Components
	 */
	private JRadioButton chainsButton;
	private JRadioButton advancedButton;

	final TriggeringManager context;

	/**
	 * Creates a new OptionsMenuItem.
	 * 
	 */
	public OptionsMenuItem(TriggeringManager context, String label) {
		super(context, label);
		this.context = Objects.requireNonNull(context);

	}

	@Override
	protected ComponentPanel newPanel(int labelWidth) {

		Font plainFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

		AutoSizeLabel typeLabel = new AutoSizeLabel(Messages.getMessage("General", "Type"));
		typeLabel.setFixedWidth(labelWidth);
		// Chains starts selected, so a new item gives "Options Chain" when both modules are
		// enabled and saves "Snapshot".
		chainsButton = new JRadioButton(Messages.getMessage("General", "Chains"), true);
		advancedButton = new JRadioButton(Messages.getMessage("General", "Advanced"), false);

		chainsButton.setFont(plainFont);
		advancedButton.setFont(plainFont);

		// The group makes the two buttons exclusive, so exactly one of them is selected at a time.
		ButtonGroup group = new ButtonGroup();
		group.add(chainsButton);
		group.add(advancedButton);

		ComponentPanel panel = new ComponentPanel();

		// the type choice is only shown when both options modules are available
		if (TriggeringManager.isOptionsChainEnabled() && TriggeringManager.isAdvancedOptionsEnabled()) {
			// When either module is disabled, an empty panel is returned, but the buttons still
			// exist, so toElement and applyElement keep working.
			panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
			panel.add(typeLabel);
			panel.add(Box.createHorizontalStrut(15));
			panel.add(chainsButton);
			panel.add(Box.createHorizontalStrut(5));
			panel.add(advancedButton);
			panel.add(Box.createHorizontalGlue());

			panel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
		}
		return panel;
	}

	@Override
	public XmlNode toElement(String tagName) {

		XmlNode modNode = super.toElement(tagName);

		// The chains choice is saved as "Snapshot", not "Chains"; applyElement only checks for
		// "Advanced", so any other value falls back to chains.
		modNode.setAttribute("optionsType", (advancedButton.isSelected()) ? "Advanced" : "Snapshot");

		return modNode;

	}

	@Override
	public void applyElement(XmlNode modNode) {

		if (modNode == null) {
			return;
		}

		String type = modNode.getAttribute("optionsType");
		boolean advanced = false;

		if (type != null && type.equals("Advanced")) {
			advanced = true;
		}

		// Both buttons are set explicitly instead of relying on the group, so a restored
		// "Advanced" selects advancedButton and clears chainsButton.
		chainsButton.setSelected(advanced ? false : true);
		advancedButton.setSelected(advanced ? true : false);

		// The subclass state is applied first, and the base item then applies the rest of the
		// node.
		super.applyElement(modNode);
	}

	/**
	 * Returns the window key of the options module to open.
	 */
	public String getMenuTitle() {

		// With both modules enabled, the selection decides the key. With only advanced enabled,
		// the key is always "Options". In every other case, including neither being enabled, it is
		// "Options Chain".
		if (TriggeringManager.isOptionsChainEnabled() && TriggeringManager.isAdvancedOptionsEnabled()) {
			return advancedButton.isSelected() ? "Options" : "Options Chain";
		} else if (TriggeringManager.isAdvancedOptionsEnabled()) {
			return "Options";
		} else {
			return "Options Chain";
		}

	}

}
