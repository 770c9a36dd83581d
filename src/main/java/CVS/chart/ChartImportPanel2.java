/*
 * Builds and manages a panel that collects the settings for importing a chart: contract, chart
 * name, found resolution, range, primary or overlay import, and timestamp synchronization with an
 * offset. createSeparator builds every control and must run before the other methods, most of
 * which read the controls without null checks. applySelection fills the controls from an
 * OverlaySettings result. canAdvance validates them and warns the user, and getDescriptor turns
 * them into a SeriesDescriptor with the base class's data source. The two radios report through
 * ImportTypeListener2 to onImportTypeChanged, which sets importType and enables the
 * synchronization controls only for an overlay import.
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
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.ContractField;
import CVS.i18n.Messages;
import CVS.cache.InstrumentRights;
import CVS.util.MathUtil;
import CVS.collections.ObjectListView;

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

class ChartImportPanel2 extends ChartImportBase {
	
	/**
	 * Compared with the selection's symbol in applySelection; an overlay import needs the two to
	 * match.
	 */
	private String symbol;
	/**
	 * Compared with the selection's sourceId in applySelection, and passed to
	 * ChartFactory.buildPeriod in getDescriptor.
	 */
	private int period;
	/**
	 * When false, applySelection keeps the overlay radio disabled whatever the selection holds.
	 */
	private boolean overlayAllowed;
	private ContractField contractField;
	private EditorField chartNameField;
	private JLabel resolutionLabel, infoLabel, rangeLabel;
	private RadioButton primaryRadio, overlayRadio;
	/**
	 * Holds the selection's description rather than an id; it is null until applySelection runs
	 * and is returned by getSourceName.
	 */
	private String sourceId;
	private ImportType importType;
	/**
	 * Parameters of the last selection, returned unchanged by getSourceFormat.
	 */
	private ObjectListView timeSettings;
	private CVSCheckBox synchronizeCheck; //synchronize imported chart timestamps with this chart
	IntegerEditor offsetField; //the offset to use of the imported chart
	private OffsetToggleListener offsetListener;
	private ImportTypeListener2 importTypeListener;
	
	public ChartImportPanel2(String title, String gTitle, String symbol, int period, boolean overlayAllowed) {
		super(title, gTitle);
		this.symbol = symbol;
		this.period = period;
		this.overlayAllowed = overlayAllowed;
	}
	
	@Override
	public void destroy() {
		// Teardown continues only when canClose() reports false.
		if(canClose()) return;
		
		if(primaryRadio!=null && importTypeListener!=null) primaryRadio.removeActionListener(importTypeListener);
		primaryRadio = null;
		if(overlayRadio!=null && importTypeListener!=null) overlayRadio.removeActionListener(importTypeListener);
		overlayRadio = null;
		importTypeListener = null;
		// synchronizeCheck and offsetField have no null checks, so createSeparator must have run
		// before destroy.
		synchronizeCheck.removeCheckListener(offsetListener);
		offsetField.dispose();
		super.destroy();
	}
	
	@Override
	protected boolean canAdvance() {
		// Checks run in order and only the first failing one is reported; an empty message means
		// every check passed.
		String msg = "";
		
		// A missing contract passes this check; only a formula contract is refused.
		if(contractField.getContract() !=null && ContractFactory.getInstance().isFormula(contractField.getContract())) {
			msg = "No spread contract is allowed";
		} else if(parseResolution(resolutionLabel.getText()) == null) {
			msg = "No resolution set";
		} else if(rangeLabel.getText() == null || rangeLabel.getText().trim().length() == 0) {
			msg = "No range set";
		} else if(importType == null) {
			msg = "You must choose an import type";
		}
		
		if(msg.length() == 0) return true;
		
		// The message is shown as a warning, and returning false keeps the panel from advancing.
		MessageWindow mw = new MessageWindow(msg, MessageWindow.warningLevel);
		mw.show(this, Messages.getMessage("General", "Warning"), true);
		return false;
	}
	
	@Override
	protected ComponentPanel createSeparator() {
		Font f = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

		FontMetrics fm = FallbackFont.getMetrics(f);
		
		// Field width is ten widths of "W" in the plain default font; if W measures 12 pixels,
		// fields are 120 wide, and rows are one text line plus 5 pixels tall.
		int width = fm.stringWidth("W") * 10; 
		int height = fm.getHeight() + 5;
		
		ComponentPanel pn = new ComponentPanel();
		pn.setBackground(Color.WHITE);
		// Three stacked rows: the title label, the contract form and the synchronization box.
		pn.setLayout(new GridLayout(3, 1));
		String title = Messages.getMessage("Charts", "id_accept_contract");
		JLabel lbl = createLabel(title);
		pn.add(lbl);
		
		ComponentPanel centerPn = new ComponentPanel();
		centerPn.setLayout(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		
		centerPn.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), 
				BorderFactory.createEmptyBorder(5, 5, 5, 5)));
		contractField = createContractField("Contract field"); 
		contractField.setFont(f);
		contractField.setFixedSize(width, height);
		chartNameField = new EditorField("Chart Name");
		chartNameField.setWidth(width);
		resolutionLabel = new JLabel();
		infoLabel = new JLabel();
		infoLabel.setBackground(Color.WHITE);
		rangeLabel = new JLabel();
		
		RadioGroup radioGroup = new RadioGroup();
		primaryRadio = new RadioButton("Import As Primary", Messages.getMessage("Charts", "primary"));
		overlayRadio = new RadioButton("Import As Overlay", Messages.getMessage("Charts", "overlay"));
		primaryRadio.setFont(f);
		overlayRadio.setFont(f);
		primaryRadio.setBackground(Color.WHITE);
		overlayRadio.setBackground(Color.WHITE);
		
		// importType is set only through this listener. Until a radio fires, it stays null and
		// canAdvance rejects the input.
		importTypeListener = new ImportTypeListener2(this);
		primaryRadio.addActionListener(importTypeListener);
		overlayRadio.addActionListener(importTypeListener);
		radioGroup.addRadio(primaryRadio);
		radioGroup.addRadio(overlayRadio);
		// Primary is preselected only after both listeners are attached.
		primaryRadio.setSelected(true);
		String ctTxt = Messages.getMessage("OrderEntry", "Contract");
		String reTxt = Messages.getMessage("Charts", "Found resolution type");
		String impTxt = Messages.getMessage("Charts", "Import as");
		String chaTxt = Messages.getMessage("OrderEntry", "Chart Name");
		
		// The caption column is the widest of the four captions plus 50 pixels; captions of 60,
		// 110, 70 and 80 pixels give 160.
		int ww = MathUtil.maxOf(new int[]{fm.stringWidth(ctTxt), fm.stringWidth(reTxt), 
				fm.stringWidth(impTxt), fm.stringWidth(chaTxt)}) + 50;
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.weightx = .5;
		constraints.gridheight = 1;
		constraints.anchor = GridBagConstraints.LINE_START;
		AutoSizeLabel lbl2 = new AutoSizeLabel(ctTxt);
		lbl2.setFont(f);
		lbl2.setFixedWidth(ww);
		centerPn.add(lbl2, constraints);
		
		constraints.gridx = 1;
		constraints.gridy = 0; 
		contractField.setFont(f);
		centerPn.add(contractField, constraints);
		
		constraints.gridx = 0;
		constraints.gridy = 1;
		// The shared constraints object keeps weighty 1 and this 10-pixel top inset for rows 2 and
		// 3 as well, because later rows never reset them.
		constraints.weighty = 1;
		constraints.insets = new Insets(10, 0, 0, 0);
		AutoSizeLabel lbl3 = new AutoSizeLabel(reTxt);
		lbl3.setFont(f);
		lbl3.setFixedWidth(ww);
		centerPn.add(lbl3, constraints);
		constraints.gridx = 1;
		constraints.gridy = 1;
		resolutionLabel.setFont(f);
		centerPn.add(resolutionLabel, constraints);
		// infoLabel shows the selection's name beside the resolution.
		constraints.gridx = 2;
		constraints.gridy = 1;
		infoLabel.setFont(f);
		centerPn.add(infoLabel, constraints);
		
		constraints.gridx = 0;
		constraints.gridy = 2;
		AutoSizeLabel lbl4 = new AutoSizeLabel(impTxt);
		lbl4.setFont(f);
		lbl4.setFixedWidth(ww);
		centerPn.add(lbl4, constraints);
		constraints.gridx = 1;
		constraints.gridy = 2;
		centerPn.add(primaryRadio, constraints);
		constraints.gridx = 2;
		constraints.gridy = 2;
		centerPn.add(overlayRadio, constraints);
		
		constraints.gridx = 0;
		constraints.gridy = 3;
		AutoSizeLabel lbl5 = new AutoSizeLabel(chaTxt);
		lbl5.setFont(f);
		lbl5.setFixedWidth(ww);
		centerPn.add(lbl5, constraints);
		constraints.gridx = 1;
		constraints.gridy = 3;
		
		chartNameField.setFont(f);
		centerPn.add(chartNameField, constraints);
		chartNameField.setHeight(height);
		
		centerPn.setBackground(Color.WHITE);
		
		ComponentPanel centerPnWrapper = new ComponentPanel();
		centerPnWrapper.setLayout(new BoxLayout(centerPnWrapper, BoxLayout.Y_AXIS));
		centerPnWrapper.add(centerPn);
		pn.add(centerPnWrapper);
		
		//create the panel that will host the overlay option and offset option
		ComponentPanel northPn = new ComponentPanel();
		northPn.setLayout(new BoxLayout(northPn, BoxLayout.Y_AXIS));
		northPn.setBackground(Color.WHITE);
		String title2 = Messages.getMessage("Charts", "Synchronization");
		TitledBorder tb = BorderFactory.createTitledBorder(title2);
		tb.setTitleFont(f);
		northPn.setBorder(tb);
		String label = OverlaySyncProperty.PROP_SYNCHRONIZE_TIMESTAMPS.toString();
		String label2 = Messages.getMessage("Charts", "Synchronize Timestamps");
		synchronizeCheck = new CVSCheckBox(label, label2);
		synchronizeCheck.setToolTipText(label2);
		synchronizeCheck.setFont(f);
		offsetListener = new OffsetToggleListener(this);
		synchronizeCheck.setBackground(Color.white);
		synchronizeCheck.addCheckListener(offsetListener);
		// Stays disabled until an overlay import is chosen in onImportTypeChanged.
		synchronizeCheck.setEnabled(false);
		
		AutoSizeLabel timeOffsetLabel = new AutoSizeLabel(Messages.getMessage("Charts", "Time_Offset"));
		timeOffsetLabel.setFont(f);
		timeOffsetLabel.setFixedWidth(ww);
		String title3 = OverlaySyncProperty.PROP_OVERLAY_DATASOURCE_OFFSET.toString();
		// Starts at 0, which getOffset returns until the user edits it.
		offsetField = new IntegerEditor(title3, 0);
		// Disabled at first; OffsetToggleListener enables it only while synchronizeCheck is
		// unchecked.
		offsetField.setEnabled(false);
		offsetField.setBackground(Color.white);
		offsetField.setFont(f);
		// The offset editor is four W widths plus 40 pixels wide.
		offsetField.setFixedSize(fm.stringWidth("W") * 4 + 40, height);
		ComponentPanel offsetPn = new ComponentPanel();
		offsetPn.setLayout(new BoxLayout(offsetPn, BoxLayout.X_AXIS));
		offsetPn.moveBy(width, height + 5);
		
		
		ComponentPanel onePn = new ComponentPanel();
		onePn.setLayout(new BoxLayout(onePn, BoxLayout.X_AXIS));
		onePn.setBackground(Color.white);
		
		onePn.add(synchronizeCheck);
		onePn.add(Box.createHorizontalGlue());
		
		ComponentPanel twoPn = new ComponentPanel();
		twoPn.setLayout(new GridBagLayout());
		twoPn.setBackground(Color.white);
		
		offsetPn.add(offsetField);
		offsetPn.add(Box.createHorizontalGlue());
		offsetPn.setBackground(Color.white);
		
		GridBagConstraints cs = new GridBagConstraints();
		
		cs.gridx = 0;
		cs.gridy = 0;
		cs.weightx = .5;
		cs.anchor = GridBagConstraints.LINE_START;
		twoPn.add(timeOffsetLabel, cs);
		
		cs.gridx = 1;
		cs.gridy = 0;
		twoPn.add(offsetPn, cs);
		
		cs.gridx = 2;
		cs.gridy = 0;
		
		// Reserves a third column as wide as the overlay radio, so overlayRadio must already exist
		// at this point.
		twoPn.add(Box.createHorizontalStrut(overlayRadio.getPreferredSize().width), cs);
		twoPn.setHeight2(height + 10);
		northPn.add(onePn);
		northPn.add(twoPn);
		ComponentPanel centerPn2 = new ComponentPanel();
		centerPn2.setLayout(new BorderLayout());
		centerPn2.add(northPn);
		pn.add(centerPn2);
		return pn;
	}
	
	private ContractField createContractField(String title) {
		ContractField f = new ContractField(title);
		// Contracts offered are filtered through InstrumentRights.
		f.setFilter(new InstrumentRights());
		return f;
	}
	
	final void onImportTypeChanged(String s) {
		// The strings must match the first arguments given to the radio constructors; any other
		// string leaves importType and the controls unchanged.
		if(s.equals("Import As Primary")) importType = ImportType.PRIMARY;
		else if(s.equals("Import As Overlay")) importType = ImportType.OVERLAY;
		if(s.equals("Import As Primary") || s.equals("Import As Overlay")) {
			// These are null when the listener fires during createSeparator, before the controls are
			// built.
			if(synchronizeCheck != null && offsetField !=null) {
				//synchronize timestamps is only possible if overlay type is selected
				if(importType == ImportType.PRIMARY) {
					// Primary import disables both sync controls, but their values stay, and
					// isActive and getOffset still report them.
					synchronizeCheck.setEnabled(false);
					offsetField.setEnabled(false);
				} else {
					synchronizeCheck.setEnabled(true);
					// Overlay import enables and checks the box; offsetField's state is left to
					// OffsetToggleListener.
					synchronizeCheck.setSelected(true);
				}
			}
		}
	}
	
	@Override
	public SeriesDescriptor getDescriptor() {
		DataSource2 source = getDataSource();
		
		// Trimmed here, while canAdvance checks the untrimmed text.
		String rs = parseResolution(resolutionLabel.getText().trim());
		
		// For an XLS source, the parsed resolution and, below, the chart name are written into the
		// source object before the descriptor is built.
		if(source.getType() == DataSourceType.XLS_FILE) source.getXlsSource().setResolution(rs);
		
		// Throws NumberFormatException when the range text is not a whole number.
		int count = Integer.parseInt(rangeLabel.getText().trim());
		// The lookback limit is built from the parsed resolution and this panel's own period.
		LookbackLimit p = ChartFactory.buildPeriod(rs, period);
		
		Contract c = contractField.getContract();
		// This local symbol shadows the field; with no contract, the descriptor gets an empty
		// symbol.
		String symbol = "";
		if(c != null) symbol = c.toString();
		String label = chartNameField.getText();
		
		if(source.getType() == DataSourceType.XLS_FILE) {
			source.getXlsSource().setDescription(label);
		}
		
		ChartDescriptor cr = new ChartDescriptor(symbol, rs, count, p);
		
		cr.setLabel(label);
		return new SeriesDescriptor(cr, source);
	}
	
	@Override
	void applySelection(OverlaySettings res) {
		Contract c = res.contract;
		contractField.setContract(c);
		// With no contract, the default name is the localized "Imported" followed by a space.
		String contractText = c==null ? "" : c.getName();
		chartNameField.setText(Messages.getMessage("Charts", "Imported") + " " + contractText);
		
		// The resolution label shows the formatted selection symbol, or is cleared when that
		// symbol is null.
		if(res.symbol != null) resolutionLabel.setText(formatSymbol(res.symbol));
		else resolutionLabel.setText(null);
		// The range label shows the selection's sourceId as text, the value getDescriptor later
		// parses.
		rangeLabel.setText(String.valueOf(res.sourceId));
		infoLabel.setText(res.name);
		sourceId = res.description;
		if(overlayAllowed) {
			// Overlay is offered only when the selection matches this chart: with period 60, a
			// sourceId of 60 and the same symbol enable it, while a sourceId of 30 disables it.
			if(period == res.sourceId && symbol.equals(res.symbol)){
				overlayRadio.setEnabled(true);
			} else {
				// Disabling the radio does not clear an earlier OVERLAY value in importType.
				overlayRadio.setEnabled(false);
			}
		} else {
			overlayRadio.setEnabled(false);
		}
		timeSettings = res.parameters;
	}

	@Override
	String getSourceName() {
		return sourceId;
	}
	
	@Override
	ImportType getType() {
		return importType;
	}
	
	@Override
	ObjectListView getSourceFormat() {
		return timeSettings;
	}

	@Override
	boolean isActive() {
		// Reports the check box state even while the box is disabled.
		return synchronizeCheck.isSelected();
	}
	
	@Override
	int getOffset() {
		return offsetField.getValue();
	}
	
}
