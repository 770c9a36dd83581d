/*
 * A read-only sortable Swing table of UdsEntry rows. For each getCellRenderer call it builds a
 * UdsCellRenderer from its stripe, font and highlight settings. UdsMouseHandler calls into
 * showTooltip and handleMouseClick for HTML tooltips and buy clicks on the Strategy column.
 * Colours, font, highlight flag and sort state are saved to and restored from TableSettings.
 * dispose detaches the mouse handler once and nulls the model, handler and action references, and
 * the methods that use them depend on that.
 */
package CVS.rfq.table;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.SortableTable;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Strategy;
import CVS.uds.ui.UdsBuilder;
import CVS.util.ErrorReporter;
import CVS.ComponentsV2.model.ManagedColumnModel;
import CVS.ComponentsV2.model.TableSettings;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class UdsTable extends SortableTable {	
		
	private boolean disposed;
	private UdsMouseHandler mouseHandler;
	private UdsBuilder actionHandler;
	private UdsTableModel model;
	/**
	 * This flag is passed to the renderer as useDefaultColor and saved as the use-default-colour
	 * setting. When it is true, inactive rows keep the row colour and highlightColor is not used.
	 */
	private boolean highlightEnabled = false;
	private Color highlightColor = Color.RED;
	
	public UdsTable(UdsTableModel model, UdsBuilder actionHandler) {
		// The superclass gets the model's own column model, so later getColumnModel calls and
		// model.getColumnModel() refer to the same columns.
		super(model, model.getColumnModel());
		this.model = model;
		this.actionHandler = actionHandler;
		setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
		setCustomRenderer(true);
		setSlotCount(3);		

		mouseHandler = new UdsMouseHandler(this);
		addMouseListener(mouseHandler);				
		addMouseMotionListener(mouseHandler);	
	}
	
	@Override		
	public void dispose() {
	
		// The flag makes repeated dispose calls do nothing after the first.
		if (disposed) {
			return;
		}
		
		disposed = true;
		
		removeMouseListener(mouseHandler);				
		removeMouseMotionListener(mouseHandler);
		
		mouseHandler = null;
		actionHandler = null;
		model = null;
	}
	
	
	@Override
	public boolean isDisposed() {
		return disposed;
	}
	
	
	@Override
	public boolean isCellEditable(int row, int column) {
		return false;
	}	
	
	
	@Override
	public TableCellRenderer getCellRenderer(int row, int column) {
		// A fresh renderer on every call means a change to colours, font or highlight shows on the
		// next repaint without any cached renderer to reset.
		return new UdsCellRenderer(this, row, column, 
				getRowBackground(), getRowForeground(), getAltRowBackground(), getAltRowForeground(), getFontSize(), isBoldText(), highlightEnabled, highlightColor);
	}	
		
	
	void showTooltip(int row, int column) {  
	    
		String tip = null;
		
		try {
			// A negative row or column, as the mouse handler may pass when the pointer is outside
			// the cells, leaves tip null, so the tooltip is cleared.
			if (column >= 0 && row >= 0) {
				String name = getColumnIdentifier(column);
				
				if (name != null) {
					
					if (name.equals("Strategy") ||
						name.equals("Description")) {

						UdsEntry entry = ((UdsTableModel)getModel()).getEntry(row);
						
						if (entry != null) {				
							
							StringBuffer sb = new StringBuffer("<html>");
							sb.append("<body>");
							sb.append("<b>");
							sb.append(entry.getStrategyName());
							sb.append("</b>");
							sb.append("<br/>");				

							// Legs are separated by a comma and a line break, so legs A and B give
							// "A,<br/>B" under the bold strategy name.
							for (int i=0; i<entry.getLegCount(); i++) {
								if (i > 0) {
									sb.append(",");
									sb.append("<br/>");
								}
								sb.append(entry.getLeg(i));	
							}

							sb.append("</body>");
							sb.append("</html>");

							tip  = sb.toString();									
						} 	
					}
					
					else if (name.equals("Reason")) {		
						
						UdsEntry entry = ((UdsTableModel)getModel()).getEntry(row);						
						// An entry with an empty reason gets no tooltip on the Reason column.
						if (entry != null && entry.getReason().length() > 0) {
							
							StringBuffer sb = new StringBuffer("<html>");
							sb.append("<body>");
							sb.append("<b>");
							sb.append(entry.getStrategyName());
							sb.append("</b>");
							sb.append("<br/>");				
							sb.append(entry.getReason());				
							sb.append("</body>");
							sb.append("</html>");
										
							tip  = sb.toString();						
						}
					}				
				}
			}
		}
		
		catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "mouse over cell [" + row + ", " + column + "]");		
		}
	   
		// This runs after the catch, so a failure while building the text still clears any stale
		// tooltip.
		setToolTipText(tip);
	}
		

	void handleMouseClick(MouseEvent e) {
	
		if (!actionHandler.isActive()) {
			return;
		}						
		
		int index = rowAtPoint(e.getPoint());
		int column = columnAtPoint(e.getPoint());
		
		UdsTableModel model = (UdsTableModel)getModel();

		UdsEntry entry = model.getEntry(index);		
		if (entry == null) {
			return;
		}
		
		TableColumn column1 = model.getColumnModel().getColumn(column);		
		if (column1 == null) {
			return;
		}
				
		// Only a left-button click on the Strategy column of a row with a strategy object triggers
		// a buy. Clicks on other columns do nothing.
		if ("Strategy".equals(column1.getIdentifier())) {
			Strategy strategy = entry.getStrategyObject();
			
			if (strategy == null) {
				return;
			}
			
			if (e.getButton() == MouseEvent.BUTTON1) {
				actionHandler.buy(strategy);	
			}			
		}
	}
	
	public void setHighlightEnabled(boolean enabled) {
	    this.highlightEnabled = enabled;
	}
	
	public void setHighlightColor(Color color) {
	    this.highlightColor = color;
	}
	
	
	@Override
	public void saveSettings(TableSettings settings) {
		TableColumnModel tcm = getColumnModel();
		
		if (tcm instanceof ManagedColumnModel) {
			((ManagedColumnModel)tcm).saveSettings(settings);
		}
		
		// The column model saves its own state first. The row colours, font, highlight flag and
		// colour, and sort state follow, mirroring what applySettings reads back.
		settings.setEvenBackground(getRowBackground());
		settings.setOddForeground(getAltRowForeground());
		settings.setEvenForeground(getRowForeground());
		settings.setOddBackground(getAltRowBackground());
		settings.setBold(isBoldText());
		settings.setFontSize(getFontSize());
		settings.setUseDefaultColor(highlightEnabled);
		settings.setRejectedStrategyColor(highlightColor);
		
		getSortModel().save(settings);
	}
	
	
	public void applyStyle(UdsSettings settings) {
		// The column-model settings taken from UdsSettings are the same TableSettings that
		// applySettings restores.
		applySettings(settings.getColumnModel());
		setGridColor(settings.getGridColor());
	}
	

	@Override
	public void applySettings(TableSettings settings) {

		if (settings == null) {
			return;
		}
		
		TableColumnModel tcm = getColumnModel();
		
		if (tcm instanceof ManagedColumnModel) {
			((ManagedColumnModel)tcm).loadSettings(settings);
		}
		
		setRowBackground(settings.getEvenBackground());
		setAltRowBackground(settings.getOddBackground());
		setRowForeground(settings.getEvenForeground());
		setAltRowForeground(settings.getOddForeground());
		
		setBoldText(settings.isBold());
		setFontSize(settings.getFontSize());
		
		setHighlightEnabled(settings.isUseDefaultColor());
		setHighlightColor(settings.getRejectedStrategyColor());		
		
		// The sort state is loaded after the colours and font, and listeners are notified last so
		// they see the complete restored state.
		getSortModel().load(settings);
		
		notifyListeners();
	}
	
	
	@Override
	public void setRowHeight(int rowHeight) {
	    
		// The model's row inset is added to the requested height, so 18 with an inset of 4 becomes
		// 22. While model is null (before the constructor assigns it, or after dispose) the height
		// passes through unchanged.
		if (model != null) {
			if (model.getSettings() != null) {
				rowHeight += model.getSettings().getRowInsetsPixels();
			}			
		}
		  	
		super.setRowHeight(rowHeight);
	}
	
	
	public ObjectListView getSelectedEntries() {		
		
		ObjectList keys = new ObjectList();
		
		try {				 
			// Selected view rows are mapped to entry keys one at a time. If a lookup throws, the
			// keys gathered before the failure are still returned.
			Arrays.stream(getSelectedRows()).mapToObj(x -> model.getEntry(x).getKey()).forEach(keys::add);
		}
		
		catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "UDS table - get selected entries cursor");		
		}
		
		return keys.getView();
	}	
}
