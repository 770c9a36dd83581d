/*
 * Paints one page column of the owner's laid-out page, doing the layout lazily. Painting while
 * unrendered starts a PageRenderThread, and its drawPage lays out the page, updates the page field
 * and count label, marks the preview rendered and repaints. The rendered flag is synchronized
 * because the worker thread writes it while paint reads it.
 */
package CVS.contract;

import CVS.ComponentsV2.ComponentPanel;
import CVS.i18n.Messages;
import CVS.util.SwingUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.util.HashMap;

class PagePreview extends ComponentPanel {

  private boolean rendered;
  final PrintPanel owner;
  private int pageIndex;
  
  public PagePreview(PrintPanel _owner) {
    super();
    this.owner = _owner;
    moveBy(455, 630);
    pageIndex = 0;
    setRendered(false);
  }

   public synchronized void setRendered(boolean _rendered)
   {  this.rendered = _rendered;
   
   }

   public synchronized boolean isRendered()
   {  return(this.rendered);
   }

   public void drawPage(Graphics _g)
   {  
		 // The height passed here is two less than the panel, the same height paint later gives
		 // column.draw.
		 owner.owner.layoutPage(_g, getWidth(),                                    
		                   getHeight()-2);
	  owner.pageNumberField.setRange(1, owner.owner.currentPage.getColumnCount()); 
	  // An index beyond the new column count falls back to the first page. For example, index 4
	  // with 3 columns resets the field to 1.
	  if (pageIndex >= owner.owner.currentPage.getColumnCount())
      { pageIndex = 0;
        owner.pageNumberField.setValue(1);
      } else owner.pageNumberField.setValue(pageIndex + 1);
	  HashMap<String,String> 
	  m = new HashMap<String,String>();
	
	  m.put("number", Integer.toString(owner.owner.currentPage.getColumnCount()));
	  owner.pageCountLabel.setText(Messages.getMessage("Properties", "of_pages_number", m));
      setRendered(true);
      repaint();
    }

   /**
    * Marks the preview rendered without a new layout, so changing pages only redraws a column that
    * already exists.
    */
   public void setPageIndex(int _pageIndex)
   {  this.pageIndex = _pageIndex;
      setRendered(true);
      repaint();
   }

   /**
    * Repaints directly on the event thread; from any other thread it hands a RepaintTask to
    * SwingUtils.
    */
   public void repaint()
   {  if (SwingUtils.isOnEventThread())
        super.repaint();
      else 
       SwingUtils.invokeNowOrLater(new RepaintTask(this)); 
    } 

    public void paint(Graphics _g)
    {  _g.setColor(Color.WHITE);
       _g.fillRect(0, 0, getWidth(), getHeight());
       _g.setColor(Color.BLACK);
       // Unrendered painting shows only the white background and starts the layout thread.
       if (isRendered())
       { if (owner.owner.currentPage != null)
         { if (pageIndex < owner.owner.currentPage.getColumnCount())
           {  PrintColumn column; 
			  
              column = owner.owner.currentPage.getColumn(pageIndex);
              if (column != null)
               column.draw(_g, getWidth(), getHeight()-2); 
           }
         }
       } else {
           (new PageRenderThread(this, _g)).start();
       }
    }
 }
