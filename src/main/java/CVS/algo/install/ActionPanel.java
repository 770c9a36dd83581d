/*
 * Panel showing a header, an HTML description and two buttons, launch and back test, that both
 * forward their fire events to the listener passed to the constructor. Both buttons start
 * disabled; the owner enables them through setLaunchEnabled and setBackTestEnabled and fills the
 * text with setDescription. setFont scales the buttons and restyles both labels, and close
 * disposes the buttons before closing the panel itself.
 */
package CVS.algo.install;

import CVS.ComponentsV2.ComponentButton;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.StyledButtonUI;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.q.G.lookSettings.LookSettings;
import CVS.util.SwingUtils2;
import CVS.algo.ui2.Translations;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

public class ActionPanel extends ComponentPanel {

	private final JLabel descriptionLabel;
	private final ComponentButton launchButton;
	private final ComponentButton backTestButton;
	private final JLabel descriptionHeader;

	public ActionPanel(StringActionListener listener) {
		this.launchButton = new ComponentButton("launch");
		this.launchButton.setText(Translations.translate("launch"));
		this.backTestButton = new ComponentButton("back test");
		this.backTestButton.setText(Translations.translate("backtest"));
		this.descriptionHeader = new JLabel(Translations.translate("description"));
		// ZeroWidthLabel reports a preferred width of zero, so long description text never widens
		// the panel; the label's width comes from the horizontal fill in createDescriptionPanel
		// instead.
		this.descriptionLabel = new ZeroWidthLabel();
		descriptionLabel.setHorizontalAlignment(JLabel.LEFT);
		layoutControls();
		setBackground(LookSettings.rowBackground);
		setBorder(LookSettings.boxBorder);
		launchButton.setUI(StyledButtonUI.createConfirmation());
		launchButton.addFireListener(listener);
		backTestButton.setUI(StyledButtonUI.createRegular());
		backTestButton.addFireListener(listener);
		// Both buttons stay disabled until the owner enables them.
		setLaunchEnabled(false);
		setBackTestEnabled(false);

	}

	@Override
	public void close() {
		// Teardown runs only while canClose() is false; otherwise the method returns without
		// disposing anything.
		if (canClose()) {
			return;
		}
		launchButton.dispose();
		backTestButton.dispose();
		super.close();
	}

	private void layoutControls() {
		setLayout(new GridBagLayout());
		GridBagConstraints cons = new GridBagConstraints();
		JPanel table = createDescriptionPanel();
		TransparentPanel result = new TransparentPanel();
		// First row: the description panel spans both columns, with a 10-pixel margin on each
		// side.
		cons.gridwidth = 2;
		cons.anchor = GridBagConstraints.NORTH;
		cons.weighty = 0.99;
		cons.weightx = 1;
		cons.fill = GridBagConstraints.HORIZONTAL;
		cons.gridx = 0;
		cons.insets.left = 10;
		cons.insets.right = 10;
		add(table, cons);
		cons.fill = GridBagConstraints.NONE;
		cons.gridwidth = 1;
		cons.insets.left = 0;
		cons.insets.right = 0;
		cons.insets.top = 4;
		cons.insets.bottom = 4;
		// Launch sits in column 0 anchored south-east and back test in column 1 anchored
		// south-west, so the two meet in the middle of the row below the description, separated by
		// back test's 8-pixel left inset.
		cons.anchor = GridBagConstraints.SOUTHEAST;
		add(launchButton, cons);
		cons.insets.left = 8;
		cons.gridx = 1;
		cons.anchor = GridBagConstraints.SOUTHWEST;
		add(backTestButton, cons);
		// A transparent filler in column 0 takes a small share of the height: weighty 0.06 against
		// 0.99 for the rows above it.
		cons.gridx = 0;
		cons.fill = GridBagConstraints.VERTICAL;
		cons.weighty = 0.06;
		cons.anchor = GridBagConstraints.CENTER;
		add(result, cons);

	}

	private JPanel createDescriptionPanel() {
		JPanel result = new TransparentPanel();
		result.setLayout(new GridBagLayout());
		GridBagConstraints cons = new GridBagConstraints();
		cons.gridx = 0;
		cons.fill = GridBagConstraints.HORIZONTAL;
		cons.weightx = 1;
		result.add(descriptionHeader, cons);
		cons.fill = GridBagConstraints.HORIZONTAL;
		cons.weightx = 1;
		result.add(descriptionLabel, cons);
		final int globalInset = 10;
		// The header gets a bottom rule in the grid color plus 10 pixels above and below; the
		// description label gets the same padding without the rule.
		CompoundBorder border = BorderFactory.createCompoundBorder(new MatteBorder(0, 0, 1, 0, LookSettings.gridColor),
				new EmptyBorder(globalInset, 0, globalInset, 0));
		descriptionHeader.setBorder(border);
		descriptionLabel.setBorder(new EmptyBorder(globalInset, 0, globalInset, 0));
		return result;
	}

	public void setBackTestEnabled(boolean enable) {
		backTestButton.setEnabled(enable);
	}

	public void setLaunchEnabled(boolean enable) {
		launchButton.setEnabled(enable);
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);
		// setFont can be called before this constructor has assigned the fields, for example
		// during superclass construction; the fields are then null and only the panel's own font
		// is set.
		if (launchButton == null) {
			return;
		}
		Font bold = FontFactory.deriveFontByStyle(font, FontStyle.STYLE_BOLD);
		launchButton.setFont(bold);
		backTestButton.setFont(bold);
		// Button size follows the font size through SwingUtils2.linearScale with the bounds shown,
		// and the same size is used as minimum and preferred for both buttons so they stay equal.
		int width1 = (int) SwingUtils2.linearScale(190.0, 240.0, font.getSize());
		int height = (int) SwingUtils2.linearScale(32.0, 50.0, font.getSize());
		Dimension size = new Dimension(width1, height);
		launchButton.setMinimumSize(size);
		launchButton.setPreferredSize(size);
		backTestButton.setMinimumSize(size);
		backTestButton.setPreferredSize(size);
		descriptionHeader.setFont(bold);
		descriptionLabel.setFont(font);
	}

	/**
	 * @param text may be an HTML formatted String
	 */
	public void setDescription(String text) {
		// Wrapping in html tags makes the JLabel render the text as HTML, which lets it wrap to
		// the label's width.
		descriptionLabel.setText("<html>" + text + "</html>");
	}

	public void applyTheme(LookSettings theme) {
		// Colors are read from the theme by key; the buttons are left with their StyledButtonUI
		// look.
		Color background = theme.getColor("row background");
		Color foreground = theme.getColor("row foreground");
		setBackground(background);
		descriptionHeader.setForeground(foreground);
		descriptionLabel.setForeground(foreground);
	}

}
