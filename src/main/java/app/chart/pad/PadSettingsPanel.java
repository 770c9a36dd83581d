/*
 * Edits an OapSettings copy for the orders and positions pad. The constructor builds the controls,
 * lays them out and loads them from the copy, and commitSettings writes the control values back
 * into that same copy and returns it. The sort field, the sort direction and the font size source
 * each use a RadioGroup. A FontSizeToggleListener enables the font size editor only for a custom
 * size. dispose releases the same copy that commitSettings returns.
 */
package app.chart.pad;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.TransparencySlider;
import CVS.ComponentsV2.editors.ColorSwatch;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.i18n.Messages;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * <code>PadSettingsPanel</code> implements UI elements for orders and position pad settings.
 *
 */
public class PadSettingsPanel extends ComponentPanel
{
	/**
	 * The panel owns this copy: commitSettings fills it and dispose releases it.
	 */
	private OapSettings settings;
	private CVSCheckBox showOrdersCheckBox;
	private ColorSwatch backgroundColor;
	private ColorSwatch foregroundColor;
	private TransparencySlider transparencySlider;
	private RadioButton sortByTimeRadio;
	private RadioButton sortByPriceRadio;
	private RadioButton descendingRadio;
	private RadioButton ascendingRadio;
	/**
	 * Package-private so FontSizeToggleListener can enable and disable it.
	 */
	IntegerEditor fontSizeField;
	private Font labelFont;
	private RadioButton useInfoFontSizeRadio;
	private RadioButton useCustomFontSizeRadio;
	private FontSizeToggleListener fontSizeListener;

	public PadSettingsPanel(OapSettings copy)
	{
		settings = copy;
		showOrdersCheckBox = new CVSCheckBox("", Messages.getMessage("Charts", "id_show_orders_positions_pad"));
		backgroundColor = new ColorSwatch("");
		foregroundColor = new ColorSwatch("");
		// The slider shows opacity, which is 100 minus the stored transparency. A stored 30
		// appears as 70, and commitSettings converts it back.
		transparencySlider = new TransparencySlider("", 100 - copy.getTransparency());
		labelFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		sortByTimeRadio = new RadioButton("by_time", Messages.getMessage("Charts", "id_sort_by_time"));
		sortByPriceRadio = new RadioButton("by_price", Messages.getMessage("Charts", "id_sort_by_price"));
		RadioGroup sortGroup = new RadioGroup();
		sortGroup.addRadio(sortByPriceRadio);
		sortGroup.addRadio(sortByTimeRadio);
		descendingRadio = new RadioButton("descending", Messages.getMessage("Charts", "id_sort_descending"));
		ascendingRadio = new RadioButton("ascending", Messages.getMessage("Charts", "id_sort_ascending"));
		RadioGroup orderGroup = new RadioGroup();
		orderGroup.addRadio(descendingRadio);
		orderGroup.addRadio(ascendingRadio);
		fontSizeListener = new FontSizeToggleListener(this);
		int fontSize = copy.getFontSize();
		// The editor accepts values from 12 to 36 and starts from the stored font size.
		fontSizeField = new IntegerEditor(getName(), fontSize, 12, 36);
		useInfoFontSizeRadio = new RadioButton("use_info_font_size", Messages.getMessage("Properties", "id_info"));
		useInfoFontSizeRadio.addActionListener(fontSizeListener);
		// The custom radio has no text of its own; fontSizeField sits right after it in the font
		// size row.
		useCustomFontSizeRadio = new RadioButton("use_custom_font_size", "");
		useCustomFontSizeRadio.addActionListener(fontSizeListener);
		RadioGroup fontSizeGroup = new RadioGroup();
		fontSizeGroup.addRadio(useInfoFontSizeRadio);
		fontSizeGroup.addRadio(useCustomFontSizeRadio);

		buildLayout();
		showOrdersCheckBox.setSelected(copy.isEnabled());
		backgroundColor.setColor(copy.getBackground());
		foregroundColor.setColor(copy.getForeground());
		// Each radio is selected by comparing with the stored value, so a value that matches
		// neither leaves both unselected.
		sortByPriceRadio.setSelected(copy.getSortOrder() == SortOrder2.BY_PRICE);
		sortByTimeRadio.setSelected(copy.getSortOrder() == SortOrder2.BY_TIME);
		descendingRadio.setSelected(copy.getSortDirection() == SortDirection.DESCENDING);
		ascendingRadio.setSelected(copy.getSortDirection() == SortDirection.ASCENDING);
		useInfoFontSizeRadio.setSelected(copy.isUseInfoFont());
		useInfoFontSizeRadio.setFont(labelFont);
		// The editor's initial state follows the listener's rule: it is disabled while the info
		// font size is in use.
		fontSizeField.setEnabled(!copy.isUseInfoFont());
	}

	@Override
	public void dispose()
	{
		if (canClose()) return;
		sortByPriceRadio.dispose();
		sortByTimeRadio.dispose();
		descendingRadio.dispose();
		ascendingRadio.dispose();
		transparencySlider.dispose();
		backgroundColor.dispose();
		foregroundColor.dispose();
		showOrdersCheckBox.dispose();
		// The listeners are removed before their radios are disposed.
		useInfoFontSizeRadio.removeActionListener(fontSizeListener);
		useCustomFontSizeRadio.removeActionListener(fontSizeListener);
		useInfoFontSizeRadio.dispose();
		useCustomFontSizeRadio.dispose();
		fontSizeListener = null;
		settings.release();
		super.dispose();
	}

	private void buildLayout()
	{
		FontMetrics metrics = FallbackFont.getMetrics(labelFont);
		// Row height is the font height plus 6, and the field width is six 'W' widths plus 30.
		// With a 14px font and a 10px W these give 20 and 90.
		int rowHeight = metrics.getHeight() + 6;
		int labelWidth = metrics.charWidth('W') * 6 + 30;

		ComponentPanel rowOrders = new ComponentPanel();
		rowOrders.setLayout(new BoxLayout(rowOrders, BoxLayout.X_AXIS));
		rowOrders.add(showOrdersCheckBox);
		rowOrders.add(Box.createHorizontalGlue());

		backgroundColor.setSize(labelWidth, rowHeight);
		ComponentPanel rowBackground = new ComponentPanel();
		rowBackground.setLayout(new BoxLayout(rowBackground, BoxLayout.X_AXIS));
		rowBackground.add(new AutoSizeLabel(Messages.getMessage("Properties", "Background")));
		rowBackground.add(Box.createHorizontalGlue());
		rowBackground.add(backgroundColor);

		foregroundColor.setSize(labelWidth, rowHeight);
		ComponentPanel rowForeground = new ComponentPanel();
		rowForeground.setLayout(new BoxLayout(rowForeground, BoxLayout.X_AXIS));
		rowForeground.add(new AutoSizeLabel(Messages.getMessage("Properties", "Foreground")));
		rowForeground.add(Box.createHorizontalGlue());
		rowForeground.add(foregroundColor);

		ComponentPanel rowTransparency = new ComponentPanel();
		rowTransparency.setLayout(new BoxLayout(rowTransparency, BoxLayout.X_AXIS));
		rowTransparency.add(new AutoSizeLabel(Messages.getMessage("Properties", "Transparency")));
		rowTransparency.add(Box.createHorizontalGlue());
		rowTransparency.add(transparencySlider);
		transparencySlider.setSize(labelWidth, 20);

		AutoSizeLabel sortTitle = new AutoSizeLabel(Messages.getMessage("Properties", "Sort"));
		sortTitle.setFont(labelFont);
		ComponentPanel sortLabelPanel = new ComponentPanel();
		sortLabelPanel.setLayout(new BoxLayout(sortLabelPanel, BoxLayout.Y_AXIS));
		// A 4px strut followed by glue keeps the Sort label near the top of its two-row block.
		sortLabelPanel.add(Box.createVerticalStrut(4));
		sortLabelPanel.add(new AutoSizeLabel(Messages.getMessage("Properties", "Sort")));
		sortLabelPanel.add(Box.createVerticalGlue());
		sortByPriceRadio.setFixedHeight(rowHeight);
		sortByTimeRadio.setFixedHeight(rowHeight);
		descendingRadio.setFixedHeight(rowHeight);
		ascendingRadio.setFixedHeight(rowHeight);
		ComponentPanel sortRadios = new ComponentPanel();
		sortRadios.setLayout(new BoxLayout(sortRadios, BoxLayout.Y_AXIS));
		sortRadios.add(sortByTimeRadio);
		sortRadios.add(sortByPriceRadio);
		int dx = 18;
		// This is the custom radio's preferred width minus its icon-text gap.
		int minFieldWidth = useCustomFontSizeRadio.getPreferredWidth()
			- useCustomFontSizeRadio.getIconTextGap();
		// The direction column must fit the wider direction radio and also the custom-radio width
		// plus the field. For example, minFieldWidth 20 and labelWidth 90 give 20 + (90 - 16) =
		// 94.
		int sortDirectionsWidth = Math.max(
			Math.max(ascendingRadio.getPreferredSize().width, descendingRadio.getPreferredSize().width),
			minFieldWidth + (labelWidth - (dx - 2)));
		Dimension sortDirectionsSize = new Dimension(sortDirectionsWidth, rowHeight * 2);
		ComponentPanel directionRadios = new ComponentPanel();
		directionRadios.setLayout(new BoxLayout(directionRadios, BoxLayout.Y_AXIS));
		directionRadios.add(descendingRadio);
		directionRadios.add(ascendingRadio);
		directionRadios.setPreferredSize(sortDirectionsSize);
		directionRadios.setMaximumSize(sortDirectionsSize);
		ComponentPanel sortRow = new ComponentPanel();
		sortRow.setLayout(new BoxLayout(sortRow, BoxLayout.X_AXIS));
		sortRow.setMaximumSize(new Dimension(Integer.MAX_VALUE, rowHeight * 2));
		sortRow.add(sortLabelPanel);
		sortRow.add(Box.createHorizontalGlue());
		sortRow.add(sortRadios);
		sortRow.add(Box.createHorizontalStrut(30));
		sortRow.add(directionRadios);

		fontSizeField.setFont(labelFont);
		// The field takes the rest of the direction column after the custom radio's share, 94 - 20
		// = 74 in the example.
		fontSizeField.setSize(sortDirectionsWidth - minFieldWidth, rowHeight);

		AutoSizeLabel fontSizeLabel = new AutoSizeLabel(Messages.getMessage("Properties", "id_font_size"));
		fontSizeLabel.setFont(labelFont);
		// Both row labels get the wider of the two label widths, so the controls after them start
		// at the same x.
		int labelsWidth = Math.max(sortTitle.getPreferredWidth(), fontSizeLabel.getPreferredWidth());
		Dimension sortLabelSize = new Dimension(labelsWidth, rowHeight * 2);
		sortLabelPanel.setPreferredSize(sortLabelSize);
		sortLabelPanel.setMaximumSize(sortLabelSize);
		Dimension fontLabelSize = new Dimension(labelsWidth, rowHeight);
		fontSizeLabel.setPreferredSize(fontLabelSize);
		fontSizeLabel.setMaximumSize(fontLabelSize);
		// The gap between the two font size radios is 30 plus the width difference between the
		// sort radio column and the info radio, matching the 30px strut in the sort row. Widths of
		// 80 and 50 give 60.
		int radioGap = Math.abs(30 + Math.abs(sortRadios.getPreferredSize().width - useInfoFontSizeRadio.getPreferredSize().width));
		ComponentPanel fontSizeRow = new ComponentPanel();
		fontSizeRow.setLayout(new BoxLayout(fontSizeRow, BoxLayout.X_AXIS));
		fontSizeRow.setMaximumSize(new Dimension(Integer.MAX_VALUE, rowHeight));
		fontSizeRow.add(fontSizeLabel);
		fontSizeRow.add(Box.createHorizontalGlue());
		fontSizeRow.add(useInfoFontSizeRadio);
		fontSizeRow.add(Box.createHorizontalStrut(radioGap));
		fontSizeRow.add(useCustomFontSizeRadio);
		fontSizeRow.add(fontSizeField);

		ComponentPanel contentPanel = new ComponentPanel();
		contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
		contentPanel.add(rowOrders);
		contentPanel.add(rowBackground);
		contentPanel.add(rowForeground);
		contentPanel.add(rowTransparency);
		contentPanel.add(Box.createVerticalStrut(5));
		contentPanel.add(sortRow);
		contentPanel.add(Box.createVerticalStrut(5));
		contentPanel.add(fontSizeRow);
		TitledBorder titledBorder = BorderFactory.createTitledBorder(Messages.getMessage("Charts", "id_orders_and_positions_pad"));
		titledBorder.setTitleFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
		contentPanel.setBorder(titledBorder);

		// Glue below the titled panel keeps it at the top at its preferred height.
		ComponentPanel rightColumn = new ComponentPanel();
		rightColumn.setLayout(new BoxLayout(rightColumn, BoxLayout.Y_AXIS));
		rightColumn.add(contentPanel);
		rightColumn.add(Box.createVerticalGlue());

		ComponentPanel leftColumn = new ComponentPanel();
		leftColumn.setLayout(new GridLayout(2, 1));

		Border emptyBorder = BorderFactory.createEmptyBorder(0, 5, 5, 5);
		// The panel is split into two equal columns with 5px gaps, and the titled settings go in
		// the right one.
		setLayout(new GridLayout(1, 2, 5, 5));
		add(leftColumn);
		add(rightColumn);
		setBorder(emptyBorder);
	}

	public OapSettings commitSettings()
	{
		// Each control is copied into the settings, with transparency converted back from opacity.
		// Sort order falls back to BY_TIME and direction to ASCENDING when the price or descending
		// radio is not selected.
		settings.setEnabled(showOrdersCheckBox.isSelected());
		settings.setBackground(backgroundColor.getColor());
		settings.setForeground(foregroundColor.getColor());
		settings.setTransparency(100 - transparencySlider.getTransparency());
		settings.setSortOrder(sortByPriceRadio.isSelected() ? SortOrder2.BY_PRICE : SortOrder2.BY_TIME);
		settings.setSortDirection(descendingRadio.isSelected() ? SortDirection.DESCENDING : SortDirection.ASCENDING);
		// The font size is stored even while the info font size is in use, so the custom value is
		// kept in the settings.
		settings.setFontSize(fontSizeField.getValue());
		settings.setUseInfoFont(useInfoFontSizeRadio.isSelected());
		return settings;
	}

	/**
	 * Changes enabled state.
	 *
	 * @param value - <code>true</code> to allow settings edit or <code>false</code> to disable edit.
	 */
	@Override
	public void setEnabled(boolean value)
	{
		super.setEnabled(value);
		// Only the checkbox is switched here, and isEnabled reads it back.
		showOrdersCheckBox.setEnabled(value);
	}

	/**
	 * Checks enabled state.
	 *
	 * @return <code>true</code> if edit allowed or <code>false</code> if edit disabled.
	 */
	@Override
	public boolean isEnabled()
	{
		// The checkbox is still null while the superclass constructor runs, so until then the
		// superclass state is reported.
		if (showOrdersCheckBox != null) return showOrdersCheckBox.isEnabled();
		else return super.isEnabled();
	}
}
