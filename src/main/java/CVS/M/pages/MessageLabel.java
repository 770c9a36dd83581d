package CVS.M.pages;

import CVS.IconLoader;
import CVS.orderentry2.OrderList;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JLabel;

/**
  * Label with a message icon that carries a title, an order list,
  * an optional tool tip and an optional detail string. The given mouse
  * listener is attached on creation and can be detached again.
  */

public class MessageLabel extends JLabel {

  private String detail;
  private String title;
  protected OrderList fileList;
  private MouseListener listener;
  
  public MessageLabel( 
      final String title,
      OrderList fileList,
      final String tip, 
      final MouseListener listener ) {
    
    this.title = title;
    setIcon( IconLoader.loadIcon("Message") );
    // A null, empty or whitespace-only tip leaves the label without a tool tip.
    if ( tip != null && tip.trim().length() > 0 ) setToolTipText(tip);
    this.listener = listener;
    // The same instance is kept so detachListener removes exactly this listener.
    addMouseListener(listener);
    
    // A null list becomes an empty one, so callers get a list rather than null.
    if ( fileList == null ) fileList = new OrderList();
    this.fileList = fileList;
  }

  

  public MessageLabel( 
      final String title,
      final OrderList fileList,
      final String tip, 
      final MouseListener listener, 
      final String detail ) {
    
    this(title,fileList,tip,listener);
    this.detail = detail;
  }
  

  public void detachListener() { removeMouseListener(listener); }
  public String getTitle() { return title; }
  public OrderList getFileList() { return fileList; }
  public String getDetail() { return detail; }
  

  /**
   * Tool tips appear 20 px above the label's top-left corner, wherever the mouse is.
   */
  @Override
  public Point getToolTipLocation( MouseEvent e ) { return new Point( 0, -20 ); }
}
