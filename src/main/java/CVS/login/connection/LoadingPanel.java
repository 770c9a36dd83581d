/*
 * Shows a preloader icon with a caption beneath it, centered horizontally by glue on both sides.
 * The caption reads the accounts-loading message when isAccountsLoading is true, otherwise the
 * shared order book settings message.
 */
package CVS.login.connection;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.IconLoader;
import CVS.i18n.Messages;

import java.util.Objects;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

@SuppressWarnings("serial")
class LoadingPanel extends ComponentPanel {

	final SobEditor editor;

	public LoadingPanel(SobEditor editor, boolean isAccountsLoading) {
		super();
		this.editor = Objects.requireNonNull(editor);
		removeAll();

		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		ComponentPanel panel = new ComponentPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.add(Box.createVerticalGlue());

		JLabel loadingLabel = new JLabel(Messages.getMessage("General", "Loading Shared Order Book Settings"));
		// The settings label built above is replaced here, so only one label is added to the
		// panel.
		if (isAccountsLoading)
			loadingLabel = new JLabel(Messages.getMessage("General", "Loading Accounts"));
		loadingLabel.setOpaque(false);
		// Puts the caption under the icon and centers it horizontally on the icon.
		loadingLabel.setVerticalTextPosition(SwingConstants.BOTTOM);
		loadingLabel.setHorizontalTextPosition(SwingConstants.CENTER);

		Icon preloaderIcon = IconLoader.loadIcon("Preloader");

		loadingLabel.setIcon(preloaderIcon);
		loadingLabel.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));

		panel.add(loadingLabel);
		panel.add(Box.createVerticalGlue());

		add(Box.createHorizontalGlue());
		add(panel);
		add(Box.createHorizontalGlue());
	}

}
