/*
 * Scroll pane holding the PagePreview, with a permanent vertical scroll bar and no horizontal one.
 * resetPreview marks the preview unrendered so the next paint lays the page out again.
 */
package CVS.contract;

import javax.swing.JScrollPane;

class PagePane extends JScrollPane {
 
  private PagePreview preview;
  final PrintPanel owner;

  public PagePane(PrintPanel _owner) {
    super(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
    JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    this.owner = _owner;
    
    getVerticalScrollBar().setUnitIncrement(20);
    this.preview = new PagePreview(_owner);
    setViewportView(preview);
  }

  public void resetPreview()
  { preview.setRendered(false);
    repaint();
  }

    public void setPageIndex(int _index)
   {  preview.setPageIndex(_index);
   }
	}
