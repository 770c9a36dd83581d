/*
 * Shows one instrument group at a time, switching a card layout between a loading panel and the
 * detail panel. A title chosen in the exchange dialog, restored from settings or picked by reset
 * goes through showTitle. showTitle records it as currentTitle, sets it as the filter key, updates
 * the header and display options, and groups instruments off the event thread. The grouped map is
 * built into the detail panel on the event thread only if the title is still current. showExchange
 * restores filter and look settings from a Settings object, and refreshTitle writes the filter
 * state and title back into it.
 */
package CVS.content.pane;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.InfoPanel;
import CVS.content.pane.filter.GlobalFilterComponent;
import CVS.instruments.InstrumentUtils;
import CVS.equities.monitor.settings.FilterSettings;
import CVS.equities.monitor.settings.LookSettings;
import CVS.equities.monitor.settings.Settings;
import app.ui.exchange.chooser.ExchangeChooserDialog;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.util.TextUtils;
import CVS.workspace.PopupMenuContributor;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Font;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

class ContentPane extends ComponentPanel {

  final DetailPanel detailPanel;

  final GlobalFilterComponent filter;

  private final InfoPanel loadingPanel;

  private final CardLayout cards;

  private final PopupMenuContributor model;

  /**
   * Key of the group on display; null until showTitle accepts a known key. Asynchronous loads
   * compare against it so that stale results are dropped.
   */
  private String currentTitle;

  public ContentPane(final PopupMenuContributor model) {
    this.model = model;
    this.filter = new GlobalFilterComponent();
    this.detailPanel = new DetailPanel(new ContentPaneListener(this), new RefreshHandler(this));
    this.loadingPanel = new InfoPanel();
    this.cards = new CardLayout();
    buildLayout();
    setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
  }

  @Override
  public void destroy() {

    // When canClose() reports true nothing is released here; otherwise the detail panel, filter
    // and loading panel are released before the superclass.
    if (canClose())
      return;

    detailPanel.destroy();

    filter.release();

    loadingPanel.destroy();

    super.destroy();
  }

  private void buildLayout() {

    this.setLayout(cards);

    add(detailPanel, "content");
    add(loadingPanel, "loading");

    // Starts on the loading card; the content card appears only when buildFromMap runs.
    cards.show(this, "loading");
  }

  void editTitle() {

    // The chooser opens with the current title, which may be null before any title is set.
    final ExchangeChooserDialog dialog = new ExchangeChooserDialog(currentTitle);

    dialog.showDialog(this, true);

    if (dialog.isOkPressed()) {
      final String key = dialog.getSelectedKey();

      final boolean changed = !TextUtils.isEqual(currentTitle, key);

      // Only a non-blank key that differs from the current title clears the detail and loads;
      // cancelling or picking the same key changes nothing.
      if (TextUtils.isNotBlank(key) && changed) {
        clearDetail();
        showTitle(key);
      }
    }

    // The dialog is destroyed on every path, whether or not OK was pressed.
    dialog.destroy();
  }

  private void showTitle(final String title) {

    // Unknown keys are ignored, so the current title, filter key and view stay as they were.
    if (!InstrumentUtils.isKnownInstrument(title))
      return;

    // Back to the loading card until the new data arrives.
    cards.show(this, "loading");

    currentTitle = title;
    // The filter key must be set before the data is built, because GlobalFilterComponent.filter
    // picks stock, bond or pass-through filtering from it.
    filter.setFilterKey(title);

    setExchangeTitle(title);

    updateSpecialMode();

    // Grouping runs on a pool thread, and the result is posted to the event thread. If the user
    // picks A and then B before A finishes, A's map finds currentTitle equal to B and is
    // discarded.
    CompletableFuture.completedFuture(title).thenApplyAsync(InstrumentUtils::groupByCategory)
        .thenAccept(map -> SwingUtils.invokeLater(() -> {
          if (TextUtils.isEqual(title, currentTitle))
            buildFromMap(map);
        }));
  }

  private void setExchangeTitle(final String title) {

    try {
      detailPanel.showItemTitle(title);
    }
    catch (final Throwable e) {
      // Header errors are reported and swallowed so that the load still goes ahead.
      ErrorReporter.report(e, getClass(), "ContentPane - setExchangeTitle() - " + title);
    }
  }

  private void buildFromMap(final Map map) {

    // Re-posts itself to the event thread when called from another thread, because Swing
    // components must be changed there.
    if (!SwingUtils.isOnEventThread()) {
      SwingUtils.invokeLater(() -> buildFromMap(map));
      return;
    }

    try {

      // The content card is shown before it is populated, so a failure in loadData leaves the
      // content card visible rather than the loading card.
      cards.show(this, "content");

      detailPanel.loadData(filter, map, model);
    }
    catch (final Throwable e) {
      ErrorReporter.report(e, getClass(), "ContentPane - buildContentPaneFrom()");
    }
  }

  private void updateSpecialMode() {
    // The display options in the filter panel are shown only when the current title has bond
    // history.
    final boolean special = InstrumentUtils.hasBondHistory(currentTitle);
    detailPanel.setSpecialFlag(special);
  }

  private void clearDetail() {
    detailPanel.clear();
  }

  /**
   * Restores a saved view in order. The title comes first, which sets the filter key and starts
   * loading, then the saved filter choices, then colors and font.
   */
  public void showExchange(final Settings settings) {

    if (!SwingUtils.isOnEventThread()) {
      SwingUtils.invokeLater(() -> showExchange(settings));
      return;
    }

    final FilterSettings filterSettings = settings.getViewSettings();

    applyTitleOf(filterSettings);

    showItem(filterSettings);

    applyStyle(settings.getLookSettings());
  }

  public void showItem(final FilterSettings filterSettings) {
    detailPanel.showDataItem(filterSettings);
  }

  private void applyTitleOf(final FilterSettings filterSettings) {

    final Optional exchange = filterSettings.getExchange();

    // A missing or unknown saved exchange falls back to reset(), which picks the first known
    // instrument.
    if (exchange.isPresent() && InstrumentUtils.isKnownInstrument((String)exchange.get())) {
      showTitle((String)exchange.get());
    }
    else {
      reset();
    }
  }

  public void applyStyle(final LookSettings lookSettings) {

    final int fontSize = lookSettings.getFontSize();

    detailPanel.applyStyle(lookSettings);

    // The background goes to both this panel and the loading panel; the foreground goes only to
    // the loading panel.
    final Color background = lookSettings.getColor("background");
    setBackground(background);
    loadingPanel.setBackground(background);

    final Color foreground = lookSettings.getColor("foreground");
    loadingPanel.setForeground(foreground);

    // The font is derived from the default plain font at the settings' size, for example size 12
    // gives 12.0f; setFont then hands it to both children.
    this.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN).deriveFont((float) fontSize));

    revalidate();
    repaint();
  }

  public void refreshTitle(final Settings settings) {
    updateFilter(settings.getViewSettings());
  }

  /**
   * The filter state is always saved, but the exchange is written only when a title is set.
   */
  private void updateFilter(final FilterSettings filterSettings) {
    filter.saveTo(filterSettings);
    getCurrentTitle().ifPresent(filterSettings::setExchange);
  }

  public Optional<String> getCurrentTitle() {
    return Optional.ofNullable(currentTitle);
  }

  void applyColorTarget(final ColorRole role) {
    detailPanel.applyColorTarget(role);
  }

  @Override
  public void setFont(final Font font) {
    // Marshals to the event thread first, because the style and title paths call this method.
    if (!SwingUtils.isOnEventThread()) {
      SwingUtils.invokeLater(() -> setFont(font));
      return;
    }
    super.setFont(font);

    // called from the super constructor before the children exist
    if (detailPanel == null)
      return;

    loadingPanel.setFont(font);
    detailPanel.setFont(font);
  }

  public void reset() {
    final String title = InstrumentUtils.findFirstKnownInstrument();

    // With no known instrument there is nothing to show, and currentTitle keeps its old value.
    if (title == null) {
      return;
    }
    showTitle(title);
  }
}
