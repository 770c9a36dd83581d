package CVS.themes;

import CVS.CVSApplication;
import CVS.IconLoader;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.editors.ColorSwatch;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.i18n.Messages;
import CVS.tabs.ListenableCheckBox;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Enumeration;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Dialog for editing the name, base color and row options of a theme.
 */
public class ThemeEditorDialog extends PopupContent {
	/**
	 * Flag indicating the user has confirmed our changes
	 */

	private boolean confirmed = false;

	/**
	 * The name of this theme
	 */
	private JTextField nameField;

	/**
	 * Is the use black and white for foreground selected
	 */
	private ListenableCheckBox blackAndWhiteBox;

	/**
	 * Is the odd rows even color selected.
	 */
	private ListenableCheckBox oddEvenBox;

	/**
	 * The theme default color
	 */
	private ColorSwatch colorChooser;

	/**
	 * Standard OK/Cancel button pane
	 */
	private OkCancelPane buttonPanel;

	/**
	 * buildLayout must run first. The setter calls then replace the defaults it chose.
	 */
	public ThemeEditorDialog(final String name, final Color color, final boolean useBlackAndWhite, final boolean useDifferent) {
		super();
		setTitle(Messages.getMessage("Properties", "Edit Selected Theme"));

		buildLayout();

		setThemeName(name);
		setColor(color);
		setBlackAndWhite(useBlackAndWhite);
		setOddEvenColors(useDifferent);
	}


	@Override
	public void destroy() {

		// Returns without releasing any component when canClose() is true.
		if (canClose() == true)
			return;
		oddEvenBox.reset();
		blackAndWhiteBox.reset();
		colorChooser.destroy();
		buttonPanel.destroy();
		super.destroy();
	}

	private void buildLayout()
	{

		final Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		final FontMetrics fm = FallbackFont.getMetrics(font);
		// Row height is the font's line height plus 6 px; the buttons get 4 px more.
		final int height = fm.getHeight() + 6;

		nameField = new JTextField();
		nameField.setFont(font);

		final ComponentPanel namePanel = new ComponentPanel();
		namePanel.setLayout(new BoxLayout(namePanel, BoxLayout.X_AXIS));
		namePanel.add(Box.createHorizontalStrut(5));
		final JLabel nameLabel = new JLabel(Messages.getMessage("OrderEntry", "Name"));
		nameLabel.setFont(font);
		// Lets the field stretch horizontally in the BoxLayout while keeping its preferred height.
		nameField.setMaximumSize(new Dimension(Integer.MAX_VALUE, nameField.getPreferredSize().height));
		namePanel.add(nameLabel);
		namePanel.add(Box.createHorizontalGlue());
		namePanel.add(Box.createHorizontalStrut(20));
		namePanel.add(nameField);
		namePanel.add(Box.createHorizontalStrut(5));

		colorChooser = new ColorSwatch("color", Color.BLACK);
		colorChooser.setHeight2(height);

		final ComponentPanel colorPanel = new ComponentPanel();
		colorPanel.setLayout(new BoxLayout(colorPanel, BoxLayout.X_AXIS));
		colorPanel.add(Box.createHorizontalStrut(5));
		final JLabel colorLabel = new JLabel(Messages.getMessage("Properties", "Base Color"));
		colorLabel.setFont(font);
		colorPanel.add(colorLabel);
		colorPanel.add(Box.createHorizontalGlue());
		colorPanel.add(Box.createHorizontalStrut(20));
		colorPanel.add(colorChooser);
		colorPanel.add(Box.createHorizontalStrut(5));

		final ComponentPanel blackAndWhitePanel = new ComponentPanel();
		blackAndWhitePanel.setLayout(new BoxLayout(blackAndWhitePanel, BoxLayout.X_AXIS));

		blackAndWhiteBox = new ListenableCheckBox(Messages.getMessage("Properties", "Use Black And White Foreground"));
		blackAndWhiteBox.setFont(font);
		// Fixed width is the label's text width plus 40 px, leaving room for the check mark.
		int width = fm.stringWidth(Messages.getMessage("Properties", "Use Black And White Foreground")) + 40;
		blackAndWhiteBox.setFixedSize(new Dimension(width, height));
		// Both boxes start selected, and the constructor then sets their real state.
		blackAndWhiteBox.setSelected(true);
		blackAndWhitePanel.add(blackAndWhiteBox);
		blackAndWhitePanel.add(Box.createHorizontalStrut(5));
		blackAndWhitePanel.add(Box.createHorizontalGlue());

		final ComponentPanel oddEvenColorPanel = new ComponentPanel();
		oddEvenColorPanel.setLayout(new BoxLayout(oddEvenColorPanel, BoxLayout.X_AXIS));

		oddEvenBox = new ListenableCheckBox("Different Odd And Even Rows Color");
		oddEvenBox.setFont(font);
		width = fm.stringWidth("Different Odd And Even Rows Color") + 40;
		oddEvenBox.setFixedSize(new Dimension(width, height));
		oddEvenBox.setSelected(true);
		oddEvenColorPanel.add(oddEvenBox);
		oddEvenColorPanel.add(Box.createHorizontalStrut(5));
		oddEvenColorPanel.add(Box.createHorizontalGlue());

		buttonPanel = new OkCancelPane(0, 5, "Ok", "Cancel",
		        IconLoader.loadIcon("ok"), IconLoader.loadIcon("cancel"));
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		buttonPanel.addListener(getActionListener());
		buttonPanel.setControlHeight("Ok", height + 4);
		buttonPanel.setControlHeight("Cancel", height + 4);

		// lets lay our components inside our container
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(Box.createVerticalStrut(5));
		add(namePanel);
		add(Box.createVerticalStrut(5));
		add(colorPanel);
		add(Box.createVerticalStrut(5));
		add(blackAndWhitePanel);
		add(Box.createVerticalStrut(5));
		add(oddEvenColorPanel);
		add(Box.createVerticalStrut(5));
		add(buttonPanel);
	}

	/**
	 * Sets the name displayed by this dialog
	 * @param name The theme name
	 */
	public void setThemeName(final String name)
	{
		nameField.setText(name);
	}

	/**
	 * Select the base color for the theme
	 * @param color The selected base color
	 */
	public void setColor(final Color color)
	{
		colorChooser.setColor(color);
	}

	/**
	 * Select if we are using black and white selection for foreground objects
	 * @param enabled <b>true</b> we are using black and white selection
	 */
	public void setBlackAndWhite(final boolean enabled)
	{
		blackAndWhiteBox.setSelected(enabled);
	}

	/**
	 * Select if we are using odd and even colors for rows.
	 * @param enabled <b>true</b> we are using different colors for odd an even rows
	 */
	public void setOddEvenColors(final boolean enabled)
	{
		oddEvenBox.setSelected(enabled);
	}

	/**
	 *
	 * Determine whether the user or not has select to continue and save
	 * the name and preferences or not.
	 * @return <b>true</b>If the user is continuing
	 */
	public boolean isConfirmed()
	{
		return confirmed;
	}

	@Override
	protected void onCommand(final String ac)
	{
		if (ac == "Ok") {
			final String name = nameField.getText().trim();

			// A blank or whitespace-only name is rejected, and the dialog stays open.
			if (name.length() == 0) {
				new MessageWindow(Messages.getMessage("General", "You have to enter a name."),
				        MessageWindow.warningLevel).showPopupTitled(CVSApplication.getInstance().getActiveWindow2(),
				        Messages.getMessage("General", "Warning"), true);
				return;
			}

			// getThemes may trigger the first load of the theme list.
			final Enumeration tList = ThemesManager.getInstance().getThemes();
			while (tList.hasMoreElements()) {
				final Theme2 theme = (Theme2) tList.nextElement();
				if (theme.toString().toUpperCase().equals(name.toUpperCase())) {
					final HashMap<String, String> vars = new HashMap<String, String>(2);
					vars.put("theme", name);
					vars.put("linefeed", "\n");
				}
			}

			// The caller reads this through isConfirmed after the dialog closes.
			confirmed = true;
			requestClose();
		} else if (ac == "Cancel") {
			confirmed = false;
			requestClose();
		}
	}

	/**
	 * Returns the untrimmed name, although only the trimmed text was checked for emptiness. Builds
	 * new settings on every call.
	 */
	public ThemeSettings getTheme()
	{
		return new ThemeSettings(nameField.getText(),
		        colorChooser.getColor(),
		        blackAndWhiteBox.isSelected(),
		        oddEvenBox.isSelected());
	}
}
