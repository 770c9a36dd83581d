/*
 * Builds the popup used to print symbols. It has a titled preview with a page-number editor and a
 * page-count label, a sort choice between symbol and name, three filter check boxes, and Print and
 * Cancel buttons. The constructor initializes the owner's fonts and seeds PrintSettings with every
 * filter on and sort by id. It then builds the widgets, so the radios, page editor and buttons
 * report to one ActionHandler and the check boxes to a PrintOptionsListener. syncSettings copies
 * the widget state into settings. dispose detaches the listeners and disposes the owner's fonts.
 */
package CVS.contract;

import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.border.TitledBorder;

class PrintPanel extends PopupContent 
{
	private CVS.ComponentsV2.ComponentPanel sortPanel ;
	private CVS.ComponentsV2.RadioGroup sortGroup ;
	private CVS.ComponentsV2.RadioButton symbolRadio ;
	private CVS.ComponentsV2.RadioButton nameRadio ;
	private PrintOptionsListener printListener ;
	

	private CVS.ComponentsV2.ComponentPanel filterPanel ;
	private CVSCheckBox pitTradedCheck ;
	private CVS.ComponentsV2.ComponentPanel pitTradedRow ;
	
	private CVSCheckBox electronicCheck ;
	private CVS.ComponentsV2.ComponentPanel electronicRow ;
	
	private CVSCheckBox compositeCheck ;
	private CVS.ComponentsV2.ComponentPanel compositeRow ;
	
	private CVS.ComponentsV2.ComponentPanel buttonRow ;
	private CVS.ComponentsV2.ComponentPanel sortAndFilterRow;
	private CVS.ComponentsV2.ComponentPanel bottomPanel;
	private CVS.ComponentsV2.ComponentPanel previewPanel;
	
	private OkCancelPane printButtons ;
	private ComponentPanel pageHeaderRow ;
	private JLabel pageLabel ;
	IntegerEditor pageNumberField ;
	JLabel pageCountLabel ;
	PagePane previewArea ;
	
	private ActionHandler pageHandler ;
	
	
	/**
	 * Shared settings object; syncSettings overwrites all four of its values from the widgets.
	 */
	PrintSettings settings ;
	/**
	 * Not assigned in this class; isReady only reports it.
	 */
	boolean ready ;
	final SymbolPrintable owner ;

	public PrintPanel(SymbolPrintable parent) 
	{
		if(parent == null)
			throw new NullPointerException() ;
		
		
		this.owner = parent ;
		// Fonts are initialized before any widget is built and are disposed again in dispose.
		parent.fonts.init() ;

		this.settings = new PrintSettings(parent) ;

		// These defaults match the widgets' initial state, with every check box selected and the
		// symbol radio selected. Settings and widgets therefore agree before the first
		// syncSettings.
		settings.setPrintComposite(true) ;
		settings.setPrintElectronic(true) ;
		settings.setPrintPitTraded(true) ;
		settings.setSortKey(ItemField.id) ;
		
		// Must exist before buildLayout, because buildFilterPanel registers it on each check box.
		this.printListener = new PrintOptionsListener(this) ;
		
		this.buildLayout() ;
	}
	
	@Override
	public void dispose()
	{
		// Each widget is detached from its handler before its reference is dropped. Once this
		// runs, syncSettings would fail, since the radios and check boxes are nulled here.
		symbolRadio.removeActionListener(pageHandler) ;
		symbolRadio = null ;
		
		nameRadio.removeActionListener(pageHandler) ;
		nameRadio = null ;
		sortGroup = null ;
		sortPanel = null ;
		
		pitTradedCheck.removeCheckListener(printListener) ;
		pitTradedCheck = null ;
		pitTradedRow = null ;
		
		compositeCheck.removeCheckListener(printListener) ;
		compositeCheck = null ;
		compositeRow = null ;
		
		electronicCheck.removeCheckListener(printListener) ;
		electronicCheck = null ;
		electronicRow = null ;
		
		filterPanel = null ;
		buttonRow = null ;
		
		printButtons.removeListener(pageHandler) ;
		printButtons.dispose() ;
		sortAndFilterRow = null;
		bottomPanel = null;
		
		pageNumberField.removeListener(pageHandler) ;
		pageNumberField.dispose() ;
		
		// Pairs with the fonts.init call in the constructor.
		owner.fonts.dispose() ;
		
		super.dispose() ;
	}
	

	/**
	 * Builds the page header, the preview, the sort and filter panels and the buttons
	 */
	private void buildLayout()
	{
		// Created first, because the page editor, both radios and the buttons all register this
		// one handler.
		this.pageHandler = new ActionHandler(this) ;
		
		Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN) ;
		// The metrics give one text line's height, which sizes the page editor and the buttons.
		FontMetrics metrics = FallbackFont.getMetrics(font) ;
		
		
		this.pageLabel = new JLabel() ;
		pageLabel.setFont(font) ;
		pageLabel.setText(Messages.getMessage("Properties", "Page")) ;
		
		this.pageNumberField = new IntegerEditor("page_nr_editor", 0) ;
		pageNumberField.addListener(pageHandler) ;
		pageNumberField.setFont(font) ;
		pageNumberField.setPreferredHeight(metrics.getHeight()) ;
		
		this.pageCountLabel = new JLabel() ;
		pageCountLabel.setFont(font) ;
		// Starts empty; nothing in this class fills it.
		pageCountLabel.setText("") ;
		
		this.pageHeaderRow = new ComponentPanel() ;
		pageHeaderRow.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 0)) ;
		pageHeaderRow.setLayout(new BoxLayout(pageHeaderRow, BoxLayout.X_AXIS)) ;

		pageHeaderRow.add(pageLabel) ;
		pageHeaderRow.add(Box.createHorizontalStrut(5)) ;
		pageHeaderRow.add(pageNumberField) ;
		pageHeaderRow.add(Box.createHorizontalStrut(5)) ;
		pageHeaderRow.add(pageCountLabel) ;
		pageHeaderRow.add(Box.createHorizontalGlue()) ;
		
		this.previewArea = new PagePane(this) ;
		previewArea.setFont(font) ;
		
		
		this.previewPanel = new ComponentPanel() ;
		previewPanel.setFont(font) ;
		final TitledBorder previewBorder  = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Preview")) ;
		previewBorder.setTitleFont(font) ;
		previewPanel.setBorder(previewBorder) ;
		previewPanel.setLayout(new BorderLayout()) ;
		previewPanel.moveBy(600, 350) ;
		previewPanel.add(pageHeaderRow, BorderLayout.NORTH) ;
		previewPanel.add(previewArea, BorderLayout.CENTER) ;
		
		// Both panels must be built before sortAndFilterRow adds sortPanel and filterPanel below.
		buildSortPanel();
		buildFilterPanel();
		
		printButtons = new OkCancelPane(
				BoxLayout.X_AXIS,
				5,
				Messages.getMessage("Charts", "print"),
				Messages.getMessage("OrderEntry", "Cancel"),
				CVS.IconLoader.loadIcon("Print large"),
				CVS.IconLoader.loadIcon("cancel"));
		printButtons.addListener(pageHandler) ;
		// Buttons are addressed by the keys print and Cancel. Each is made one text line plus 10
		// tall.
		printButtons.setControlHeight("print", metrics.getHeight() + 10) ;
		printButtons.setControlHeight("Cancel", metrics.getHeight() + 10) ;
		
		buttonRow = new ComponentPanel() ;
		buttonRow.setLayout(new BoxLayout(buttonRow, BoxLayout.X_AXIS)) ;
		buttonRow.add(Box.createHorizontalGlue()) ;
		buttonRow.add(printButtons, BorderLayout.CENTER) ;
		buttonRow.add(Box.createHorizontalGlue()) ;
		
		setTitle(Messages.getMessage("General", "Print Symbols")) ;
		
		this.setLayout(new BorderLayout()) ;
		
		sortAndFilterRow = new CVS.ComponentsV2.ComponentPanel();
		sortAndFilterRow.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
		sortAndFilterRow.setLayout(new BoxLayout(sortAndFilterRow, BoxLayout.X_AXIS)) ;
		sortAndFilterRow.add(sortPanel) ;
		sortAndFilterRow.add(filterPanel) ;
		bottomPanel = new CVS.ComponentsV2.ComponentPanel();
		bottomPanel.setBorder(
				BorderFactory.createEmptyBorder(0, 0, 5, 0)
			) ;
		bottomPanel.setLayout(new BorderLayout()) ;
		// The preview takes the centre with the sort and filter row beneath it, while the button
		// row sits at the bottom of the whole popup.
		bottomPanel.add(previewPanel, BorderLayout.CENTER) ;
		bottomPanel.add(sortAndFilterRow, BorderLayout.SOUTH) ;
		add(bottomPanel, BorderLayout.CENTER) ;
		
		add(buttonRow, BorderLayout.SOUTH) ;
		
		setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3)) ;
	}
	
	private void buildSortPanel()
	{
		Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN) ;
		
		this.symbolRadio = new RadioButton("Symbol", "") ;
		symbolRadio.setFont(font) ;
		symbolRadio.setText(Messages.getMessage("Properties", "Symbol")) ;
		symbolRadio.addActionListener(pageHandler) ;
		this.nameRadio = new RadioButton("Name", "") ;
		nameRadio.setFont(font) ;
		nameRadio.setText(Messages.getMessage("OrderEntry", "Name")) ;
		nameRadio.addActionListener(pageHandler) ;
		this.sortGroup = new RadioGroup() ;
		sortGroup.addRadio(symbolRadio) ;
		sortGroup.addRadio(nameRadio) ;
		
		// Preselected so the widget matches the default sort key ItemField.id.
		symbolRadio.setSelected(true) ;
		
		ComponentPanel sortRow = new CVS.ComponentsV2.ComponentPanel();
		sortRow.setLayout(new BoxLayout(sortRow, BoxLayout.X_AXIS)) ;
		sortRow.add(symbolRadio);
		sortRow.add(Box.createHorizontalGlue()) ;
		sortRow.add(nameRadio) ;
		
		this.sortPanel = new CVS.ComponentsV2.ComponentPanel();
		sortPanel.setFont(font) ;
		final TitledBorder sortBorder  = BorderFactory.createTitledBorder(Messages.getMessage("General", "Sort by")) ;
		sortBorder.setTitleFont(font) ;
		sortPanel.setBorder(sortBorder) ;
		sortPanel.add(Box.createVerticalGlue()) ;
		sortPanel.add(sortRow) ;
		sortPanel.add(Box.createVerticalGlue()) ;
	}
	
	private void buildFilterPanel()
	{
		Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN) ;
		
		// One map serves all three labels. Its type entry is overwritten before each check box, so
		// each label formats print_current with its own contract kind.
		HashMap cParams = new HashMap() ;
		cParams.put("type", Messages.getMessage("OrderEntry", "Pit-Traded")) ;
		
		this.pitTradedCheck = new CVSCheckBox("Print Pit-Traded", "") ;
		pitTradedCheck.setFont(font) ;
		pitTradedCheck.setText(Messages.getMessage("MenuItems", "print_current", cParams));
		pitTradedCheck.onAction() ;
		// Selected to match the true defaults set in the constructor.
		pitTradedCheck.setSelected(true) ;
		pitTradedCheck.addCheckListener(printListener);
		
		pitTradedRow = new CVS.ComponentsV2.ComponentPanel();
		pitTradedRow.setLayout(new BoxLayout(pitTradedRow, BoxLayout.X_AXIS)) ;
		pitTradedRow.add(pitTradedCheck) ;
		pitTradedRow.add(Box.createHorizontalGlue()) ;
		
		
		cParams.put("type", Messages.getMessage("OrderEntry", "Composite")) ;
		
		this.compositeCheck = new CVSCheckBox("Print Composite", "") ;
		compositeCheck.setFont(font) ;
		compositeCheck.setText(Messages.getMessage("MenuItems", "print_current", cParams));
		compositeCheck.onAction() ;
		compositeCheck.setSelected(true) ;
		compositeCheck.addCheckListener(printListener);
		
		compositeRow = new CVS.ComponentsV2.ComponentPanel();
		compositeRow.setLayout(new BoxLayout(compositeRow, BoxLayout.X_AXIS)) ;
		compositeRow.add(compositeCheck) ;
		compositeRow.add(Box.createHorizontalGlue()) ;
		
		
		cParams.put("type", Messages.getMessage("OrderEntry", "Electronic")) ;
		
		this.electronicCheck = new CVSCheckBox("Print Electronic", "") ;
		electronicCheck.setFont(font) ;
		electronicCheck.setText(Messages.getMessage("MenuItems", "print_current", cParams));
		electronicCheck.onAction() ;
		electronicCheck.setSelected(true) ;
		electronicCheck.addCheckListener(printListener);
		
		electronicRow = new CVS.ComponentsV2.ComponentPanel();
		electronicRow.setLayout(new BoxLayout(electronicRow, BoxLayout.X_AXIS)) ;
		electronicRow.add(electronicCheck) ;
		electronicRow.add(Box.createHorizontalGlue()) ;
		
		ComponentPanel filterRow = new CVS.ComponentsV2.ComponentPanel();
		filterRow.setLayout(new BoxLayout(filterRow, BoxLayout.X_AXIS)) ;
		filterRow.add(pitTradedRow) ;
		filterRow.add(compositeRow) ;
		filterRow.add(electronicRow) ;
		
		
		this.filterPanel = new CVS.ComponentsV2.ComponentPanel();
		filterPanel.setFont(font) ;
		filterPanel.setLayout(new BoxLayout(filterPanel, BoxLayout.Y_AXIS)) ;
		TitledBorder bookBorder  = BorderFactory.createTitledBorder(Messages.getMessage("PositionMonitor", "Filters")) ;
		bookBorder.setTitleFont(font) ;
		this.filterPanel.setBorder(bookBorder) ;
		filterPanel.add(Box.createVerticalGlue()) ;
		filterPanel.add(filterRow) ;
		filterPanel.add(Box.createVerticalGlue()) ;
	}

	
	public PrintSettings getSettings() 
	{
		return settings;
	}


	final void syncSettings()
	{
		// Any state where the symbol radio is not selected maps to sorting by name.
		if(symbolRadio.isSelected())
		{
			this.settings.setSortKey(ItemField.id) ;
		}
		else
		{
			this.settings.setSortKey(ItemField.name) ;
		}
		
		// Each flag is copied as is: selected gives true, unselected gives false.
		if(this.pitTradedCheck.isSelected())
		{
			this.settings.setPrintPitTraded(true) ;
		}
		else
		{
			this.settings.setPrintPitTraded(false) ;
		}
		
		if(this.electronicCheck.isSelected())
		{
			this.settings.setPrintElectronic(true) ;
		}
		else
		{
			this.settings.setPrintElectronic(false) ;
		}
		
		if(this.compositeCheck.isSelected())
		{
			this.settings.setPrintComposite(true) ;
		}
		else
		{
			this.settings.setPrintComposite(false) ;
		}
	}
	
	public boolean isReady()
	{
		return ready ;
	}

}
