/*
 * Builds and drives the page where an imported chart source is matched to a contract.
 * createSeparator lays out the contract, resolution, import-type and chart-name rows plus a
 * timestamp synchronization box, and must run before destroy, isActive or getOffset.
 * applySelection copies an OverlaySettings selection into those widgets and decides whether
 * overlay import is possible. canAdvance validates the widgets and getDescriptor turns them into a
 * SeriesDescriptor. The radio buttons report through ImportTypeListener to onImportTypeChanged,
 * which sets importType and the sync controls, and SyncCheckListener keeps the offset editor
 * enabled only while synchronization is unchecked.
 */
package CVS.chart;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.editors.EditorField;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractField;
import CVS.i18n.Messages;
import CVS.util.MathUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.border.TitledBorder;

class ChartImportPanel extends ChartImportBase {


	/**
	 * Contract name and numeric resolution fixed at construction; applySelection enables the
	 * overlay button only when overlayAllowed is true and the selection's symbol and sourceId
	 * equal these two values.
	 */
	private String contractName;
	private int resolution;
	private boolean overlayAllowed;

	//GUI components
	private ContractField contractField;
	/**
	 * These widgets are created in createSeparator and stay null until it runs; applySelection,
	 * canAdvance and getDescriptor all read them without null checks.
	 */
	private EditorField chartNameField;
	private JLabel resolutionLabel;
	private JLabel foundLabel;
	private JLabel rangeLabel;
	private RadioButton primaryButton;
	private RadioButton overlayButton;

	/**
	 * Set from the selection's description by applySelection and handed back unchanged by
	 * getSourceName.
	 */
	private String chartKey;
	/**
	 * Assigned only by onImportTypeChanged; canAdvance refuses to proceed while it is still null.
	 */
	private ImportType importType;
	/**
	 * Parameters of the last applied selection, returned by getSourceFormat; null until
	 * applySelection runs.
	 */
	private ObjectListView sourceFormat;

	private CVSCheckBox syncCheckbox;
	/**
	 * Package-private so SyncCheckListener can toggle it; it starts at 0 and disabled, and
	 * getOffset reads its value.
	 */
	IntegerEditor offsetField;
	private SyncCheckListener syncListener;
	private ImportTypeListener importListener;

	public ChartImportPanel(String importTitle, String description,
	                        String contractName, int resolution, boolean overlayAllowed) {
		super(importTitle, description);
		this.contractName = contractName;
		this.resolution = resolution;
		this.overlayAllowed = overlayAllowed;
	}


	@Override
	public void destroy() {
		if (canClose())
			return;

		// Listeners are detached only when both the button and the listener exist, but the button
		// references are dropped either way, so a second destroy skips these removals.
		if (primaryButton != null && importListener != null)
			primaryButton.removeActionListener(importListener);
		primaryButton = null;
		if (overlayButton != null && importListener != null)
			overlayButton.removeActionListener(importListener);
		overlayButton = null;

		this.importListener = null;


		// syncCheckbox and offsetField are created in createSeparator, so destroy requires createSeparator
		// to have run.
		syncCheckbox.removeCheckListener(syncListener);
		offsetField.destroy();
		super.destroy();
	}

	/* (non-Javadoc)
	 * @see CVS.chart.ChartImportBase#getDescriptor()
	 */
	@Override
	SeriesDescriptor getDescriptor() {
		DataSource2 ds = getDataSource();

		// For an XLS source, the parsed resolution text also becomes the source resolution.
		String resolution = parseResolution(resolutionLabel.getText().trim());
		if (ds.getType() == DataSourceType.XLS_FILE)
			ds.getXlsSource().setResolution(resolution);

		// rangeLabel must hold an integer; applySelection fills it from sourceId, and anything else
		// throws NumberFormatException.
		int range = Integer.parseInt(rangeLabel.getText().trim());
		// The local String resolution shadows the int field, so buildPeriod receives both the
		// parsed label text and the panel's own numeric resolution.
		LookbackLimit period = ChartFactory.buildPeriod(resolution, this.resolution);

		// With no contract chosen the descriptor gets an empty contract name rather than null.
		String contractName = this.contractField.getContract() == null ?
				"" : this.contractField.getContract().toString();

		SpreadDescriptor props = new SpreadDescriptor(
				contractName,
				resolution,
				range,
				period);

		// The user-editable chart name travels with the descriptor as its cached label.
		props.setCachedLabel(chartNameField.getText());
		return new SeriesDescriptor(props, ds);
	}


	/* (non-Javadoc)
	 * @see CVS.chart.ChartImportBase#applySelection(CVS.chart.OverlaySettings)
	 */
	@Override
	void applySelection(OverlaySettings s) {
		// The contract may be null; the chart name then becomes only the localized prefix followed
		// by a space.
		Contract contract = s.contract;
		this.contractField.setContract(contract);
		String name = contract == null ? "" : contract.getName();
		this.chartNameField.setText(Messages.getMessage("Charts", "Imported") + " " + name);
		// The resolution label shows the formatted symbol; canAdvance and getDescriptor later read
		// it back through parseResolution.
		if (s.symbol != null)
			this.resolutionLabel.setText(formatSymbol(s.symbol));
		else
			this.resolutionLabel.setText(null);

		// sourceId is written as decimal text so getDescriptor can read it back with
		// Integer.parseInt; a sourceId of 15 becomes "15" and a range of 15.
		this.rangeLabel.setText(String.valueOf(s.sourceId));
		foundLabel.setText(s.name);
		chartKey = s.description;
		// With resolution 5 and a contract name equal to s.symbol, a sourceId of 5 enables the
		// overlay button and a sourceId of 10 disables it; the current radio selection is not
		// changed here.
		if (overlayAllowed) {
			if (resolution == s.sourceId && contractName.equals(s.symbol))
				overlayButton.setEnabled(true);
			else
				overlayButton.setEnabled(false);
		} else
			overlayButton.setEnabled(false);
		sourceFormat = s.parameters;
	}

	/* (non-Javadoc)
	 * @see CVS.chart.ChartImportBase#canAdvance()
	 */
	@Override
	protected boolean canAdvance() {

		// An empty message means every check passed; the checks run in order and only the first
		// failure is reported.
		String message = "";
		String resolution = parseResolution(this.resolutionLabel.getText());

		// Resolution is checked first, then a non-blank range, then the import type; a blank range
		// with a valid resolution reports "No range set" even when no import type is chosen.
		if (resolution == null)
			message = "No resolution set";
		else if (this.rangeLabel.getText() == null ||
				this.rangeLabel.getText().trim().length() == 0)
			message = "No range set";
		else if (importType == null)
			message = "You must choose an import type";

		if (message.length() == 0)
			return true;

		// On failure a warning window is shown over this panel and the page stays where it is.
		new MessageWindow(
				message,
				MessageWindow.warningLevel).show(
				this,
				Messages.getMessage("General", "Warning"),
				true);

		return false;
	}

	/* (non-Javadoc)
	 * @see CVS.chart.ChartImportBase#getSourceName()
	 */
	@Override
	String getSourceName() {
		return this.chartKey;
	}

	/* (non-Javadoc)
	 * @see CVS.chart.ChartImportBase#getType()
	 */
	@Override
	ImportType getType() {
		return this.importType;
	}

	@Override
	protected ComponentPanel createSeparator() {
		ComponentPanel panel;

		Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		FontMetrics metrics = FallbackFont.getMetrics(font);

		// Ten widths of "W" give the common width used for the contract field, the chart name
		// field and the shift of the offset row.
		int width = metrics.stringWidth("W") * 10;

		panel = new ComponentPanel();
		panel.setBackground(Color.WHITE);
		// Three stacked rows: an instruction label, the contract/resolution/import grid, and the
		// synchronization box.
		panel.setLayout(new GridLayout(3, 1));

		panel.add(createLabel(Messages.getMessage(
				"Charts", "id_accept_contract")));

		ComponentPanel main = new ComponentPanel();
		main.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		main.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEtchedBorder(),
				BorderFactory.createEmptyBorder(5, 5, 5, 5)));

		contractField = this.createContractField("Contract field");
		contractField.setFont(font);
		// Field height is the font's line height plus 5 pixels; the chart name field gets the same
		// height below.
		contractField.setFixedSize(width, metrics.getHeight() + 5);

		this.chartNameField = new EditorField("Chart Name");
		chartNameField.setWidth(width);
		resolutionLabel = new JLabel();
		foundLabel = new JLabel();
		foundLabel.setBackground(Color.WHITE);
		rangeLabel = new JLabel();

		RadioGroup group = new RadioGroup();

		primaryButton = new RadioButton("Import As Primary",
				Messages.getMessage("Charts", "primary"));
		overlayButton = new RadioButton("Import As Overlay",
				Messages.getMessage("Charts", "overlay"));
		primaryButton.setFont(font);
		overlayButton.setFont(font);
		primaryButton.setBackground(Color.WHITE);
		overlayButton.setBackground(Color.WHITE);
		importListener = new ImportTypeListener(this);
		primaryButton.addActionListener(importListener);
		overlayButton.addActionListener(importListener);
		group.addRadio(primaryButton);
		group.addRadio(overlayButton);
		// Primary is preselected on screen; importType is assigned only once onImportTypeChanged
		// is called.
		primaryButton.setSelected(true);


		// The caption strings are kept while being measured so the labels below show exactly the
		// measured text; w is the widest caption plus 50 pixels, giving every caption one column
		// width.
		String temp1, temp2, temp3, temp4;
		int w = MathUtil.maxOf(
				new int[]{
						metrics.stringWidth((temp1 = Messages.
								getMessage("OrderEntry", "Contract"))),
						metrics.stringWidth((temp2 = Messages.getMessage("Charts", "Found resolution type"))),
						metrics.stringWidth((temp3 = Messages.getMessage("Charts", "Import as"))),
						metrics.stringWidth((temp4 = Messages.getMessage("OrderEntry", "Chart Name"))),
				}) + 50;

		//ROW SETS
		c.gridx = 0;
		// One GridBagConstraints object is reused for every cell, so weightx, anchor and the later
		// weighty and insets carry over to all following cells unless reset.
		c.gridy = 0;
		c.weightx = 0.5;
		c.gridheight = 1;
		c.anchor = GridBagConstraints.WEST;
		AutoSizeLabel l = new AutoSizeLabel(temp1);
		l.setFont(font);
		l.setFixedWidth(w);
		main.add(l, c);

		c.gridx = 1;
		c.gridy = 0;

		contractField.setFont(font);

		main.add(this.contractField, c);

		c.gridx = 0;
		c.gridy = 1;
		c.weighty = 1;
		// These settings are never cleared, so rows 1 to 3 all get a 10-pixel top gap and vertical
		// weight 1.
		c.insets = new Insets(10, 0, 0, 0);
		l = new AutoSizeLabel(temp2);
		l.setFont(font);
		l.setFixedWidth(w);
		main.add(l, c);

		c.gridx = 1;
		c.gridy = 1;

		resolutionLabel.setFont(font);

		main.add(resolutionLabel, c);

		// The found label takes a third column beside the resolution text in row 1.
		c.gridx = 2;
		c.gridy = 1;

		foundLabel.setFont(font);

		main.add(foundLabel, c);

		c.gridx = 0;
		c.gridy = 2;

		l = new AutoSizeLabel(temp3);
		l.setFont(font);
		l.setFixedWidth(w);

		main.add(l, c);

		c.gridx = 1;
		c.gridy = 2;

		// Row 2 places the two radio buttons in columns 1 and 2; the overlay button's width is
		// reused later to pad the synchronization row.
		main.add(primaryButton, c);

		c.gridx = 2;
		c.gridy = 2;

		main.add(overlayButton, c);

		c.gridx = 0;
		c.gridy = 3;

		l = new AutoSizeLabel(temp4);
		l.setFont(font);
		l.setFixedWidth(w);
		main.add(l, c);

		c.gridx = 1;
		c.gridy = 3;

		chartNameField.setFont(font);

		main.add(chartNameField, c);
		chartNameField.setHeight(metrics.getHeight() + 5);

		main.setBackground(Color.WHITE);
		ComponentPanel mainWrapper = new ComponentPanel();
		mainWrapper.setLayout(new BoxLayout(mainWrapper, BoxLayout.Y_AXIS));
		mainWrapper.add(main);
		panel.add(mainWrapper);

		//Synchonization panel
		main = new ComponentPanel();
		main.setLayout(new BoxLayout(main, BoxLayout.Y_AXIS));
		main.setBackground(Color.WHITE);
		TitledBorder border = BorderFactory.createTitledBorder(
				Messages.getMessage("Charts", "Synchronization"));
		border.setTitleFont(font);
		main.setBorder(border);

		syncCheckbox = new CVSCheckBox(OverlaySyncProperty.PROP_SYNCHRONIZE_TIMESTAMPS.toString(),
				Messages.getMessage("Charts", "Synchronize Timestamps"));
		syncCheckbox.setToolTipText(Messages.getMessage("Charts", "Synchronize Timestamps"));
		syncCheckbox.setFont(font);
		syncListener = new SyncCheckListener(this);
		syncCheckbox.setBackground(Color.white);
		syncCheckbox.addCheckListener(syncListener);
		// Synchronization controls start disabled and are enabled by onImportTypeChanged when the
		// overlay import type is chosen.
		syncCheckbox.setEnabled(false);

		l = new AutoSizeLabel(Messages.getMessage("Charts", "Time_Offset"));
		l.setFont(font);
		// w still holds the caption column width here, so the offset caption lines up with the
		// captions above; w is reassigned further down.
		l.setFixedWidth(w);

		offsetField = new IntegerEditor(
				OverlaySyncProperty.PROP_OVERLAY_DATASOURCE_OFFSET.toString(), 0);
		offsetField.setEnabled(false);
		offsetField.setBackground(Color.white);

		offsetField.setFont(font);
		// Editor width is three widths of "W" plus 40 pixels, and its height matches the other
		// fields.
		offsetField.setFixedSize(
				metrics.stringWidth("W") * 3 + 40, metrics.getHeight() + 5);

		ComponentPanel inner = new ComponentPanel();
		inner.setLayout(new BoxLayout(inner, BoxLayout.X_AXIS));
		inner.moveBy(width, metrics.getHeight() + 10);

		ComponentPanel upperSection = new ComponentPanel();
		upperSection.setLayout(new BoxLayout(upperSection, BoxLayout.X_AXIS));
		upperSection.setBackground(Color.white);


		upperSection.add(syncCheckbox);
		upperSection.add(Box.createHorizontalGlue());

		ComponentPanel midPanel = new ComponentPanel();
		midPanel.setLayout(new GridBagLayout());
		midPanel.setBackground(Color.white);

		inner.add(offsetField);
		inner.add(Box.createHorizontalGlue());
		inner.setBackground(Color.white);
		c = new GridBagConstraints();

		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0.5;
		c.anchor = GridBagConstraints.WEST;
		// The sync row uses three GridBag columns: the offset caption, the box holding the offset
		// editor, and a spacer.
		midPanel.add(l, c);

		c.gridx = 1;
		c.gridy = 0;
		midPanel.add(inner, c);

		c.gridx = 2;
		c.gridy = 0;


		// The spacer is as wide as the overlay radio button, the same width as column 2 of the
		// grid above.
		w = overlayButton.getPreferredSize().width;
		midPanel.add(
				Box.createHorizontalStrut(w), c);

		midPanel.setHeight2(metrics.getHeight() + 15);

		main.add(upperSection);
		main.add(midPanel);

		mainWrapper = new ComponentPanel();
		mainWrapper.setLayout(new BorderLayout());
		mainWrapper.add(main);
		panel.add(mainWrapper);

		return panel;
	}

	/**
	 * The contract field is a ButtonPanel2 built with the given label.
	 */
	private ContractField createContractField(final String label) {
		return new ButtonPanel2(label);
	}

	/**
	 * A string matching neither button name leaves importType and the sync controls unchanged.
	 */
	final void onImportTypeChanged(String type) {
		// These strings must match the names given to the radio buttons in createSeparator.
		if (type.equals("Import As Primary")) {
			// Primary import uses no timestamp sync, so both sync controls are disabled; the null
			// checks allow calls made before createSeparator.
			importType = ImportType.PRIMARY;
			if (syncCheckbox != null &&
					offsetField != null) {
				syncCheckbox.setEnabled(false);
				offsetField.setEnabled(false);
			}
		} else if (type.equals("Import As Overlay")) {
			// Overlay enables and ticks the checkbox; the offset editor is left alone here and
			// follows the checkbox through SyncCheckListener, which enables it only while
			// unchecked.
			importType = ImportType.OVERLAY;
			if (syncCheckbox != null &&
					offsetField != null) {
				syncCheckbox.setEnabled(true);
				syncCheckbox.setSelected(true);
			}
		}
	}

	/* (non-Javadoc)
	 * @see CVS.chart.ChartImportBase#getSourceFormat()
	 */
	@Override
	ObjectListView getSourceFormat() {
		return sourceFormat;
	}

	/* (non-Javadoc)
	 * @see CVS.chart.ChartImportBase#isActive()
	 */
	@Override
	boolean isActive() {
		// Requires createSeparator to have created the checkbox.
		return syncCheckbox.isSelected();
	}

	/* (non-Javadoc)
	 * @see CVS.chart.ChartImportBase#getOffset()
	 */
	@Override
	int getOffset() {
		// Returns the offset editor's integer, 0 until the user edits it; createSeparator must
		// have run first.
		return offsetField.getValue();
	}
} // class ChartImportPanel
