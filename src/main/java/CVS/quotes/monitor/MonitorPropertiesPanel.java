/*
 * Builds the quotes monitor settings panel. It holds colour rows, highlight toggles, alignment
 * choices, font editors, a print font size field and a status bar font choice, all placed around a
 * live preview table. Most editors are components that Property objects in the settings' property
 * container build for themselves, looked up by key. The radio buttons instead report to the
 * StringActionListener passed in, and handleAction copies the chosen button of each group into the
 * TableProperties. The constructor builds the preview table, icon labels, listeners and font
 * editors before layoutComponents runs, because layout reads all of them, and dispose undoes the
 * listener registrations and disposes the child widgets.
 */
package CVS.quotes.monitor;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.font.FontEditor;
import CVS.ComponentsV2.font.FontUtils;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.IconLoader;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.util.SwingUtils2;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Spring;
import javax.swing.SpringLayout;
import javax.swing.border.TitledBorder;

/**
 * A ComponentPanel whose getFont always returns the default plain font, so every label, border and
 * editor built here shares one font and one set of metrics.
 */
class MonitorPropertiesPanel
	extends ComponentPanel
{
	/**
	 * Shared by all nine alignment icon labels; it is registered in the constructor and removed
	 * again in dispose.
	 */
	private final HighlightMouseListener mouseHandler;
	/**
	 * Listens to the two Enable highlight checkboxes, which carry the action commands "Action
	 * Enable Highlights" and "Action Enable Highlights Last".
	 */
	private final HighlightActionListener actionHandler;
	private final TableProperties settings;
	/**
	 * Property container taken from settings once; every colour row and highlight checkbox is
	 * looked up here by its key.
	 */
	private final PropertyContainer settingsStore;
	/**
	 * Receives the action events of the status bar and alignment radio buttons, which are
	 * registered with it in layoutComponents and the three alignment row helpers.
	 */
	private final StringActionListener bindings;
	private RadioButton frameFontBox;
	private RadioButton appFontBox;
	private JCheckBox enableHighlightBox;
	private JCheckBox enableHighlightLastBox;
	/**
	 * These checkboxes, radio buttons and icon labels are package-visible rather than private;
	 * both highlight listeners are constructed with a reference to this panel.
	 */
	JCheckBox highlightInSyncBox;
	JCheckBox highlightLastInSyncBox;
	RadioButton quoteLeftBox;
	RadioButton quoteCenterBox;
	RadioButton quoteRightBox;
	RadioButton titleLeftBox;
	RadioButton titleCenterBox;
	RadioButton titleRightBox;
	RadioButton textLeftBox;
	RadioButton textCenterBox;
	RadioButton textRightBox;
	/**
	 * Nine icon labels, three per alignment row, each created on its own because a Swing component
	 * can sit in only one container at a time.
	 */
	final JLabel titleLeftIcon;
	final JLabel titleCenterIcon;
	final JLabel titleRightIcon;
	final JLabel quoteLeftIcon;
	final JLabel quoteCenterIcon;
	final JLabel quoteRightIcon;
	final JLabel textLeftIcon;
	final JLabel textCenterIcon;
	final JLabel textRightIcon;
	/**
	 * Preview of the quotes table driven by the same settings object that the editors change.
	 */
	private final PreviewTable quotesTable;
	/**
	 * Font editors for quote rows and for headers and titles, built from the size lists in
	 * settings; their titled borders are set during layout.
	 */
	private FontEditor quoteRowsFont;
	private FontEditor headerFont;

	public MonitorPropertiesPanel(
		QuotesMonitorPreferences preferences,
		TableProperties settings,
		StringActionListener bindings)
	{
		this.settings = settings;
		settingsStore = settings.getProperties();
		this.bindings = bindings;
		// The PreviewTable and its QuotesTableModel both receive the same settings object, so the
		// preview reads the values the editors change.
		quotesTable = new PreviewTable(preferences, new QuotesTableModel(settings), settings);
		quotesTable.setRowSelectionAllowed(false);
		quotesTable.setColumnSelectionAllowed(false);

		// Each column is fixed in width, so dragging a header edge does not resize it.
		for (int i = 0; i < quotesTable.getColumnCount(); i++) {
			quotesTable.getColumnModel().getColumn(i).setResizable(false);
		}

		quotesTable.setSettings(settings);
		// The action handler must exist before layoutComponents, which adds it to the two Enable
		// checkboxes.
		actionHandler = new HighlightActionListener(this);
		// Icon labels are created before layoutComponents because the alignment row helpers set
		// their tooltips and add them to rows.
		titleLeftIcon = new JLabel(IconLoader.loadIcon("Allign left small"));
		titleCenterIcon = new JLabel(IconLoader.loadIcon("Allign center small"));
		titleRightIcon = new JLabel(IconLoader.loadIcon("Allign right small"));
		quoteLeftIcon = new JLabel(IconLoader.loadIcon("Allign left small"));
		quoteCenterIcon = new JLabel(IconLoader.loadIcon("Allign center small"));
		quoteRightIcon = new JLabel(IconLoader.loadIcon("Allign right small"));
		textLeftIcon = new JLabel(IconLoader.loadIcon("Allign left small"));
		textCenterIcon = new JLabel(IconLoader.loadIcon("Allign center small"));
		textRightIcon = new JLabel(IconLoader.loadIcon("Allign right small"));
		mouseHandler = new HighlightMouseListener(this);
		titleLeftIcon.addMouseListener(mouseHandler);
		titleCenterIcon.addMouseListener(mouseHandler);
		titleRightIcon.addMouseListener(mouseHandler);
		quoteLeftIcon.addMouseListener(mouseHandler);
		quoteCenterIcon.addMouseListener(mouseHandler);
		quoteRightIcon.addMouseListener(mouseHandler);
		textLeftIcon.addMouseListener(mouseHandler);
		textCenterIcon.addMouseListener(mouseHandler);
		textRightIcon.addMouseListener(mouseHandler);
		// Both font editors must exist before layoutComponents gives them borders and places them.
		quoteRowsFont = FontUtils.createEditor(settings.getQuoteSizes(), true);
		headerFont = FontUtils.createEditor(settings.getTitleSizes(), true);
		layoutComponents();
		// Runs after layoutComponents has placed the table inside its scroll pane.
		quotesTable.applyTitleFont();
	}

	/*
	 * (non-Javadoc)
	 * @see CVS.ComponentsV2.ComponentPanel#dispose()
	 */
	@Override
	public void dispose()
	{
		if (canClose()) {
			return;
		}

		// Reverses the registrations made in the constructor and during layout, then disposes the
		// radio buttons, the preview table and both font editors before ComponentPanel's own
		// teardown.
		enableHighlightBox.removeActionListener(actionHandler);
		enableHighlightLastBox.removeActionListener(actionHandler);
		frameFontBox.dispose();
		appFontBox.dispose();
		quoteLeftBox.dispose();
		quoteCenterBox.dispose();
		quoteRightBox.dispose();
		titleLeftBox.dispose();
		titleCenterBox.dispose();
		titleRightBox.dispose();
		quotesTable.applyQuoteFont();
		quotesTable.dispose();
		textCenterBox.dispose();
		textLeftBox.dispose();
		textRightBox.dispose();
		titleLeftIcon.removeMouseListener(mouseHandler);
		titleCenterIcon.removeMouseListener(mouseHandler);
		titleRightIcon.removeMouseListener(mouseHandler);
		quoteLeftIcon.removeMouseListener(mouseHandler);
		quoteCenterIcon.removeMouseListener(mouseHandler);
		quoteRightIcon.removeMouseListener(mouseHandler);
		textLeftIcon.removeMouseListener(mouseHandler);
		textCenterIcon.removeMouseListener(mouseHandler);
		textRightIcon.removeMouseListener(mouseHandler);
		quoteRowsFont.dispose();
		headerFont.dispose();
		super.dispose();
	}

	private void layoutComponents()
	{
		// One font and its metrics drive every size below. rowHeight adds 6 pixels of padding, so
		// a metrics height of 16 gives 22. cellWidth makes room for six 'W' glyphs plus 40, so
		// 11-pixel glyphs give 106.
		Font font = getFont();
		FontMetrics metrics = FallbackFont.getMetrics(font);
		int rowHeight = metrics.getHeight() + 6;
		int cellWidth = metrics.charWidth('W') * 6 + 40;
		Property p;
		JCheckBox cb;
		int width;
		// Each titled group is a vertical BoxLayout of colour rows; the second string passed to
		// createColorRow is a property key looked up in settingsStore.
		JPanel backBackPan = new JPanel();
		TitledBorder backBackBrd = BorderFactory.createTitledBorder(
			Messages.getMessage("Properties", "Odd rows colors"));
		backBackBrd.setTitleFont(font);
		backBackPan.setBorder(backBackBrd);
		backBackPan.setLayout(new BoxLayout(backBackPan, BoxLayout.Y_AXIS));
		backBackPan.add(
			createColorRow(Messages.getMessage("Properties", "Background"), "Odd_Background"));
		backBackPan.add(
				createColorRow(Messages.getMessage("Properties", "Foreground"), "Odd_Text"));
		backBackPan.add(
				createColorRow(Messages.getMessage("Properties", "NC negative"), "Odd_NC_Negative"));
		backBackPan.add(
			createColorRow(Messages.getMessage("Properties", "NC positive"), "Odd_NC_Positive"));
		// Pressure colours for odd rows: three more colour rows under their own titled border.
		JPanel pressureP = new JPanel();
		TitledBorder pressureBorder = BorderFactory.createTitledBorder(
			Messages.getMessage("Properties", "Odd rows pressure colors"));
		pressureBorder.setTitleFont(font);
		pressureP.setBorder(pressureBorder);
		pressureP.setLayout(new BoxLayout(pressureP, BoxLayout.Y_AXIS));
		pressureP.add(
			createColorRow(Messages.getMessage("Properties", "Low to Last"), "oddLowToLastColor"));
		pressureP.add(
				createColorRow(Messages.getMessage("Properties", "Last to High"), "oddLastToHighColor"));
		pressureP.add(
				createColorRow(Messages.getMessage("Properties", "Open"), "oddopenColor"));
		JPanel b2Pan = new JPanel();
		TitledBorder b2Brd = BorderFactory.createTitledBorder(
			Messages.getMessage("Properties", "Even rows colors"));
		b2Brd.setTitleFont(font);
		b2Pan.setBorder(b2Brd);
		b2Pan.setLayout(new BoxLayout(b2Pan, BoxLayout.Y_AXIS));
		b2Pan.add(
			createColorRow(Messages.getMessage("Properties", "Background"), "Even_Background"));
		b2Pan.add(
				createColorRow(Messages.getMessage("Properties", "Foreground"), "Even_Text"));
		b2Pan.add(
				createColorRow(Messages.getMessage("Properties", "NC negative"), "Even_NC_Negative"));
		b2Pan.add(
			createColorRow(Messages.getMessage("Properties", "NC positive"), "Even_NC_Positive"));
		JPanel b2Pressure = new JPanel();
		TitledBorder b2PressureBdr = BorderFactory.createTitledBorder(
			Messages.getMessage("Properties", "Even rows pressure bar colors"));
		b2PressureBdr.setTitleFont(font);
		b2Pressure.setBorder(b2PressureBdr);
		b2Pressure.setLayout(new BoxLayout(b2Pressure, BoxLayout.Y_AXIS));
		b2Pressure.add(
			createColorRow(Messages.getMessage("Properties", "Low to Last"), "evenLowToLastColor"));
		b2Pressure.add(
				createColorRow(Messages.getMessage("Properties", "Last to High"), "evenLastToHighColor"));
		b2Pressure.add(
				createColorRow(Messages.getMessage("Properties", "Open"), "evenopenColor"));
		// The highlight group has a row with its two checkboxes, followed by two colour rows.
		JPanel highlightPan = new JPanel();
		TitledBorder highlightBorder = BorderFactory.createTitledBorder(
			Messages.getMessage("Properties", "Highlight Colors"));
		highlightBorder.setTitleFont(font);
		JPanel hb2Pan = new JPanel();
		hb2Pan.setLayout(new BoxLayout(hb2Pan, BoxLayout.X_AXIS));
		// The value is cast to Boolean and unboxed, so this property must hold a non-null Boolean
		// or a ClassCastException or NullPointerException is thrown.
		p = settingsStore.getProperty("Enable_Highlight");
		boolean enabled = (Boolean) p.getValue();
		cb = (JCheckBox) p.getOrCreateComponent();
		enableHighlightBox = cb;
		cb.setActionCommand("Action Enable Highlights");
		cb.addActionListener(actionHandler);
		cb.setFont(font);
		cb.setText(Messages.getMessage("Properties", "Enable"));
		// Fixed size of text width plus 40 pixels for the check mark. Setting the minimum,
		// preferred and maximum sizes to the same value keeps BoxLayout from stretching the box.
		width = metrics.stringWidth(cb.getText()) + 40;
		cb.setMinimumSize(new Dimension(width, rowHeight));
		cb.setPreferredSize(new Dimension(width, rowHeight));
		cb.setMaximumSize(new Dimension(width, rowHeight));
		// The sync box starts enabled only when the stored Enable_Highlight value is true; later
		// clicks on the Enable box reach actionHandler under the command set above.
		cb = (JCheckBox) settingsStore.getProperty("Highlight in Sync with NC").getOrCreateComponent();
		highlightInSyncBox = cb;
		cb.setEnabled(enabled);
		cb.setFont(font);
		cb.setText(Messages.getMessage("Properties", "id_NC_highlight"));
		int syncWidth = metrics.stringWidth(cb.getText()) + 40;
		cb.setMinimumSize(new Dimension(syncWidth, rowHeight));
		cb.setPreferredSize(new Dimension(syncWidth, rowHeight));
		cb.setMaximumSize(new Dimension(syncWidth, rowHeight));
		// Glue pushes the sync box to the right edge of the row, and a 5-pixel strut follows it.
		hb2Pan.add(enableHighlightBox);
		hb2Pan.add(Box.createHorizontalGlue());
		hb2Pan.add(highlightInSyncBox);
		hb2Pan.add(Box.createHorizontalStrut(5));
		highlightPan.setBorder(highlightBorder);
		highlightPan.setLayout(new BoxLayout(highlightPan, BoxLayout.Y_AXIS));
		highlightPan.add(hb2Pan);
		highlightPan.add(
			createColorRow(Messages.getMessage("Properties", "Background"), "Highlight_Background"));
		highlightPan.add(
				createColorRow(Messages.getMessage("Properties", "Foreground"), "Highlight_Text"));
		// Quote status colours: two rows, for loading and for unknown quotes.
		JPanel quotePan = new JPanel();
		TitledBorder quoteB = BorderFactory.createTitledBorder(
			Messages.getMessage("Properties", "Quote Status Colors"));
		quoteB.setTitleFont(font);
		quotePan.setBorder(quoteB);
		quotePan.setLayout(new BoxLayout(quotePan, BoxLayout.Y_AXIS));
		quotePan.add(
			createColorRow(Messages.getMessage("Properties", "Loading Quote"), "loadingQuoteColor"));
		quotePan.add(
			createColorRow(Messages.getMessage("Properties", "Unknown Quote"), "unknownQuoteColor"));
		JPanel lastPan = new JPanel();
		TitledBorder lastB = BorderFactory.createTitledBorder(
			Messages.getMessage("Properties", "Low and High highlight colors"));
		lastB.setTitleFont(font);
		lastPan.setBorder(lastB);
		lastPan.setLayout(new BoxLayout(lastPan, BoxLayout.Y_AXIS));
		JPanel lb2Pan = new JPanel();
		lb2Pan.setLayout(new BoxLayout(lb2Pan, BoxLayout.X_AXIS));
		// Same pattern as the highlight row above, applied to the low and high highlight
		// properties.
		p = settingsStore.getProperty("Enable_Highlight_Last");
		boolean lastlastEnabled = (Boolean) p.getValue();
		cb = (JCheckBox) p.getOrCreateComponent();
		enableHighlightLastBox = cb;
		cb.setActionCommand("Action Enable Highlights Last");
		cb.addActionListener(actionHandler);
		cb.setFont(font);
		cb.setText(Messages.getMessage("Properties", "Enable"));
		// Reuses width and syncWidth from the first highlight row; both rows show the same two
		// message strings, so the measured widths match.
		cb.setMinimumSize(new Dimension(width, rowHeight));
		cb.setPreferredSize(new Dimension(width, rowHeight));
		cb.setMaximumSize(new Dimension(width, rowHeight));
		cb = (JCheckBox) settingsStore.getProperty("Highlight Last in Sync with NC").getOrCreateComponent();
		highlightLastInSyncBox = cb;
		cb.setEnabled(lastlastEnabled);
		cb.setFont(font);
		cb.setText(Messages.getMessage("Properties", "id_NC_highlight"));
		cb.setMinimumSize(new Dimension(syncWidth, rowHeight));
		cb.setPreferredSize(new Dimension(syncWidth, rowHeight));
		cb.setMaximumSize(new Dimension(syncWidth, rowHeight));
		lb2Pan.add(enableHighlightLastBox);
		lb2Pan.add(Box.createHorizontalGlue());
		lb2Pan.add(highlightLastInSyncBox);
		lb2Pan.add(Box.createHorizontalStrut(5));
		lastPan.add(lb2Pan);
		lastPan.add(
			createColorRow(Messages.getMessage("Properties", "Background"), "Highlight_Last_Background"));
		lastPan.add(
				createColorRow(Messages.getMessage("Properties", "Foreground"), "Highlight_Last_Text"));
		// Colour rows for titled lines; the font for headers and titles is handled by the
		// headerFont editor just below.
		JPanel titledPan = new JPanel();
		TitledBorder titledTb = BorderFactory.createTitledBorder(
			Messages.getMessage("Properties", "Titled lines"));
		titledTb.setTitleFont(font);
		titledPan.setBorder(titledTb);
		titledPan.setLayout(new BoxLayout(titledPan, BoxLayout.Y_AXIS));
		titledPan.add(
			createColorRow(Messages.getMessage("Properties", "Background"), "Title_Background"));
		titledPan.add(
				createColorRow(Messages.getMessage("Properties", "Foreground"), "Title_Text"));
		// The titled border is set directly on the FontEditor, with no wrapping panel.
		TitledBorder titledBordeFnt = BorderFactory.createTitledBorder(
			Messages.getMessage("Properties", "id_header_and_titles_font"));
		titledBordeFnt.setTitleFont(font);
		headerFont.setBorder(titledBordeFnt);
		// Grid colour and row insets both go through createColorRow, so the insets editor gets the
		// same fixed size as a colour editor.
		TitledBorder fontB = new TitledBorder(Messages.getMessage("Properties", "Table"));
		fontB.setTitleFont(font);
		ComponentPanel fontTbPan = new ComponentPanel();
		fontTbPan.setBorder(fontB);
		fontTbPan.setLayout(new BoxLayout(fontTbPan, BoxLayout.Y_AXIS));
		fontTbPan.add(
			createColorRow(Messages.getMessage("Properties", "Grid"), "table grid color"));
		fontTbPan.add(
				createColorRow(Messages.getMessage("Properties", "id_insets"), "Row Insets"));
		// These helpers also assign the alignment radio button fields, which handleAction and
		// dispose read later.
		ComponentPanel alignmentPan = createAlignmentPanel();
		ComponentPanel printFontPan = createPrintFontPanel(cellWidth, rowHeight);
		ComponentPanel statusBarPan = new ComponentPanel();
		// The RadioGroup keeps the two status bar choices exclusive; their initial states are
		// opposite values of the same settings flag, so exactly one starts selected.
		RadioGroup sbRadioG = new RadioGroup();
		TitledBorder sbPanBrd = new TitledBorder(Messages.getMessage("Properties", "id_status_item"));
		sbPanBrd.setTitleFont(font);
		statusBarPan.setBorder(sbPanBrd);
		statusBarPan.setLayout(new GridLayout(1, 2, 5, 5));
		// The first constructor string matches a case label in handleAction.
		frameFontBox = new RadioButton("Use frame font", Messages.getMessage("Properties", "id_use_frame_font"));
		frameFontBox.setFont(font);
		frameFontBox.setSelected(settings.isUseFrameFontForStatusBar());
		appFontBox = new RadioButton("Use application font", Messages.getMessage("Properties", "id_use_app_font"));
		appFontBox.setFont(font);
		appFontBox.setSelected(!settings.isUseFrameFontForStatusBar());
		sbRadioG.add(frameFontBox);
		sbRadioG.add(appFontBox);
		statusBarPan.add(frameFontBox);
		statusBarPan.add(appFontBox);
		TitledBorder quoteRowsBrd = BorderFactory.createTitledBorder(
			Messages.getMessage("Properties", "id_quote_rows_font"));
		quoteRowsBrd.setTitleFont(font);
		quoteRowsFont.setBorder(quoteRowsBrd);
		// Columns are no longer rebuilt from the model and header drags are refused, so the
		// preview keeps the column order it was built with.
		quotesTable.setAutoCreateColumnsFromModel(false);
		quotesTable.getTableHeader().setReorderingAllowed(false);
		JScrollPane quotesScroll = new JScrollPane(
			quotesTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		TitledBorder quotesScrollBdr = BorderFactory.createTitledBorder(
			Messages.getMessage("General", "Preview"));
		quotesScrollBdr.setTitleFont(font);
		quotesScroll.setBorder(quotesScrollBdr);
		// The preview height starts at getDragRow. When the table's largest font size exceeds the
		// panel font size, it is replaced by SwingUtils2.linearScale over 80 and 210 at the panel
		// font size. Only the height is forced; the width keeps the scroll pane's own preferred
		// width.
		int newHeight = quotesTable.getDragRow();
		if (quotesTable.getLargestFontSize() > font.getSize()) {
			newHeight = (int) SwingUtils2.linearScale(80.0, 210.0, font.getSize());
		}
		quotesScroll.setPreferredSize(new Dimension(quotesScroll.getPreferredSize().width, newHeight));
		SpringLayout sl;
		// SpringLayout arranges three columns. The left one sits at x = 5, the middle one 5 pixels
		// east of the odd-row colours panel, and the right one 5 pixels east of the even-row
		// colours panel; each column stacks its panels downward.
		setLayout(sl = new SpringLayout());
		// Adding order affects only z-order here; positions come from the constraints set below.
		add(backBackPan);
		add(pressureP);
		add(highlightPan);
		add(b2Pan);
		add(b2Pressure);
		add(lastPan);
		add(quotePan);
		add(fontTbPan);
		add(alignmentPan);
		add(statusBarPan);
		add(titledPan);
		add(quoteRowsFont);
		add(headerFont);
		add(quotesScroll);
		add(printFontPan);

		Spring constant5 = Spring.constant(5);
		Spring constant20 = Spring.constant(5);
		// maxWidth runs before setAllWidths, so it reads each component's own width spring. Every
		// listed panel then gets that same width, which keeps the columns aligned. quotesScroll is
		// not in the list and is stretched separately at the end.
		Vector sibs = new Vector();
		Spring x;
		sibs.addElement(backBackPan);
		sibs.addElement(pressureP);
		sibs.addElement(highlightPan);
		sibs.addElement(b2Pan);
		sibs.addElement(b2Pressure);
		sibs.addElement(lastPan);
		sibs.addElement(quotePan);
		sibs.addElement(fontTbPan);
		sibs.addElement(alignmentPan);
		sibs.addElement(statusBarPan);
		sibs.addElement(titledPan);
		sibs.addElement(quoteRowsFont);
		sibs.addElement(headerFont);
		sibs.addElement(b2Pan);
		sibs.addElement(printFontPan);
		Spring width1 = maxWidth(sl, sibs);
		setAllWidths(sl, sibs, width1);

		// Left column, top to bottom: odd-row colours, odd-row pressure colours, highlight
		// colours, then the quote rows font editor.
		SpringLayout.Constraints backPcntr = sl.getConstraints(backBackPan);
		backPcntr.setX(constant5);
		backPcntr.setY(constant20);
		
		SpringLayout.Constraints pPressureCntr = sl.getConstraints(pressureP);
		x = backPcntr.getConstraint(SpringLayout.SOUTH);
		pPressureCntr.setX(constant5);
		pPressureCntr.setY(Spring.sum(constant20, x));
		
		SpringLayout.Constraints hlginPanCntr = sl.getConstraints(highlightPan);
		x = pPressureCntr.getConstraint(SpringLayout.SOUTH);
		hlginPanCntr.setX(constant5);
		hlginPanCntr.setY(Spring.sum(constant20, x));
		
		SpringLayout.Constraints quoteRowsCntr = sl.getConstraints(quoteRowsFont);
		x = hlginPanCntr.getConstraint(SpringLayout.SOUTH);
		quoteRowsCntr.setX(constant5);
		quoteRowsCntr.setY(Spring.sum(constant20, x));
		
		// Middle column: even-row colours, then even-row pressure colours, then the low and high
		// highlight panel, then the header font editor.
		SpringLayout.Constraints b2PanCntr = sl.getConstraints(b2Pan);
		x = backPcntr.getConstraint(SpringLayout.EAST);
		b2PanCntr.setX(Spring.sum(constant5, x));
		b2PanCntr.setY(constant20);
		
		SpringLayout.Constraints pressureCntr = sl.getConstraints(b2Pressure);
		x = backPcntr.getConstraint(SpringLayout.EAST);
		pressureCntr.setX(Spring.sum(constant5, x));
		pressureCntr.setY(Spring.sum(constant20, b2PanCntr.getConstraint(SpringLayout.SOUTH)));
		
		// The low and high highlight panel copies the highlight panel's height and width springs.
		// Its x comes from the highlight panel's east edge rather than from the odd-row colours
		// panel.
		SpringLayout.Constraints lastPanCntr = sl.getConstraints(lastPan);
		lastPanCntr.setHeight(hlginPanCntr.getHeight());
		lastPanCntr.setWidth(hlginPanCntr.getWidth());
		lastPanCntr.setX(Spring.sum(Spring.constant(5), hlginPanCntr.getConstraint(SpringLayout.EAST)));
		lastPanCntr.setY(Spring.sum(Spring.constant(5), pressureCntr.getConstraint(SpringLayout.SOUTH)));
		
		SpringLayout.Constraints titleFontCntr = sl.getConstraints(headerFont);
		x = backPcntr.getConstraint(SpringLayout.EAST);
		titleFontCntr.setX(Spring.sum(constant5, x));
		titleFontCntr.setY(Spring.sum(constant20, lastPanCntr.getConstraint(SpringLayout.SOUTH)));
		
		// Right column, top to bottom: quote status colours, table grid and insets, alignment,
		// titled lines, print font, then status bar font.
		SpringLayout.Constraints quoteCntr = sl.getConstraints(quotePan);
		x = b2PanCntr.getConstraint(SpringLayout.EAST);
		quoteCntr.setX(Spring.sum(constant5, x));
		quoteCntr.setY(constant20);
		
		SpringLayout.Constraints fontTbCntr = sl.getConstraints(fontTbPan);
		x = b2PanCntr.getConstraint(SpringLayout.EAST);
		fontTbCntr.setX(Spring.sum(constant5, x));
		fontTbCntr.setY(Spring.sum(constant20, quoteCntr.getConstraint(SpringLayout.SOUTH)));
		
		SpringLayout.Constraints aligBoxCntr = sl.getConstraints(alignmentPan);
		x = b2PanCntr.getConstraint(SpringLayout.EAST);
		aligBoxCntr.setX(Spring.sum(constant5, x));
		aligBoxCntr.setY(Spring.sum(constant20, fontTbCntr.getConstraint(SpringLayout.SOUTH)));
		
		SpringLayout.Constraints titledPanCntr = sl.getConstraints(titledPan);
		x = b2PanCntr.getConstraint(SpringLayout.EAST);
		titledPanCntr.setX(Spring.sum(constant5, x));
		titledPanCntr.setY(Spring.sum(constant20, aligBoxCntr.getConstraint(SpringLayout.SOUTH)));
		
		SpringLayout.Constraints printPanCntr = sl.getConstraints(printFontPan);
		x = b2PanCntr.getConstraint(SpringLayout.EAST);
		printPanCntr.setX(Spring.sum(constant5, x));
		printPanCntr.setY(Spring.sum(constant20, titledPanCntr.getConstraint(SpringLayout.SOUTH)));

		SpringLayout.Constraints sbPanCntr = sl.getConstraints(statusBarPan);
		x = b2PanCntr.getConstraint(SpringLayout.EAST);
		sbPanCntr.setX(Spring.sum(constant5, x));
		sbPanCntr.setY(Spring.sum(constant20, printPanCntr.getConstraint(SpringLayout.SOUTH)));
		// The lowest bottom edge of the three column ends becomes the bottom of all three, so the
		// columns finish level. For example, bottoms of 400, 430 and 415 all become 430.
		x = Spring.max(
			quoteRowsCntr.getConstraint(SpringLayout.SOUTH),
			Spring.max(
				titleFontCntr.getConstraint(SpringLayout.SOUTH),
				sbPanCntr.getConstraint(SpringLayout.SOUTH)));
		quoteRowsCntr.setConstraint(SpringLayout.SOUTH, x);
		titleFontCntr.setConstraint(SpringLayout.SOUTH, x);
		sbPanCntr.setConstraint(SpringLayout.SOUTH, x);
		// The panel's right edge is the titled-lines panel's right edge plus 5, and its bottom is
		// the preview's bottom plus 13. The preview's top is 5 below the quote rows editor, whose
		// bottom is now the shared bottom of all three columns.
		sl.putConstraint(SpringLayout.EAST, this, 5, SpringLayout.EAST, titledPan);
		sl.putConstraint(SpringLayout.SOUTH, this, 13, SpringLayout.SOUTH, quotesScroll);
		sl.putConstraint(SpringLayout.NORTH, quotesScroll, 5, SpringLayout.SOUTH, quoteRowsFont);
		sl.putConstraint(SpringLayout.WEST, quotesScroll, 5, SpringLayout.WEST, this);
		sl.putConstraint(SpringLayout.EAST, quotesScroll, 5, SpringLayout.EAST, this);
		
		// Both status bar choices report through bindings; handleAction then reads frameFontBox to
		// decide the stored flag.
		appFontBox.addActionListener(bindings);
		frameFontBox.addActionListener(bindings);
	}

	/**
	 * Stacks the title, quote and text rows vertically under one Alignment border; each row helper
	 * assigns its own radio button fields as a side effect.
	 */
	private ComponentPanel createAlignmentPanel()
	{
		Font font = getFont();
		ComponentPanel titleAlignPan = createTitleAlignPanel();
		ComponentPanel quoteAlignPan = createQuoteAlignPanel();
		ComponentPanel textAlignPan = createTextAlignPanel();
		TitledBorder alignTb = BorderFactory.createTitledBorder(
			Messages.getMessage("Properties", "Alignment"));
		alignTb.setTitleFont(font);
		ComponentPanel alignPan = new ComponentPanel();
		alignPan.setLayout(new BoxLayout(alignPan, BoxLayout.Y_AXIS));
		alignPan.add(titleAlignPan);
		alignPan.add(quoteAlignPan);
		alignPan.add(textAlignPan);
		alignPan.setBorder(alignTb);

		return alignPan;
	}

	private ComponentPanel createTextAlignPanel()
	{
		// The buttons get empty visible text. Their first string, "Left", "Center" or "Right", is
		// shared with the quote and title rows, and the tooltip plus the icon beside each button
		// describe it.
		textLeftBox = new RadioButton("Left", "");
		String leftStr = Messages.getMessage("QuotesMonitor", "id_align_texts_left");
		textLeftBox.setToolTipText(leftStr);
		textCenterBox = new RadioButton("Center", "");
		String centerStr = Messages.getMessage("QuotesMonitor", "id_align_texts_center");
		textCenterBox.setToolTipText(centerStr);
		textRightBox = new RadioButton("Right", "");
		String rightStr = Messages.getMessage("QuotesMonitor", "id_align_texts_right");
		textRightBox.setToolTipText(rightStr);
		String textsStr = Messages.getMessage("Properties", "id_texts");
		JLabel rowTextL = new JLabel(textsStr);
		// A separate ButtonGroup per row keeps the three choices of this row exclusive without
		// touching the quote and title rows.
		ButtonGroup radioG = new ButtonGroup();
		radioG.add(textLeftBox);
		radioG.add(textCenterBox);
		radioG.add(textRightBox);
		ComponentPanel rowTextPan = new ComponentPanel();
		rowTextPan.setLayout(new BoxLayout(rowTextPan, BoxLayout.X_AXIS));
		rowTextPan.add(rowTextL);
		rowTextPan.add(Box.createHorizontalGlue());
		rowTextPan.add(textLeftBox);
		textLeftIcon.setToolTipText(leftStr);
		textCenterIcon.setToolTipText(centerStr);
		textRightIcon.setToolTipText(rightStr);
		rowTextPan.add(textLeftIcon);
		rowTextPan.add(textCenterBox);
		rowTextPan.add(textCenterIcon);
		rowTextPan.add(textRightBox);
		rowTextPan.add(textRightIcon);
		Font font = getFont();
		rowTextL.setFont(font);
		textLeftBox.setFont(font);
		textRightBox.setFont(font);
		textCenterBox.setFont(font);
		// The stored alignment picks one button: 2 selects Left, 0 selects Center and 4 selects
		// Right; any other value leaves all three unselected.
		int al = settings.getAlignment("Text_Lines_Alignment");
		textLeftBox.setSelected(al == 2);
		textCenterBox.setSelected(al == 0);
		textRightBox.setSelected(al == 4);
		textLeftBox.addActionListener(bindings);
		textRightBox.addActionListener(bindings);
		textCenterBox.addActionListener(bindings);

		return rowTextPan;
	}

	private ComponentPanel createQuoteAlignPanel()
	{
		Font font = getFont();
		String quoteStr = Messages.getMessage("Properties", "id_quotes");
		JLabel quotesL = new JLabel(quoteStr);
		quotesL.setFont(font);
		// Own ButtonGroup, independent of the title and text rows.
		ButtonGroup radioG = new ButtonGroup();
		quoteLeftBox = new RadioButton("Left", "");
		quoteLeftBox.setFont(font);
		String leftStr = Messages.getMessage("QuotesMonitor", "id_align_quotes_left");
		quoteLeftBox.setToolTipText(leftStr);
		radioG.add(quoteLeftBox);
		quoteCenterBox = new RadioButton("Center", "");
		quoteCenterBox.setFont(font);
		String centerStr = Messages.getMessage("QuotesMonitor", "id_align_quotes_center");
		quoteCenterBox.setToolTipText(centerStr);
		radioG.add(quoteCenterBox);
		quoteRightBox = new RadioButton("Right", "");
		quoteRightBox.setFont(font);
		String rightStr = Messages.getMessage("QuotesMonitor", "id_align_quotes_right");
		quoteRightBox.setToolTipText(rightStr);
		radioG.add(quoteRightBox);
		quoteLeftIcon.setToolTipText(leftStr);
		quoteCenterIcon.setToolTipText(centerStr);
		quoteRightIcon.setToolTipText(rightStr);
		ComponentPanel quotesPan = new ComponentPanel();
		quotesPan.setLayout(new BoxLayout(quotesPan, BoxLayout.X_AXIS));
		quotesPan.add(quotesL);
		quotesPan.add(Box.createHorizontalGlue());
		quotesPan.add(quoteLeftBox);
		quotesPan.add(quoteLeftIcon);
		quotesPan.add(quoteCenterBox);
		quotesPan.add(quoteCenterIcon);
		quotesPan.add(quoteRightBox);
		quotesPan.add(quoteRightIcon);
		// Same mapping as the text row: 2, 0 and 4 select Left, Center and Right.
		int al = settings.getAlignment("Quote_Lines_Alignment");
		quoteLeftBox.setSelected(al == 2);
		quoteCenterBox.setSelected(al == 0);
		quoteRightBox.setSelected(al == 4);
		quoteLeftBox.addActionListener(bindings);
		quoteRightBox.addActionListener(bindings);
		quoteCenterBox.addActionListener(bindings);

		return quotesPan;
	}

	private ComponentPanel createTitleAlignPanel()
	{
		Font font = getFont();
		String titleStr = Messages.getMessage("Properties", "id_titles");
		JLabel titlesL = new JLabel(titleStr);
		titlesL.setFont(font);
		// Own ButtonGroup, independent of the quote and text rows.
		ButtonGroup radioG = new ButtonGroup();
		ComponentPanel titlePan = new ComponentPanel();
		titlePan.setLayout(new BoxLayout(titlePan, BoxLayout.X_AXIS));
		titleLeftBox = new RadioButton("Left", "");
		titleLeftBox.setFont(font);
		String leftStr = Messages.getMessage("QuotesMonitor", "id_align_titles_left");
		titleLeftBox.setToolTipText(leftStr);
		radioG.add(titleLeftBox);
		titleCenterBox = new RadioButton("Center", "");
		titleCenterBox.setFont(font);
		String centerStr = Messages.getMessage("QuotesMonitor", "id_align_titles_center");
		titleCenterBox.setToolTipText(centerStr);
		radioG.add(titleCenterBox);
		titleRightBox = new RadioButton("Right", "");
		titleRightBox.setFont(font);
		String rightStr = Messages.getMessage("QuotesMonitor", "id_align_titles_right");
		titleRightBox.setToolTipText(rightStr);
		radioG.add(titleRightBox);
		titleLeftIcon.setToolTipText(leftStr);
		titleCenterIcon.setToolTipText(centerStr);
		titleRightIcon.setToolTipText(rightStr);
		titlePan.add(titlesL);
		titlePan.add(Box.createHorizontalGlue());
		titlePan.add(titleLeftBox);
		titlePan.add(titleLeftIcon);
		titlePan.add(titleCenterBox);
		titlePan.add(titleCenterIcon);
		titlePan.add(titleRightBox);
		titlePan.add(titleRightIcon);
		// Same mapping as the other two rows: 2, 0 and 4 select Left, Center and Right.
		int al = settings.getAlignment("Titled_Lines_Alignment");
		titleLeftBox.setSelected(al == 2);
		titleCenterBox.setSelected(al == 0);
		titleRightBox.setSelected(al == 4);
		titleRightBox.addActionListener(bindings);
		titleCenterBox.addActionListener(bindings);
		titleLeftBox.addActionListener(bindings);

		return titlePan;
	}

	/**
	 * Gives each component in the vector the same width spring; each element must be a Component,
	 * or the cast throws.
	 */
	private void setAllWidths(SpringLayout sl, Vector c, Spring constant)
	{
		for (int i = 0; i < c.size(); i++) {
			Component nextCmp = (Component) c.elementAt(i);
			SpringLayout.Constraints eCntr = sl.getConstraints(nextCmp);
			eCntr.setWidth(constant);
		}
	}

	/**
	 * Folds Spring.max over the components' current width springs, starting from a zero spring, so
	 * an empty vector yields width 0. Springs are evaluated when layout runs, so the result
	 * follows the components' sizes at that time.
	 */
	private Spring maxWidth(SpringLayout sl, Vector c)
	{
		Spring max = Spring.constant(0);
		for (int i = 0; i < c.size(); i++) {
			Component nextCmp = (Component) c.elementAt(i);
			SpringLayout.Constraints eCntr = sl.getConstraints(nextCmp);
			Spring width = eCntr.getWidth();
			max = Spring.max(
				max,
				width);
		}

		return max;
	}

	/*
	 * (non-Javadoc)
	 * @see CVS.ComponentsV2.ComponentPanel#getFont()
	 */
	@Override
	public Font getFont()
	{
		// Every caller in this class, including the layout helpers, gets this default plain font
		// instead of any font set on the panel.
		return FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
	}

	/**
	 * Looks up the property by key and fixes its component to the same cellWidth by rowHeight
	 * formulas as layoutComponents. A checkbox carries the title as its own text; any other editor
	 * gets a label on the left and is pushed right by glue.
	 */
	private JPanel createColorRow(String title, String key)
	{
		Font font = getFont();
		FontMetrics metrics = FallbackFont.getMetrics(font);
		int h = metrics.getHeight() + 6;
		int w3 = metrics.charWidth('W') * 6 + 40;
		final Property property = settingsStore.getProperty(key);
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		JComponent comp = property.getOrCreateComponent();
		comp.setFont(font);
		comp.setMinimumSize(new Dimension(w3, h));
		comp.setPreferredSize(new Dimension(w3, h));
		comp.setMaximumSize(new Dimension(w3, h));
		if (comp instanceof JCheckBox) {
			panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
			JCheckBox cb = (JCheckBox) comp;
			cb.setText(title);
			panel.add(cb);
			panel.add(Box.createHorizontalGlue());
		} else {
			JLabel lbl = new JLabel(title);
			lbl.setFont(font);
			panel.add(lbl);
			panel.add(Box.createHorizontalGlue());
			panel.add(property.getOrCreateComponent());
		}
		return panel;
	}

	/**
	 * Case labels match the first strings given to the RadioButton constructors. The three
	 * alignment rows share "Left", "Center" and "Right", so each case checks all three rows and
	 * writes every row whose matching button is selected. For example, with titles already Left,
	 * clicking the quote Left button writes "Left" to both keys. Any other action string changes
	 * nothing.
	 */
	public void handleAction(String action)
	{
		switch (action) {
		// Both status bar commands store the same thing: whether the frame font button is selected
		// after the click.
		case "Use frame font":
		case "Use application font": {
			settings.setUseFrameFontForStatusBar(frameFontBox.isSelected());
		}
			break;
		case "Left": {
			if (quoteLeftBox.isSelected()) {
				settings.setStringValue("Quote_Lines_Alignment", "Left");
			}
			if (titleLeftBox.isSelected()) {
				settings.setStringValue("Titled_Lines_Alignment", "Left");
			}
			if (textLeftBox.isSelected()) {
				settings.setStringValue("Text_Lines_Alignment", "Left");
			}
		}
			break;
		case "Center": {
			if (quoteCenterBox.isSelected()) {
				settings.setStringValue("Quote_Lines_Alignment", "Center");
			}
			if (titleCenterBox.isSelected()) {
				settings.setStringValue("Titled_Lines_Alignment", "Center");
			}
			if (textCenterBox.isSelected()) {
				settings.setStringValue("Text_Lines_Alignment", "Center");
			}
		}
			break;
		case "Right": {
			if (quoteRightBox.isSelected()) {
				settings.setStringValue("Quote_Lines_Alignment", "Right");
			}
			if (titleRightBox.isSelected()) {
				settings.setStringValue("Titled_Lines_Alignment", "Right");
			}
			if (textRightBox.isSelected()) {
				settings.setStringValue("Text_Lines_Alignment", "Right");
			}
		}
			break;
		}
	}

	/**
	 * Rebuilds the preview rows and validates the table so its layout reflects the current
	 * settings.
	 */
	public void refresh()
	{
		quotesTable.refreshRows();
		quotesTable.validate();
	}

	/**
	 * Returns the preview table's settings, which the constructor set to the settings passed in.
	 */
	public TableProperties getModel()
	{
		return quotesTable.getSettings();
	}

	/**
	 * w3 and h are layoutComponents' cellWidth and rowHeight, so the print size editor matches the
	 * colour row editors. A 5-pixel strut insets it, and glue keeps it at the left.
	 */
	private ComponentPanel createPrintFontPanel(int w3, int h)
	{
		Font font = getFont();
		ComponentPanel panel = new ComponentPanel();
		TitledBorder borde = BorderFactory.createTitledBorder(
			Messages.getMessage("Properties", "Print Font"));
		borde.setTitleFont(font);
		panel.setBorder(borde);
		// Fetched through settings.getProperties(), the same call the constructor used to fill
		// settingsStore.
		Property property = settings.getProperties().getProperty("Font_Size_Print");
		JComponent comp = property.getOrCreateComponent();
		comp.setFont(font);
		comp.setMinimumSize(new Dimension(w3, h));
		comp.setPreferredSize(new Dimension(w3, h));
		comp.setMaximumSize(new Dimension(w3, h));
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.add(Box.createHorizontalStrut(5));
		panel.add(comp);
		panel.add(Box.createHorizontalGlue());

		return panel;
	}
}
