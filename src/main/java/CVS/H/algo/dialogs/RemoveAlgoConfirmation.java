/*
 * Popup that asks the user to confirm removing an algo history entry and records the answer. The
 * constructor builds the button pane and a summary grid of the entry, then lays them out under an
 * icon, message and question. onCommand stores whether Ok was chosen and closes the popup, and the
 * caller reads isConfirmed afterward. dispose detaches this popup's listener from the buttons
 * before disposing them.
 */
package CVS.H.algo.dialogs;

import CVS.IconLoader;
import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.ComponentsV2.shapes.ColorBorder;
import CVS.contract.Contract;
import CVS.i18n.Messages;
import CVS.chart.ChartDescriptor;
import CVS.algo.ui2.Translations;
import CVS.orderentry2.AccountDescription;
import CVS.algo.RunMode;
import CVS.H.chart.history.HistoryBounds;
import CVS.H.chart.history.HistoryEntry;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.SwingConstants;

public class RemoveAlgoConfirmation extends PopupContent {

  private ComponentPanel previewPane;

  private OkCancelPane buttons;

  /**
   * False until an Ok command arrives, so closing any other way reads as not confirmed.
   */
  private boolean confirmed;

  public RemoveAlgoConfirmation(HistoryEntry selected) {
    setTitle(Messages.getMessage("General", "Confirmation"));
    // init must run first, because buildLayout adds previewPane and buttons, which init creates.
    init(selected);
    buildLayout();
  }

  @Override
  public void dispose() {
    if (canClose())
      return;

    // Undoes the addListener made in init before the pane is disposed.
    buttons.removeListener(getActionListener());
    buttons.dispose();

    super.dispose();
  }

  private void init(final HistoryEntry selected) {
    buttons = new OkCancelPane(BoxLayout.X_AXIS, 5, "Yes", "No");
    buttons.addListener(getActionListener());
    // Called after the listener is attached; it sizes the buttons by their command names.
    configureButtons();

    previewPane = buildPreviewPane(selected);
  }

  private void buildLayout() {
    AutoSizeLabel lIcon = new AutoSizeLabel("");

    Icon icon = IconLoader.loadIcon("Confirmation large");
    lIcon.setIcon(icon);

    AutoSizeLabel message = new AutoSizeLabel(Translations.translate("id_remove_algo_history_confirmation"));
    AutoSizeLabel lQuestion = new AutoSizeLabel(Translations.translate("id_continue_question"));
    lQuestion.setHorizontalAlignment(SwingConstants.CENTER);

    ComponentPanel icPanel = new ComponentPanel();
    icPanel.setBackground( Color.WHITE );
    icPanel.setLayout(new BorderLayout());
    icPanel.add(lIcon, BorderLayout.CENTER);
    icPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

    ComponentPanel center = new ComponentPanel();
    center.setBackground( Color.WHITE );
    center.setLayout(new BorderLayout(5, 5));
    center.add(message, BorderLayout.NORTH);
    center.add(previewPane, BorderLayout.CENTER);

    ComponentPanel cnt = new ComponentPanel();
    cnt.setBackground( Color.WHITE );
    cnt.setLayout(new BorderLayout(5, 5));
    cnt.add(icPanel, BorderLayout.WEST);
    cnt.add(center, BorderLayout.CENTER);

    ComponentPanel all = new ComponentPanel();
    all.setBackground( Color.WHITE );
    all.setLayout(new BorderLayout(5, 15));
    all.add(cnt, BorderLayout.CENTER);
    all.add(lQuestion, BorderLayout.SOUTH);

    setLayout(new BorderLayout(5,15));
    add(all, BorderLayout.CENTER);
    add(buttons, BorderLayout.SOUTH);
    setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 10));
    setBackground( Color.WHITE );
  }

  private ComponentPanel buildPreviewPane(HistoryEntry entry) {

    ComponentPanel panel = new ComponentPanel();
    panel.setBackground( Color.WHITE );
    // getBackground() is read here, during init, before buildLayout sets this popup's background
    // to white, so the border colour comes from the earlier background.
    ColorBorder fb = new ColorBorder(getBackground().darker());
    panel.setBorder(BorderFactory.createCompoundBorder(fb, BorderFactory.createEmptyBorder(5, 5, 5, 5)));

    // If any lookup throws, the error is reported and the panel is returned with only the rows
    // added so far, so the popup still opens.
    try {

      Font bold = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);

      String sname = entry.getDescriptor().getAlgoName();
      AutoSizeLabel lname = new AutoSizeLabel(sname);
      lname.setFont(bold);

      RunMode mode = entry.getDescriptor().getMode();
      // Each missing descriptor value shows as an empty label rather than failing.
      String smode = mode == null ? "" : mode.toString();
      AutoSizeLabel lmode = new AutoSizeLabel(smode);
      lmode.setFont(bold);

      AccountDescription account = entry.getDescriptor().getDescriptor();
      String saccount = account == null ? "" : account.toString();
      AutoSizeLabel laccount = new AutoSizeLabel(saccount);
      laccount.setFont(bold);

      Contract instrument = entry.getDescriptor().getInstrument();
      String sinstr = instrument == null ? "" : instrument.toString();
      AutoSizeLabel linstr = new AutoSizeLabel(sinstr);
      linstr.setFont(bold);

      ChartDescriptor cd = entry.getDescriptor().getResolution();
      String schart = cd == null ? "" : cd.getCacheKey();
      AutoSizeLabel lchart = new AutoSizeLabel(schart);
      lchart.setFont(bold);

      // Start and stop bounds come from HistoryBounds, not from the descriptor.
      DateTime from = HistoryBounds.startBound(entry);
      String sfrom = from == null ? "" : from.toString();
      AutoSizeLabel lfrom = new AutoSizeLabel(sfrom);
      lfrom.setFont(bold);

      DateTime to = HistoryBounds.stopBound(entry);
      String sto = to == null ? "" : to.toString();
      AutoSizeLabel lto = new AutoSizeLabel(sto);
      lto.setFont(bold);

      // Six rows of label and value: name, account, instrument, chart, from, to.
      panel.setLayout(new GridLayout(6, 2));

      panel.add(new AutoSizeLabel(Translations.translateHeader("name")));
      panel.add(lname);

      panel.add(new AutoSizeLabel(Translations.translateHeader("account")));
      panel.add(laccount);

      panel.add(new AutoSizeLabel(Translations.translateHeader("instrument")));
      panel.add(linstr);

      panel.add(new AutoSizeLabel(Translations.translateHeader("chart")));
      panel.add(lchart);

      panel.add(new AutoSizeLabel(Translations.translateHeader("id_from")));
      panel.add(lfrom);

      panel.add(new AutoSizeLabel(Translations.translateHeader("id_to")));
      panel.add(lto);

    } catch (Throwable e) {
      ErrorReporter.report( e, getClass(), "Remove Trading Algo confirmation - create preview pane" );
    }
    return panel;
  }

  private void configureButtons() {
    if (buttons == null)
      return;

    Font defaultFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
    int fontSize = defaultFont.getSize();
    // Width is derived from the bold default font size through linearScale with 110 and 240; both
    // buttons get the same width.
    int width = (int) SwingUtils2.linearScale(110.0, 240.0, fontSize);

    // Keyed by "Ok" and "Cancel", the same command strings onCommand compares.
    buttons.setControlWidth("Ok", width);
    buttons.setControlWidth("Cancel", width);
  }

  public boolean isConfirmed() {
    return this.confirmed;
  }

  @Override
  protected void onCommand(String command) {
    // confirmed is set before requestClose, so it is already final when the close runs. Other
    // commands go to the superclass and leave confirmed unchanged.
    if (command.equals("Ok")) {
      // user clicked OK
      this.confirmed = true;
      requestClose();
    } else if (command.equals("Cancel")) {
      this.confirmed = false;
      requestClose();
    } else
      super.onCommand(command);
  }
}
