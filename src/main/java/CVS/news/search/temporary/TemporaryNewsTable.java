/*
 * Single-column, headerless table that lists the news items of a card model, one NewsModel per
 * row. Each row is as tall as the number of lines its text wraps to. Rows are built once in the
 * constructor. Fonts follow the owning search window, whose preferred width bounds the wrap width.
 * handleMouseClicked marks an entry opened, and a double click asks the owner to open it in a news
 * dialog.
 */
package CVS.news.search.temporary;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.collections.ObjectListView;
import CVS.news.print.Colors;
import CVS.news2.BaseTableCellRenderer;
import CVS.q.s.a.cards.CardModel;
import CVS.q.s.a.cards.NewsModel;
import CVS.quotes.AbstractDataset;
import CVS.util.ErrorReporter;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;

final class TemporaryNewsTable
  extends JTable
{
  private ResultsTableModel model;
  private final TemporaryNewsMouseHandler mouseHandler;
  private final BaseTableCellRenderer cellRenderer;
  private final String cardName;
  private final SearchTemporaryNewsWindow owner;
  private Insets cellInsets;
  /**
   * Makes release run only once, since later calls return at once.
   */
  private boolean released;
  
  TemporaryNewsTable(SearchTemporaryNewsWindow owner, String name, CardModel model)
  {
    cardName = name;
    this.owner = owner;
    released = false;
    mouseHandler = new TemporaryNewsMouseHandler(this);
    cellRenderer = new TemporaryNewsCellRenderer();
    // getFont already returns the owner's font here, because owner is assigned just above.
    cellRenderer.setFont(getFont());
    try
    {
      addMouseListener(mouseHandler);
      addMouseMotionListener(mouseHandler);
      setTableHeader(null);
      setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      setGridColor(Colors.SILVER_GREY);
      setDefaultRenderer(NewsModel.class, cellRenderer);
      // Must come before populateWithNews, because createNewsCell reads cellInsets.
      updateInsets();
      populateWithNews(model);
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, getClass(), "TemporaryNewsTable.TemporaryNewsTable() - ");
    }
  }
  
  void release()
  {
    if (released) {
      return;
    }
    mouseHandler.release();
    cellRenderer.release();
    
    model = null;
    released = true;
  }
  
  void handleMouseClicked(MouseEvent e)
  {
    try
    {
      Point p = e.getPoint();
      int row = rowAtPoint(p);
      // Only cells that hold a NewsModel react to the click.
      if ((getModel().getValueAt(row, 0) instanceof NewsModel))
      {
        NewsModel newsEntry = (NewsModel)getModel().getValueAt(row, 0);
        markAsRead(newsEntry, row);
        if (e.getClickCount() == 2) {
          owner.createNewsDialog(newsEntry.getNews());
        }
      }
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, getClass(), "TemporaryNewsTable.handleMouseClicked() - ");
    }
  }
  
  /**
   * Sets the opened flag the first time. Entries that are already opened are left as they are.
   */
  void markAsRead(NewsModel model, int row)
  {
    if (!model.isOpened()) {
      model.setOpened(true);
    }
  }
  
  void populateWithNews(CardModel availableNews)
  {
    try
    {
      // The one column is named after the card.
      Vector columnNames = new Vector(1);
      columnNames.add(cardName);
      Vector tableData = new Vector();
      model = new ResultsTableModel(this, tableData, columnNames);
      setModel(model);
      
      insertNews(availableNews);
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, getClass(), "CardTable.populateWithNews() - for name: " + getName());
    }
  }
  
  private void insertNews(CardModel availableNews)
  {
    try
    {
      ObjectListView newsObjectList = availableNews.getNewsSet();
      // Item i is inserted at row i, so the table keeps the news set's order.
      for (int i = 0; i < newsObjectList.size(); i++) {
        createNewsCell((AbstractDataset)newsObjectList.get(i), i);
      }
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, getClass(), "CardTable.insertNews() - ");
    }
  }
  
  /**
   * wordLength is used as the row index, both for insertion and for the row height.
   */
  private NewsModel createNewsCell(AbstractDataset news, int wordLength)
  {
    NewsModel model = new NewsModel(news, false, false, false);
    try
    {
      // Wrap width is the owner's preferred width minus the left and right padding and 10 more.
      // For example, 400 wide with a margin of 5 gives 400 - 10 - 10 = 380.
      int width = owner.getPreferredSize().width;
      width -= cellInsets.left + cellInsets.right;
      width -= 10;
      List sanitizedStrings = model.constructStrings(cellRenderer.getCellFont(), width);
      Vector rowData = new Vector();
      rowData.add(model);
      this.model.insertRow(wordLength, rowData);
      updateRowHeight(wordLength, sanitizedStrings.size());
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, getClass(), "CardTable.createNewsCell() - " + news);
    }
    return model;
  }
  
  private void updateRowHeight(int rowNr, int numLines)
  {
    try
    {
      Font derived = FontFactory.deriveFontByStyle(getFont(), FontStyle.STYLE_BOLD);
      FontMetrics fontMetrics = getFontMetrics(derived);
      // Height is the number of lines times the bold font's line height, plus top and bottom
      // padding. For example, 3 lines at 15 px with a margin of 5 gives 45 + 10 = 55.
      setRowHeight(rowNr, numLines * fontMetrics.getHeight() + cellInsets.top + cellInsets.bottom);
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, getClass(), " Updating row height at line " + rowNr + " for table " + getName());
    }
  }
  
  @Override
  public void setFont(Font font)
  {
    super.setFont(font);
    try
    {
      // cellRenderer is null until this class's constructor has run, so a font set during
      // construction only reaches JTable.
      if (cellRenderer != null)
      {
        updateInsets();
        cellRenderer.setFont(font);
      }
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, getClass(), "setting font..");
    }
  }
  
  private void updateInsets()
  {
    try
    {
      FontMetrics fontMetrics = getFontMetrics(getFont());
      // Padding is a third of the line height on every side. For example, a 16-px line gives 5.
      int margin = fontMetrics.getHeight() / 3;
      cellInsets = new Insets(margin, margin, margin, margin);
      cellRenderer.setCellPadding(margin);
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, getClass(), "CardTable.updateInsets() - ");
    }
  }
  
  @Override
  public Font getFont()
  {
    // owner is still null if this is called from the superclass constructor, so the table falls
    // back to its own font.
    if (owner == null) {
      return super.getFont();
    }
    return owner.getFont();
  }
}
