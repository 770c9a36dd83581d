package CVS.editor.keys.popup;

import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.IconLoader;
import CVS.util.ImageTools;

import java.awt.Component;
import java.awt.Font;
import java.util.Objects;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * Draws each CompletionItem with one reused JLabel. Header rows show a scaled arrow-style icon and
 * bold HTML text, removable rows show a remove icon, and other rows show plain text. Colours and
 * border follow the list's selection state, the label is enabled only while the popup is enabled,
 * and the font comes from setFont or the plain default.
 */
public class PopupCellRenderer implements ListCellRenderer
{
  protected Border defaultBorder;
  /**
   * Returned for every cell, so each call must reset the icon, text, colours, font and border.
   */
  protected JLabel label;
  private Font font;
  
  final FilterPopupBase popup;
  
  public PopupCellRenderer(FilterPopupBase popup)
  {
    super();
    this.popup = Objects.requireNonNull(popup);
    defaultBorder = new EmptyBorder(1, 1, 1, 1);
    label = new JLabel();
    label.setOpaque(true);
    font=FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
  }

  @Override
  public Component getListCellRendererComponent(final JList list,
    Object value, int index, boolean isSelected, 
    boolean cellHasFocus)
  {
    CompletionItem item = (CompletionItem) value;
    
    // Icons are square and as tall as a text line: a 16-pixel line height gives 16 by 16 icons.
    int iconSize = FallbackFont.getMetrics(font).getHeight();
    // The html text is left unclosed; Swing renders it all in bold.
    if (item.header)
    {      
      label.setIcon(ImageTools.scaleIcon(IconLoader.loadIcon("> Large"), iconSize, iconSize));
      label.setText("<html><b>" + item.value);
    }
    else
    {      
      if (item.removable)
        label.setIcon(ImageTools.scaleIcon(IconLoader.loadIcon("Remove Large"), iconSize, iconSize));
      else
        label.setIcon(null);
      
      label.setText(String.valueOf(item.value));
    }
    label.setBackground(isSelected ? 
      list.getSelectionBackground() : 
      list.getBackground());
    label.setForeground(isSelected ? 
      list.getSelectionForeground() : 
      list.getForeground());
    label.setEnabled(popup.isEnabled());
    label.setFont(font);
    // The selected row uses the look-and-feel focus border; other rows keep a 1-pixel empty border
    // so the text does not shift.
    label.setBorder(isSelected ? 
      UIManager.getBorder(
      "List.focusCellHighlightBorder") : 
      defaultBorder);
    return label;
  }  
  
  /**
   * Affects only cells drawn afterwards; FilterPopupBase.applyFont calls it together with the
   * row-height update.
   */
  public void setFont(Font font)
  {
    this.font = font;
  }  
}
