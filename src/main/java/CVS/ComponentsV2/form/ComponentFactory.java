/*
 * Static helpers that build form controls and lay them out in consistent groups. Most create*
 * methods build one editor, sometimes after putting a button factory into the settings object the
 * caller passed in, and wrap it with its label in a LabeledComponent. The sizing helpers then make
 * a list of these rows line up: equal label widths, equal editor widths and one row height taken
 * from the default plain font. createGroupPanel uses these helpers on a vertical stack, while
 * createFormPanel and createTitledFormPanel hand the rows to FormPanel, which does its own sizing
 * when its font is set.
 */
package CVS.ComponentsV2.form;

import CVS.ComponentsV2.Alignment2;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.icons.ButtonIconStyler;
import CVS.ComponentsV2.editors.AbstractIncreaseDecreaseEditor;
import CVS.ComponentsV2.editors.ClockPosition;
import CVS.ComponentsV2.editors.ColorSwatch;
import CVS.ComponentsV2.editors.DateEditor;
import CVS.ComponentsV2.editors.EditorField;
import CVS.ComponentsV2.editors.EditorTheme;
import CVS.ComponentsV2.editors.FieldOptions;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.ComponentsV2.editors.IntegerEditorSettings;
import CVS.ComponentsV2.editors.LongEditor;
import CVS.ComponentsV2.editors.NumberEditor;
import CVS.ComponentsV2.editors.TimeEditor;
import CVS.ComponentsV2.editors.TimeFormat2;
import CVS.ComponentsV2.shapes.TitledBorder3;
import CVS.ComponentsV2.switchbutton.SwitchButton;
import CVS.accounts.combo.AccountComboBox;
import CVS.contract.ColumnDefinition;
import CVS.contract.ContractField;
import CVS.contract.PriceEditor;
import CVS.contract.ValueBuilder;
import CVS.util.SwingUtils2;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class ComponentFactory {

	/**
	 * Returns a bare RadioButton with the label as its text, an empty second string and a new
	 * ButtonIconStyler; unlike the other create methods it is not wrapped in a LabeledComponent.
	 */
	public static RadioButton createTextField(String label) {
		ButtonIconStyler styler = new ButtonIconStyler();
		RadioButton labelField = new RadioButton(label, "", styler);
		
		return labelField;
	}
	
	/**
	 * The caller's theme is changed: its style is replaced by a new SwatchesButtonFactory before
	 * the ColorSwatch reads it, and it keeps that style after this returns.
	 */
	public static LabeledComponent createLinkedField(String label, String text, EditorTheme theme) {
		theme.setStyle(new SwatchesButtonFactory());
		ColorSwatch tableField = new ColorSwatch(text, theme);

		LabeledComponent component = new LabeledComponent(label, tableField);

		return component;
	}
	
	/**
	 * Same pattern as the swatch field: the caller's settings get a SpinnerButtonFactory as their
	 * border before the NumberEditor is built from them.
	 */
	public static LabeledComponent createDialogField(String label, String text, FieldOptions settings) {
		settings.setBorder(new SpinnerButtonFactory());
		NumberEditor numberEditor = new NumberEditor(text, settings);
		LabeledComponent component = new LabeledComponent(
				label,
				numberEditor);
		return component;
	}
	
	/**
	 * The spec is changed in place with a SpinnerButtonFactory button style before the
	 * IntegerEditor is built.
	 */
	public static LabeledComponent createTableField(String label, String text, IntegerEditorSettings spec) {
		spec.setButtonStyle(new SpinnerButtonFactory());
		IntegerEditor tableField = new IntegerEditor(text, spec);

		LabeledComponent component = new LabeledComponent(label, tableField);

		return component;
	}
	
	public static LabeledComponent createSliderField(String label, String text, long lowerBound, long upperBound,
			long pageSize, long rollingValue, Alignment2 alignment) {

		SpinnerButtonFactory buttonFactory = new SpinnerButtonFactory();
		// The bounds, page size, rolling value and alignment go to LongEditor unchanged; only the
		// button factory is supplied here.
		LongEditor longEditor = new LongEditor(text, lowerBound, upperBound, pageSize, rollingValue, alignment, buttonFactory);

		LabeledComponent component = new LabeledComponent(label, longEditor);

		return component;
	}
	
	public static LabeledComponent createEditableField(String label, String text, TimeFormat2 format, ClockPosition position) {

		TimeoutEditItem r = new TimeoutEditItem();
		// TimeoutEditItem supplies the time editor's buttons, including its edit button and icon.
		TimeEditor field = new TimeEditor(text, format, position, r);
		
		LabeledComponent component = new LabeledComponent(label, field);

		return component;
	}

	public static LabeledComponent createCheckBoxField(String label, String text, boolean showFastMove, boolean showChevrons,
			boolean editButton) {

		// The fourth and fifth flags are always opposite: with editButton true the DateEditor gets
		// true, false; with false it gets false, true.
		DateEditor dateEditor = new DateEditor(text, showFastMove, showChevrons, editButton, !editButton, new CalendarButtonFactory());
		
		LabeledComponent component = new LabeledComponent(label, dateEditor);
		return component;
	}

	public static LabeledComponent createTextAreaField(String label, String text, ValueBuilder builder) {
		PriceEditor priceEditor = new PriceEditor(text, builder);

		LabeledComponent component = new LabeledComponent(label, priceEditor);
		return component;
	}
	
	public static LabeledComponent createCustomField(String label, ColumnDefinition contract) {
		// The column definition is changed in place: its renderer becomes a new
		// SearchButtonFactory before the ContractField is built from it.
		contract.setRenderer(new SearchButtonFactory());
		ContractField c = new ContractField(contract);
		
		LabeledComponent component = new LabeledComponent(label, c);
		return component;
	}
	
	public static LabeledComponent createLabelField(String label, String text) {

		SwitchButton edit = new SwitchButton(text, "");

		LabeledComponent component = new LabeledComponent(label, edit);
		return component;
	}
	
	public static LabeledComponent createComboField(String label, String text, DefaultComboBoxModel model) {
		ComboBoxStyle style = new ComboBoxStyle();
		TextComboBox combo = new TextComboBox(text, Alignment2.RIGHT, style);
		// The model is installed after construction, so the combo shows the caller's items rather
		// than any it built itself.
		combo.setModel(model);
		combo.applySize(null);
		
		LabeledComponent component = new LabeledComponent(label, combo);
		return component;
	}

	public static LabeledComponent createBoldComboField(String label, String text) {
		ComboBoxStyle style = new ComboBoxStyle();
		AccountComboBox combo = new AccountComboBox(text, Alignment2.RIGHT, style);
		combo.applySize(null);
		combo.refreshLayout();
		// Bold is set last, after applySize and refreshLayout have run.
		combo.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));
		LabeledComponent component = new LabeledComponent(label, combo);
		return component;
	}
	
	
	/**
	 * Every label gets the same minimum and preferred size, 10 pixels wider than the widest label;
	 * for example widths 70 and 95 give 105 by 0.
	 */
	public static void alignLabelWidths(List<LabeledComponent> components) {
		// align label widths
		int width = maxPreferredWidth(components);
		Dimension labelSize = new Dimension(width + 10, 0);
		components
			.forEach(component -> {
				component.setLabelMinimumSize(labelSize);
				component.setLabelSize(labelSize);
			});
	}

	/**
	 * Widest label width in the list, or 150 when the list is empty.
	 */
	public static int maxPreferredWidth(List<LabeledComponent> components) {
		// get max label width
		Integer width = components
			.stream()
			.map(component -> component.getLabelWidth())
			.max(Integer::compare)
			.orElse(150);
		return width;
	}

	public static void alignFieldWidths(List<LabeledComponent> components) {

		// Every row's content must be an AbstractIncreaseDecreaseEditor; any other type throws
		// ClassCastException in this cast or the ones below.
		Integer maxWidth = components
				.stream()
				.map(c -> ((AbstractIncreaseDecreaseEditor)c.getContent()).getPreferredWidth())
				.max(Integer::compare)
				.orElse(150);
		
		components	
				.forEach(component -> {
					
					((AbstractIncreaseDecreaseEditor)component.getContent()).applySize((Dimension)null);
					
					// Each text editor gets the common widest preferred width and its row's
					// preferred height, so all editors in the list end up the same width.
					EditorField editorField = ((AbstractIncreaseDecreaseEditor)component.getContent()).getTextEditor();
					
					FontMetrics metrics = editorField.getFontMetrics(editorField.getFont());
					
					editorField.setFixedSize((Dimension)null);
					editorField.setPreferredSize(
							new Dimension(maxWidth.intValue(), component.getPreferredSize().height));
					// The minimum width fits the current text plus 5 pixels, for example 35 for
					// text measuring 30 pixels, so the editor can shrink down to that.
					editorField.setMinimumSize(
							new Dimension(metrics.stringWidth(editorField.getText()) + 5, component.getPreferredSize().height));
					
				});
	}
	
	public static JPanel createGroupPanel(List<LabeledComponent> components, String title) {
		JPanel panel2 = new JPanel();
		panel2.setLayout(new GridBagLayout());
		// One constraints object serves every add; GridBagLayout keeps its own copy per component,
		// and with gridx fixed at 0 and gridy left relative each row goes below the previous,
		// filling the width with 8 pixels of space under it.
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		c.insets.bottom = 8;
		components.forEach(comp -> panel2.add(comp, c));
				
		TitledBorder3 labelBorder2 = new TitledBorder3(title);
		labelBorder2.setTitleFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));
		panel2.setBorder(BorderFactory.createCompoundBorder(
				new EmptyBorder(5,5,5,5),
				labelBorder2));
		
		
		// The plain font is set on every row before the label widths and row heights are worked
		// out, so the sizes are taken after the font change.
		Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);		
		components.forEach(c2 -> c2.setFont(font));
		alignLabelWidths(components);
		applyFontHeights(components);
		
		return panel2;
	}
	
	public static FormPanel createFormPanel(NamedComponentList rows) {
		
		Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		FormPanel mindSpy = new FormPanel(rows);
		mindSpy.setFont(font);
		
		return mindSpy;
	}
	
	public static FormPanel createTitledFormPanel(NamedComponentList rows, String title) {
		
		Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		FormPanel mindSpy = new FormPanel(rows);
		mindSpy.setFont(font);
		
		LabelBorder labelBorder = new LabelBorder(title);
		labelBorder.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));
		mindSpy.setBorder(labelBorder);
		
		return mindSpy;
	}
	
	/**
	 * Calculate and set row heights.
	 * 
	 * @param components
	 */
	public static void applyFontHeights(List<LabeledComponent> components) {
		Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);		
		
		// The row height comes from the plain default font's size through linearScale with 20 and
		// 40, not from the rows' own fonts.
		int height = (int) SwingUtils2.linearScale(20, 40, font.getSize());
		setRowHeights(components, height);
	}
	
	public static void setRowHeights(List<LabeledComponent> labels, int height) {
		labels.forEach(row -> {
			// The null call runs before the preferred width is read, so the width kept in the
			// second call is read after that reset, and only the height is forced.
			row.applySize((Dimension)null);
			row.applySize(new Dimension(row.getPreferredSize().width, height));
		});
	}
	

}
