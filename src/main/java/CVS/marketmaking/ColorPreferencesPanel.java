/*
 * Builds a preferences panel that edits the colors of odd, even, highlighted, completed and failed
 * table rows, plus a grid color and a table font size. It moves these values to and from the look
 * settings of a MarketMakingSettings. The constructor runs buildEditor, which lays out six titled
 * groups. Each row in a group comes from createSimilarPanel, which pairs a localized label with
 * its editor. loadSettings copies stored values into the editor fields by short keys, and
 * saveSettings writes them back under the same keys. If buildEditor fails partway, later fields
 * stay null, and a later load or save that touches them reports the error instead of throwing.
 */
package CVS.marketmaking;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.editors.CVSEditor;
import CVS.ComponentsV2.editors.ColorSwatch;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class ColorPreferencesPanel extends ComponentPanel {
	
	/**
	 * Each pair of swatches holds the background and foreground color for one row state; the key
	 * each swatch maps to is fixed in loadSettings and saveSettings.
	 */
	private ColorSwatch oddBackground;
	private ColorSwatch oddForeground;
	
	private ColorSwatch evenBackground;
	private ColorSwatch evenForeground;
	
	private ColorSwatch highlightBackground;
	private ColorSwatch highlightForeground;
	
	private ColorSwatch completedBackground;
	private ColorSwatch completedForeground;
	
	private ColorSwatch failedBackground;
	private ColorSwatch failedForeground;
	
	/**
	 * Grid color and table font size, both edited in the Table group.
	 */
	private ColorSwatch gridColor;
	private IntegerEditor gridFont;
	
	/**
	 * All editors are built here, so the fields exist before any load or save unless the build
	 * failed and was reported.
	 */
	public ColorPreferencesPanel() {
		super();
		buildEditor();
	}
	
	/**
	 * Each group is a JPanel with a localized titled border in the plain default font and a
	 * two-row grid holding one label and editor pair per row. Any failure is reported and ends the
	 * build, leaving later groups and fields unset.
	 */
	private void buildEditor() {
		try {
			// Fetched once and reused for every group title.
			final Font iniFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
			//// odd rows
			final JPanel oddRowsPanel = new JPanel();
			// Titles and label texts are looked up through Messages under the Properties group
			// with the given key.
			final TitledBorder oddRowsBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Odd Rows"));
			oddRowsBorder.setTitleFont(iniFont);
			oddRowsPanel.setBorder(oddRowsBorder);
			// Two rows filled in add order: background first, then foreground.
			oddRowsPanel.setLayout(new GridLayout(2, 1));
			final AutoSizeLabel oddRowsBackgroundLabel = new AutoSizeLabel(Messages.getMessage("Properties", "Background"));
			// The swatch gets a fixed, unlocalized string, while the label beside it is localized.
			oddBackground = new ColorSwatch("Odd Background Color");
			final AutoSizeLabel oddRowsForegroundLabel = new AutoSizeLabel(Messages.getMessage("Properties", "Foreground"));
			oddForeground = new ColorSwatch("Odd Foreground Color");
			//// organize panel
			ComponentPanel oddRowsBackgroundPanel = createSimilarPanel(oddRowsBackgroundLabel, oddBackground);
			ComponentPanel oddRowsForegroundPanel = createSimilarPanel(oddRowsForegroundLabel, oddForeground);
			oddRowsPanel.add(oddRowsBackgroundPanel);
			oddRowsPanel.add(oddRowsForegroundPanel);
			/////// even rows
			final JPanel evenRowsPanel = new JPanel();
			final TitledBorder evenRowsBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Even Rows"));
			evenRowsBorder.setTitleFont(iniFont);
			evenRowsPanel.setBorder(evenRowsBorder);
			evenRowsPanel.setLayout(new GridLayout(2, 1));
			final AutoSizeLabel evenRowsBackgroundLabel = new AutoSizeLabel(Messages.getMessage("Properties", "Background"));
			evenBackground = new ColorSwatch("Even Background Color");
			final AutoSizeLabel evenRowsForegroundLabel = new AutoSizeLabel(Messages.getMessage("Properties", "Foreground"));
			evenForeground = new ColorSwatch("Even Foreground Color");
			/// organize panel
			ComponentPanel evenRowsBackgroundPanel = createSimilarPanel(evenRowsBackgroundLabel, evenBackground);
			ComponentPanel evenRowsForegroundPanel = createSimilarPanel(evenRowsForegroundLabel, evenForeground);
			evenRowsPanel.add(evenRowsBackgroundPanel);
			evenRowsPanel.add(evenRowsForegroundPanel);
			/////// highlighted rows
			final JPanel highlightedRowsPanel = new JPanel();
			final TitledBorder highlightedRowsBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "id_highlight"));
			highlightedRowsBorder.setTitleFont(iniFont);
			highlightedRowsPanel.setBorder(highlightedRowsBorder);
			highlightedRowsPanel.setLayout(new GridLayout(2,1));
			final AutoSizeLabel highlightedRowsBackgroundLabel = new AutoSizeLabel(Messages.getMessage("Properties", "Background"));
			highlightBackground = new ColorSwatch("Highlight Background Color");
			final AutoSizeLabel highlightedRowsForegroundLabel = new AutoSizeLabel(Messages.getMessage("Properties", "Foreground"));
			highlightForeground = new ColorSwatch("Highlight Foreground Color");
			/// organize panel
			ComponentPanel highlightedRowsBackgroundPanel = createSimilarPanel(highlightedRowsBackgroundLabel, highlightBackground);
			ComponentPanel highlightedRowsForegroundPanel = createSimilarPanel(highlightedRowsForegroundLabel, highlightForeground);
			highlightedRowsPanel.add(highlightedRowsBackgroundPanel);
			highlightedRowsPanel.add(highlightedRowsForegroundPanel);
			/////// completed rows
			final JPanel completedRowsPanel = new JPanel();
			final TitledBorder completedRowsBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Completed Strategies"));
			completedRowsBorder.setTitleFont(iniFont);
			completedRowsPanel.setBorder(completedRowsBorder);
			completedRowsPanel.setLayout(new GridLayout(2,1));
			final AutoSizeLabel completedRowsForegroundLabel = new AutoSizeLabel(Messages.getMessage("Properties", "Background"));
			completedBackground = new ColorSwatch("Completed Background Color");
			final AutoSizeLabel completedRowsBackgroundLabel = new AutoSizeLabel(Messages.getMessage("Properties", "Foreground"));
			completedForeground = new ColorSwatch("Completed Foreground Color");
			/// organize panel
			ComponentPanel completedRowsBackgroundPanel = createSimilarPanel(completedRowsForegroundLabel, completedBackground);
			ComponentPanel completedRowsForegroundPanel = createSimilarPanel(completedRowsBackgroundLabel, completedForeground);
			completedRowsPanel.add(completedRowsBackgroundPanel);
			completedRowsPanel.add(completedRowsForegroundPanel);
			////// failed rows
			final JPanel failedRowsPanel = new JPanel();
			final TitledBorder failedRowsBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Failed Strategies"));
			failedRowsBorder.setTitleFont(iniFont);
			failedRowsPanel.setBorder(failedRowsBorder);
			failedRowsPanel.setLayout(new GridLayout(2,1));
			final AutoSizeLabel failedRowsForegroundLabel = new AutoSizeLabel(Messages.getMessage("Properties", "Background"));
			failedBackground = new ColorSwatch("Failed Background Color");
			final AutoSizeLabel failedRowsBackgroundLabel = new AutoSizeLabel(Messages.getMessage("Properties", "Foreground"));
			failedForeground = new ColorSwatch("Failed Foreground Color");
			/// organize panel
			ComponentPanel failedRowsBackgroundPanel = createSimilarPanel(failedRowsForegroundLabel, failedBackground);
			ComponentPanel failedRowsForegroundPanel = createSimilarPanel(failedRowsBackgroundLabel, failedForeground);
			failedRowsPanel.add(failedRowsBackgroundPanel);
			failedRowsPanel.add(failedRowsForegroundPanel);
			//// table style
			final JPanel tableStylePanel = new JPanel();
			final TitledBorder tableStyleBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Table"));
			tableStyleBorder.setTitleFont(iniFont);
			tableStylePanel.setBorder(tableStyleBorder);
			tableStylePanel.setLayout(new GridLayout(2,1));
			final AutoSizeLabel gridColorLabel = new AutoSizeLabel(Messages.getMessage("Properties", "Grid Color"));
			gridColor = new ColorSwatch("Grid Color");
			ComponentPanel gridColorPanel = createSimilarPanel(gridColorLabel, gridColor);
			final AutoSizeLabel gridFontLabel = new AutoSizeLabel(Messages.getMessage("Properties", "Font"));
			gridFont = new IntegerEditor("Font", 12, 9, 36);
			ComponentPanel gridFontPanel = createSimilarPanel(gridFontLabel, gridFont);
			tableStylePanel.add(gridColorPanel);
			tableStylePanel.add(gridFontPanel);
			// Ten pixels of padding on top, left and right, none at the bottom.
			this.setBorder(BorderFactory.createEmptyBorder(10,10,0,10));
			// A 3-by-2 grid with 5-pixel gaps is filled row by row, so the add order below puts
			// odd and even on the first row, highlight and table on the second, and completed and
			// failed on the third.
			this.setLayout(new GridLayout(3,2,5,5));
			this.add(oddRowsPanel);
			this.add(evenRowsPanel);
			this.add(highlightedRowsPanel);
			this.add(tableStylePanel);
			this.add(completedRowsPanel);
			this.add(failedRowsPanel);
		} catch(Throwable t) {
			// Catching Throwable keeps a build failure from escaping the constructor; it is
			// reported instead.
			ErrorReporter.report(t, getClass(), "Preference Editor - build the editor");
		}
	}

	@Override
	public void dispose() {
		
		if (canClose()) {
			return;
		}
		oddBackground.dispose();
		oddForeground.dispose();
		evenBackground.dispose();
		evenForeground.dispose();
		highlightBackground.dispose();
		highlightForeground.dispose();
		completedBackground.dispose();
		completedForeground.dispose();
		failedBackground.dispose();
		failedForeground.dispose();
		gridColor.dispose();
		gridFont.dispose();
		super.dispose();
	}
	
	// : create more similar panels 
	private ComponentPanel createSimilarPanel(AutoSizeLabel label, CVSEditor editor) {
		
		// Created before the try so a panel is always returned, possibly without the label and
		// editor if sizing failed.
		ComponentPanel panel = new ComponentPanel();
		try {
			final Font iniFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
			final FontMetrics metrics = FallbackFont.getMetrics(iniFont);
			// Editor size comes from the default font: one line height plus 6, and six widths of
			// 'W' plus 40; with a 16-pixel line and a 10-pixel 'W' this gives 100 wide by 22 high.
			final int height = metrics.getHeight() + 6;
			final int width = metrics.charWidth('W') * 6 + 40;
			label.setFont(iniFont);
			editor.setFont(iniFont);
			// Every editor gets the same fixed size, so the swatches and the font editor line up
			// across groups.
			editor.setFixedSize(width, height);
			// One row with two equal cells: label on the left, editor on the right.
			panel.setLayout(new GridLayout(1, 2, 5, 5));
			panel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
			panel.add(label);
			panel.add(editor);
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "Preference Editor - create similar panels");
		}
		return panel;
	}
	
	/**
	 * load settings
	 */
	public void loadSettings(MarketMakingSettings ms) {
		
		try {
			// Each swatch reads its color by the same key saveSettings writes. A failure stops the
			// remaining editors from updating and is reported, not thrown.
			LookSettings s = ms.getSettings();
			oddBackground.setColor(s.getColor("obg"));
			oddForeground.setColor(s.getColor("ofg"));
			evenBackground.setColor(s.getColor("ebg"));
			evenForeground.setColor(s.getColor("efg"));
			highlightBackground.setColor(s.getColor("hbg"));
			highlightForeground.setColor(s.getColor("hfg"));
			completedBackground.setColor(s.getColor("cbg"));
			completedForeground.setColor(s.getColor("cfg"));
			failedBackground.setColor(s.getColor("fbg"));
			failedForeground.setColor(s.getColor("ffg"));
			gridColor.setColor(s.getColor("grid"));
			gridFont.setValue(s.getFontSize());
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "Preference Editor - load current settings");
		}
	}
	/**
	 * save the settings. print error message is there are errors happen
	 */
	public void saveSettings(MarketMakingSettings ms) {
		
		try {
			LookSettings s = ms.getSettings();
			// Edits go into a clone, and only the final copyFrom touches the settings held by ms,
			// so an exception partway through leaves them as they were.
			LookSettings ss = (LookSettings) ms.getSettings().clone();
			ss.setColor("obg", oddBackground.getColor());
			ss.setColor("ofg", oddForeground.getColor());
			ss.setColor("ebg", evenBackground.getColor());
			ss.setColor("efg", evenForeground.getColor());
			ss.setColor("hbg", highlightBackground.getColor());
			ss.setColor("hfg", highlightForeground.getColor());
			ss.setColor("cbg", completedBackground.getColor());
			ss.setColor("cfg", completedForeground.getColor());
			ss.setColor("fbg", failedBackground.getColor());
			ss.setColor("ffg", failedForeground.getColor());
			ss.setColor("grid", gridColor.getColor());
			ss.setFontSize(gridFont.getValue());
			// The settings instance held by ms is kept; only its contents are updated from the
			// clone.
			s.copyFrom(ss);
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "Preference Editor - save settings");
		}
	}
}
