package CVS.news2;

import CVS.collections.ObjectList;
import CVS.news.look.LookSettings;
import CVS.news.look.PrintSettings;
import CVS.news.search.common.CardsSource;
import CVS.q.s.a.cards.CardDescriptor;
import CVS.q.s.a.cards.CardModel;
import CVS.q.s.a.cards.CardTableModel;
import CVS.q.s.a.cards.NewsModel;
import CVS.q.s.a.newsbar.DragBar;
import CVS.q.s.a.newsbar.DragBarListener;
import CVS.quotes.AbstractDataset;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.RowFilter;
import javax.swing.RowSorter;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * The card of a news category or search in a card column: the header above the news table of the
 * card's model, and under it the bar that is dragged to change the table's height. News arriving
 * for the search is added to the table, and typing on the card filters its rows.
 */
public class ColumnHeader extends NewsCard implements FilterOwner, FilterListener, DragBarListener {

  /**
   * Table height used when the descriptor carries none.
   */
  private static final int DEFAULT_TABLE_HEIGHT = 200;

  private final CardDescriptor descriptor;
  private final CardModel model;
  private final ColumnTable table;
  private final DragBar dragBar;
  private final ObjectList tableListeners = new ObjectList(1);
  private final SelectionHandler selectionHandler = new SelectionHandler();
  private final FilterKeyHandler filterKeyHandler = new FilterKeyHandler();
  private CardsSource cardsSource;
  private PopupListener popupListener;
  private PrintSettings options;
  private EmptyCardHeader emptyHeader;
  private FilterNewsPopup filterPopup;
  private String filterTerm = "";

  /**
   * The news table of the card. Its rows come from the card's model, and its popup menu gets the
   * entries of the card's popup listener.
   */
  private final class ColumnTable extends CardPanel {

    ColumnTable(CardDescriptor descriptor, CardModel source) {
      super(descriptor, source);
    }

    @Override
    void updateRows() {
      if (source == null) {
        return;
      }
      source.removeListener((CardTableModel) getModel());
      setModel(source);
      source.addListener((CardTableModel) getModel());
      applyFilter();
    }

    @Override
    public void prepareMenu() {
      super.prepareMenu();
      if (popupListener != null) {
        popupListener.onPopup(getPopupMenu());
      }
    }
  }

  /**
   * Tells the table listeners when a row of this card is selected, so the other cards drop theirs.
   */
  private final class SelectionHandler implements ListSelectionListener {
    @Override
    public void valueChanged(ListSelectionEvent e) {
      if (!e.getValueIsAdjusting() && table.getSelectedRow() != -1) {
        fireTableSelected();
        // The card's open listeners show the selected story (the cards' detail pane).
        table.openNews(getDataset());
      }
    }
  }

  /**
   * A letter or digit typed on the table opens the filter with that character.
   */
  private final class FilterKeyHandler extends KeyAdapter {
    @Override
    public void keyTyped(KeyEvent e) {
      char ch = e.getKeyChar();
      if (Character.isLetterOrDigit(ch) && !e.isControlDown() && !e.isAltDown()) {
        showFilter(ch);
      }
    }
  }

  public ColumnHeader(CardDescriptor descriptor, CardOpenListener openListener) {
    super(descriptor.getCategoryName(), descriptor.getCategoryId());
    this.descriptor = descriptor;
    model = new CardModel(descriptor);
    table = new ColumnTable(descriptor, model);
    int height = descriptor.getCardTableHeight() > 0 ? descriptor.getCardTableHeight() : DEFAULT_TABLE_HEIGHT;
    table.setPreferredScrollableViewportSize(
        new Dimension(table.getPreferredScrollableViewportSize().width, height));
    dragBar = new DragBar(table);
    try {
      dragBar.addListener(this);
      model.addListener((CardTableModel) table.getModel());
      table.addListener(openListener);
      table.getSelectionModel().addListSelectionListener(selectionHandler);
      table.addKeyListener(filterKeyHandler);
      getScrollPane().initialize();
      getScrollPane().setViewportView(table);
      if (getHeader() instanceof CardHeaderImpl) {
        // Category and search cards differ by the header colour of their descriptor until a
        // theme is applied.
        ((CardHeaderImpl) getHeader()).setColors(descriptor.getHeaderColor(), Color.WHITE);
      }
      buildLayout();
    } catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "ColumnHeader.ColumnHeader() - " + descriptor);
    }
  }

  @Override
  public void dispose() {
    if (canClose()) {
      return;
    }
    try {
      if (cardsSource != null) {
        cardsSource.cardRemoved(this);
      }
      table.getSelectionModel().removeListSelectionListener(selectionHandler);
      table.removeKeyListener(filterKeyHandler);
      model.removeListener((CardTableModel) table.getModel());
      table.dispose();
      dragBar.release();
      model.release();
      tableListeners.clear();
      if (filterPopup != null) {
        filterPopup.release();
      }
      if (emptyHeader != null) {
        emptyHeader.release();
      }
    } catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "ColumnHeader.dispose() - ");
    }
    super.dispose();
  }

  @Override
  void buildLayout() {
    setLayout(new BorderLayout());
    add(getHeader(), BorderLayout.NORTH);
    add(getScrollPane(), BorderLayout.CENTER);
    add(dragBar, BorderLayout.SOUTH);
  }

  @Override
  public Dimension getCardSize() {
    Dimension d = new Dimension();
    try {
      int headerHeight = getShownHeader().getPreferredSize().height;
      // A collapsed card is only as tall as its header.
      int height = headerHeight;
      if (getScrollPane().isVisible()) {
        height += getScrollPane().getPreferredSize().height + dragBar.getPreferredSize().height;
      }
      Insets insets = getInsets();
      d = new Dimension(getScrollPane().getPreferredSize().width + insets.left + insets.right,
          height + insets.top + insets.bottom);
    } catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "ColumnHeader.getCardSize() - ");
    }
    return d;
  }

  private CardHeader getShownHeader() {
    return emptyHeader != null ? emptyHeader : getHeader();
  }

  @Override
  void toggleExpand() {
    // The drag bar goes with the table it resizes.
    dragBar.setVisible(!getScrollPane().isVisible());
    super.toggleExpand();
  }

  /**
   * The drag bar changed the table's height: the card takes its new size.
   */
  @Override
  public void onResize() {
    resize();
    revalidate();
    repaint();
  }

  /**
   * The descriptor the card was built from.
   */
  public CardDescriptor getDescriptor() {
    return descriptor;
  }

  /**
   * The height of the card's table, as the drag bar last set it.
   */
  public int getCardTableHeight() {
    return table.getPreferredScrollableViewportSize().height;
  }

  /**
   * Gives the table the height again, as undoing a drag of the bar does.
   */
  public void setCardTableHeight(int height) {
    dragBar.restoreHeight(height);
  }

  /**
   * Another card's table got a selection: this card drops its own.
   */
  public void onTable(CardPanel selected) {
    if (selected != table) {
      table.clearSelection();
    }
  }

  public void addTableListener(TableListener listener) {
    if (listener != null && tableListeners.indexOf(listener) == -1) {
      tableListeners.add(listener);
    }
  }

  private void fireTableSelected() {
    for (int i = 0; i < tableListeners.size(); i++) {
      try {
        ((TableListener) tableListeners.get(i)).onTable(table);
      } catch (Throwable t) {
        ErrorReporter.report(t, getClass(), "ColumnHeader.fireTableSelected() - ");
      }
    }
  }

  /**
   * The news of the selected row, or null when no row is selected.
   */
  public AbstractDataset getDataset() {
    int viewRow = table.getSelectedRow();
    if (viewRow < 0) {
      return null;
    }
    Object value = table.getModel().getValueAt(table.convertRowIndexToModel(viewRow), 0);
    return value instanceof NewsModel ? ((NewsModel) value).getNews() : null;
  }

  /**
   * Registers the card with the source of the news of its search.
   */
  public void setSettings(CardsSource source) {
    if (cardsSource == source) {
      return;
    }
    if (cardsSource != null) {
      cardsSource.cardRemoved(this);
    }
    cardsSource = source;
    if (source != null) {
      source.cardBuilt(this);
    }
  }

  /**
   * The listener given the popup menu of the table each time it is built.
   */
  public void setPopupMenuListener(PopupListener listener) {
    popupListener = listener;
  }

  /**
   * Colours the header and the table rows, and sets the cell insets, from the theme.
   */
  public void applyTheme(LookSettings look) {
    if (look == null) {
      return;
    }
    try {
      Color headerBg = look.getColor("header_bg");
      Color headerFg = look.getColor("header_fg");
      if (getHeader() instanceof CardHeaderImpl) {
        ((CardHeaderImpl) getHeader()).setColors(headerBg, headerFg);
      }
      BaseTableCellRenderer renderer = table.getRenderer();
      Color evenBg = look.getColor("even_row_bg");
      Color evenFg = look.getColor("even_row_fg");
      Color oddBg = look.getColor("odd_row_bg");
      Color oddFg = look.getColor("odd_row_fg");
      renderer.setBackgrounds(evenBg, oddBg);
      renderer.setForegrounds(evenFg, oddFg);
      renderer.setHotStoryColors(look.getColor("hot_story_accent"), look.getColor("hot_story_fg"));
      renderer.setInsets(look.getInsetsSize());
      table.setGridColor(look.getColor("grid_Color"));
      table.setBackground(evenBg);
      getScrollPane().getViewport().setBackground(look.getColor("bg"));
      table.refreshRows();
      repaint();
    } catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "ColumnHeader.applyTheme() - ");
    }
  }

  /**
   * Keeps the print options: with automatic font size off, the rows take the print font size.
   */
  public void applyOptions(PrintSettings settings) {
    if (settings == null) {
      return;
    }
    options = settings;
    applyRowFont();
  }

  /**
   * The rows take the card's font, or the print font size when the print options fix one.
   */
  private void applyRowFont() {
    Font font = getFont();
    if (font == null) {
      return;
    }
    if (options != null && !options.getBooleanProperty("font_size_auto_adjust")
        && options.getFontSizeProperty() > 0) {
      font = font.deriveFont((float) options.getFontSizeProperty());
    }
    table.setFont(font);
    table.getRenderer().setFont(font);
    table.refreshRows();
  }

  /**
   * The search field shown in place of the header while the card's search is edited. It is made
   * on the first call, holds the card's search, and stays until detach.
   */
  public EmptyCardHeader getEmptyHeader() {
    if (emptyHeader == null) {
      emptyHeader = new EmptyCardHeader();
      emptyHeader.getCloseButton().addFireListener(this);
      emptyHeader.getExpandButton().addFireListener(this);
      emptyHeader.getCustomizeButton().addFireListener(this);
      emptyHeader.getCustomizePanel().setText(descriptor.getCategoryKeyphrase());
      emptyHeader.setFont(getFont());
      remove(getHeader());
      add(emptyHeader, BorderLayout.NORTH);
      resize();
      revalidate();
      repaint();
    }
    return emptyHeader;
  }

  /**
   * Ends the edit of the card's search: the search field and its listeners go, and the header is
   * shown again.
   */
  public void detach() {
    if (emptyHeader == null) {
      return;
    }
    remove(emptyHeader);
    // release also lets go of the search field and the listeners added to it.
    emptyHeader.release();
    emptyHeader = null;
    add(getHeader(), BorderLayout.NORTH);
    resize();
    revalidate();
    repaint();
  }

  /**
   * News from the category models: added when it belongs to this card's search.
   */
  public void onNewsReceived(AbstractDataset news) {
    if (news != null && !canClose() && model.acceptsNews(news)) {
      model.addNews(news);
    }
  }

  /**
   * A corrected story: the row that shows it is updated.
   */
  public void onNewsUpdated(AbstractDataset news) {
    if (news != null && !canClose()) {
      model.updateNews(news);
    }
  }

  private void showFilter(char ch) {
    try {
      FilterNewsPopupPanel shown = null;
      if (filterPopup == null) {
        // The hint is shown the first time only.
        filterPopup = new FilterNewsPopup(this, true);
        filterPopup.addPopupMenuListener(new FilterPopupHandler());
      } else {
        shown = filterPopup.getPanel();
        filterPopup.showPanel(false);
      }
      // A new panel is made after each hide, and it gets this card as its filter listener.
      if (filterPopup.getPanel() != null && filterPopup.getPanel() != shown) {
        filterPopup.getPanel().addFilterListener(this);
      }
      filterPopup.forwardChar(ch);
    } catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "ColumnHeader.showFilter() - ");
    }
  }

  /**
   * Drops the filter panel when the popup closes; the next key builds a new one.
   */
  private final class FilterPopupHandler implements PopupMenuListener {
    @Override
    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
    }

    @Override
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
      filterPopup.hidePanel();
    }

    @Override
    public void popupMenuCanceled(PopupMenuEvent e) {
    }
  }

  /**
   * Blocks incoming news while a filter is active, so the filtered rows stay still; the news held
   * back is inserted when the filter ends.
   */
  @Override
  public void onFilterChanged(boolean enabled) {
    if (table.getModel() instanceof CardTableModel) {
      ((CardTableModel) table.getModel()).setNewsBlocked(enabled);
    }
  }

  /**
   * Shows only the rows whose title holds the term, and returns how many do. A blank term shows
   * every row.
   */
  @Override
  public int matchCount(String searchTerm) {
    filterTerm = searchTerm == null ? "" : searchTerm.trim().toLowerCase();
    applyFilter();
    return table.getRowCount();
  }

  private void applyFilter() {
    RowSorter sorter = table.getRowSorter();
    if (!(sorter instanceof TableRowSorter)) {
      return;
    }
    final String term = filterTerm;
    if (term.isEmpty()) {
      ((TableRowSorter) sorter).setRowFilter(null);
      return;
    }
    ((TableRowSorter) sorter).setRowFilter(new RowFilter<TableModel, Integer>() {
      @Override
      public boolean include(Entry<? extends TableModel, ? extends Integer> entry) {
        Object value = entry.getValue(0);
        if (!(value instanceof NewsModel)) {
          return false;
        }
        String title = ((NewsModel) value).getTitle();
        return title != null && title.toLowerCase().contains(term);
      }
    });
  }

  /**
   * Fits the rows shown to their text again, after the filter changed.
   */
  @Override
  public void refresh() {
    table.refreshRows();
    table.revalidate();
    repaint();
  }

  @Override
  public void setFont(Font font) {
    super.setFont(font);
    // table is still null while the superclass constructor runs.
    if (table == null) {
      return;
    }
    applyRowFont();
    if (emptyHeader != null) {
      emptyHeader.setFont(font);
    }
  }

  @Override
  public synchronized void addMouseListener(MouseListener l) {
    super.addMouseListener(l);
    // dragBar is null while the superclass constructor runs.
    if (dragBar != null) {
      dragBar.addMouseListener(l);
    }
  }

  @Override
  public synchronized void removeMouseListener(MouseListener l) {
    super.removeMouseListener(l);
    if (dragBar != null) {
      dragBar.removeMouseListener(l);
    }
  }

  @Override
  public synchronized void addMouseMotionListener(MouseMotionListener l) {
    super.addMouseMotionListener(l);
    if (dragBar != null) {
      dragBar.addMouseMotionListener(l);
    }
  }

  @Override
  public synchronized void removeMouseMotionListener(MouseMotionListener l) {
    super.removeMouseMotionListener(l);
    if (dragBar != null) {
      dragBar.removeMouseMotionListener(l);
    }
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    try {
      builder.append("ColumnHeader [descriptor=");
      builder.append(descriptor);
      builder.append(", tableHeight=");
      builder.append(getCardTableHeight());
      builder.append("]");
    } catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "ColumnHeader.toString() - ");
    }
    return builder.toString();
  }
}
