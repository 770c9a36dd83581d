/*
 * Builds the pop-up that lists newly received block trades, newest first, above the notification
 * and audio check boxes and a Close button. The controller creates it and calls addTrade for each
 * alert. addTrade rebuilds the entry area every time and switches to a fixed-height scrolling list
 * once more than four trades are held. The check boxes belong to the shared settings object and
 * write back through the two toggle listeners, which read the settings field here. Close empties
 * the list and closes the window, and destroy detaches the listeners and drops references.
 */
package CVS.blocktrades;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.buttons.BevelButton;
import CVS.collections.ObjectList;
import CVS.contract.TimeBasis;
import CVS.contract.TimeOffsets;
import CVS.i18n.Messages;
import CVS.quotes.BlockTrade;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;

public class BlockTradeAlertPanel extends PopupContent {

  /**
   * Plain default font, set in the constructor before any entry exists; TradeInfoCell reads it for
   * its labels.
   */
  Font font;

  private CVSCheckBox enableNotificationsCheckBox;

  private CVSCheckBox enableAudioCheckBox;

  /**
   * Trade entries in display order; index 0 holds the most recent trade.
   */
  private ObjectList entries;

  private ComponentPanel entriesPanel;

  private ComponentPanel checkBoxPanel;

  private Dimension scrollSize;

  private TimeBasis market;

  private CloseListener closeListener;

  private NotificationToggleListener notificationToggleListener;

  private AudioToggleListener audioToggleListener;

  private boolean closed = false;

  /**
   * Width of the entry area recorded while four or fewer trades were shown; once scrolling starts
   * it acts as a lower bound on the scroll pane's width.
   */
  private int maxEntryWidth;

  BlockTradesSettings settings;

  public BlockTradeAlertPanel(final BlockTradeController ctrl, final TimeBasis m,
      final BlockTradesSettings _settings) {
    super();

    entries = new ObjectList();
    // The check boxes come from the settings object; this panel only attaches listeners to them,
    // and destroy removes those listeners again.
    enableNotificationsCheckBox = (CVSCheckBox) _settings.getPropertyComponent("enableNotificationsBT");
    settings = _settings;
    notificationToggleListener = new NotificationToggleListener(this, ctrl);
    enableNotificationsCheckBox.addActionListener(notificationToggleListener);
    enableAudioCheckBox = (CVSCheckBox) _settings.getPropertyComponent("enableAudioBT");
    audioToggleListener = new AudioToggleListener(this, ctrl);
    enableAudioCheckBox.addActionListener(audioToggleListener);
    // Initial selection is taken from the saved settings.
    enableAudioCheckBox.setSelected(_settings.isEnableAudio());
    enableNotificationsCheckBox.setSelected(_settings.isEnableNotifications());
    setTitle(Messages.getMessage("General", "New Block Trade Received"));
    font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    this.market = m;
    this.closeListener = new CloseListener(this);

    entriesPanel = new ComponentPanel();
    setWindowType(WindowConstants.DISPOSE_ON_CLOSE);

    buildLayout();

    setResizable(true);

  }

  /**
   * Stacks, top to bottom, the entry area, the check box row, a 20-pixel gap and a button row
   * where glue on both sides centers the Close button.
   */
  private void buildLayout() {

    setLayout(new BorderLayout(10, 10));
    setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    ComponentPanel box = new ComponentPanel();
    box.setLayout(new BoxLayout(box, BoxLayout.Y_AXIS));

    checkBoxPanel = new ComponentPanel();
    checkBoxPanel.setLayout(new BoxLayout(checkBoxPanel, BoxLayout.X_AXIS));
    checkBoxPanel.add(enableNotificationsCheckBox);
    checkBoxPanel.add(Box.createHorizontalStrut(10));
    checkBoxPanel.add(enableAudioCheckBox);

    entriesPanel.setLayout(new BoxLayout(entriesPanel, BoxLayout.Y_AXIS));

    box.add(entriesPanel);
    box.add(checkBoxPanel);

    ComponentPanel buttonBox = new ComponentPanel();
    buttonBox.setLayout(new BoxLayout(buttonBox, BoxLayout.X_AXIS));
    BevelButton val = new BevelButton("Close");
    val.setText(Messages.getMessage("General", "Close"));
    val.addFireListener(closeListener);

    buttonBox.add(Box.createHorizontalGlue());
    buttonBox.add(val);
    buttonBox.add(Box.createHorizontalGlue());
    box.add(Box.createVerticalStrut(20));
    box.add(buttonBox);

    add(box);

  }

  /**
   * Only the "Close" command is handled: it empties the list, marks the panel closed and closes
   * the window; any other command is ignored.
   */
  void handleCommand(String cmd) {

    if (cmd.equals("Close")) {
      clearEntries();
      closed = true;
      handleClose();

    }

  }

  /**
   * Returns the trade's timestamp in the panel's time basis, unchanged for EXCHANGE and otherwise
   * shifted by TimeOffsets for the trade's contract; a null trade gives 0.
   */
  long getTradeValue(final BlockTrade value) {

    long ret = 0L;
    BlockTrade rec = value;
    if (rec != null) {
      ret = rec.getTimestamp();
      if (market != TimeBasis.EXCHANGE) {
        ret = TimeOffsets.applyBasisOffset(ret, market, rec.getContract());
      }

    }

    return ret;
  }

  public void addTrade(final BlockTrade rec) {

    TradeEntry val = new TradeEntry(this, rec);

    // Inserting at index 0 puts the newest trade at the top of both layouts below.
    entries.insert(val, 0);

    // With four trades held, a fifth arrival takes this branch. The pane is 360 pixels high, and
    // its width is the larger of maxEntryWidth and the widest entry's content, plus 20. For
    // example, maxEntryWidth 300 and a widest entry of 340 give 360.
    if (entries.size() > 4) {
      entriesPanel.removeAll();
      ComponentPanel entryPanel = new ComponentPanel();
      entryPanel.setLayout(new BoxLayout(entryPanel, BoxLayout.Y_AXIS));

      int max = 0;
      for (final TradeEntry entry : (Iterable<TradeEntry>) entries) {

        entryPanel.add(entry);
        entryPanel.add(Box.createVerticalStrut(20));
        if (entry.getContentWidth() > max) max = entry.getContentWidth();
      }

      JScrollPane pane = new JScrollPane(entryPanel, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
          JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      pane.getVerticalScrollBar().setUnitIncrement(30);
      scrollSize = new Dimension((maxEntryWidth > max) ? maxEntryWidth + 20 : max + 20, 360);
      pane.setPreferredSize(scrollSize);
      entriesPanel.add(pane);
      entriesPanel.add(Box.createVerticalStrut(20));
    } else {
      entriesPanel.removeAll();

      for (final TradeEntry entry : (Iterable<TradeEntry>) entries) {
        entriesPanel.add(entry);
        entriesPanel.add(Box.createVerticalStrut(20));
      }

      if (maxEntryWidth > entriesPanel.getWidth()) {

      }
      // Records the entry area's width as last laid out, for the scroll branch to use later.
      maxEntryWidth = entriesPanel.getWidth();

    }
  }

  private void clearEntries() {

    entries.clear();
    entriesPanel.removeAll();
  }

  @Override
  public void destroy() {

    super.destroy();
    // The controller's dispose destroys the last panel again after Close has destroyed it.
    if (enableNotificationsCheckBox != null) {
      enableNotificationsCheckBox.removeActionListener(notificationToggleListener);
      enableAudioCheckBox.removeActionListener(audioToggleListener);
    }
    notificationToggleListener = null;
    audioToggleListener = null;
    enableNotificationsCheckBox = null;
    enableAudioCheckBox = null;
    entries = null;
    entriesPanel = null;
    checkBoxPanel = null;
    scrollSize = null;
    market = null;
    closeListener = null;

  }

}
