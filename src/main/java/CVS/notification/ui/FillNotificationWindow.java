/*
 * Shows a batch of fill notifications in a scrolling, checkable list inside a popup, with Ok, Copy
 * and Print buttons and, when a setting enables it, a Switch to Account button. The constructor
 * wraps the fills in a FillMessageList, decides from the first fill's source whether to show the
 * "check fills to mark" checkbox, builds the components and sizes the popup. Ok and Switch to
 * Account set the acknowledged flag, log the fills, hide the popup and start a
 * MarkFillsReportedTask for the checked fills; Switch to Account then changes the current account
 * and trading mode. Copy and Print act on every fill. pack always sizes on the event thread, and
 * addFills re-packs after adding rows.
 */
package CVS.notification.ui;

import CVS.ComponentsV2.window.WindowContent;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.ControlPane;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.StyledButtonUI;
import CVS.ComponentsV2.display.ScreenHelper;
import CVS.ComponentsV2.panes.OkPane;
import CVS.IconLoader;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.SettingsManager;
import CVS.orderentry2.OrderList;
import CVS.orderentry2.PositionWrapper;
import CVS.dom.connection.FilledOrder;
import CVS.i18n.Messages;
import CVS.mapping.SoundEvent;
import CVS.mapping.SoundsManager;
import CVS.r.order.MessageView;
import CVS.order.FeedSource;
import CVS.order.TradingMode;
import CVS.order.text.OeLogger;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.util.ThreadSupport;
import CVS.util.WorkerThread;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

public class FillNotificationWindow extends PopupContent {

  private JScrollPane scrollPane;
  private JCheckBox checkFillsBox;
  private SelectAllCheckboxListener selectAllListener; // listener used for "Select all" checkbox
  private boolean acknowledged;
  private boolean closed;

  /**
   * Package-private so the helper tasks and SelectAllCheckboxListener can reach the list and its
   * model.
   */
  FillMessageList fillList;

  /**
   * Row count used to compute the scroll pane height; it grows in addFills, so it must stay in
   * step with the list.
   */
  private int fillCount = 0;
  private SoundEvent windowKey; // sound event played each time this dialog is displayed.
  /**
   * Decides whether the select-all checkbox and its label are shown; it stays false for an empty
   * batch.
   */
  private boolean checkFillsToMark = false; //whether show "Check fills to mark" 

  // static counter included in each acknowledgement log entry
  private static int windowCounter = 0;

  /**
   * With no sound event, afterShow plays nothing for windows built this way.
   */
  public FillNotificationWindow(OrderList notifications,Font font) {
    this(notifications, null, font);
  }

  public FillNotificationWindow(OrderList notifications,
                                SoundEvent windowKey,Font font) {

    this.windowKey = windowKey;
    this.acknowledged = false;
    this.closed = false;

    this.fillList = new FillMessageList(notifications);
    this.fillCount = notifications.size();

    // Only the first fill's source is checked, so a mixed batch follows whichever fill is first.
    if (fillCount > 0){
        checkFillsToMark = OrderEntrySettings.getInstance().isOrderAllowed(
            notifications.get(0).getSource() );
    }

    initComponents();
    // The font is set after the components exist but before pack, so the row heights used for
    // sizing reflect it.
    this.fillList.setFont(font);
    setResizable(true);
    pack();
  }

  @Override
  public void cleanup(){
    // detach the "Select all" listener
    if (canClose()) return;
    this.checkFillsBox.removeItemListener(this.selectAllListener);
    super.cleanup();
  }

  private void initComponents() {
    // display data on a scrolling pane
    this.scrollPane = new JScrollPane(this.fillList);

    // A missing or non-Boolean setting value leaves the Switch to Account button out.
    boolean enableSwitchToAccount = false;
    if (OrderEntrySettings.getInstance() != null) {
      Object s = OrderEntrySettings.getInstance().getValue(
          "Enable 'Switch to Account' from Fill popup alerts");
      if (s instanceof Boolean) {
        enableSwitchToAccount = ((Boolean) s).booleanValue();
      }
    }

    ControlPane controlPane;
    if (enableSwitchToAccount) {
      final FontMetrics fontMetrics = getFontMetrics(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
      controlPane = new ControlPane(0, 10);
      controlPane.addLabeledIconButton("Ok", Messages.getMessage("General","Ok"),
                                       IconLoader.loadIcon("ok"));
      controlPane.addTextButton("SwitchToAccount", Messages.getMessage("OrderEntry",
                               "id_switch_to_account"));
      controlPane.addLabeledIconButton("Copy", Messages.getMessage("OrderEntry",
                                                                   "id_copy"),
                                       IconLoader.loadIcon(
          "Copy to clipboard"));
      controlPane.addLabeledIconButton("Print", Messages.getMessage("General", "id_print"),
                                       IconLoader.loadIcon("Print"));
      controlPane.onAction();

      // Sized to its translated label plus 25 pixels, so a longer translation still fits on the
      // button.
      controlPane.setControlWidth("SwitchToAccount",
                                  fontMetrics.stringWidth(Messages.getMessage("OrderEntry",
          "id_switch_to_account"))+25);
      controlPane.setControlUI("Ok",
                               StyledButtonUI.createConfirmation());
      controlPane.setControlUI("SwitchToAccount",
                               StyledButtonUI.createRegular());
      controlPane.setControlUI("Copy", StyledButtonUI.createRegular());
      controlPane.setControlUI("Print", StyledButtonUI.createRegular());

    }
    else {
      controlPane = new OkPane(0);
      controlPane.addLabeledIconButton("Copy", Messages.getMessage("OrderEntry","id_copy"),
                                      IconLoader.loadIcon(
          "Copy to clipboard"));
      controlPane.addLabeledIconButton("Print", Messages.getMessage("General","id_print"),
                                       IconLoader.loadIcon("Print"));
      final FontMetrics fontMetrics = getFontMetrics(FontFactory.getDefaultFontByStyle(
          FontStyle.STYLE_PLAIN));
      // The three buttons share one width, measured from the Switch to Account label even though
      // that button is absent here, so they line up the same way under either layout.
      final int w = fontMetrics.stringWidth(Messages.getMessage("OrderEntry","id_switch_to_account"))+10;
      controlPane.onAction();
      controlPane.setControlWidth("Print",w);
      controlPane.setControlWidth("Copy",w);
      controlPane.setControlWidth("Ok",w);
      controlPane.setControlUI("Print", StyledButtonUI.createRegular());
      controlPane.setControlUI("Copy", StyledButtonUI.createRegular());
    }
    controlPane.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
    controlPane.addListener(getActionListener());

    checkFillsBox = new JCheckBox();
    selectAllListener = new SelectAllCheckboxListener(this);
    checkFillsBox.addItemListener(selectAllListener);

    JLabel labelCheckFills = new JLabel();
    labelCheckFills.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));

    ComponentPanel checkFillsPane = new ComponentPanel();
    checkFillsPane.setLayout(new BoxLayout(checkFillsPane, BoxLayout.X_AXIS));
    checkFillsPane.add(checkFillsBox);
    checkFillsPane.add(labelCheckFills);
    
    ComponentPanel panel = new ComponentPanel();
    panel.setLayout(new BorderLayout(5,5));
    panel.add(Box.createVerticalStrut(5), BorderLayout.PAGE_START);
    panel.add(checkFillsPane, BorderLayout.CENTER);
    panel.add(Box.createVerticalStrut(5), BorderLayout.PAGE_END);

    // Hidden by default, and the label stays empty, unless the first fill's source allows marking.
    checkFillsBox.setVisible(false);
    if (checkFillsToMark){
        checkFillsBox.setVisible(true);
        String lstr = Messages.getMessage("OrderEntry", "id_check_fills_to_mark") + ":";
        labelCheckFills.setText(lstr);
    }

    setLayout(new BorderLayout());
    add(checkFillsPane, BorderLayout.NORTH);
    add(scrollPane, BorderLayout.CENTER);
    add(controlPane, BorderLayout.SOUTH);
  }

  @Override
  protected void onCommand(String cmd) {
    // The log entry is written before the popup hides, and only the checked rows are sent for
    // marking, on a worker thread.
    if (cmd.equals("Ok")) {
      this.acknowledged = true;
      logAcknowledgement(cmd);
      hidePopup();
      markFillsReported();
    }
    else if (cmd.equals("Copy")) {
      this.copyFills();
    }
    else if (cmd.equals("Print")) {
      this.printFills();
    }
    else if (cmd.equals("SwitchToAccount")) {
      // Same acknowledgement steps as Ok, then the account switch uses the first fill of the whole
      // list, whether or not it is checked.
      this.acknowledged = true;
      logAcknowledgement(cmd);
      hidePopup();
      markFillsReported();
      this.switchToAccount();
    }
    else {
      super.onCommand(cmd);
    }
  }

  public boolean isAcknowledged() {
    return this.acknowledged;
  }

  public boolean isClosed() {
    return this.closed;
  }

  /*
    Returns the fills shown in this window.
   */
  public OrderList getFills() {
    return this.fillList.getNotifications();
  }

  /*
   Adds new fills to the window and resizes it.
  */
  public void addFills(OrderList newFills) {
    int count = newFills.size();
    // The count is raised before the rows are added so the pack below sizes the pane for the new
    // total.
    this.fillCount += count;
    for (int i=0; i<count; i++) {
      fillList.addNotification(newFills.get(i));
    }
    pack();
  }

  private void logAcknowledgement(String closeCause) {
    OrderList fills = fillList.getNotifications();
    if (fills != null && fills.size() > 0) {
      try {
        StringBuilder buffer = StringBuilderPool.borrow();
        buffer.append("[windowIndex=");
        // Pre-increment, so the first logged window gets index 1; the counter is shared by every
        // window and advances only when there are fills to log.
        buffer.append(++windowCounter);
        // A null or empty cause is logged as "Ok".
        if (closeCause==null || closeCause.length()==0) closeCause = "Ok";
        buffer.append("] - Fill notifications window acknowledged -> UserAction = "+closeCause+":");
        for (int i = 0; i < fills.size(); i++) {
          PositionWrapper wrapper = fills.get(i);
          if (wrapper!=null){
            buffer.append("\n");
            buffer.append("- ");
            buffer.append(wrapper.getMessage());
          }
        }
        String message = buffer.toString();
        // The text is taken out before the builder goes back to the pool, because the pool may
        // hand it out and clear it again.
        StringBuilderPool.recycle(buffer);
        OeLogger.logger.log(message);
      } catch (Throwable e) {
        ErrorReporter.report(e, getClass());
      }
    }
  }

  /*
    Called when the window is closed
  */
  @Override
  public void handleClose() {
    logAcknowledgement("Close");
    closed = true;
  }

  /*
    Used when the user clicks an "Ok" button in order to
    indicate the fills were viewed and they can be marked as "reported".
  */
  private void markFillsReported() {
    // mark the selected fills as reported on a worker thread
    OrderList fills = fillList.getSelectedNotifications();
    // No worker thread is started when no row is checked.
    if (fills.size() > 0){
         WorkerThread markFillsTask = new MarkFillsReportedTask(this, "Mark Fills As reported", fills);
        markFillsTask.start();
    }
  }

  private void switchToAccount() {
    try {

      OrderList fillNotifications = fillList.getNotifications();

      if (fillNotifications.size() <= 0) {
        return;
      }

      // Only the first fill picks the target account; any other fills in the window are ignored.
      PositionWrapper pw = fillNotifications.get(0);
      FilledOrder fill = (FilledOrder) pw.getPayload();
      if (fill == null) {
        OeLogger.logger.log("FillNotification: SwitchToAccount: fill is NULL");
        return;
      }

      MessageView messageView = fill.getContract();
      if (messageView == null)  {
        OeLogger.logger.log("FillNotification: SwitchToAccount: account is NULL for fill " +
            fill.getAccountName());
        return;
      }

      if (messageView.getAccount() == null) {
          OeLogger.logger.log("FillNotification: SwitchToAccount: provider is NULL for fill " +
                                fill.getAccountName());
          return;
      }

      if (OrderEntryController.getInstance() == null) {
        return;
      }

      MessageView currentAccount = OrderEntryController.getInstance()
                                                       .getCurrentAccount();
      if (messageView == null || !messageView.equals(currentAccount)) {
        // A contract whose account is FeedSource.PTS switches to paper trading; any other account
        // switches to live.
        TradingMode mode = messageView.getAccount()==FeedSource.PTS ?
            TradingMode.PAPER : TradingMode.LIVE;

        if (mode != OrderEntryController.getInstance().getTradingMode()) {
          SettingsManager settingsManager = SettingsManager.getInstance();

          // Inverts the stored "Paper Trading" setting, and the controller's mode is then set
          // before the account, so setAccount runs under the new mode.
          Boolean paperTradingDefaultValue = (Boolean) settingsManager
                .getSetting("Paper Trading");
          settingsManager.setSetting("Paper Trading",
                                    Boolean.valueOf(!paperTradingDefaultValue.booleanValue()));

          OrderEntryController.getInstance().setTradingMode(mode);

        }

        // Runs only when the fill's contract differs from the current account; if they are equal,
        // nothing changes.
        OrderEntryController.getInstance().setAccount(messageView, mode);
      }
    }
    catch (Throwable t) {
      ErrorReporter.report(t, this.getClass(), "error switching account from fill notification dialog");
    }
  }

  /**
   * Called after the dialog is shown.
   */
  @Override
  protected void afterShow() {
    super.afterShow();
    // Play the key sound to signal the window appearance.
    if (windowKey != null) {
      // Played after super.afterShow so that getPopup refers to the shown popup.
      SoundsManager.getInstance().playEventOnPanel(windowKey, getPopup());
    }
  }

  public void pack(){
    // Sizing touches Swing components, so off the event thread the caller blocks in invokeAndWait
    // until it is done; failures are reported and printed instead of thrown.
    if (ThreadSupport.isOnEventThread()){
      packFillNotifications();
    }
    else{
      try {
        ThreadSupport.invokeAndWait(new PackFillsTask(this));
      }
      catch (Exception e) {
        ErrorReporter.report(e, getClass());
        e.printStackTrace();
      }
    }
  }

  /**
   * Lays the content out again and, once the popup is shown, resizes it to the new preferred size.
   */
  private void refreshLayout() {
    revalidate();
    repaint();
    WindowContent popup = getPopup();
    if (popup != null && popup.isVisible()) {
      Dimension preferred = getPreferredSize();
      Rectangle bounds = popup.getBounds();
      // Grows or shrinks the popup by the gap between the preferred and current content size,
      // keeping its position; for example, a width of 400 with content at 380 and preferred 420
      // becomes 440.
      popup.setBounds(bounds.x, bounds.y, bounds.width + preferred.width - getWidth(),
          bounds.height + preferred.height - getHeight());
    }
  }

  /**
   * Adjusts the scroll pane size to the fills, bounded by the screen size.
   */
  final void packFillNotifications() {
    try {
      FillMessageCellRenderer fillRenderer = (FillMessageCellRenderer) fillList.getCellRenderer();
      int checkBoxPlusBorderWidth = 10;
      int loadPlusBorderHeight = 10;
      // Ten pixels are added to the list's preferred width for the checkbox and border.
      int width = fillList.getPreferredSize().width + checkBoxPlusBorderWidth;
      // For example, 4 fills at 20 pixels a row give 4*20+10 = 90.
      int height = fillCount * fillRenderer.getComponent().getPreferredSize().height + loadPlusBorderHeight;
      // The cap is 80% of the screen width and half the screen height, for example 1536 by 540 on
      // a 1920 by 1080 screen.
      int maxWidth = ScreenHelper.getInstance().getScreenSize(getGraphicsConfiguration()).width * 80/100;
      int maxHeight = ScreenHelper.getInstance().getScreenSize(getGraphicsConfiguration()).height >>1;
      if (width > maxWidth){
        width = maxWidth;
      }
      if (height > maxHeight){
        // For example, 30 rows at 20 pixels give 610, which is cut to 540, and the width grows by
        // 10.
        height = maxHeight;
        width += 10;
      }
      // Minimum, maximum and preferred sizes are all fixed to the same size, so the layout cannot
      // stretch or shrink the pane.
      scrollPane.setMinimumSize(new Dimension(width,height));
      scrollPane.setMaximumSize(new Dimension(width,height));
      scrollPane.setPreferredSize(new Dimension(width,height));
      refreshLayout();
    }
    catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "OEMessagesWindow - packFillNotifications");
    }
  }

  /**
   * Called when the user clicks the "Print" button.
   */
  private void printFills() {
    try {
      WorkerThread printFillsTask = new PrintFillsTask(this, "FillNotification - print");
      printFillsTask.start();
    }
    catch (Throwable t) {
      ErrorReporter.report(t, this.getClass(), "OEMessagesWindow - print");
    }
  }

  /**
   * Called when the user clicks the "Copy" button.
   */
  private void copyFills() {
    try {
      // copy all fills of this window to the clipboard
      OrderList fills = fillList.getNotifications();
      if (fills != null) {
        // The clipboard helper gets its own OrderList built from the window's fills, and it is
        // released right after copying.
        OrderList clipboardFills = new OrderList(fills);
        FillMessageClipboard clp = new FillMessageClipboard(clipboardFills);
        clp.copyToClipboard();
        clp.release();
      }
    }
    catch (Throwable t) {
      ErrorReporter.report(t, this.getClass(), "OEMessagesWindow - copy");
    }
  }
}
