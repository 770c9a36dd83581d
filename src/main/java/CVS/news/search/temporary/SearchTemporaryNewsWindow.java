/*
 * Builds and runs a popup for searching news. It holds a search combo box with shared history, a
 * headline, body and time-limit filter panel, a look-for options panel, and a results pane added
 * below them. Enter passed to handleKeyboardEvent, or the Search button, leads to searchNews.
 * searchNews turns the trimmed text into a card descriptor, either an upper-cased category lookup
 * or a keyword search with scope, time limit and mode, and hands it to a search task. createTable
 * adds a fresh results pane and updateTableWithNews fills it with a table built from currentCard.
 * A double-clicked row runs a task that prepares and then shows a news dialog with the keywords
 * highlighted. Most methods catch Throwable and report it, so failures are logged and not thrown
 * to callers.
 */
package CVS.news.search.temporary;

import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.display.ScreenHelper;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;
import CVS.news.dialog.NewsDialog;
import CVS.news.look.PrintSettings;
import CVS.news.print.NewsUtils;
import CVS.news.ui.NewsGroup;
import CVS.news2.CardScrollPane;
import CVS.q.s.a.cards.CardDescriptor;
import CVS.q.s.a.cards.CardDescriptorBuilder;
import CVS.q.s.a.cards.CardModel;
import CVS.quotes.AbstractDataset;
import CVS.util.ErrorReporter;
import CVS.util.LargeOperation;
import CVS.util.SwingUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.util.HashSet;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.SwingUtilities;
import javax.swing.border.MatteBorder;
import javax.swing.text.JTextComponent;

public class SearchTemporaryNewsWindow
  extends PopupContent
  implements StringActionListener
{
  private DrawerListener keyListener;
  private SearchCheckBoxObserver checkBoxObserver;
  private SearchTermRegistry searchHistory;
  /**
   * Result model of the latest search. It is released and cleared when a new search starts and on
   * release, and updateTableWithNews passes it to each new results table.
   */
  CardModel currentCard;
  private CardScrollPane resultsScrollPane;
  private GridBagConstraints layoutConstraints;
  /**
   * Set by prepareNewsDialog and read by showNewsDialog, so prepare must run first for a given
   * item.
   */
  NewsDialog newsDialog;
  /**
   * Descriptor of the search whose results are shown. showNewsDialog reads its search mode and
   * keyphrase.
   */
  private CardDescriptor searchCard;
  private SearchLookForPanel searchOptionsPanel;
  /**
   * Package-visible because SearchCheckBoxObserver reaches its days spinner through it.
   */
  SearchInNewsPanel searchFilterPanel;
  private SearchComboBoxPanel searchComboBox;
  private TemporaryNewsTable resultsTable;
  private PrintSettings parentContext;
  
  public SearchTemporaryNewsWindow(PrintSettings settings)
  {
    this.setTitle(Messages.getMessage("News", "Search News"));
    this.setWindowType(2);
    try
    {
      // Settings are stored before any component is built. A null argument throws here and is
      // reported, and the window is then left without components.
      parentContext = Objects.requireNonNull(settings);
      initComponents();
      buildContentPane();
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, getClass(), "SearchTemporaryNewsWindow.SearchTemporaryNewsWindow() - ");
    }
  }
  
  @Override
  public void release()
  {
    // When canClose() is true, the method returns without detaching listeners or calling
    // super.release(). The teardown below runs only when it is false.
    if (canClose()) {
      return;
    }
    try
    {
      // Detaches the listeners that initComponents attached, including the one on the combo's
      // editor component.
      searchComboBox.getSearchCombo().getEditor().getEditorComponent().removeKeyListener(keyListener);
      searchComboBox.getSearchCombo().removeKeyListener(keyListener);
      searchComboBox.getSearchButton().removeListener(this);
      searchComboBox.release();
      searchFilterPanel.getHeadlineCheck().removeListener(checkBoxObserver);
      searchFilterPanel.getBodyCheck().removeListener(checkBoxObserver);
      searchFilterPanel.getTimeLimitCheck().removeListener(checkBoxObserver);
      checkBoxObserver = null;
      keyListener = null;
      newsDialog = null;
      layoutConstraints = null;
      // May be null if no search has produced a model yet.
      if (currentCard != null)
      {
        currentCard.release();
        currentCard = null;
      }
      if (resultsTable != null) {
        resultsTable.release();
      }
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, getClass(), "SearchTemporaryNewsWindow.release() - ");
    }
    // Runs even if part of the teardown above threw.
    super.release();
  }
  
  private void initComponents()
  {
    try
    {
      searchOptionsPanel = new SearchLookForPanel();
      searchFilterPanel = new SearchInNewsPanel();
      searchComboBox = new SearchComboBoxPanel();
      // The key listener goes on the combo's text editor, so typing in the field reaches
      // handleKeyboardEvent.
      keyListener = new DrawerListener(this);
      
      ((JTextComponent)searchComboBox.getSearchCombo().getEditor().getEditorComponent()).addKeyListener(keyListener);
      searchComboBox.getSearchButton().addListener(this);
      // A shared registry instance, so terms added in one window's history are the same set that
      // populateCombo reads.
      searchHistory = SearchTermRegistry.INSTANCE;
      populateCombo();
      // One observer serves all three filter check boxes and tells them apart by label.
      checkBoxObserver = new SearchCheckBoxObserver(this);
      searchFilterPanel.getHeadlineCheck().addListener(checkBoxObserver);
      searchFilterPanel.getBodyCheck().addListener(checkBoxObserver);
      searchFilterPanel.getTimeLimitCheck().addListener(checkBoxObserver);
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, getClass(), "SearchTemporaryNewsWindow.init() - ");
    }
  }
  
  final void handleKeyboardEvent(KeyEvent ke)
  {
    try
    {
      // Enter runs the search. Any other key only checks again whether whole-word matching fits
      // the current text.
      if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
        searchNews();
      } else {
        handleNonEnterKeyEvent();
      }
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, getClass(), "SearchTemporaryNewsWindow.handleKeyboardEvent() - ");
    }
  }
  
  private void handleNonEnterKeyEvent()
  {
    String token = searchComboBox.getComboBoxText();
    try
    {
      // A space means several words, and whole-word matching is then turned off. For example, "oil
      // price" disables the option and "oil" enables it again.
      if (token.contains(" ")) {
        searchOptionsPanel.setWholeWordEnabled(false);
      } else {
        searchOptionsPanel.setWholeWordEnabled(true);
      }
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, getClass(), "SearchTemporaryNewsWindow.handleNonEnterKeyEvent() - for search token: " + token);
    }
  }
  
  private void buildContentPane()
  {
    try
    {
      // Row 0 holds the combo box across both columns, filled horizontally. Row 1 holds the filter
      // panel and the options panel side by side, filled both ways. The constraints object is kept
      // so createTable can add row 2 with the same anchor, weights and insets.
      setLayout(new GridBagLayout());
      layoutConstraints = new GridBagConstraints();
      layoutConstraints.anchor = GridBagConstraints.NORTHWEST;
      layoutConstraints.weightx = 1.0D;
      layoutConstraints.weighty = 1.0D;
      layoutConstraints.insets = new Insets(2, 0, 2, 0);
      layoutConstraints.fill = GridBagConstraints.HORIZONTAL;
      layoutConstraints.gridwidth = 2;
      add(searchComboBox, layoutConstraints);
      layoutConstraints.fill = GridBagConstraints.BOTH;
      layoutConstraints.gridwidth = 1;
      layoutConstraints.gridy = 1;
      add(searchFilterPanel, layoutConstraints);
      add(searchOptionsPanel, layoutConstraints);
      setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, getClass(), "SearchTemporaryNewsWindow.buildContentPane() - ");
    }
  }
  
  final void createTable()
  {
    try
    {
      // Removes the previous results pane, so repeated searches never stack panes in row 2.
      if ((resultsScrollPane != null) && (SwingUtilities.isDescendingFrom(resultsScrollPane, this))) {
        remove(resultsScrollPane);
      }
      resultsScrollPane = new CardScrollPane();
      resultsScrollPane.initialize();
      // Reuses layoutConstraints from buildContentPane, so this must run after buildContentPane
      // and before release nulls the field.
      layoutConstraints.gridwidth = 2;
      layoutConstraints.gridy = 2;
      add(resultsScrollPane, layoutConstraints);
      
      onAction();
      // Centering is skipped while the popup is not on screen.
      if (!isShowing()) {
        return;
      }
      // center the popup on the usable screen area, keeping its top-left corner on screen
      Rectangle bounds = getPopupBounds();
      Rectangle usableBoudns = ScreenHelper.getInstance().getUsableBounds(getGraphicsConfiguration());
      // >> binds more loosely than -, so the whole spare width is halved. Example: usable x=0,
      // width=1920 and popup width 600 give x = 0 + (1320 >> 1) = 660. A popup wider than the
      // usable area gives a negative offset, which the checks below clamp to the usable edge.
      int x = usableBoudns.x + (usableBoudns.width - bounds.width >> 1);
      int y = usableBoudns.y + (usableBoudns.height - bounds.height >> 1);
      if (x < usableBoudns.x) {
        x = usableBoudns.x;
      }
      if (y < usableBoudns.y) {
        y = usableBoudns.y;
      }
      setPopupBounds(x, y, bounds.width, bounds.height);
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, getClass(), "SearchTemporaryNewsWindow.createTable() - ");
    }
  }
  
  /**
   * Saves the token to history, refills the combo and selects the token again. It returns the
   * token unchanged so searchNews can pass it straight to createCardDescriptor.
   */
  private String handleEnterKeyPressed(String token)
  {
    try
    {
      searchHistory.addTerm(token);
      populateCombo();
      searchComboBox.setComboBoxItem(token);
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, getClass(), "SearchTemporaryNewsWindow.handleEnterKeyPressed() - ");
    }
    return token;
  }
  
  private void populateCombo()
  {
    try
    {
      // Handed over as a HashSet, so the combo gets the terms in no set order.
      HashSet terms = searchHistory.getTerms();
      searchComboBox.setHistoryItems(terms);
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, getClass(), "SearchTemporaryNewsWindow.populateCombo() - ");
    }
  }
  
  final void setSearchComboBoxEnableStatus()
  {
    try
    {
      // Text input is allowed only while headline or body is checked, because those two boxes are
      // the only scopes createCardDescriptor sets.
      if ((searchFilterPanel.getHeadlineCheck().isSelected()) || (searchFilterPanel.getBodyCheck().isSelected())) {
        searchComboBox.setInputEnabled(true);
      } else {
        searchComboBox.setInputEnabled(false);
      }
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, getClass(), "SearchTemporaryNewsWindow.setSearchComboBoxEnableStatus() - ");
    }
  }
  
  @Override
  public void setFont(Font newFont)
  {
    super.setFont(newFont);
    // Returns early while the child panels don't exist yet, for example when called before
    // initComponents or after it failed.
    if (searchFilterPanel == null) {
      return;
    }
    try
    {
      searchFilterPanel.setFont(newFont);
      searchOptionsPanel.setFont(newFont);
      searchComboBox.setFont(newFont);
      applyFontScaling(newFont);
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, getClass(), "SearchTemporaryNewsWindow.setFont() - ");
    }
  }
  
  private void applyFontScaling(Font f)
  {
    // Only fonts larger than 12 points resize the controls. Height is the line height plus 20%
    // (integer math), with a floor of 25: a 30-px line gives 30 + 6 = 36, and a 16-px line gives
    // 19, which is raised to 25.
    if (f.getSize() > 12)
    {
      FontMetrics fm = getFontMetrics(f);
      int h = Math.max(fm.getHeight() + fm.getHeight() * 20 / 100, 25);
      
      searchFilterPanel.updateDaysWidth(h, fm);
      searchComboBox.setComponentHeight(h);
    }
  }
  
  @Override
  public void actionPerformed(String actionCommand)
  {
    if (actionCommand.equals("Search")) {
      searchNews();
    }
  }
  
  private void searchNews()
  {
    // Frees the previous search model before a new one is requested. The lock is taken on the
    // model object itself.
    if (currentCard != null) {
      synchronized (currentCard)
      {
        currentCard.release();
        currentCard = null;
      }
    }
    try
    {
      String searchToken = searchComboBox.getComboBoxText().trim();
      // Empty or whitespace-only text does nothing.
      if (!searchToken.isEmpty())
      {
        CardDescriptor card = null;
        // Text that NewsUtils recognizes as a category becomes an upper-cased category lookup and
        // skips history and filters. Any other text is saved to history and searched with the
        // panel settings.
        if (NewsUtils.isCategoryType(searchToken))
        {
          String catId = searchToken.toUpperCase();
          card = new CardDescriptorBuilder(catId, NewsGroup.Category).build();
        }
        else
        {
          card = createCardDescriptor(handleEnterKeyPressed(searchToken));
        }
        // Null when createCardDescriptor failed, in which case no task starts.
        if (card != null) {
          // Hands the work to SwingUtils as a named large operation built around this window and
          // the card.
          SwingUtils.runLargeOperationNamed(createSearchTask(card), "News V2");
        }
      }
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, getClass(), "SearchTemporaryNewsWindow.searchNews() - ");
    }
  }
  
  private CardDescriptor createCardDescriptor(String searchToken)
  {
    CardDescriptor card = null;
    try
    {
      int time = 0;
      // Stays 0 unless the time-limit box is checked, so the spinner value is ignored otherwise.
      if (searchFilterPanel.getTimeLimitCheck().isSelected()) {
        time = searchFilterPanel.getDaysSpinner().getValue();
      }
      // scope flags: 2 = headline, 1 = body
      int searchFilters = 0;
      // Checking both boxes gives 3.
      if (searchFilterPanel.getHeadlineCheck().isSelected()) {
        searchFilters |= 0x2;
      }
      if (searchFilterPanel.getBodyCheck().isSelected()) {
        searchFilters |= 0x1;
      }
      // Maps all words to 1, any words to 0 and exact to 2, and anything else to 3. showNewsDialog
      // later treats mode 2 as whole-word highlighting.
      int searchMode = 0;
      if (searchOptionsPanel.getAllWordsRadio().isSelected()) {
        searchMode = 1;
      } else if (searchOptionsPanel.getAnyWordsRadio().isSelected()) {
        searchMode = 0;
      } else if (searchOptionsPanel.getExactRadio().isSelected()) {
        searchMode = 2;
      } else {
        searchMode = 3;
      }
      card = new CardDescriptorBuilder(searchToken, NewsGroup.Search).setSearchScope(searchFilters).setTimeLimit(time).setSearchMode(searchMode).
      
        build();
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, getClass(), "SearchTemporaryNewsWindow.getCardDescriptor() - ");
    }
    // Null on failure. searchNews checks for this before starting a task.
    return card;
  }
  
  final void updateTableWithNews(CardDescriptor searchCard)
  {
    // Nothing is replaced once the window reports it can close.
    if (canClose()) {
      return;
    }
    try
    {
      this.searchCard = searchCard;
      String cardName = searchCard.getCategoryId();
      // The old table is released before it is replaced, so its mouse handler and renderer are let
      // go.
      if (resultsTable != null) {
        resultsTable.release();
      }
      resultsTable = new TemporaryNewsTable(this, cardName, currentCard);
      if ((resultsTable != null) && (resultsTable.getGridColor() != null))
      {
        Color gridTableColor = resultsTable.getGridColor();
        // Draws the top, left and bottom edges in the table's grid color, leaving the right edge
        // open.
        MatteBorder matteBorder = new MatteBorder(1, 1, 1, 0, gridTableColor);
        resultsScrollPane.setBorder(matteBorder);
      }
      // Needs resultsScrollPane from createTable, which must therefore have run first.
      resultsScrollPane.setViewportView(resultsTable);
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, getClass(), "SearchTemporaryNewsWindow.updateTableWithNews() - ");
    }
  }
  
  void createNewsDialog(AbstractDataset activeItem)
  {
    try
    {
      SwingUtils.runLargeOperation(createNewsTask(activeItem));
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, getClass(), "SearchTemporaryNewsWindow.createNewsDialog() - ");
    }
  }
  
  final void prepareNewsDialog(AbstractDataset activeItem)
  {
    try
    {
      // Passes the mode of the last displayed search, so searchCard must already be set by
      // updateTableWithNews.
      newsDialog = new NewsDialog(activeItem, this, searchCard.getSearchMode());
    }
    catch (Throwable localThrowable)
    {
      ErrorReporter.report(localThrowable, getClass(), "failed to create news dialog for news item" + activeItem);
    }
  }
  
  final void showNewsDialog(AbstractDataset activeItem)
  {
    try
    {
      String title = activeItem.getTitle();
      newsDialog.setTitle(title);
      newsDialog.setWindowType(2);
      newsDialog.setPrintSettings(parentContext);
      newsDialog.showPopupFlags(this, false, false);
      // Highlighting applies only to keyword searches, not category lookups. Mode 2, the exact
      // radio button, turns on whole-word matching of the tokens.
      if (searchCard.getSearchType() == NewsGroup.Search)
      {
        boolean wholeWord = searchCard.getSearchMode() == 2;
        ObjectList tokens = NewsUtils.createSearchVector(searchCard.getCategoryKeyphrase(), wholeWord);
        newsDialog.highlightKeywords(tokens);
      }
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, getClass(), "failed to show dialog");
    }
  }
  
  private LargeOperation createSearchTask(CardDescriptor searchCard)
  {
    return new NewsSearchTask(this, searchCard);
  }
  
  private LargeOperation createNewsTask(AbstractDataset activeItem)
  {
    return new NewsDialogTask(this, activeItem);
  }
  
  @Override
  protected void beforeShow()
  {
    fitToScreen();
  }
}
