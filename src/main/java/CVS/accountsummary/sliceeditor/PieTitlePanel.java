/*
 * Builds the row above the pie preview: a title label, a title text field and a chart type combo
 * box. Title edits are written into the shared PieChart and reported to the PieChartControl on
 * every key release and on focus gain or loss. Choosing a type writes it into the model and calls
 * chartTypeChanged. setSettings swaps the model and reloads the field and combo from it. After
 * destroy the fields are null and the handlers return without acting.
 */
package CVS.accountsummary.sliceeditor;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.editors.EditorField;
import CVS.ComponentsV2.listener.ValueListener;
import CVS.chart.view.ChartType;
import CVS.accountsummary.model.PieChart;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;

class PieTitlePanel extends ComponentPanel implements ValueListener, FocusListener, KeyListener {

	private PieChart settings;
	private AutoSizeLabel titleLabel;
    private EditorField titleField;
    /**
     * Title and type label read from the settings in the constructor, before buildFields uses them
     * to fill the field and combo.
     */
    private String titleText;
    private String typeName;
    private TextComboBox typeCombo;
    private PieChartControl listener;

	public PieTitlePanel(PieChart settings, PieChartControl listener) {

		this.settings = settings;
    	this.listener = listener;
    	this.titleText = settings.getTitle();
    	this.typeName = settings.getChartType().getLabel();

    	this.buildFields();
		this.layoutFields();
	}


  	@Override
  	public void destroy() {

  		if (canClose()) {

  			return;
  		}
  		super.destroy();
  		this.settings = null;
  		this.titleLabel = null;
  		if (this.titleField != null) {

  			this.titleField.removeKeyListener(this);
  			this.titleField.removeFocusListener(this);
  			this.titleField.dispose();
  			this.titleField = null;
  		}
  		this.titleText = null;
  		this.typeName = null;
  		if (this.typeCombo != null) {

  			this.typeCombo.dispose();
  			this.typeCombo = null;
  		}
  		this.listener = null;
  	}

	private void buildFields() {

		Font labelFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		this.setFont(labelFont);
		FontMetrics fm = this.getFontMetrics(labelFont);
		// One height, the font height plus 6, is shared by the field and the combo.
		int height = fm.getHeight() + 6;

		this.titleLabel = new AutoSizeLabel(Messages.getMessage("General", "id_pie_title"));
		titleLabel.setFont(labelFont);

		this.titleField = new EditorField("");
		titleField.setText(this.titleText);
		// The width is that of a fixed 30-character sample in this font, not of the title itself.
		titleField.setWidth(fm.stringWidth("SampleSampleSampleSampleSample"));
		titleField.setHeight(height);
		titleField.setFont(labelFont);
		titleField.addKeyListener(this);
		titleField.addFocusListener(this);

		this.typeCombo = new TextComboBox("Combo box");

		// The combo lists every ChartType; the current one is found from its label through
		// fromLabel.
		DefaultComboBoxModel<ChartType> comboModel = new DefaultComboBoxModel<>(ChartType.values());
		typeCombo.setModel(comboModel);
		typeCombo.setSelectedItem(ChartType.fromLabel(typeName));
		typeCombo.setFont(labelFont);
		typeCombo.setFixedHeight(height);
		// Combo changes come back through putObject.
		typeCombo.addComboListener(this);
	}

	private void layoutFields() {

		this.setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
	    this.setBorder(BorderFactory.createEmptyBorder(0,0,10,0));
	    this.add(titleLabel);
	    this.add(Box.createHorizontalStrut(5));
	    this.add(titleField);
	    this.add(Box.createHorizontalStrut(10));
	    this.add(typeCombo);
	}

	@Override
	public void putString(String name, String value) {
	}

	@Override
	public void putObject(String name, Object model) {

		// The value is cast to ChartType; the name is passed on as key, which onTypeSelected does
		// not read.
		ChartType type = (ChartType) model;
    	this.onTypeSelected(name, type);
	}

	public void onTypeSelected(String key, ChartType type) {

		if (settings == null || listener == null) {

			return;
		}
		settings.setChartType(type);
		listener.chartTypeChanged(type);
	}


	@Override
	public void putBoolean(String name, boolean b) {
	}

	public String getTitle() {

		// An empty string is returned once the field has been destroyed.
		if (titleField == null) {

			return "";
    	}
		return titleField.getText();
	}


	public void setSettings(PieChart src) {

		// Ignored when the current model is already null, as after destroy.
		if (settings == null) {

			return;
		}
		settings = src;
		this.refreshFromSettings();
	}

	private void refreshFromSettings() {

		try {

			// Failures while reloading are reported rather than thrown.
			titleField.setText(settings.getTitle());
			typeName = settings.getChartType().getLabel();
			typeCombo.setSelectedItem(ChartType.fromLabel(typeName));
		} catch (Throwable t) {

			ErrorReporter.report(
					t,
					this.getClass(),
					"Account Summary - Pie Title Panel - Update title and type"
			);
		}
	}


	@Override
	public void focusGained(FocusEvent e) {

		this.commitTitle();
	}

	@Override
	public void focusLost(FocusEvent e) {

		this.commitTitle();
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	@Override
	public void keyPressed(KeyEvent e) {
	}

	@Override
	public void keyReleased(KeyEvent e) {

		this.commitTitle();
	}

	/**
	 * Called on every key release and focus change, so the model's title follows the field as it
	 * is typed.
	 */
	private void commitTitle() {

		if (listener == null || settings == null) {

			return;
		}
		String t = this.getTitle();
		settings.setTitle(t);
		this.listener.titleChanged(t);
	}
}
