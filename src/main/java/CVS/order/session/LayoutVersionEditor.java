/*
 * Panel with a label and two exclusive radio buttons choosing the screen layout version.
 * setLayoutVersion and getLayoutVersion map the buttons to and from LayoutVersion, with modern
 * meaning V2 and legacy V1. addVersionListener puts one listener on both buttons. destroy strips
 * every action listener again, then defers to DisposablePanel.
 */
package CVS.order.session;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.DisposablePanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.i18n.Messages;
import CVS.theme.LayoutVersion;
import CVS.util.ErrorReporter;

import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

/**
 * Editor for the screen layout version.
 * 
 */
public class LayoutVersionEditor extends DisposablePanel  {

	/**
	 * Both labels are looked up once, when the class is first loaded.
	 */
	public static final String MODERN_LABEL = Messages.getMessage("OrderEntry", "id_modern");
	public static final String LEGACY_LABEL = Messages.getMessage("OrderEntry", "id_legacy");

	private JRadioButton modernButton;
	private JRadioButton legacyButton;

	public LayoutVersionEditor(int space) {
		buildPanel(space);
	}

	/**
	 * 
	 * Removes the action listeners from the radio buttons
	 * 
	 */
	@Override
	public void destroy() {
		// A panel that can already close is taken as destroyed, so the cleanup runs at most once.
		if (canClose()) {
			return;
		}
		// Every action listener is removed, including any added through addVersionListener.
		ActionListener[] dl = legacyButton.getActionListeners();
		ActionListener[] dm = modernButton.getActionListeners();
		for (int i = 0; i < dl.length; i++) {
			legacyButton.removeActionListener(dl[i]);
		}
		for (int i = 0; i < dm.length; i++) {
			modernButton.removeActionListener(dm[i]);
		}
		super.destroy();
	}
	
	/**
	 * 
	 * Builds the panel content
	 * 
	 * @param space,
	 *            The space before the radio buttons, in units of five pixels
	 */
	private void buildPanel(int space) {
		this.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

		try {

			modernButton = new JRadioButton(MODERN_LABEL);
			legacyButton = new JRadioButton(LEGACY_LABEL);

			// getFont is overridden below, so both buttons take the default plain font when
			// FontFactory supplies one.
			modernButton.setFont(this.getFont());
			legacyButton.setFont(this.getFont());

			// The group makes the buttons exclusive. Until setLayoutVersion or a click selects
			// one, getLayoutVersion reports V1.
			ButtonGroup buttonGroup = new ButtonGroup();
			buttonGroup.add(modernButton);
			buttonGroup.add(legacyButton);

			String layoutVersionLabel = Messages.getMessage("OrderEntry",
					"id_use_screen_version");

			this.add(new AutoSizeLabel(layoutVersionLabel + ":"));

			// The gap is space times 5 pixels; for example, space 3 gives a 15 px strut.
			this.add(Box.createHorizontalStrut(space * 5));

			this.add(legacyButton);
			this.add(modernButton);

		} catch (Throwable t) {
			// Failures while building are reported, and the panel keeps whatever was added before
			// the error.
			ErrorReporter.report(t, this.getClass(),
					"LayoutVersionEditor.buildPanel() - ");
		}
	}

	/**
	 * @see DisposablePanel#getFont()
	 */
	@Override
	public Font getFont() {
		Font font =  FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		if (font == null) {
			return super.getFont();
		}
		return font;
	}

	/**
	 * 
	 * Gets the selected Layout Version
	 * 
	 * @return Layout Version
	 */
	public LayoutVersion getLayoutVersion() {
		// Any state other than modern being selected, including no selection, maps to V1.
		return modernButton.isSelected() ? LayoutVersion.V2 : LayoutVersion.V1;
	}
	
	/**
	 * 
	 * Sets the present Layout version.
	 *  
	 * @param layoutVersion
	 */
	public void setLayoutVersion(LayoutVersion layoutVersion) {
		try {
			// Any value other than V2, null included, selects the legacy button.
			if (layoutVersion == LayoutVersion.V2) {
				this.modernButton.setSelected(true);
			} else {
				this.legacyButton.setSelected(true);
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(),
					"LayoutVersionEditor.setLayoutVersion() - ");
		}
	}

	/**
	 * 
	 * Adds the version listener
	 * 
	 * @param listener,
	 *            The version listener
	 */
	public void addVersionListener(ActionListener listener) {
		// The same listener goes on both buttons, so it hears a click on either one.
		legacyButton.addActionListener(listener);
		modernButton.addActionListener(listener);
	}
}
