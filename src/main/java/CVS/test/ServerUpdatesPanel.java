/*
 * Shows an editable text area where XML server updates are written, and pushes them to ServerAPI
 * on demand while the normal dispatch from ServiceLocator stays paused. The constructor pauses
 * dispatch and dispose() resumes it, so the pause lasts for the panel's life. Sending parses the
 * text node by node through a ChunkedStringSource and an XmlParser, adds the hh:mm:ss offset to
 * known timestamp attributes and pushes each node. Commands from the right-click copy/paste menu
 * arrive in onCommand, which also handles the send and end-test commands.
 */
package CVS.test;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.HtmlEditorPane;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.buttons.BevelButton;
import CVS.ComponentsV2.editors.IntegerField2;
import CVS.quotes.ServerAPI;
import CVS.quotes.ServiceLocator;
import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;
import CVS.util.ThreadSupport;
import CVS.xml.XmlNode;
import CVS.xml.XmlParser;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

/**
 * A panel used to simulate server updates.
 */
public class ServerUpdatesPanel extends PopupContent {

  /**
   * Package-private because PopupMenuListener2 compares the clicked component against it before
   * asking for the popup menu.
   */
  HtmlEditorPane textArea;
  BevelButton sendButton;
  BevelButton endTestButton;

  /**
   * Together these give the shift added to timestamps when sending; only sendUpdates reads them.
   */
  IntegerField2 hourSpinner;
  IntegerField2 minuteSpinner;
  IntegerField2 secondSpinner;

  /**
   * Kept so that dispose() can detach the same listener instance it added.
   */
  private PopupMenuListener2 popupListener;
  private TimestampPanel timestampAdjuster;

  /**
   * Build the panel which allows editing and sending server updates XML.
   */
  public ServerUpdatesPanel() {

    setTitle("Server Updates");
    setWindowType(2);

    textArea = new HtmlEditorPane();
    
    timestampAdjuster = new TimestampPanel();

    sendButton = new BevelButton("Send Updates");
    endTestButton = new BevelButton("End Test");

    // Both buttons share the panel's action listener, which dispose() removes again with the same
    // getActionListener() call.
    sendButton.addFireListener(this.getActionListener());
    endTestButton.addFireListener(this.getActionListener());

    // buildLayout needs sendButton, endTestButton and timestampAdjuster already created, because
    // it places them and sizes the buttons.
    buildLayout();

    setSize(500, 600);
    setResizable(true);

    popupListener = new PopupMenuListener2(this);
    this.textArea.addMouseListener(popupListener);
    
    // Dispatch is paused as the last step of construction and stays paused until dispose() calls
    // unblockServerUpdates.
    blockServerUpdates();
  }

  /**
   * Release resources associated with this panel.
   */
  @Override
  public void dispose() {

    if (canClose())
      return;

    unblockServerUpdates();

    // Teardown mirrors the constructor: the listeners added there are removed here before the
    // buttons and the timestamp adjuster are disposed.
    this.textArea.removeMouseListener(this.popupListener);
    this.popupListener = null;

    this.sendButton.removeFireListener(this.getActionListener());
    this.endTestButton.removeFireListener(this.getActionListener());

    this.sendButton.dispose();
    this.endTestButton.dispose();
    
    this.timestampAdjuster.dispose();

    // proceed
    super.dispose();
  }

  /**
   * Build the layout.
   */
  private void buildLayout() {

    // the text area panel

    ComponentPanel textAreaPanel = new ComponentPanel();

    ComponentPanel updatesHeader = new ComponentPanel();
    updatesHeader.setLayout(new BorderLayout(5, 5));
    updatesHeader.add(new JLabel("Write the updates here:"), BorderLayout.WEST);
    updatesHeader.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));

    // the updates send button
    
    ComponentPanel sendButtonPanel = new ComponentPanel();
    sendButton.setText("Send Updates");
    sendButtonPanel.setLayout(new BoxLayout(sendButtonPanel, BoxLayout.X_AXIS));
    sendButtonPanel.add(Box.createHorizontalGlue());
    sendButtonPanel.add(sendButton);
    sendButtonPanel.add(Box.createHorizontalGlue());
    sendButtonPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));

    textAreaPanel.setLayout(new BorderLayout(5, 5));
    textAreaPanel.add(updatesHeader, BorderLayout.NORTH);
    textAreaPanel.add(new JScrollPane(textArea), BorderLayout.CENTER);
    textAreaPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));

    // the end test button
    
    ComponentPanel endTestButtonPanel = new ComponentPanel();
    endTestButton.setText("End Test");
    endTestButtonPanel.setLayout(new BoxLayout(endTestButtonPanel, BoxLayout.X_AXIS));
    endTestButtonPanel.add(Box.createHorizontalGlue());
    endTestButtonPanel.add(endTestButton);
    endTestButtonPanel.add(Box.createHorizontalGlue());
    endTestButtonPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));

    // Both buttons take the wider natural width, so they appear the same size.
    int width = Math.max(sendButton.getNaturalWidth(), endTestButton.getNaturalWidth());
    sendButton.setFixedWidth(width);
    endTestButton.setFixedWidth(width);

    ComponentPanel buttons = new ComponentPanel();
    buttons.setLayout(new BoxLayout(buttons, BoxLayout.X_AXIS));
    buttons.add(Box.createHorizontalGlue());
    buttons.add(sendButtonPanel);
    buttons.add(Box.createHorizontalGlue());
    buttons.add(endTestButtonPanel);
    buttons.add(Box.createHorizontalGlue());

    // the timestamp adjuster
    
    ComponentPanel hoursPanel = new ComponentPanel();
    // Hours are bounded only by Integer.MAX_VALUE, while minutes and seconds below are limited to
    // 0 to 59.
    hourSpinner = new IntegerField2("hour");
    hourSpinner.setValue(0);
    hourSpinner.setMinimum(0);
    hourSpinner.setMaximum(Integer.MAX_VALUE);
    hourSpinner.setSize(25, 20);
    hoursPanel.setLayout(new BorderLayout());
    hoursPanel.add(new JLabel("hh", JLabel.RIGHT), BorderLayout.NORTH);
    hoursPanel.add(hourSpinner, BorderLayout.CENTER);
    hoursPanel.setWidth2(30);

    ComponentPanel minutesPanel = new ComponentPanel();
    minuteSpinner = new IntegerField2("minute");
    minuteSpinner.setValue(0);
    minuteSpinner.setMinimum(0);
    minuteSpinner.setMaximum(59);
    minuteSpinner.setSize(25, 20);
    minutesPanel.setLayout(new BorderLayout());
    minutesPanel.add(new JLabel("mm", JLabel.RIGHT), BorderLayout.NORTH);
    minutesPanel.add(minuteSpinner, BorderLayout.CENTER);
    minutesPanel.setWidth2(30);

    ComponentPanel secondsPanel = new ComponentPanel();
    secondSpinner = new IntegerField2("second");
    secondSpinner.setValue(0);
    secondSpinner.setMinimum(0);
    secondSpinner.setMaximum(59);
    secondSpinner.setSize(25, 20);
    secondsPanel.setLayout(new BorderLayout());
    secondsPanel.add(new JLabel("ss", JLabel.RIGHT), BorderLayout.NORTH);
    secondsPanel.add(secondSpinner, BorderLayout.CENTER);
    secondsPanel.setWidth2(30);

    ComponentPanel westPanel = new ComponentPanel();
    westPanel.setLayout(new BorderLayout());
    westPanel.add(new JLabel("Adjust timestamps:"), BorderLayout.SOUTH);
    westPanel.setWidth2(100);

    ComponentPanel timestampPanel_ = new ComponentPanel();
    timestampPanel_.setLayout(new BoxLayout(timestampPanel_, BoxLayout.X_AXIS));
    timestampPanel_.add(Box.createHorizontalStrut(10));
    timestampPanel_.add(westPanel);
    timestampPanel_.add(Box.createHorizontalStrut(10));
    timestampPanel_.add(hoursPanel);
    timestampPanel_.add(Box.createHorizontalStrut(10));
    timestampPanel_.add(minutesPanel);
    timestampPanel_.add(Box.createHorizontalStrut(10));
    timestampPanel_.add(secondsPanel);
    timestampPanel_.add(Box.createHorizontalGlue());
    timestampPanel_.add(Box.createHorizontalStrut(100));
    // The glue before the fixed strut pushes the timestamp adjuster toward the right edge of the
    // row.
    timestampPanel_.add(timestampAdjuster);
    timestampPanel_.add(Box.createHorizontalStrut(10));

    // the bottom panel
    ComponentPanel bottomPanel = new ComponentPanel();
    bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.Y_AXIS));
    // The timestamp row sits above the button row in the south part of the panel, and the text
    // area takes the remaining center space.
    bottomPanel.add(timestampPanel_);
    bottomPanel.add(Box.createVerticalStrut(10));
    bottomPanel.add(buttons);
    bottomPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));

    // the main layout
    this.setLayout(new BorderLayout(5, 5));
    this.add(textAreaPanel, BorderLayout.CENTER);
    this.add(bottomPanel, BorderLayout.SOUTH);
    this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
  }

  /** @inheritDoc */
  @Override
  protected void onCommand(String command) {

    // The copy and paste commands come from the popup menu items through CopyPasteListener, which
    // passes on each item's action command (by default its label), so these strings must match the
    // item texts in showPopupMenu.
    if (command.equals("Copy Updates")) {

      Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
      try {
        // Copy is offered only when text is selected; the selection serves as both the clipboard
        // content and its owner.
        StringSelection data = new StringSelection(textArea.getSelectedText());
        clipboard.setContents(data, data);
      }
      catch (Throwable t) {
        ErrorReporter.report(t, this.getClass(), "copy updates to clipboard");
      }
    }

    else if (command.equals("Paste Updates")) {

      Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
      // A null clipboard content, or content without a string flavor, throws inside the try below
      // and is reported, which leaves the text unchanged.
      Transferable clipboardContent = clipboard.getContents(this);

      try {
        String data = (String)clipboardContent.getTransferData(DataFlavor.stringFlavor);
        textArea.replaceSelection(data);
      }
      catch (Throwable t) {
        ErrorReporter.report(t, this.getClass(), "paste updates from clipboard");
      }
    }

    else if (command.equals("Send Updates")) {
      // Sending is queued through ThreadSupport.invokeLater as a SendUpdatesTask rather than
      // parsed inside this handler.
      ThreadSupport.invokeLater(new SendUpdatesTask(this));
    }

    else if (command.equals("End Test")) {
      this.requestClose();
    }

    else {
      // Any other command is left to the superclass.
      super.onCommand(command);
    }
  }

  /**
   * Show the popup menu at the specified location.
   */
  final void showPopupMenu(int x, int y) {

    // The menu is rebuilt on each right-click, so the copy item reflects the selection at that
    // moment.
    CopyPasteListener listener = new CopyPasteListener(this);

    String selectedText = textArea.getSelectedText();

    JMenuItem copyUpdates = new JMenuItem("Copy Updates");
    copyUpdates.addActionListener(listener);

    JMenuItem pasteUpdates = new JMenuItem("Paste Updates");
    pasteUpdates.addActionListener(listener);

    JPopupMenu textAreaPopup = new JPopupMenu("Updates");

    // A null or empty selection leaves out Copy Updates; Paste Updates is always offered.
    if (selectedText != null && selectedText.length() > 0) {
      textAreaPopup.add(copyUpdates);
    }

    textAreaPopup.add(pasteUpdates);

    textAreaPopup.show(textArea, x, y);
  }

  /**
   * Parse the written updates and dispatch each one, with its timestamps shifted by the
   * hh:mm:ss adjustment, while the normal server dispatch is blocked.
   */
  final void sendUpdates() {

    // The shift is in milliseconds; for 1 h 2 m 3 s it is ((1*60+2)*60+3)*1000 = 3,723,000. The
    // 60L and 1000L factors keep the arithmetic in long, which matters because hours may reach
    // Integer.MAX_VALUE.
    long shiftValue = ((hourSpinner.getValue() * 60L + minuteSpinner.getValue()) * 60L
      + secondSpinner.getValue()) * 1000L;

    // The parser pulls the text from the source in chunks; each node it returns is shifted and
    // pushed in document order until readNode yields null.
    ChunkedStringSource source = new ChunkedStringSource(this, textArea.getText());
    XmlParser parser = new XmlParser(source);
    try {
      XmlNode update;
      while ((update = parser.readNode()) != null) {
        shiftTimestamps(update, shiftValue);
        // Each update is shifted before it is pushed, so the receiver only sees adjusted
        // timestamps.
        ServerAPI.getInstance().pushUpdate(update);
      }
    }
    catch (Throwable t) {
      // A failure stops the remaining nodes, but updates already pushed stay pushed.
      ErrorReporter.report(t, this.getClass(), "send server updates");
    }
    // Reached whether or not parsing failed, because the catch above absorbs every Throwable.
    parser.release();
    source.release();
  }

  /**
   * Shift timestamps on the specified XML node, if necessary.
   */
  private void shiftTimestamps(XmlNode orderNode, long shiftValue) {

    // A zero shift skips all six attribute lookups and leaves the node exactly as parsed.
    if (shiftValue == 0)
      return;

    shiftTimestamp(orderNode, "TS", shiftValue);
    shiftTimestamp(orderNode, "LSTS", shiftValue);
    shiftTimestamp(orderNode, "BDTS", shiftValue);
    shiftTimestamp(orderNode, "AKTS", shiftValue);
    shiftTimestamp(orderNode, "PSTS", shiftValue);
    shiftTimestamp(orderNode, "STTS", shiftValue);
  }

  /**
   * Shift a timestamp on the specified XML node, if necessary.
   */
  private void shiftTimestamp(XmlNode orderNode, String attributeName, long shiftValue) {

    // A missing attribute leaves the node untouched; for example, TS="1000" with a shift of
    // 3723000 becomes TS="3724000".
    String time = orderNode.getAttribute(attributeName);
    if (time != null) {
      try {
        long timestamp = Long.parseLong(time);
        timestamp += shiftValue;
        orderNode.setAttribute(attributeName, String.valueOf(timestamp));
      }
      catch (Throwable t) {
        // leave malformed timestamps unchanged
      }
    }
  }

  /**
   * Block server update processing.
   */
  private void blockServerUpdates() {
    ConsoleLogger.println("block server updates");
    // Paired with resumeDispatch in unblockServerUpdates, which dispose() calls.
    ServiceLocator.getInstance().pauseDispatch();
  }

  /**
   * Unblock server update processing.
   */
  final void unblockServerUpdates() {

    // On the event thread the resume is handed to an UnblockTask, whose doWork calls this method
    // again from the worker thread, so resumeDispatch never runs on the event thread.
    if (ThreadSupport.isOnEventThread()) {
      new UnblockTask(this, "SRV - unblock").start();
    }
    else {
      ConsoleLogger.println("unblock server updates");
      ServiceLocator.getInstance().resumeDispatch();
    }
  }
}
