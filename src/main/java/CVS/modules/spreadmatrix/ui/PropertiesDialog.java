package CVS.modules.spreadmatrix.ui;

import CVS.contentpanes.spreadmatrix.chart.ThemeSwatchPanel;
import CVS.i18n.Messages;
import CVS.mimevo.MimeVoSettings;
import CVS.mimevo.SpreadMatrixManager;
import CVS.mimevo2.SpreadFontPanel;
import CVS.properties.Property;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Preferences dialog of a spread matrix window. It edits a copy of the window's settings; the
 * caller reads the copy through getResult once the dialog was accepted.
 */
public class PropertiesDialog {

	private static final String[] DISPLAY_PROPERTIES = {
		"Show bid/ask/trade size", "Show Last Field Only", "Font Size", "Row Insets" };

	private final MimeVoSettings result;
	private String title = "";
	private boolean accepted;

	public PropertiesDialog(SpreadMatrixManager manager) {
		result = (MimeVoSettings) manager.getSettings().clone();
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Build the dialog over the given owner component and show it; with modal set, returns once
	 * the user closed it.
	 */
	public void setup(Component owner, boolean modal) {
		final JDialog dialog = new JDialog(owner == null ? null : SwingUtilities.getWindowAncestor(owner), title);
		dialog.setModal(modal);
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		JPanel content = new JPanel();
		content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
		content.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		content.add(new ThemeSwatchPanel(result.getSettings()));
		content.add(new SpreadFontPanel(result.getSettings()));

		JPanel display = new JPanel(new GridLayout(0, 2, 5, 3));
		for (int i = 0; i < DISPLAY_PROPERTIES.length; i++) {
			Property p = result.getSettings().getProperty(DISPLAY_PROPERTIES[i]);
			if (p != null) {
				display.add(new JLabel(p.getLabel()));
				display.add(p.getOrCreateComponent());
			}
		}
		content.add(display);

		JButton ok = new JButton(Messages.getMessage("General", "OK"));
		ok.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				accepted = true;
				dialog.dispose();
			}
		});
		JButton cancel = new JButton(Messages.getMessage("General", "Cancel"));
		cancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				accepted = false;
				dialog.dispose();
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);

		dialog.getContentPane().setLayout(new BorderLayout());
		dialog.getContentPane().add(content, BorderLayout.CENTER);
		dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
		dialog.getRootPane().setDefaultButton(ok);
		dialog.pack();
		dialog.setLocationRelativeTo(owner);
		dialog.setVisible(true);
	}

	public boolean isAccepted() {
		return accepted;
	}

	public MimeVoSettings getResult() {
		return result;
	}
}
