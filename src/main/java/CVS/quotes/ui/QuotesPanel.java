/*
 * Swing panel that builds a quote page grid from the page's XML definition and shows it in a
 * scroll pane. The constructor creates a QuoteGridPanel, and buildRows then reads the element from
 * pageEntry. Each tablecolumn child becomes a SectionList of table and separator Sections; these
 * are added to the grid, and every row is then grown to the tallest height. Settings, themes,
 * printing and data requests are passed on to the grid panel, and creation and finalization are
 * reported to InstanceMonitor.
 */
package CVS.quotes.ui;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.StyledScrollPane;
import CVS.test.InstanceMonitor;
import CVS.i18n.Messages;
import CVS.xml.XmlNode;
import CVS.contract.ContractFactory;
import CVS.properties.PropertyContainer;
import CVS.themes.ModuleConfig;
import CVS.workspace.AbstractContentPane;
import CVS.collections.ObjectList;
import CVS.uds.ui.UdsBuilder;
import CVS.print.PageRenderer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.Vector;

class QuotesPanel extends ComponentPanel implements PageRenderer {

private QuotePageEntry pageEntry;
private QuoteGridPanel gridPanel;
private FrontQuoteProvider quoteProvider;
private StyledScrollPane scrollPane;
private RepaintScheduler repaintScheduler;
private TextMetrics textMetrics;
private UdsBuilder udsBuilder;

public QuotesPanel(AbstractContentPane contentPane, Visitor referenceListener,
				   QuotePageEntry pageEntry,
				   FrontQuoteProvider quoteProvider,
				   RepaintScheduler rs, TextMetrics tm, UdsBuilder udsBuilder)
{
    InstanceMonitor.getInstance().onInstanceCreated(getClass());

	this.udsBuilder = udsBuilder;
	repaintScheduler = rs;
	textMetrics = tm;
	gridPanel = new QuoteGridPanel(contentPane, referenceListener, tm, udsBuilder);

	this.quoteProvider = quoteProvider;
	setLayout(new BorderLayout());
	scrollPane = new StyledScrollPane(gridPanel);
	scrollPane.getHorizontalScrollBar().setUnitIncrement(15);
	scrollPane.getVerticalScrollBar().setUnitIncrement(15);
	add(scrollPane);
    this.pageEntry = pageEntry;
	// pageEntry must be assigned before this call, because buildRows reads its XML.
	buildRows();
}

public QuoteGridPanel getTable() {
	return gridPanel;
}

@Override
public void dispose() {
	if (canClose())
	    return;
    quoteProvider = null;
	gridPanel.dispose();
	gridPanel = null;
	repaintScheduler = null;
	textMetrics = null;
	scrollPane = null;
	udsBuilder = null;
	removeAll();
	super.dispose();
}

@Override
protected void finalize() throws Throwable {
    InstanceMonitor.getInstance().onInstanceReleased(getClass());
    super.finalize();
}

private void buildRows() {
	if (canClose())
	    return;
    // Works on a local copy and stops when the provider is null, which dispose leaves behind.
    FrontQuoteProvider quoteProvider = this.quoteProvider;
    if (quoteProvider == null)
        return;

	XmlNode element = this.pageEntry.getFile();
	String segName = element.getAttribute("segment");
	String pageName = element.getAttribute("name");

    // Interest rate and currency pages, matched case-insensitively, pass true for usePageName to
    // every Section built below.
    boolean usePageName = (pageName.equalsIgnoreCase("interest rates")) ||
                          (pageName.equalsIgnoreCase("currencies"));

    // Boolean.parseBoolean yields false for a missing attribute or anything other than "true" in
    // any case.
    boolean displayTotalVol = Boolean.parseBoolean(element.getAttribute("displayTotalVolume"));
    gridPanel.setShowTotal(displayTotalVol);

	// Both header titles are looked up through Messages under "QuotePages", using the raw segment
	// and page attributes as keys.
	PageHeader header = new PageHeader(Messages.getMessage("QuotePages",segName),
									   Messages.getMessage("QuotePages",pageName),
									   textMetrics);

	gridPanel.setHeader(header);
	// defaultcolumns serves every table without its own columns child and every separator.
	XmlNode defCols = element.getChild("defaultcolumns");
	ContractFactory fact = ContractFactory.getInstance();
	// Tallest SectionList height seen so far; once all rows exist, each row is grown to this
	// height.
	int maxHeight = 0;
	Vector rows = element.getChildren();
	for (int i = 0; i < rows.size(); i++) {
		XmlNode nextRow = (XmlNode) rows.elementAt(i);
		// Only tablecolumn children become rows; any other child element is skipped.
		if (nextRow.getCode().equals("tablecolumn")) {
			SectionList sectionRow = new SectionList(textMetrics);
			Vector tables = nextRow.getChildren();
			for (int j = 0; j < tables.size(); j++) {
				XmlNode nextItem = (XmlNode) tables.elementAt(j);
				if (nextItem.getCode().equals("table")) {
					XmlNode overrideColumns = nextItem.getChild("columns");
					if (overrideColumns == null)
						overrideColumns = defCols;
					boolean displayTotalVolume = Boolean.parseBoolean(nextItem.getAttribute("displayTotalVolume"));
					boolean showExchange = Boolean.parseBoolean(nextItem.getAttribute("showExchange"));
					Section section = new Section(nextItem.getAttribute("name"),
						showExchange, overrideColumns, quoteProvider, repaintScheduler, textMetrics, displayTotalVolume, udsBuilder,
                        usePageName);
					Vector elements = nextItem.getChildren();
					for (int m = 0; m < elements.size(); m++) {
						XmlNode next = ((XmlNode) elements.elementAt(m));
						String cl = next.getCode();
						if (cl.equals("empty")) {
							section.addDetailRow();
						} else if (cl.equals("contract")) {
							String attri = next.getAttribute("name");
							// When ContractFactory does not know the name, alt_name is used if
							// present; otherwise the original name is kept.
							if (fact.findContract(attri) == null) {
								String alt = next.getAttribute("alt_name");
								if (alt != null)
									attri = alt;
							}
							section.addRow(attri);
						}
					}
					sectionRow.addSection(section);
					// The height is compared only after a table section is added, not after a
					// separator.
					if (sectionRow.getBounds().height > maxHeight) {
						maxHeight = sectionRow.getBounds().height;
					}
				} else if (nextItem.getCode().equals("separator")) {
					// A separator is an untitled section with the default columns, no exchange
					// column and no total volume.
					Section section = new Section("", false, defCols, quoteProvider, repaintScheduler, textMetrics, false, udsBuilder, usePageName);
					section.fitTitleWidth();
					sectionRow.addSection(section);
				}
			}
			addRow(sectionRow);
		}
	}

	// Calls growHeight once for each unit of difference, e.g. a row of height 3 with maxHeight 5
	// gets two calls.
	Vector sectionRows = gridPanel.getSections();
	for (int r = 0; r < sectionRows.size(); r++) {
		SectionList row = (SectionList) sectionRows.elementAt(r);
		for (int i = row.getBounds().height; i < maxHeight; i++)
			row.growHeight();
	}
}

public void addRow(SectionList row) {
	gridPanel.addSection(row);
}

public void applyTheme(ModuleConfig theme) {
	gridPanel.applyStyle(theme);
	scrollPane.updateUI();
}

@Override
public int countPages(Graphics g, int width, int height) {
	return gridPanel.countPages(g, width, height);
}

@Override
public synchronized void paintPage(Graphics g, int width, int height, int page) {
	gridPanel.paintPage(g, width, height, page);
}

public void applySettings(PropertyContainer pv) {
	gridPanel.setSettings(pv);
	// computeSize is scaled by the text metrics width and height, e.g. 40 by 20 with metrics 7 by
	// 14 gives 280 by 280; minimum, maximum and preferred are all set to this size.
	gridPanel.setFontSize(TextMetrics.getFontSize(pv));
	Boolean gutters = (Boolean)pv.getProperty("Show year digit after month abbreviation").getValue();
	gridPanel.applyGutters(gutters.booleanValue());
	Dimension size = gridPanel.computeSize();
	size.setSize(textMetrics.getWidth() * size.width,
	             textMetrics.getHeight() * size.height);
	gridPanel.setMinimumSize(size);
	gridPanel.setMaximumSize(size);
	gridPanel.setPreferredSize(size);
	scrollPane.updateUI();
}

public ObjectList getTableData() {
	// The header is refreshed before the items are collected.
	gridPanel.refreshHeader();
	return gridPanel.getAllItems();
}
}
