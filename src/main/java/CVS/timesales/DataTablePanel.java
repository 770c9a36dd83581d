/*
 * Draws a time-and-sales list of trades as painted cells, either stacked in one vertical column or
 * wrapped into page-height columns laid out horizontally. refreshRows copies the model's filtered
 * trades into a reusable pool of TradeCellPainter objects while holding modelLock and the model's
 * update lock, works out the low and high prices, styles each cell, and then sizes the panel
 * through resizeRows. paint draws the first rowCount cells using colours that applySettings loads
 * from preferences. updateAlarmMenu fills a copied popup with alarm entries and records the symbol
 * that addAlarm, reached through AddAlarmAction, later needs. destroy waits for busy to clear and
 * then releases the model and the row pool.
 */
package CVS.timesales;

import CVS.Provisioning;
import CVS.IconLoader;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.ThemeColors;
import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.collections.SizedIterable;
import CVS.util.WorkerThread;
import CVS.util.SwingUtils;
import CVS.util.ColorUtil;
import CVS.i18n.Messages;
import CVS.themes.ColorUtils;
import CVS.filter.FilterModel;
import CVS.workspace.AbstractContentPane;
import CVS.alarms.AlarmMenu;
import CVS.alarms.AlarmManager;
import CVS.alarms.EmailNotification;
import CVS.alarm.AlarmDialog;
import CVS.alarm.AlarmType;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.properties.BoolProperty;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseListener;
import java.util.Map;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class DataTablePanel extends ComponentPanel
{
  int rowHeight;
  private TradesPaneModel model;
  Orientation orientation;
  int columnWidth;
  int headerHeight;
  private Color maximumBackground;
  private boolean disposed;
  private boolean busy;
  /**
   * Checked only for null when deciding whether a refreshed row gets flagged.
   */
  private TradeCellPainter selectedRow;
  /**
   * Price bounds used to mark maximum and minimum rows; refreshRows either takes them from the
   * model or widens them from the accepted trades.
   */
  private double highValue;
  private double lowValue;
  boolean selectOnUpdate;
  private boolean selectionMade;
  private double selectedLevel;
  private Color foreground;
  private boolean showBorders;
  /**
   * Number of pool entries filled by the last refreshRows; painting and sizing use this rather
   * than rows.size().
   */
  private int rowCount;
  private int leftMargin;
  private MouseListener mouseHandler;
  private Color maximumForeground;
  private Object modelLock;
  /**
   * True while alarmMenu holds the two entries that updateAlarmMenu inserted at positions 0 and 1.
   */
  private boolean alarmMenuShown;
  private Color highlightColor1;
  private Color highlightColor2;
  private Color highlightColor3;
  private Color highlightColor4;
  private Color highlightColor5;
  private LevelTracker highlightLevels;

  private Color minimumBackground;
  private Color minimumForeground;
  private Color evenRowBackground;
  private Color oddRowBackground;
  boolean locked;
  private Color gridColor;
  private TimeSalesPreferences renderSettings;
  /**
   * Pool of painters reused across refreshes; it only grows, and only the first rowCount entries
   * hold current trades.
   */
  private ObjectList rows;
  int spacing;
  private Color newSessionBackground;
  private Color newSessionForeground;
  private Color evenRowForeground;
  int anchorRow;
  private boolean showSessionHighLow;
  private String headerTitle;
  private String headerSubtitle;
  public ObjectListView upperAlarms;
  public ObjectListView lowerAlarms;
  public ObjectListView tradeAlarms;
  boolean selectionLocked;
  int hoverRow;
  int lastClickRow;
  private RefreshAction refreshAction;
  /**
   * One-shot request to scroll the flagged row into view; painting clears it after the first
   * scroll.
   */
  private boolean pendingScroll;
  /**
   * When false, refreshRows inverts the model's order and painting keeps the view pinned to the
   * end.
   */
  private boolean reversed;
  JPopupMenu popupMenu;
  JPopupMenu alarmMenu;
  private JMenuItem addAlarmItem;
  private AlarmMenu alarmsItem;
  private Font font;
  private boolean autoScroll;
  String warningMessage;
  private java.awt.event.MouseListener keyHandler;
  private FilterModel rowFilter;
  private ObjectList listeners;
  private AbstractContentPane menuProvider;
  private Contract selectedSymbol;
  private AlarmManager alarmService;
   
  @Override
  public void destroy()
  {
    // Repeat calls return at once after the first completes.
    if (disposed) {
      return;
    }
    // Blocks, polling every 500 ms, while busy is set; any exception from the sleep is ignored and
    // polling continues.
    while (busy) {
      try
      {
        WorkerThread.sleep(500L);
      } catch (Exception e) {}
    }
    removeMouseListener(mouseHandler);
    
    

    mouseHandler = null;
    removeMouseListener(keyHandler);
    keyHandler = null;
    rows.release();
    
    keyHandler = null;
    model.dispose();
    model = null;
    menuProvider = null;
    
    // canClose reports true only from here on.
    disposed = true;
  }
  
  @Override
  public boolean canClose()
  {
    return disposed;
  }
  
 
  
  public void refreshRows()
  {
    // While locked the rows stay frozen and the model is not read.
    if (locked) {
      return;
    }
    TradesPaneModel model1 = model;
    if (model1 == null) {
      return;
    }
    // With session high/low on, the bounds come from the model and are not widened by single
    // trades; otherwise they start at the extremes so the first accepted trade sets both.
    if (showSessionHighLow)
    {
      lowValue = model1.getBestAsk();
      
      highValue = model1.getBestBid();
    }
    else
    {
      lowValue = Double.MAX_VALUE;
      highValue = -Double.MAX_VALUE;
    }
    double level = 0.0D;
    double value = 0.0D;
    
    int x = 0;
    
    rowCount = 0;
    selectionMade = false;
    // Takes modelLock and then the object returned by beginUpdate, and holds both while the pool
    // is read and rewritten.
    synchronized (modelLock)
    {
      synchronized (model1.beginUpdate())
      {
        int count = model1.getTradeCount();
        int rc = rows.size();
        // Grows the pool to at least the trade count. Example: 10 painters and 14 trades adds 4
        // more.
        if (rc < count)
        {
          int diff = count - rc;
          rows.ensureCapacity(count);
          for (int i = 0; i < diff; i++) {
            rows.add(new TradeCellPainter());
          }
        }
        SizedIterable entries = model1.getTradeRange(0, count);
        // The filter gets the whole range, even when it is null, before its predicate is used on
        // each trade.
        rowFilter.setData(entries);
        if (entries != null)
        {
          ObjectList list = new ObjectList(entries.size());
          list.addAll(entries.iterator());
          // The copy lets the order be flipped without touching the model's data.
          if (!reversed) {
            list.reverse();
          }
          for (Object obj : list)
          {
            if (obj != null)
            {
              Trade trade = (Trade)obj;
              
              // Only accepted trades take a pool slot, so x counts them and rows are packed with
              // no gaps.
              if (rowFilter.getPredicate().accepts(trade))
              {
                // Example: accepted prices 5, 7 and 6 leave lowValue 5 and highValue 7.
                if (!showSessionHighLow)
                {
                  value = trade.getPrice();
                  if (value > highValue) {
                    highValue = value;
                  }
                  if (value < lowValue) {
                    lowValue = value;
                  }
                }
                ((TradeCellPainter)rows.get(x)).getSource().setMillis(trade.getTime().getMillis());
                ((TradeCellPainter)rows.get(x)).setValue(trade.getPrice());
                ((TradeCellPainter)rows.get(x)).setVolume(trade.getSize());
                ((TradeCellPainter)rows.get(x)).setText(trade.getLabel());
                ((TradeCellPainter)rows.get(x)).setSuffix(trade.getCondition());
                ((TradeCellPainter)rows.get(x)).setStyle(TradeCellPainter.defaultStyle);
                
                x++;
              }
            }
          }
          rowCount = x;
          // Pending model changes are applied once the rows are filled; the request list polled
          // next picks out the cells given the first-trade style.
          model1.applyPending();
          
          ObjectListView pendingTrades = model1.pollRequest();
          // Order of precedence per painter: pending trade, then low bound, then high bound, then
          // a tracked highlight level, else no level. Min and max styles apply only when the
          // bounds differ, so a list with one price gets neither. This loop covers the whole pool,
          // not just the first rowCount.
          for (TradeCellPainter c : (Iterable<TradeCellPainter>)rows) {
            if ((pendingTrades != null) && (pendingTrades.indexOfEqual(c.getCell()) >= 0)) {
              c.setStyle(TradeCellPainter.firstTradeStyle);
            } else if ((c.getValue() == lowValue) && (lowValue != highValue)) {
              c.setStyle(TradeCellPainter.minimumStyle);
            } else if ((c.getValue() == highValue) && (lowValue != highValue)) {
              c.setStyle(TradeCellPainter.maximumStyle);
            } else if (highlightLevels.containsLevel(c)) {
              c.setStyle(TradeCellPainter.highlightedStyle);
              c.setLevel(highlightLevels.levelFor(c.getValue()));
            } else {
              c.setLevel(AlarmLevel.NoLevel);
            }
            c.setFlagged(false);
            // At most one painter is flagged: the first whose value equals selectedLevel, and only
            // when selectOnUpdate is set and selectedRow is not null.
            if ((selectedRow != null) && (c.getValue() == selectedLevel) && (!selectionMade) && (selectOnUpdate))
            {
              c.setFlagged(true);
              selectionMade = true;
            }
          }
        }
        else
        {
          // With no trade range, pending changes are still applied and rowCount stays 0.
          model1.applyPending();
        }
        // Sizing runs while both locks are still held, so it sees the rowCount just computed.
        resizeRows();
      }
    }
  }
  
  public void resizeRows()
  {
    // Vertical layout passes leftMargin and rowHeight * rowCount to moveBy; horizontal passes one
    // columnWidth per column and the parent's height. Example: 30 rows of 16 px vertically gives
    // 480.
    if (orientation == Orientation.Vertical) {
      moveBy(leftMargin, 
        rowHeight * rowCount);
    } else {
      moveBy(columnWidth * columnCount(), getParent().getSize().height);
    }
  }

  public void applySettings(TimeSalesPreferences pref)
  {
    // The property must be a BoolProperty holding a Boolean, or the casts throw
    // ClassCastException.
    BoolProperty sessionProp = (BoolProperty)pref.getSettings().getProperty("Session High Low Values");
    showSessionHighLow = ((Boolean)sessionProp.getValue()).booleanValue();
    
    evenRowBackground = pref.getColor("even row");
    oddRowBackground = pref.getColor("odd row");
    gridColor = pref.getColor("Table Grid Color");
    maximumBackground = pref.getColor("high bkcolor");
    minimumBackground = pref.getColor("low bkcolor");
    // Text on the high and low rows is white over a dark background and black otherwise.
    maximumForeground = ColorUtil.isDark(pref.getColor("high bkcolor")) ? Color.WHITE : Color.BLACK;
    minimumForeground = ColorUtil.isDark(pref.getColor("low bkcolor")) ? Color.WHITE : Color.BLACK;
    newSessionBackground = pref.getColor("new session bkcolor");
    newSessionForeground = pref.getColor("new session fgcolor");
    foreground = pref.getColor("foreground color");
    evenRowForeground = pref.getColor("even rows foreground color");
    
    // The level count is cast to Integer; all five level colours are read whatever the count.
    highlightLevels.setCount(((Integer)pref.getSettings().getProperty("highlightLevels").getValue()).intValue());
    highlightColor1 = pref.getColor("hg_level_1");
    highlightColor2 = pref.getColor("hg_level_2");
    highlightColor3 = pref.getColor("hg_level_3");
    highlightColor4 = pref.getColor("hg_level_4");
    highlightColor5 = pref.getColor("hg_level_5");
    
    // Same sizing as resizeRows, but chosen by the preference instead of the current orientation.
    if (pref.isVerticalScroll())
    {
      orientation = Orientation.Vertical;
      moveBy(leftMargin, rowHeight * rowCount);
    }
    else
    {
      orientation = Orientation.Horizontal;
      moveBy(columnWidth * columnCount(), getParent().getSize().height);
    }
    showBorders = pref.isShowTradeSize();
    // model must be set; destroy clears it, so this must run before destroy.
    if (model.getTradeCount() > 0)
    {
      invalidate();
      repaint();
    }
    reversed = pref.isShowNewTradesOnTop();
    // Scrolls to the start when new trades go on top; otherwise scrolls to the last row (vertical)
    // or the last column (horizontal).
    Rectangle scrollRect = getVisibleRect();
    if (pref.isVerticalScroll())
    {
      if (reversed) {
        scrollRectToVisible(new Rectangle(0, 0, scrollRect.width, scrollRect.height));
      } else {
        scrollRectToVisible(new Rectangle(scrollRect.x, getBounds().height - rowHeight, scrollRect.width, scrollRect.height));
      }
    }
    else if (reversed) {
      scrollRectToVisible(new Rectangle(0, 0, scrollRect.width, scrollRect.height));
    } else {
      scrollRectToVisible(new Rectangle(getBounds().width - columnWidth, scrollRect.y, scrollRect.width, scrollRect.height));
    }
    revalidate();
    repaint();
  }
  
  public void setOrientation(Orientation newOrientation)
  {
    // Only stores the value; nothing is resized or repainted here.
    orientation = newOrientation;
  }
  
  /**
   * Draws the first rowCount painters top to bottom, one rowHeight apart, in a leftMargin-wide
   * cell. Selected rows use the theme selection colours. Other rows alternate by index, with index
   * 0 getting the odd-row colours, unless their style overrides them.
   */
  private synchronized void paintVertical(Graphics2D g)
  {
    Rectangle cellBounds = new Rectangle(leftMargin, rowHeight);
    Point p = new Point(0, 0);
    
    for (int i = 0; i < rowCount; i++)
    {
      TradeCellPainter c = (TradeCellPainter)rows.get(i);
      if (c.isSelected())
      {
        c.paint(g, ThemeColors.SELECTION_BG, ThemeColors.TEXT_COLOR, 
          gridColor, p, cellBounds, showBorders, i == 0, renderSettings.getRowInsets());
        
        p.translate(0, rowHeight);
      }
      else
      {
        Color bkg;
        Color fgc;
        if (i % 2 == 0)
        {
          bkg = oddRowBackground;
          fgc = foreground;
        }
        else
        {
          bkg = evenRowBackground;
          fgc = evenRowForeground;
        }
        // Styles not listed keep the alternating colours, and so does a highlight level that
        // matches no case.
        switch (c.getStyle())
        {
        case Highlighted: 
          switch (c.getLevel())
          {
          case Level1: 
            bkg = highlightColor1;
            break;
          
          case Level2: 
            bkg = highlightColor2;
            break;
          
          case Level3: 
            bkg = highlightColor3;
            break;
          
          case Level4: 
            bkg = highlightColor4;
            break;
          
          case Level5: 
            bkg = highlightColor5;
          }
          // The foreground is derived from the chosen background, not configured.
          fgc = ColorUtils.getAdjustedColor(bkg, null, true);
          break;
        case Maximum: 
          bkg = maximumBackground;
          fgc = maximumForeground;
          break;
        case Minimum: 
          bkg = minimumBackground;
          fgc = minimumForeground;
          break;
        case FirstTrade: 
          bkg = newSessionBackground;
          fgc = newSessionForeground;
        }
        c.paint(g, bkg, fgc, gridColor, p, cellBounds, showBorders, i == 0, renderSettings.getRowInsets());
        
        // The flagged row is scrolled into view once, and then pendingScroll is cleared.
        if ((c.isFlagged()) && (pendingScroll))
        {
          scrollRectToVisible(new Rectangle(0, p.y, columnWidth, rowHeight));
          
          pendingScroll = false;
        }
        // With new trades at the end, the view jumps to the bottom when it sits exactly one
        // columnWidth above it.
        if (!reversed)
        {
          Rectangle vis = getVisibleRect();
          int bottomLoc = getBounds().height - vis.height;
          if (vis.y == bottomLoc - columnWidth) {
            scrollRectToVisible(new Rectangle(0, getHeight(), rowHeight, columnWidth));
          }
        }
        p.translate(0, rowHeight);
      }
    }
  }
  
  private int columnCount()
  {
    // Rounds rowCount divided by rows per page up, and never returns less than 1. Example: 45 rows
    // at 20 per page gives 2, plus 1 for the remainder, so 3 columns.
    if (orientation == Orientation.Vertical) {
      return 1;
    }
    if (rowCount == 0) {
      return 1;
    }
    int pageSize = rowsPerPage();
    if (pageSize == 0) {
      return 1;
    }
    int count = rowCount / pageSize;
    if (rowCount % pageSize != 0) {
      count++;
    }
    return count;
  }
  
  final int rowsPerPage()
  {
    // Parent height, less the header in horizontal layout, divided by rowHeight and rounded down;
    // rowHeight must be nonzero. Example: a 340 px parent, a 20 px header and 16 px rows give 20.
    int vh = getParent().getSize().height;
    if (orientation == Orientation.Horizontal) {
      vh -= headerHeight;
    }
    return vh / rowHeight;
  }
  
  // maps a 1-based position within a column and a 1-based column index to a row index
  final TradeCellPainter rowAt(int x, int index)
  {
    int pageSize = rowsPerPage();
    // Example: with 20 rows per page, position 3 in column 2 gives 22. Horizontal layout subtracts
    // one more, giving 21. Returns null only for negative offsets and offsets at or past rowCount.
    int offs = (index - 1) * pageSize + x - 1;
    if (orientation == Orientation.Horizontal) {
      offs--;
    }
    if ((offs >= rowCount) || (offs < 0)) {
      return null;
    }
    return (TradeCellPainter)rows.get(offs);
  }
  
  /**
   * Draws one header per column, then fills each column top to bottom with pageSize cells,
   * starting just below the header.
   */
  private synchronized void paintHorizontal(Graphics2D g2)
  {
    int cc = columnCount();
    Point p = new Point(0, 0);
    
    TimeSalesRowPainter headerPainter = new TimeSalesRowPainter();
    for (int i = 0; i < cc; i++)
    {
      headerPainter.paintRow(g2, p.x, p.y, columnWidth, headerHeight, headerTitle, headerSubtitle, 
        font, i > 0, i == cc - 1, false, 
        true);
      

      p.translate(columnWidth, 0);
    }
    headerPainter.release();
    
    Rectangle cellBounds = new Rectangle(columnWidth, rowHeight);
    p = new Point(0, headerHeight);
    
    int x = -1;
    
    // When the parent is too short for one row, only the headers are drawn.
    int pageSize = rowsPerPage();
    if (pageSize == 0) {
      return;
    }
    for (int i = 0; i < rowCount; i++)
    {
      TradeCellPainter c = (TradeCellPainter)rows.get(i);
      
      // tx is the column of this cell and tw the column of the next one; first marks the top cell
      // of each column. Example: pageSize 20 and i 19 give tx 0 and tw 1, so the next cell moves
      // to x = columnWidth, y = headerHeight.
      int tw = (i + 1) / pageSize;
      int tx = i / pageSize;
      boolean first = tx != x;
      x = tx;
      if (c.isSelected())
      {
        c.paint(g2, ThemeColors.SELECTION_BG, ThemeColors.TEXT_COLOR, 
                gridColor, p, cellBounds, showBorders, first, 
          renderSettings.getRowInsets());
        
        p.move(tw * columnWidth, headerHeight + rowHeight * ((i + 1) % pageSize));
      }
      else
      {
        Color bkg;
        Color fgc;
        if (i % 2 == 0)
        {
          bkg = oddRowBackground;
          fgc = foreground;
        }
        else
        {
          bkg = evenRowBackground;
          fgc = evenRowForeground;
        }
        if (c.isSelected())
        {
          bkg = Color.BLUE;
          foreground = Color.white;
        }
        else
        {
          // Colour choice matches paintVertical, including the foreground derived from highlight
          // backgrounds.
          switch (c.getStyle())
          {
          case Maximum: 
            bkg = maximumBackground;
            fgc = maximumForeground;
            break;
          case Minimum: 
            bkg = minimumBackground;
            fgc = minimumForeground;
            break;
          case FirstTrade: 
            bkg = newSessionBackground;
            fgc = newSessionForeground;
            break;
          case Highlighted: 
            switch (c.getLevel())
            {
            case Level1: 
              bkg = highlightColor1;
              break;
            
            case Level2: 
              bkg = highlightColor2;
              break;
            
            case Level3: 
              bkg = highlightColor3;
              break;
            
            case Level4: 
              bkg = highlightColor4;
              break;
            
            case Level5: 
              bkg = highlightColor5;
            }
            fgc = ColorUtils.getAdjustedColor(bkg, null, true);
          }
        }
        c.paint(g2, bkg, fgc, gridColor, p, cellBounds, showBorders, first, 
          renderSettings.getRowInsets());
        
        if ((c.isFlagged()) && (pendingScroll))
        {
          scrollRectToVisible(new Rectangle(p.x, p.y, columnWidth, rowHeight));
          
          pendingScroll = false;
        }
        // Horizontal form of the vertical auto-scroll: it jumps to the right edge when the view is
        // one column short of it.
        if (!reversed)
        {
          Rectangle vis = getVisibleRect();
          int rightLoc = getBounds().width - vis.width;
          if (vis.x == rightLoc - columnWidth) {
            scrollRectToVisible(new Rectangle(getWidth(), 0, rowHeight, columnWidth));
          }
        }
        p.move(tw * columnWidth, headerHeight + rowHeight * ((i + 1) % pageSize));
      }
    }
  }
  
  @Override
  public void paint(Graphics g)
  {
    // The background is cleared first, so an empty table shows no old rows.
    g.setFont(font);
    g.setColor(getBackground());
    g.fillRect(0, 0, getWidth(), getHeight());
    if (rowCount > 0)
    {
      // Desktop rendering hints apply only while the rows are drawn, and the earlier hints are put
      // back afterwards.
      RenderingHintsCache hints = RenderingHintsCache.getInstance();
      Graphics2D g2 = (Graphics2D)g;
      Map map = hints.getHints(g2);
      hints.setHints(g2, hints.getDesktopHints());
      if (orientation == Orientation.Vertical) {
        paintVertical(g2);
      } else {
        paintHorizontal(g2);
      }
      hints.setHints(g2, map);
    }
  }
  
  private void updateHighlight(TradeCellPainter c)
  {
    AlarmLevel nextLevel = AlarmLevel.NoLevel;
    

    // When removeLevel reports that c was tracked, c's value is registered again with the level
    // from nextLevel(); otherwise no level is assigned.
    boolean containsLevel = highlightLevels.removeLevel(c);
    if (containsLevel)
    {
      nextLevel = highlightLevels.nextLevel();
      highlightLevels.setLevelValue(c.getValue(), nextLevel);
    }
    // Restyles the whole pool before refreshRows restyles it from scratch; when locked,
    // refreshRows returns early and these styles stay.
    for (TradeCellPainter x : (Iterable<TradeCellPainter>)rows) {
      if (x.getValue() == lowValue) {
        x.setStyle(TradeCellPainter.minimumStyle);
      } else if (x.getValue() == highValue) {
        x.setStyle(TradeCellPainter.maximumStyle);
      } else if (containsLevel)
      {
        x.setStyle(TradeCellPainter.highlightedStyle);
        if (x.getValue() == c.getValue()) {
          x.setLevel(nextLevel);
        }
      }
    }
    refreshRows();
    repaint();
  }
  
  public boolean isAutoScroll()
  {
    return autoScroll;
  }
  
  public void showWarning()
  {
    // The window is shown through WarningTask2 on the Swing thread, and that task clears
    // warningMessage afterwards.
    if (warningMessage != null) {
      SwingUtils.invokeNowOrLater(new WarningTask2(this));
    }
  }
  
  public TradesPaneModel getModel()
  {
    return model;
  }
  
  public void clearSelection()
  {
    for (TradeCellPainter x : (Iterable<TradeCellPainter>)rows) {
      x.setSelected(false);
    }
    // -1 means no row is under the pointer.
    hoverRow = -1;
    repaint();
  }
  
  private int columnAt(int offs)
  {
    // Integer division: offsets 0 to columnWidth - 1 map to column 0.
    return offs / columnWidth;
  }
  
  final void fireRowsChanged()
  {
    for (ChangeNotifier l : (Iterable<ChangeNotifier>)listeners) {
      l.notifyChanged();
    }
  }
  
  final void selectRange(int start, int end)
  {
    // Selects every row between the two indices inclusive, in either argument order; both must lie
    // inside the pool.
    if (start >= end) {
      for (int i = end; i <= start; i++) {
        ((TradeCellPainter)rows.get(i)).setSelected(true);
      }
    }
    if (end >= start) {
      for (int i = end; i >= start; i--) {
        ((TradeCellPainter)rows.get(i)).setSelected(true);
      }
    }
  }
  

  public void onModelChanged() {}
  
  final void createPopupMenu()
  {
    // Built once; later calls keep the existing menu, so menuProvider adds its items only the
    // first time.
    if (popupMenu != null) {
      return;
    }
    popupMenu = new JPopupMenu();
    JMenuItem refreshItem = new JMenuItem(refreshAction);
    refreshItem.setFont(font);
    popupMenu.add(refreshItem);
    if (menuProvider != null) {
      menuProvider.contributePopupMenu(popupMenu);
    }
  }
  
  private void updateAlarmMenu(boolean visible)
  {
    // The alarm menu is a copy of the provider's popup, made on first use; menuProvider must be
    // set.
    if (alarmMenu == null) {
      alarmMenu = menuProvider.copyPopupMenu(menuProvider.getPopupMenu());
    }
    // Removes the two entries added last time, index 1 before 0 so the second removal still hits
    // the original first entry.
    if (alarmMenuShown)
    {
      alarmMenu.remove(1);
      alarmMenu.remove(0);
      alarmMenuShown = false;
    }
    // When visible is false, the menu is left with no alarm entries.
    if (visible)
    {
      selectedSymbol = model.getSymbol();
      // Alarm entries appear only for a future, option or strategy symbol, and only when the
      // provisioning feature check passes.
      if ((selectedSymbol == null) || 
        (!Provisioning.getInstance().hasFeature(6917529027641081860L))) {
        alarmMenuShown = false;
      } else if ((ContractFactory.getInstance().isFuture(selectedSymbol)) || 
        (ContractFactory.getInstance().isOption(selectedSymbol)) || 
        (ContractFactory.getInstance().isStrategy(selectedSymbol)))
      {
        upperAlarms = alarmService.getPriceAlarms(selectedSymbol);
        lowerAlarms = alarmService.getVolumeAlarms(selectedSymbol);
        tradeAlarms = alarmService.getTradeSizeAlarms(selectedSymbol);
        // With no alarms of any of the three kinds, a single Add Alarm item is shown; otherwise an
        // AlarmMenu built from the three lists is shown.
        if ((upperAlarms.size() <= 0) && (lowerAlarms.size() <= 0) && (tradeAlarms.size() <= 0))
        {
          AddAlarmAction addAlarmAction = new AddAlarmAction(
            this, 
            Messages.getMessage("General", "Add Alarm"), 
            null, 
            null, 
            null, 
            "Add Alarm", 
            null);
          
          addAlarmItem = new JMenuItem(addAlarmAction);
          addAlarmItem.setIcon(IconLoader.loadIcon("Chart Alarms Small"));
          addAlarmItem.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
          // Both branches insert an item at 0 and a separator at 1, which is what the removal
          // above expects.
          alarmMenu.add(addAlarmItem, 0);
          alarmMenu.add(new JPopupMenu.Separator(), 1);
        }
        else
        {
          alarmsItem = new AlarmMenu(
            "Alarms", 
            selectedSymbol, 
            upperAlarms, 
            lowerAlarms, 
            tradeAlarms);
          
          alarmsItem.setIcon(IconLoader.loadIcon("Chart Alarms Small"));
          alarmsItem.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
          alarmMenu.add(alarmsItem, 0);
          alarmMenu.add(new JPopupMenu.Separator(), 1);
        }
        alarmMenuShown = true;
      }
      else
      {
        alarmMenuShown = false;
      }
    }
  }
  
  final void addAlarm()
  {
    // Uses the symbol captured by updateAlarmMenu, and does nothing if none has been captured.
    if (selectedSymbol != null)
    {
      AlarmDialog dlg = new AlarmDialog(AlarmType.PRICE_ALARM);
      dlg.applyChanges(selectedSymbol);
      dlg.showDialog(this, true);
      // Only an accepted dialog stores its alarm, after marking it sent; the dialog is destroyed
      // whether or not it was accepted.
      if (dlg.isAccepted())
      {
        EmailNotification alarm = dlg.getAlarm();
        alarm.setSent(true);
        alarmService.storeAlarm(alarm);
      }
      dlg.destroy();
    }
  }
}
