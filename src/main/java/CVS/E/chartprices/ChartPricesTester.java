/*
 * Lets a user edit XML price responses in four tabs and shows the prices parsed from the selected
 * tab in a sortable, filterable table beside them. The tab texts come from the child elements of a
 * settings XML file. Switching tabs (through stateChanged) and editing text (through
 * TextChangeListener) both call refreshTable. refreshTable parses the selected text through
 * PriceDataSource and fills the table model with one PriceRow per bar. The versions pane must
 * exist before the table panel is built, because createTablePanel calls refreshTable, and
 * refreshTable reads the selected tab index.
 */
package CVS.E.chartprices;

import CVS.CVSApplication;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.splitpane.ExpandTarget;
import CVS.ComponentsV2.splitpane.Orientation;
import CVS.ComponentsV2.splitpane.ResizePushMode;
import CVS.ComponentsV2.splitpane.ResizeScope;
import CVS.ComponentsV2.splitpane.Splitter;
import CVS.ComponentsV2.tabs.CloseAndMaxTabbedPane;
import CVS.E.chartprices.table.PriceRow;
import CVS.E.chartprices.table.PricesTable;
import CVS.E.chartprices.table.PricesTableModel;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;
import CVS.quotes.DailyBarRecord;
import CVS.quotes.ReportBarReader;
import CVS.tabs.ScrollableTabbedPane;
import CVS.util.ErrorReporter;
import CVS.util.TextUtils;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ChartPricesTester extends PopupContent implements ChangeListener{
	private ScrollableTabbedPane versionsPane;
	/**
	 * Fixed size returned by getPreferredSize, so the popup opens at 1400 by 400 whatever its
	 * content.
	 */
	private static final Dimension PREFERRED_SIZE=new Dimension(1400,400);
	private PriceDataSource chartSource=new PriceDataSource();
	private TextChangeListener textListener=new TextChangeListener(this);
	/**
	 * Holds the text areas in the order their tabs are added; refreshTable uses the selected tab
	 * index as a position in this list, so the two orders must match.
	 */
	private ObjectList textAreas=new ObjectList();
	private PricesTable table;
	private PricesTableModel tableModel;
	private ObjectList rows;
	private Splitter splitPane;
	  /**
	   * Child elements of the settings file; createVersionsPane uses the first four of them.
	   */
	  private Vector<XmlNode>versions;

	public ChartPricesTester(){
		setWindowType(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Charts Price Tester");
		setResizable(true);
		setFont(getFont());	
		buildUi();
	}
	
	/**
	 * Removes the document listener from each text area before the areas are released, so later
	 * text events cannot reach refreshTable. Cleanup of the source, table, model, rows and
	 * splitter shares one try block, so a failure is reported instead of thrown.
	 */
	@Override
	  public void dispose() {
	    if (canClose()) {
	      return;
	    }

	    super.dispose();

	    if (textAreas != null) {
	      for (JTextArea textArea : (Iterable<JTextArea>) textAreas) {
	        textArea.getDocument().removeDocumentListener(textListener);
	      }

	      textAreas.release();
	    }

	    try {
	      chartSource.release();
	      textListener=null;
	      versionsPane = null;
	      this.table.dispose();
	      this.tableModel.clear();
	      this.rows.release();
	      this.splitPane.dispose();
	      versions=null;
	    } catch (Throwable ex) {
	      ErrorReporter.report(ex, getClass(), "Chart Prices Tester - Release");
	    }
	  }

	
	private void buildUi() {
		versionsPane=createVersionsPane();
		// The listener is registered only after the tabs are added, so adding tabs does not call
		// refreshTable before the table exists.
		versionsPane.addChangeListener(this);
		JPanel panel=createTablePanel();
	    ObjectList panes = new ObjectList(2);
	    panes.add(versionsPane);
	    panes.add(panel);
	    // The panes are laid out in list order: the versions pane first, then the table panel.
	    splitPane = new Splitter(panes, Orientation.ALIGNEMENT_HORIZONTAL, ResizePushMode.RESIZE_NEXT_COMPONENT_AND_PUSH_THE_REST, ResizeScope.RESIZE_ALL_COMPONENTS,
	            ExpandTarget.EXPAND_TO_CONTAINER_EDGE, 11, 10, Splitter.DEFAULT_STYLE);
	    splitPane.setDividerPosition(50);
	    splitPane.setComponents(panes); 
	    setLayout(new BorderLayout());
	    add(splitPane,BorderLayout.CENTER);
	  }
	  
	 /**
	  * Expects at least four children in the settings file. If loading gives null, the first
	  * elementAt throws and no tab is added. If there are fewer than four, the tabs added before
	  * the failure stay. Either way the error is reported and the pane is still returned.
	  */
	 private ScrollableTabbedPane createVersionsPane(){
		 Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		 CloseAndMaxTabbedPane tabbedPane=new CloseAndMaxTabbedPane(SwingConstants.TOP);
		 tabbedPane.setScrollButtonsVisible(false);
		 tabbedPane.setFont(font);
		 try{
			   versions = loadVersions();
			   tabbedPane.addTab("Version 1", createTextArea(versions.elementAt(0)));
			   tabbedPane.addTab("Version 2", createTextArea(versions.elementAt(1)));
			   tabbedPane.addTab("Single Bar V1", createTextArea(versions.elementAt(2)));
			   tabbedPane.addTab("Single Bar V2", createTextArea(versions.elementAt(3)));
		  }catch(Throwable r){
			  ErrorReporter.report(r,getClass(),"Chart Prices Tester - Create versions tabbed pane");
		  }
		 return tabbedPane;
	 }
	 
	 private JScrollPane createTextArea(XmlNode file){
		 JTextArea text=new JTextArea();
		 // The text is set before the listener is attached, so filling the area does not trigger a
		 // refresh while the table is still missing.
		 text.setText(file.toString());
		 text.getDocument().addDocumentListener(textListener);
		 textAreas.add(text);
		 return new JScrollPane(text);
	 }
	 
	private JPanel createTablePanel(){
		JPanel newPanel=new JPanel();
		newPanel.setLayout(new BorderLayout());
		JScrollPane scrollPane=new JScrollPane(createTable());
		scrollPane.getViewport().setBackground(Color.WHITE);
		newPanel.add(scrollPane,BorderLayout.CENTER);
		// Fills the table from the initially selected tab; this must come after createTable, which
		// sets the table and tableModel fields.
		refreshTable();
		return newPanel;
	}
	
	private JTable createTable() {
		this.rows=new ObjectList();
		this.tableModel=new PricesTableModel();
		this.tableModel.setRows(this.rows);
		this.table = new PricesTable(this.tableModel);
		return this.table;
	}
	
	@Override
	public Dimension getPreferredSize(){
		return PREFERRED_SIZE;
		
	}
	
	/**
	 * Rebuilds the rows from the selected tab. No selection or empty text gives an empty table.
	 * Text with a chart element gives one row per bar. Text with a q element and exactly one "<q"
	 * gives a single row. Anything else shows a warning and leaves the table empty.
	 */
	final void refreshTable() {
		int selectedIndex=versionsPane.getSelectedIndex();
		if(selectedIndex<0) {
			showEmptyTable();
			return;
		}
		String content=((JTextArea)textAreas.get(selectedIndex)).getText();
			if(content.isEmpty()) {
				showEmptyTable();
				return;
			}
			ObjectList m=new ObjectList(1);
			if(chartSource!=null) {
				// The store wraps a root that is not a response element, so the checks below look
				// one level down. For example, "<chart ...>" becomes response > chart, and
				// getChild("chart") finds it.
				XmlNode node=chartSource.parseResponse(content);
				  if(hasChart(node)){
					  populateChart(content,m,node);
				  }else if(hasQuote(node)&&looksLikeQuote(content)){
					  populateBar(content,m);
				  }else {
					  showParseError();
				  }
			}else {
				showEmptyTable();
			}
			tableModel.setRows(m);
			table.setModel(tableModel);
		
		
	}
	
	/**
	 * Loads the text into the store and reads its bars through the quote source. Rows are numbered
	 * from 0. Bar i takes its PFI from the i-th child of chart when that child has one, and
	 * otherwise from chart itself. An exception is reported, and any rows already added stay in m.
	 */
	private void populateChart(String content,ObjectList m,XmlNode node) {
		try {
			ReportBarReader newBars=chartSource.fetchChart(content);
		if(newBars==null) return;
		Vector<XmlNode>versionNodes=new Vector<XmlNode>();
		XmlNode chart=node.getChild("chart");
		versionNodes=(chart==null) ? null : chart.getChildren();
		for(int i=0;i<newBars.getBarCount();i++) {
			DailyBarRecord newBar=newBars.getBarRecord(i);
			String pfi=chart.getAttribute("PFI");
			XmlNode changedNode=versionNodes.elementAt(i);
			if(changedNode!=null && changedNode.getAttribute("PFI")!=null)
				pfi=changedNode.getAttribute("PFI");
			m.add(new PriceRow(i,newBar,pfi));
		}
		}catch(Throwable r) {
			ErrorReporter.report(r,getClass(),"Chart Prices Tester - Populate table with repsonse for a chart");
		}
	}
	
	/**
	 * Produces one row, numbered 1. The PFI is read from the q element of the re-parsed response,
	 * so parseResponse reloads the store before the lookup.
	 */
	private void populateBar(String content,ObjectList m) {
		try {
		DailyBarRecord newBar=chartSource.fetchBar(content);
		if(newBar==null) return;
		String pfi=(chartSource.parseResponse(content).getChild("q").getAttribute("PFI"));
    	m.add(new PriceRow(1,newBar,pfi));
		}catch(Throwable r) {
			ErrorReporter.report(r,getClass(),"Chart Prices Tester - Populate table with repsonse for a bar from a chart");
		}
	}
	
	private void showEmptyTable() {
		ObjectList m=new ObjectList();
		tableModel.setRows(m);
		table.setModel(tableModel);
	}
	
	private boolean hasChart(XmlNode node) {
		if(node==null) return false;
		return node.getChild("chart")!=null;
	}
	
	private boolean hasQuote(XmlNode node) {
		if(node==null) return false;
		return node.getChild("q")!=null;
	}
	/**
	 * Requires exactly one occurrence of "<q" in the text; for example, text with two q elements
	 * is rejected and ends in the parse warning.
	 */
	private boolean looksLikeQuote(String content) {
		if(content.isEmpty()) return false;
		if(TextUtils.countOccurrences(content, "<q")!=1) return false;
		return true;
	}
	
    private void showParseError() {
	  MessageWindow wnd = new MessageWindow("The response inserted can't be parsed for prices", MessageWindow.warningLevel);
	  wnd.setTitle(Messages.getMessage("General", "Warning"));
	  wnd.showPopupOnTop(this, true);
	  // The window is disposed as soon as showPopupOnTop returns.
	  wnd.dispose();
    }

	@Override
	public void stateChanged(ChangeEvent e) {
		refreshTable();
	}
	
  /**
   * Reads test_chart_prices.xml from the settings folder and returns the root's children. It
   * returns null when load gives no root or when reading throws, in which case the error is
   * reported.
   */
  private Vector<XmlNode> loadVersions() {
    try {
      XmlFile file = new XmlFile(CVSApplication.getSettingsFolder() + "test_chart_prices.xml");
      XmlNode node = file.load();
      if (node == null) return null;
      return node.getChildren();
      
    }
    catch (Throwable ex) {
      ErrorReporter.report(ex, getClass(), " Prices Tester XML Data - Load from XML ");
      return null;
    }
  }
	
}
