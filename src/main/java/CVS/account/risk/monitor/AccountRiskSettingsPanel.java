/*
 * Builds the settings page for the theme stored under the key "Account Risk Monitor" and keeps its
 * preview in step with edits. createContentPanel stacks two rows: a grid of titled color groups
 * whose rows are bound by name to properties that AccountRiskTheme.createSettings defines, and a
 * preview panel sized from font metrics. When a row background property changes, onPropertyChanged
 * asks the theme to derive the matching foreground and then repaints the preview.
 */
package CVS.account.risk.monitor;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.i18n.Messages;
import CVS.themes.LayeredPreviewPanel;
import CVS.themes.ModuleConfig;
import CVS.themes.ThemePanel;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

//=============================================================
public class AccountRiskSettingsPanel extends ThemePanel
	{
	//=============================================================
	public AccountRiskSettingsPanel(ModuleConfig m)
		{
		super(m);
		}

	//=============================================================
	@Override
	public String getThemeKey()
		{
		return "Account Risk Monitor";
		}

	//=============================================================
	@Override
	protected void onPropertyChanged(CVS.properties.Property t)
		{
		// The config is cast to AccountRiskTheme, so this panel must be built with that theme; any
		// other ModuleConfig fails here with a ClassCastException on the first property change.
		AccountRiskTheme m = (AccountRiskTheme) getConfig();
		// Only the two row backgrounds lead to a derived foreground, and that derived value
		// overwrites a foreground picked earlier by hand; within this method any other property
		// change only reaches the repaint below.
		if(t.getName().equals("Even rows Background"))
			m.setEvenForeground((Color) t.getValue());
		if(t.getName().equals("Odd rows Background"))
  			m.setOddForeground((Color) t.getValue());

		// Whenever getThemeSelector returns a non-null value it must be a MarginPanel, or this
		// cast throws.
		MarginPanel previewPanel = (MarginPanel) getThemeSelector();
		if(previewPanel != null)
			previewPanel.repaintPreview();
		}
	//=============================================================
	@Override
	protected JPanel createContentPanel()
		{
		// This one plain default font titles all four bordered panels and also measures the
		// preview size below.
		Font  verdana12bold = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		FontMetrics fm = FallbackFont.getMetrics(verdana12bold);

		JPanel rowPanel = new JPanel();
		rowPanel.setLayout(new GridLayout(2, 1));

		JPanel panel2 = new JPanel();
		// With a non-zero row count, GridLayout derives the column count from the number of
		// components: four are added below, so the grid lays out as 2 rows by 2 columns, not 4.
		panel2.setLayout(new GridLayout(2, 4));

		// ------------------------------------------------------------
		ComponentPanel panel1 = new ComponentPanel();
		TitledBorder titledBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties","Odd rows colors"));
		titledBorder.setTitleFont(verdana12bold);
		panel1.setBorder(titledBorder);
		panel1.setLayout(new BoxLayout(panel1, BoxLayout.Y_AXIS));
		// The second argument of each createRow call must match a property name defined in
		// AccountRiskTheme.createSettings; onPropertyChanged compares against these same strings.
		panel1.add(createRow(Messages.getMessage("Properties","Background"), "Odd rows Background"));
		panel1.add(createRow(Messages.getMessage("Properties","Foreground"), "Odd rows Foreground"));
		panel2.add(panel1);

		panel1 = new ComponentPanel();
		titledBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties","Even rows colors"));
		titledBorder.setTitleFont(verdana12bold);
		panel1.setBorder(titledBorder);
		panel1.setLayout(new BoxLayout(panel1, BoxLayout.Y_AXIS));
		panel1.add(createRow(Messages.getMessage("Properties","Background"), "Even rows Background"));
		panel1.add(createRow(Messages.getMessage("Properties","Foreground"), "Even rows Foreground"));
		panel2.add(panel1);

		panel1 = new ComponentPanel();
		titledBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties","id_values_colors"));
		titledBorder.setTitleFont(verdana12bold);
		panel1.setBorder(titledBorder);
		panel1.setLayout(new BoxLayout(panel1, BoxLayout.Y_AXIS));
		panel1.add(createRow(Messages.getMessage("Properties","Negative"), "Negative value color"));
		panel1.add(createRow(Messages.getMessage("Properties","Positive"), "Positive value color"));
		panel2.add(panel1);

		// The empty label fills the fourth cell of the 2 by 2 grid.
		JLabel label7 = new JLabel();
		panel2.add(label7);

		rowPanel.add(panel2);

		JPanel previewLayeredPanel = new JPanel();
		previewLayeredPanel.setLayout(new BoxLayout(previewLayeredPanel, BoxLayout.Y_AXIS));
		titledBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Preview"));
		titledBorder.setTitleFont(verdana12bold);
		previewLayeredPanel.setBorder(titledBorder);

      LayeredPreviewPanel preview = getThemeSelector();
      // Width is five times the pixel width of the padded sample text; height is seven font lines
      // plus 17 pixels, e.g. with a 15-pixel line height, 7 × 15 + 17 = 122 pixels.
      preview.setWidth2(fm.stringWidth("  Short Opt Val  ") * 5);
      preview.setHeight2(fm.getHeight() * 7 + 17);
		previewLayeredPanel.add(preview);

		rowPanel.add(previewLayeredPanel);

		return rowPanel;
		}
	}
