/*
 * Status bar item that shows the server connection state as a colored label and offers a popup
 * menu with a status window and a connection events window. It registers as a state listener on
 * ServerAPI, so each state change redraws it through updateDisplay. updateDisplay reads the
 * current state, user name and host config from ServerAPI. A SubscriptionWatcher runs every second
 * on a named timer group, and one mouse handler is attached to the item, its swatch and its label.
 * Whether events popups open on their own is loaded from, and saved to, an XML file in the working
 * folder.
 */
package CVS.workspace;

import CVS.CVSApplication;
import CVS.IconLoader;
import CVS.ComponentsV2.ColorSwatchPanel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.test.InstanceMonitor;
import CVS.i18n.Messages;
import CVS.quotes.ConnectionState;
import CVS.quotes.ServerAPI;
import CVS.quotes.ServerConfig2;
import CVS.quotes.StateListener2;
import CVS.serverconfig.ConnectTarget;
import CVS.tabs.StatusBarItem;
import CVS.util.ErrorReporter;
import CVS.util.ImageTools;
import CVS.util.SwingUtils;
import CVS.util.TimerGroup;
import CVS.util.TimerRegistry;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.HashMap;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public class ConnectionStatusItem extends StatusBarItem implements StateListener2 {
   /**
    * Swatch backgrounds chosen in updateDisplay: OK for running, ERROR for disconnected and failed
    * states, WARNING for loading, reloading and logging in, and RECONNECT for reconnecting.
    * ALTERNATE replaces OK or WARNING while ServerAPI reports logging in.
    */
   private static final Color OK_COLOR = new Color(0, 102, 51);
   private static final Color ERROR_COLOR = new Color(255, 51, 51);
   private static final Color WARNING_COLOR = new Color(204, 102, 0);
   private static final Color RECONNECT_COLOR = new Color(255, 193, 7);
   private static final Color ALTERNATE_COLOR = new Color(0, 76, 153);
   private ConnectionMenuListener menuListener;
   private StatusMouseHandler mouseHandler;
   LogEventListModel eventModel;
   /**
    * Whether the events popup may open automatically. It starts true, may be overridden from the
    * settings file, and saveSettings writes it back.
    */
   boolean popupEnabled;
   private PopupContent eventsPopup;
   private String serverLabel;
   private JLabel label;
   private ComponentPanel panel;
   private ColorSwatchPanel colorPanel;
   private boolean ready;
   /**
    * Set once by release. After that, refreshStatus and most updateDisplay branches stop drawing.
    */
   private boolean disposed;
   JPopupMenu popupMenu;
   /**
    * Snapshot of ServerAPI.isLoggingIn taken at construction. updateDisplay asks ServerAPI
    * directly instead of reading this field.
    */
   boolean loggingIn;
   private TimerGroup timerGroup;
   private SubscriptionWatcher watcher;

   public ConnectionStatusItem() {
      // Paired with onInstanceReleased in finalize, so the monitor can count live instances of
      // this class.
      InstanceMonitor.getInstance().onInstanceCreated(this.getClass());
      Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
      this.ready = false;
      this.disposed = false;
      this.menuListener = new ConnectionMenuListener(this);
      this.popupMenu = new JPopupMenu();
      JMenuItem statusItem = new JMenuItem(Messages.getMessage("General", "Connection Status"));
      statusItem.setActionCommand("Connection Status");
      statusItem.setFont(font);
      statusItem.addActionListener(this.menuListener);
      this.popupMenu.add(statusItem);
      JMenuItem eventsItem = new JMenuItem(Messages.getMessage("General", "Connection Events"));
      eventsItem.setActionCommand("Connection Events");
      eventsItem.setFont(font);
      eventsItem.addActionListener(this.menuListener);
      this.popupMenu.add(eventsItem);
      this.eventModel = new LogEventListModel(this);
      this.popupEnabled = true;
      // The true default set just above stays when the file, its root node or the attribute is
      // missing.
      this.loadSettings();
      this.serverLabel = "";
      // Built after eventModel exists, since the popup takes this item as its source.
      this.eventsPopup = new SettingsPanel2(this);
      this.loggingIn = ServerAPI.getInstance().isLoggingIn();
      ServerAPI.getInstance().addStateListener(this);
      this.watcher = new SubscriptionWatcher(this);
      this.timerGroup = TimerRegistry.getInstance().getGroup("ConnectionStatus");
      // The watcher first runs after one second and then every second, until release cancels it.
      this.timerGroup.scheduleRepeating(this.watcher, 1000L, 1000L);
      this.mouseHandler = new StatusMouseHandler(this);
      this.addMouseListener(this.mouseHandler);
      // label and colorPanel are built by createContent, which must already have run at this
      // point, because this constructor never calls it. This plain font replaces the 12-point font
      // set in createContent.
      this.label.setFont(font);
      this.colorPanel.addMouseListener(this.mouseHandler);
      this.label.addMouseListener(this.mouseHandler);
      // Paints the current state once, without waiting for the first state change.
      this.refreshStatus();
   }

   @Override
   public void release() {
      // The flag is set first, so a repeated call does nothing and later refreshes stop drawing.
      if (!this.disposed) {
         this.disposed = true;
         super.release();
         ServerAPI.getInstance().removeStateListener(this);
         this.removeMouseListener(this.mouseHandler);
         this.colorPanel.removeMouseListener(this.mouseHandler);
         this.label.removeMouseListener(this.mouseHandler);
         if (this.watcher != null) {
            this.watcher.cancel();
         }

         // The event model is disposed last, after the listeners and the watcher that could still
         // feed it are detached.
         this.eventModel.dispose();
      }

   }

   @Override
   protected void finalize() throws Throwable {
      InstanceMonitor.getInstance().onInstanceReleased(this.getClass());
      super.finalize();
   }

   @Override
   protected JPanel createContent() {
      this.panel = new ComponentPanel();
      this.panel.setLayout(new BoxLayout(this.panel, BoxLayout.X_AXIS));
      this.label = new JLabel();
      this.label.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN).deriveFont(12.0F));
      this.colorPanel = new ColorSwatchPanel(Color.LIGHT_GRAY);
      this.colorPanel.setLayout(new BorderLayout());
      // A 5 px strut keeps the label text off the swatch's left edge.
      this.colorPanel.add(Box.createHorizontalStrut(5), "West");
      this.colorPanel.add(this.label, "Center");
      this.panel.add(this.colorPanel);
      return this.panel;
   }

   /**
    * Dispatches the action commands set on the two menu items. The events popup opens non-modal
    * and only if it is not already showing. Null or unknown commands are ignored.
    */
   final void handleCommand(String command) {
      if (command != null) {
         if (command.equals("Connection Status")) {
            this.showConnectionStatus();
         } else if (command.equals("Connection Events") && !this.eventsPopup.isPopupShowing()) {
            this.eventsPopup.showPopupTitled(CVSApplication.getInstance().getWorkspacesFrame(), Messages.getMessage("General", "Connection Events"), false);
         }

      }
   }

   final void showConnectionStatus() {
      StatusPanel statusPanel = new StatusPanel();
      // A new StatusPanel is created on each call and disposed as soon as showPopupOnTop returns.
      statusPanel.showPopupOnTop(this, true);
      statusPanel.dispose();
   }

   /**
    * Delegates with force false. Both overloads redraw only while the item is not disposed.
    */
   public void refreshStatus() {
      this.refreshStatus(false);
   }

   public void refreshStatus(boolean force) {
      if (!this.disposed) {
         this.updateDisplay();
      }

   }

   /**
    * Opens the events popup only when the newest logged event is a disconnect. A missing model or
    * an empty log leaves it closed, and any exception is reported instead of being thrown.
    */
   final void checkLastEvent() {
      try {
         LogEvent lastEvent = null;
         if (this.eventModel != null) {
            lastEvent = this.eventModel.getLastEvent();
         }

         if (lastEvent != null && lastEvent.getType() == LogEventType.DISCONNECTED) {
            this.showConnectionEvents();
         }
      } catch (Exception e) {
         ErrorReporter.report(e, this.getClass(), "Show Connection Event if last event is Disconnected");
      }

   }

   final void showConnectionEvents() {
      // Off the Swing event thread the call reposts itself through ShowConnectionEventsTask, so
      // the popup is only touched on the event thread.
      if (!SwingUtils.isOnEventThread()) {
         SwingUtils.invokeLater(new ShowConnectionEventsTask(this));
      } else {
         try {
            // Needs popups enabled, the popup not already up, and at least two logged events. With
            // a single event, size 1, nothing opens.
            if (!this.eventsPopup.isPopupShowing() && this.popupEnabled && this.eventModel.getSize() > 1) {
               this.eventsPopup.showPopupTitled(CVSApplication.getInstance().getWorkspacesFrame(), Messages.getMessage("General", "Connection Events"), false);
            }
         } catch (Exception e) {
            ErrorReporter.report(e, this.getClass(), "Showing connections events popup");
         }

      }
   }

   final void showConnectionLostWarning() {
      // The warning opens over the active window and is disposed once showPopupTitled returns.
      MessageWindow messageWindow = new MessageWindow("The connection to server was lost and could not be recovered.", MessageWindow.warningLevel);
      messageWindow.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(), "Warning", true);
      messageWindow.dispose();
   }

   private void loadSettings() {
      // Path is the working folder plus the settings folder and the file name, the same path
      // saveSettings writes.
      XmlFile file = new XmlFile(CVSApplication.getWorkingFolder() + "settings" + XmlFile.SEPARATOR + "config_conection_status.xml");
      XmlNode node = file.load();
      if (node != null) {
         String value = node.getAttribute("shouldShowPopup");
         if (value != null) {
            try {
               // parseBoolean does not throw. Any text other than true, in any case, gives false.
               this.popupEnabled = Boolean.parseBoolean(value);
            } catch (Throwable e) {
               this.popupEnabled = true;
            }
         }

      }
   }

   final void saveSettings() {
      // Writes the single attribute that loadSettings reads, so the next load restores the choice.
      XmlNode node = new XmlNode("settings");
      node.setAttribute("shouldShowPopup", Boolean.toString(this.popupEnabled));
      XmlFile file = new XmlFile(CVSApplication.getWorkingFolder() + "settings" + XmlFile.SEPARATOR + "config_conection_status.xml");
      file.save(node);
   }

   @Override
   public void onStateChanged(ConnectionState oldState, ConnectionState newState) {
      // Notifications whose old and new states are equal cause no redraw.
      if (oldState != newState) {
         this.updateDisplay();
      }
   }

   public void updateDisplay() {
      // Cleared first so the alert icon from the reconnecting look does not carry over into other
      // states.
      this.label.setIcon(null);
      ConnectionState state = ServerAPI.getInstance().getState();
      if (state == ConnectionState.RUNNING) {
         if (this.disposed) {
            return;
         }

         String text = "";
         Color color = OK_COLOR;
         String userName = ServerAPI.getInstance().getUserName();
         if (userName == null) {
            userName = "";
         }

         ServerConfig2 config = ServerAPI.getInstance().getHostConfig();
         // Without server settings the method returns without updating text, color or layout.
         if (config == null) {
            return;
         }

         Color background;
         // Mode and target together tell whether the alternate server is in use.
         if (isOnAlternate(config)) {
            HashMap params = new HashMap(1);
            params.put("userName", userName);
            text = Messages.getMessage("General", "connectedToAlternateText", params);
            this.serverLabel = "Alternate";
            // Both server branches use the same background and differ only in message text and
            // serverLabel.
            background = OK_COLOR;
         } else {
            HashMap params = new HashMap(1);
            params.put("userName", userName);
            text = Messages.getMessage("General", "connectedText", params);
            this.serverLabel = "Primary";
            background = OK_COLOR;
         }

         // While a login is in progress, the blue alternate color replaces the green.
         if (ServerAPI.getInstance().isLoggingIn()) {
            background = ALTERNATE_COLOR;
         }

         this.colorPanel.setColor(background);
         this.label.setForeground(Color.WHITE);
         this.label.setText(text);
         this.label.setToolTipText(text);
         // Swatch and item width are the label's preferred width plus 15. For example, an 85 px
         // label gives 100.
         int width = 15 + this.label.getPreferredSize().width;
         this.colorPanel.setWidth2(width);
         this.setItemWidth(width);
      } else if (state != ConnectionState.DISCONNECTED && state != ConnectionState.UNABLE_TO_CONNECT && state != ConnectionState.UNABLE_TO_LOGIN && state != ConnectionState.IDLE && state != ConnectionState.DISCONNECTING && state != ConnectionState.UNLOADING && state != ConnectionState.LOGGING_OUT && state != ConnectionState.LOGGED_OUT) {
         if (state != ConnectionState.RECONNECTING && state != ConnectionState.RECONNECTED) {
            // Any state outside the reconnecting and loading groups returns here. The display
            // keeps its old look, except for the icon cleared at the top, and nothing is
            // revalidated.
            if (state != ConnectionState.RELOADING && state != ConnectionState.LOADING && state != ConnectionState.LOGGING_IN) {
               return;
            }

            String text = "";
            Color background = WARNING_COLOR;
            String userName = ServerAPI.getInstance().getUserName();
            if (userName == null) {
               userName = "";
            }

            ServerConfig2 config = ServerAPI.getInstance().getHostConfig();
            // Without host config the text stays empty, but the warning color and the width update
            // still apply.
            if (config != null) {
               // Mode and target together tell whether the alternate server is in use; otherwise
               // the primary server is.
               if (isOnAlternate(config)) {
                  HashMap params = new HashMap(1);
                  params.put("userName", userName);
                  text = Messages.getMessage("General", "connectedToAlternateText", params);
                  this.serverLabel = "Alternate";
                  background = WARNING_COLOR;
               } else {
                  HashMap params = new HashMap(1);
                  params.put("userName", userName);
                  text = Messages.getMessage("General", "connectedText", params);
                  this.serverLabel = "Primary";
                  background = WARNING_COLOR;
               }
            }

            if (ServerAPI.getInstance().isLoggingIn()) {
               background = ALTERNATE_COLOR;
            }

            this.colorPanel.setColor(background);
            this.label.setForeground(Color.WHITE);
            this.label.setText(text);
            this.label.setToolTipText(text);
            int width = 15 + this.label.getPreferredSize().width;
            this.colorPanel.setWidth2(width);
            this.setItemWidth(width);
         } else {
            if (this.disposed) {
               return;
            }

            String text = Messages.getMessage("General", "Reconnecting");
            // Yellow background with black text and a black-tinted alert icon, unlike the white
            // text used in the other states.
            Color background = RECONNECT_COLOR;
            ImageIcon icon = IconLoader.loadIcon("Alert Small");
            icon = ImageTools.colorizeIcon(icon, Color.BLACK);
            this.colorPanel.setColor(background);
            this.label.setForeground(Color.BLACK);
            this.label.setIcon(icon);
            this.label.setText(text);
            this.label.setToolTipText(text);
            int width = 15 + this.label.getPreferredSize().width;
            this.colorPanel.setWidth2(width);
            this.setItemWidth(width);
         }
      } else {
         if (this.disposed) {
            return;
         }

         String text = Messages.getMessage("General", "Disconnected");
         Color background = ERROR_COLOR;
         this.colorPanel.setColor(background);
         this.label.setForeground(Color.WHITE);
         this.label.setText(text);
         this.label.setToolTipText(text);
         int width = 15 + this.label.getPreferredSize().width;
         this.colorPanel.setWidth2(width);
         this.setItemWidth(width);
      }

      // Reached only by the branches that changed text, color or width, so the status bar lays out
      // and paints the new size.
      this.revalidate();
      this.repaint();
   }

   /**
    * True when the session runs on the alternate server, that is when the settings name the
    * alternate server as the one to connect to first.
    */
   private static boolean isOnAlternate(ServerConfig2 config) {
      return config != null && config.getFirstConnectTo() == ConnectTarget.ALTERNATE;
   }

   /** Opens the connection status details (double click on the item). */
   final void openDetails() {
      showConnectionStatus();
   }

   /** Redraws the item after the logging-in state changed. */
   final void refreshView() {
      refreshStatus(true);
   }

   /** Hides the events popup that a disconnect opened, if it is still showing. */
   final void hideDisconnectedPopup() {
      hideEventsPopup();
   }

   /** Shows the events popup after a failed connection attempt. */
   final void showUnableToConnectPopup() {
      showConnectionEvents();
   }

   /**
    * The unable-to-connect popup stays up for the user to read, unless popups are turned off.
    */
   final void hideUnableToConnectPopup() {
      if (!this.popupEnabled) {
         hideEventsPopup();
      }
   }

   private void hideEventsPopup() {
      try {
         if (this.eventsPopup.isPopupShowing()) {
            this.eventsPopup.hidePopup();
         }
      } catch (Exception e) {
         ErrorReporter.report(e, this.getClass(), "Hiding connection events popup");
      }
   }

   @Override
   public void applyFont(Font font) {
      // A null font is ignored and leaves sizes unchanged.
      if (font != null) {
         try {
            this.label.setFont(font);
            FontMetrics metrics = FallbackFont.getMetrics(font);
            // Sized from the current label text: width is the text width plus 20, height is the
            // font height plus 10. For example, 80 and 15 give 100 by 25.
            int width = metrics.stringWidth(this.label.getText()) + 20;
            int height = metrics.getHeight() + 10;
            Dimension size = new Dimension(width, height);
            this.setPreferredSize(new Dimension(size));
            this.setMaximumSize(new Dimension(size));
            this.colorPanel.setPreferredSize(size);
            this.colorPanel.setMaximumSize(size);
            this.popupMenu.setFont(font);

            // Each menu item also gets the font, not just the popup menu itself.
            for(int index = 0; index < this.popupMenu.getComponentCount(); ++index) {
               Component component = this.popupMenu.getComponent(index);
               if (component != null) {
                  component.setFont(font);
               }
            }
         } catch (Throwable e) {
            // Sizing errors are reported, not thrown, and the sizes set before the failure stay in
            // place.
            ErrorReporter.report(e, this.getClass(), "Connection Status item - Update font");
         }

      }
   }
}
