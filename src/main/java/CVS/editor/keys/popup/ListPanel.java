/*
 * Content panel of a completion popup, holding a scrolling PopupList on a pale yellow background.
 * The constructor asks the popup for its items, sets hasItems, fills an ItemListModel and selects
 * the first row. Mouse input goes to PopupMouseListener, focus loss closes the popup, and a
 * FocusRequestListener pulls focus to the list when the panel is shown.
 */
package CVS.editor.keys.popup;

import CVS.ComponentsV2.FallbackFont;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.util.Objects;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

class ListPanel extends JPanel implements FocusListener
{
  private KeyListener keyListener = new PopupKeyListener(this);
  private MouseAdapter mouseListener = new PopupMouseListener(this);

  protected JList list;
  protected ItemListModel model;
  protected FocusRequestListener ancestorListener;
  protected boolean disposed = false;

  /**
   * Owning popup; the key, mouse and renderer helpers reach it through this field.
   */
  final FilterPopupBase popup;
  
  public ListPanel(FilterPopupBase popup)
  {
    super();
    this.popup = Objects.requireNonNull(popup);
    setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    setBackground(new Color(255, 244, 183));
    setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.BLACK), BorderFactory.createEmptyBorder(2, 2, 2, 2)));
    // PopupList handles key presses itself: navigation, typing and backspace.
    list = new PopupList(this);
    list.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
    list.setBackground(new Color(255, 244, 183));
    list.setCellRenderer(new PopupCellRenderer(popup));
    model = new ItemListModel();
    
    //Fill model with completions.
    Vector completions = popup.createItems();
    if (completions != null)
    {
      // FilterPopupBase.show depends on this flag, so an empty list never opens.
      popup.hasItems = !completions.isEmpty();
      for (int i = 0; i < completions.size(); i++)
      {
        // Each element must be a CompletionItem, or the cast throws ClassCastException.
        model.items.add((CompletionItem) completions.get(i));
      }
    }
    else
    {
      popup.hasItems = false;
    }
    
    // Set after filling, because the model sends no change events.
    list.setModel(model);    
    // The same listener serves hover selection and clicks.
    list.addMouseListener(mouseListener);
    list.addMouseMotionListener(mouseListener);
    // Losing focus from the list closes the whole popup.
    list.addFocusListener(this);
    list.requestFocus();
    list.setSelectedIndex(0);
    JScrollPane scroller = new JScrollPane(list);
    scroller.setMaximumSize(new Dimension(Integer.MAX_VALUE, 
      Integer.MAX_VALUE));
    scroller.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    scroller.setBorder(BorderFactory.createEmptyBorder());
    add(scroller); 
    // Focus is requested again once the panel gains an ancestor, because requestFocus above runs
    // before the list is displayed.
    ancestorListener = new FocusRequestListener(list);
    addAncestorListener(ancestorListener);
  } 
	
	public PopupCellRenderer getRenderer()
	{
		return (PopupCellRenderer) list.getCellRenderer();	
	}

  /**
   * Runs once; it detaches listeners and empties the model, so the panel cannot be reused.
   */
  public void dispose()
  { 
    if(disposed)
      return;
    
    disposed = true;
    removeAncestorListener(ancestorListener);
    removeKeyListener(keyListener);
    removeMouseListener(mouseListener);
    model.dispose();
  }

  public void applyFont(Font font)
  {
    FontMetrics metrics = FallbackFont.getMetrics(font);
    list.setFixedCellHeight(metrics.getHeight() + 1);
  }
  
  @Override
  public void focusGained(final FocusEvent event)
  {
  }
  
  @Override
  public void focusLost(final FocusEvent event)
  { 
    popup.close();  
  }  
}
