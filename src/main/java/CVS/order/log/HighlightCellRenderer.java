/*
 * Renders the message column as a wrapping JTextPane and grows each row to fit it. Colours and
 * border come from a DefaultTableCellRenderer set up for the same cell. Selected cells are
 * re-tokenized into a new document with trade words and '@' tokens coloured, while unselected
 * cells show the entry's own document. Each rendered cell's preferred height is recorded per
 * table, row and column, and the row height is set from the largest value across the table's
 * HighlightCellRenderer columns.
 */
package CVS.order.log;

import CVS.ComponentsV2.ThemeColors;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Component;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

class HighlightCellRenderer extends JTextPane implements TableCellRenderer
{
  /**
   * Used only to get the selection- and focus-dependent colours and border for each cell.
   */
  private final DefaultTableCellRenderer defaultRenderer = new DefaultTableCellRenderer();



  /**
   * Nested map from table to row to column to preferred height; re-rendering a cell overwrites its
   * entry.
   */
  private final Map rowHeights = new HashMap();
  final ActivityLogTable table;

  public HighlightCellRenderer(ActivityLogTable owner)
  {
    super();
    this.table = owner;
    // Side effect on the owning table: its grid colour is derived from white by the theme.
    table.setGridColor(ThemeColors.computeGridColor(Color.WHITE));
  }

  @Override
  public Component getTableCellRendererComponent(JTable table, Object document, boolean isSelected, boolean hasFocus, int row, int column)
  {

    defaultRenderer.getTableCellRendererComponent(table, document, isSelected, hasFocus, row, column);
    setForeground(defaultRenderer.getForeground());

    setBackground(defaultRenderer.getBackground());
    setBorder(defaultRenderer.getBorder());

    // Cell values must be DefaultStyledDocument instances, otherwise this cast throws.
    DefaultStyledDocument doc = (DefaultStyledDocument) document;
    if (isSelected)
    {
      String s = "";
      try
      {
        s = doc.getText(0, doc.getLength());
      } catch (BadLocationException e)
      {
        ErrorReporter.report(e, getClass());
      }
      // Selected text is copied out and rebuilt, so the colouring goes into a fresh document and
      // the entry's own document keeps its styling.
      setDocument(buildDocument(s));
    }
    else
      setDocument(doc);


    // A width equal to the column and a very large height let the pane wrap its text to the
    // column, so getPreferredSize reports the wrapped height.
    setSize(table.getColumnModel().getColumn(column).getWidth(), 100000);
    recordHeight(table, row, column, (int) getPreferredSize().getHeight());
    // Row height is the tallest recorded cell plus the font size, minus 10. A preferred height of
    // 40 with a 12-point font gives 52, so the row becomes 42.
    int rh = maxRowHeight(table, row) - 10;

    // setRowHeight is called only on a change, because JTable re-lays out and repaints on every
    // call and this method runs while painting.
    if (rh != table.getRowHeight(row))
      table.setRowHeight(row, rh);

    return this;
  }

  private DefaultStyledDocument buildDocument(String s)
  {

    SimpleAttributeSet attrs = new SimpleAttributeSet();
    StyledLogDocument doc = new StyledLogDocument();

    try
    {
      // The delimiters '[', space, ':' and ']' come back as tokens too, so the rebuilt text equals
      // the original. For example, 'Sell 10 @5.25' yields 'Sell' in red and '@5.25' in dark red,
      // while the other tokens keep plain attributes.
      StringTokenizer st = new StringTokenizer(s, "[ :]", true);
      while (st.hasMoreTokens())
      {
        String current = st.nextToken();
        if (current.startsWith("@"))
        {
          SimpleAttributeSet sas = (SimpleAttributeSet) attrs.clone();
          StyleConstants.setForeground(sas, Color.RED.darker());
          doc.insertString(doc.getLength(), current, sas);
        }
        else if (isBuyWord(current))
        {
          SimpleAttributeSet sas = (SimpleAttributeSet) attrs.clone();
          StyleConstants.setForeground(sas, Color.BLUE);
          doc.insertString(doc.getLength(), current, sas);
        }
        else if (isSellWord(current))
        {
          SimpleAttributeSet sas = (SimpleAttributeSet) attrs.clone();
          StyleConstants.setForeground(sas, Color.RED);
          doc.insertString(doc.getLength(), current, sas);
        }
        else
          doc.insertString(doc.getLength(), current, attrs);
      }
    } catch (Throwable ex)
    {
      ErrorReporter.report(ex, getClass());
    }

    return doc;
  }

  private boolean isBuyWord(String current)
  {
    try
    {
      // Compared case-insensitively with the localized words; a lookup failure counts as no match.
      return (current.equalsIgnoreCase(Messages.getMessage("OrderEntry","Buy")) ||
                  current.equalsIgnoreCase(Messages.getMessage("OrderEntry","Long")) ||
                  current.equalsIgnoreCase(Messages.getMessage("OrderEntry","Bought")));
    }
    catch (Throwable t)
    {
      return false;
    }
  }

  private boolean isSellWord(String current)
  {
    try
    {
      // The same rule applies to the sell words, which are drawn in red.
      return (current.equalsIgnoreCase(Messages.getMessage("OrderEntry","Sell")) ||
                  current.equalsIgnoreCase(Messages.getMessage("OrderEntry","Short")) ||
                  current.equalsIgnoreCase(Messages.getMessage("OrderEntry","Sold")));
    }
    catch (Throwable t)
    {
      return false;
    }
  }

  private void recordHeight(JTable table, int row, int column, int height)
  {
    Map rowHeightsForTable = (Map) rowHeights.get(table);
    if (rowHeightsForTable == null)
      rowHeights.put(table, rowHeightsForTable = new HashMap());

    Map heightsForRow = (Map) rowHeightsForTable.get(row);
    if (heightsForRow == null)
      rowHeightsForTable.put(row, heightsForRow = new HashMap());

    heightsForRow.put(column, height);
  }

  /**
   * Only columns whose renderer is a HighlightCellRenderer contribute; with none the result is 0.
   */
  private int maxRowHeight(JTable table, int row)
  {
    int maxHeight = 0;
    Enumeration columnEnumeration = table.getColumnModel().getColumns();
    while (columnEnumeration.hasMoreElements())
    {
      TableColumn column = (TableColumn) columnEnumeration.nextElement();
      TableCellRenderer r = column.getCellRenderer();
      if (r instanceof HighlightCellRenderer)
      {
        HighlightCellRenderer renderer = (HighlightCellRenderer) r;
        int height = renderer.computeRowHeight(table, row);
        maxHeight = Math.max(maxHeight, height);
      }
    }
    return maxHeight;
  }

  private int computeRowHeight(JTable table, int row)
  {
    Map rowHeightsForTable = (Map) rowHeights.get(table);
    if (rowHeightsForTable == null)
      return 0;

    Map heightsForRow = (Map) rowHeightsForTable.get(row);
    if (heightsForRow == null)
      return 0;

    int maxHeight = 0;
    for (Iterator it = heightsForRow.entrySet().iterator(); it.hasNext();)
    {
      Map.Entry entry = (Map.Entry) it.next();
      int cellHeight = (Integer) entry.getValue();
      // Each cell's height is padded by this renderer's font size before the maximum is taken; a
      // row with no record yields 0.
      maxHeight = Math.max(maxHeight, cellHeight + getFont().getSize());
    }

    return maxHeight;
  }


}
