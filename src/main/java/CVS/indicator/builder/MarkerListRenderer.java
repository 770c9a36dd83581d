package CVS.indicator.builder;

import CVS.ComponentsV2.ComponentPanel;
import CVS.formula.validation.Diagnostic;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Wraps the delegate's output in one cached MarkerCellPanel per marker, so each row keeps its own
 * toggle for hit testing and highlighting.
 */
class MarkerListRenderer extends ComponentPanel implements ListCellRenderer {
    private ListCellRenderer delegateRenderer;
    /**
     * Panels are added in renderCell and released only in destroy, so the cache grows with each
     * distinct marker rendered.
     */
    private ObjectList cellPanels = new ObjectList(); // cache message renderers
                                                                    
    
    public MarkerListRenderer() {
       
    }

    @Override
	public void destroy() {
        if (canClose()) {
            return;
        }
        cellPanels.release();
        super.destroy();
    }

    /*
     * Find the message renderer from the cache
     */
    private MarkerCellPanel findCellPanel(Diagnostic msg) {
        // Matches by reference, so an equal but distinct Diagnostic gets its own panel. A failure
        // is reported and yields null.
        MarkerCellPanel messageRenderer = null;
        try {
            synchronized (cellPanels) {
                for (int i = 0; i < cellPanels.size(); ++i) {
                    MarkerCellPanel re = (MarkerCellPanel) cellPanels
                            .get(i);
                    if (re.getMarker() == msg) {
                        messageRenderer = re;
                        break;
                    }
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass()
                    , "IB - Error message renderer - get container for message");
        }
        return messageRenderer;
    }

    /**
     * @param parent    list being rendered
     * @param msg       message to render
     * @param rowIndex  row index of the paint area
     * @param selected  flag to indicate selection status 
     * @param isFocused flag to indicate whether the cell has focus
     * @return Component represents the row
     */
    public Component renderCell(JList parent, Diagnostic msg
    		, int rowIndex, boolean selected, boolean isFocused) {
        try {
            if (delegateRenderer == null || msg == null) {
                return this;
            }
            MarkerCellPanel renderer = findCellPanel(msg);
            Component content = delegateRenderer.getListCellRendererComponent(parent
            		, msg, rowIndex, selected, isFocused);
            if (renderer == null) {
                renderer = new MarkerCellPanel(this, content, msg);
                cellPanels.add(renderer);
            }
            // A delegate that returns one shared component for every row moves it between panels.
            // This puts it back into the panel about to paint.
            renderer.refreshContent(); // update the content
            renderer.setFont(content.getFont());
            return renderer;
        } catch (Throwable t) {
            // The error is reported and the bare renderer returned, so one failing row does not
            // stop the list painting.
            ErrorReporter.report(t, getClass(), "QM - implied marker - renderer for the marker");
        }
        return this;
    }

  

    
    public void setDelegateRenderer(ListCellRenderer renderer) {
        delegateRenderer = renderer;
    }
    
    /**
     * Called to check whether mouse position is over the marker toggle
     *
     * @param evt mouse event associated with this check
     * @param rowBounds bounds of the rendered row
     * @param msg the rendered message
     * @return whether mouse position is over the marker toggle
     */
    public boolean isOverMarker(MouseEvent evt, Rectangle rowBounds
    		, Diagnostic msg) {
        MarkerCellPanel cellPanel = findCellPanel(msg);
        if (cellPanel != null) {
            Dimension toggleSize = cellPanel.getToggleSize();
            Point point = evt.getPoint();
            // Compares the row-relative point against the panel-relative toggle, using half-open
            // ranges. For example, a row at y=40 clicked at y=45 gives yRow 5, inside a toggle at
            // y=2 of height 16.
            int xRow = point.x - rowBounds.x;
            int yRow = point.y - rowBounds.y;
            int xToggle = cellPanel.getToggleLocation().x;
            int yToggle = cellPanel.getToggleLocation().y;
            return (xRow >= xToggle && xRow < xToggle + toggleSize.width
                    && yRow >= yToggle && yRow < yToggle + toggleSize.height);
        }
        return false;
    }
    
   public void selectMarker(Diagnostic marker) {
	   if ( marker == null ){
		   return;
	   }
	   for (int i = 0; i < cellPanels.size(); ++i) {
		   MarkerCellPanel cellPanel =
				   (MarkerCellPanel) cellPanels.get(i);
		   if ( cellPanel != null) {
			   // Uses equals, unlike findCellPanel, and clears the highlight on every other cached
			   // panel.
			   if (cellPanel.getMarker().equals( marker)) {
				   cellPanel.setSelected(true);
			   } else {
				   cellPanel.setSelected(false);
			   }
		   }
	   }
   }
   
   public void deselectAll() {
	   if (cellPanels == null)
		   return;
	   for (int i = 0; i < cellPanels.size(); ++i) {
		   MarkerCellPanel cellPanel =
				   (MarkerCellPanel) cellPanels.get(i);
		   if ( cellPanel != null) {
			   cellPanel.setSelected(false);
		   }
	   }
   }

	///////////////// methods implements ListCellRenderer /////////////////////
	@Override
    public Component getListCellRendererComponent(JList list
			, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		// Values must be Diagnostic or null. Any other type throws ClassCastException here,
		// outside renderCell's handler.
		return renderCell( list, (Diagnostic)value, index, isSelected, cellHasFocus);
	}

}
