/*
 * Card panel that shows a loading, tabs, default prompt, error or no-data card for a list of
 * contracts. rebuild releases the old instrument/tab pairs and creates an InstrumentData per
 * contract, with this pane as its listener, plus a PositionTabPanel for each. It then shows the
 * loading card and schedules a timeout that swaps a still-visible loading card for the error card.
 * A tab is added only when onInitialized arrives for an instrument with strikes. Later session and
 * option events rebuild, collapse or refresh the matching tab, each first re-posting itself to the
 * event thread.
 */
package CVS.q.k.summary;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.InfoPanel;
import CVS.ComponentsV2.q.NotificationPanel;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.eventbased.strikes.InstrumentData;
import CVS.eventbased.strikes.InstrumentListener;
import CVS.eventbased.strikes.OptionData;
import CVS.eventbased.strikes.SessionData;
import CVS.look.settings.LookSettings;
import CVS.look.settings.Settings;
import CVS.options.view.ErrorPanel;
import CVS.ui.format.LayoutUtils;
import CVS.ui.format.LocalizedText;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.util.TimerRegistry;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Font;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

public class PositionTabbedPane extends ComponentPanel implements InstrumentListener {

  private TabSelectionListener listener;

  private LoadTimeoutTask loadTask;

  /**
   * The tab strip that receives one tab per initialized instrument with strikes.
   */
  private final PositionTotalLabel tabbedPane;
  /**
   * Maps each InstrumentData to its PositionTabPanel. rebuild and dispose release the keys and
   * dispose the values.
   */
  private final Map tabs;
  private final NotificationPanel defaultPanel;

  private final ErrorPanel errorPanel;
  private final InfoPanel loadingPanel;
  private final CardLayout cards;
  private final Settings source;

  public PositionTabbedPane(Settings source, TabSelectionListener listener) {
    this.listener = listener;
    this.source = source;
    tabs = new HashMap<>();
    defaultPanel = new NotificationPanel(LocalizedText.text("select product instruction"));
    defaultPanel.setOpaque(false);
    tabbedPane = new PositionTotalLabel(new HighlightRenderer());
    errorPanel = new ErrorPanel();
    loadingPanel = LayoutUtils.newInfoPanel();
    loadingPanel.setOpaque(false);
    cards = new CardLayout();
    initLayout();
  }

  @Override
  public void dispose() {
    if (canClose()) {
      return;
    }
    // Cancelling the pending timeout keeps it from switching cards on a disposed pane.
    if (loadTask != null) {
      loadTask.cancelSafely();
      loadTask = null;
    }
    tabs.forEach((BiConsumer<InstrumentData, PositionTabPanel>) (p, t) -> {
      p.release();
      t.dispose();
    });
    super.dispose();
  }

  /**
   * The card names given to add are the keys later passed to cards.show. The loading card is shown
   * until something else is chosen.
   */
  private void initLayout() {
    var noPositions = LayoutUtils.noDataPanel();
    setLayout(cards);
    add(loadingPanel, "loading panel");
    add(tabbedPane, "tabbed panel");
    add(defaultPanel, "default panel");
    add(errorPanel, "error panel");
    add(noPositions, "no data panel");
    cards.show(this, "loading panel");
  }

  public void showDefaultPanel() {
    cards.show(this, "default panel");
  }

  /**
   * An empty list shows the no-data card and schedules no timeout. A contract that fails is
   * reported and skipped while the others still get tabs. Any other failure is reported and
   * switches to the error card.
   */
  public void rebuild(ObjectListView p) {
    try {
      tabs.forEach((BiConsumer<InstrumentData, PositionTabPanel>) (s, t) -> {
        s.release();
        t.dispose();
      });
      tabs.clear();
      tabbedPane.removeAll();
      if (p.size() == 0) {
        cards.show(this, "no data panel");
        return;
      }
      // The loading card and its timeout are set before any InstrumentData is created for the new
      // list.
      startLoading();
      for (Contract contract : (Iterable<Contract>) p) {
        try {
          InstrumentData sp = new InstrumentData(contract, this);
          var t = new PositionTabPanel(source);
          t.setFont(getFont());
          tabs.put(sp, t);
        } catch (Throwable x) {
          ErrorReporter.report(x, getClass(), "TabPane - rebuild() - " + contract);
        }
      }
    } catch (Throwable x) {
      ErrorReporter.report(x, getClass(), "EB - rebuild tab pane");
      cards.show(this, "error panel");
    }
  }

  /**
   * An instrument with no strikes gets no tab and the current card stays, for example loading
   * until the timeout.
   */
  private void showTab(InstrumentData sp) {
    if (canClose()) {
      return;
    }
    if (!SwingUtils.isOnEventThread()) {
      SwingUtils.invokeLater(() -> showTab(sp));
      return;
    }
    if (sp.getStrikes().size() == 0) {
      return;
    }
    var tabPanel = (PositionTabPanel) tabs.get(sp);
    tabPanel.showPositions(sp);
    tabbedPane.addTab(sp.getInstrument().toString(), tabPanel);
    cards.show(this, "tabbed panel");
    // The palette is applied again so the tab just added picks up the current colours.
    applyTheme(source.getPalette());
  }

  /**
   * The previous timeout is cancelled, so only the task from the latest rebuild can switch to the
   * error card. It is scheduled on the TimerRegistry default group with delay 20000.
   */
  private void startLoading() {
    cards.show(this, "loading panel");
    if (loadTask != null) {
      loadTask.cancelSafely();
    }
    loadTask = new LoadTimeoutTask(this);
    TimerRegistry.getInstance().getDefaultGroup().schedule(loadTask, 20000L);
  }

  /**
   * CardLayout keeps only the current card visible. So this switches only while the loading card
   * is showing, and a timeout that fires after tabs appear does nothing.
   */
  final void showErrorIfLoading() {
    if (loadingPanel.isVisible()) {
      cards.show(this, "error panel");
    }
  }

  @Override
  public void setFont(Font font) {
    super.setFont(font);
    if (tabs == null) {
      return;
    }
    tabs.values().forEach((Consumer<PositionTabPanel>) f -> f.setFont(font));
    defaultPanel.setFont(font);
    errorPanel.setFont(font);
    loadingPanel.setFont(font);
  }

  /**
   * The listener, which may be null, is told first. Then an existing tab titled with the
   * instrument's text is selected, and showTab adds and shows the panel.
   */
  @Override
  public void onInitialized(InstrumentData p) {
    if (!SwingUtils.isOnEventThread()) {
      SwingUtils.invokeLater(() -> onInitialized(p));
      return;
    }
    if (listener != null) {
      listener.onTabSelected(p);
    }
    String text = p.getInstrument().toString();
    int idx = tabbedPane.indexOfTab(text);
    if (idx > -1) {
      tabbedPane.setSelectedIndex(idx);
    }
    showTab(p);
  }

  @Override
  public void onOptionAskChanged(InstrumentData strikeData, OptionData option) {
  }

  /**
   * Option changes refresh only the summary of the instrument's tab; ask changes are ignored.
   */
  @Override
  public void onOptionReleased(InstrumentData strikeData, OptionData option) {
    refreshStatus(strikeData);
  }

  @Override
  public void onOptionStateChanged(InstrumentData s, OptionData o) {
    refreshStatus(s);
  }

  /**
   * A session start rebuilds the tab before its summary is refreshed.
   */
  @Override
  public void onSessionStarted(InstrumentData sp, SessionData session) {
    markOpened(sp);
    refreshStatus(sp);
  }

  /**
   * A session stop collapses the tab's rows before its summary is refreshed.
   */
  @Override
  public void onSessionStopped(InstrumentData sp, SessionData session) {
    markClosed(sp);
    refreshStatus(sp);
  }
  private void markClosed(InstrumentData sp) {
    if (!SwingUtils.isOnEventThread()) {
      SwingUtils.invokeLater(() -> markClosed(sp));
      return;
    }
    try {
      var tab = (PositionTabPanel) tabs.get(sp);
      if (tab != null) {
        tab.refreshRows();
      }
    } catch (Throwable x) {
      ErrorReporter.report(x, getClass(), "EB - session closed");
    }
  }

  /**
   * The old panel is removed and disposed and a fresh one takes its map entry. onInitialized then
   * adds it back through showTab. Instruments not in the map are left alone, and errors are
   * reported instead of thrown.
   */
  private void markOpened(InstrumentData sp) {
    if (!SwingUtils.isOnEventThread()) {
      SwingUtils.invokeLater(() -> markOpened(sp));
      return;
    }
    try {
      var tab = (PositionTabPanel) tabs.get(sp);
      if (tab != null) {
        tabbedPane.remove(tab);
        tab.dispose();
        tab = new PositionTabPanel(source);
        tab.setFont(getFont());
        tabs.put(sp, tab);
        onInitialized(sp);
      }
    } catch (Throwable x) {
      ErrorReporter.report(x, getClass(), "EB - session opened");
    }
  }

  /**
   * Refreshes the summary of the instrument's tab. Instruments without a tab are ignored, and
   * errors are reported instead of thrown.
   */
  private void refreshStatus(InstrumentData sp) {
    if (!SwingUtils.isOnEventThread()) {
      SwingUtils.invokeLater(() -> refreshStatus(sp));
      return;
    }
    try {
      var tab = (PositionTabPanel) tabs.get(sp);
      if (tab != null) {
        tab.refreshSummary();
      }
    } catch (Throwable x) {
      ErrorReporter.report(x, getClass(), "EB - update status");
    }
  }

  /**
   * If the accent colour matches the background it is darkened, so the highlighted tab stays
   * distinct. The default prompt's text is white on a dark background and black otherwise.
   */
  public void applyTheme(LookSettings theme) {
    Color bg = theme.getColor("background");
    setBackground(bg);
    tabbedPane.setSelectedTabColor(bg);
    tabbedPane.setBackground(bg);
    Color accent = theme.getColor("background accent color");
    if (bg.equals(accent)) {
      accent = ColorUtil.darken(accent);
    }
    tabbedPane.updateBackground(accent);
    tabbedPane.updateTextColor(bg);
    tabs.values().forEach((Consumer<PositionTabPanel>) s -> s.applyTheme(theme));
    Color fg = ColorUtil.isDark(bg) ? Color.WHITE : Color.BLACK;
    defaultPanel.setForeground(fg);
  }
}
