/*
 * Side trade pad panel that shows order buttons at one of three widths and turns button ids into
 * background order tasks. onChartChanged reads the availability check and the stored "Trading Bar
 * State" property. applyBarState sets barState, writes the property back and reports the new width
 * to the ToggleHandler, and updateLayout then rebuilds the children from tradeBarActive and
 * barState. dispatchAction turns an "id<code>" string, the form every action button is built with,
 * into an OrderActionTask. Data-load events reach setCancelEnabled, which hops to the Swing event
 * thread before touching the cancel buttons.
 */
package CVS.chart.orderentry;

import CVS.AppVersion;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.DotGridPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.buttons.BevelButton;
import CVS.ComponentsV2.shortcuts.CompressDirection;
import CVS.ComponentsV2.shortcuts.CompressedButton;
import CVS.ComponentsV2.shortcuts.ExpandDirection;
import CVS.ComponentsV2.shortcuts.ExpandedButton;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.chart.ChartSettings2;
import CVS.orderentry.OrderEntryAPI;
import CVS.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.util.HashMap;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

/**
 * Side Trade Pad for Buy and Sell.
 */
public class SideTradePad extends ComponentPanel {

   /**
    * Fixed pixel size of every action button; buttonWidth is also the compress button's width when
    * expanded.
    */
   private static int buttonHeight = 35;
   private static int buttonWidth = 70;

   /**
    * Pad widths in pixels for each BarState; applyBarState passes them to the ToggleHandler, and
    * the show*Layout methods apply them.
    */
   private static int inactiveSize = 0;
   private static int expandedSize = 80;
   private static int compressedSize = 14;

   /**
    * Mirrors the VisibilityChecker result from the last onChartChanged; while false, updateLayout
    * shows the zero-width layout whatever barState holds.
    */
   private boolean tradeBarActive = false;
   private ExpandedButton expand;
   private CompressedButton compress;
   /**
    * Starts INACTIVE and changes only inside applyBarState while the bar is active.
    */
   private BarState barState;

   private ComponentPanel buttonPanel;

   private JLabel label;
   private BevelButton flatenItButton;
   private BevelButton reverseItButton;
   private BevelButton marketBuyButton;
   private BevelButton buyLimitButton;
   private BevelButton marketSellButton;
   private BevelButton sellLimitButton;
   private BevelButton cxlBuysButton;
   private BevelButton cxlSellsButton;
   private BevelButton cxlAllButton;
   //when button pressed we create an order via the controller
   OrderPlacer orderService;
   private ChartSettings2 chartSettings;
   //notified with the new width whenever the bar state changes
   private ToggleHandler listener;
   //determines if the buttons should be enabled or not
   private VisibilityChecker tradeBarVisibilityChecker;

   private OrderEntryAPI api;
   private DataLoadListener dataListener;

   /**
    * Shared click listener for the expand and compress buttons and every action button.
    */
   private DrawerListener animationListener = new DrawerListener(this);

   public SideTradePad(OrderPlacer service, ChartSettings2 settings, ToggleHandler drawerListener,
                       VisibilityChecker tradeBarVisiblityChecker) {
      super();
      orderService = service;
      listener = drawerListener;
      chartSettings = settings;
      this.tradeBarVisibilityChecker = tradeBarVisiblityChecker;
      dataListener = new DataLoadListener(this);
      api = OrderEntryAPI.getInstance();
      // Without an OrderEntryAPI instance, no data-load events arrive, so setCancelEnabled is
      // never triggered by loading.
      if (api != null) {
         api.addEventListener(dataListener);
      }

      // Each drawer button gets the BarState constant name as its first argument, the same string
      // form that applyBarState compares against.
      expand = new ExpandedButton(BarState.EXPANDED_TYPE.toString(), ExpandDirection.EXPAND_TO_LEFT);
      expand.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
      expand.addActionListener(animationListener);

      compress = new CompressedButton(BarState.COMPRESSED_TYPE.toString(), CompressDirection.COMPRESS_TO_RIGHT);
      compress.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
      compress.addActionListener(animationListener);

      barState = BarState.INACTIVE;
      //expand/compress stay disabled until the trade bar is active
      expand.setEnabled(tradeBarActive);
      compress.setEnabled(tradeBarActive);

      Font boldFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);

      label = new JLabel(Messages.getMessage("Charts", "tradeBar"));
      label.setFont(boldFont);

      // Product type 18 gets only the four buy/sell buttons; the cancel, flatten and reverse
      // fields stay null, and later code checks for that.
      boolean isClassic = (AppVersion.getProductType() == 18) ? true : false;

      // actionId gives "id5" here; dispatchAction parses it back, and OrderActionTask treats 5 and
      // 6 as market orders.
      marketBuyButton = new BevelButton(actionId((byte) 5));
      marketBuyButton.setFont(boldFont);
      marketBuyButton.setText(Messages.getMessage("OrderEntry", "Buy MKT"));
      marketBuyButton.setFixedSize(buttonWidth, buttonHeight);
      marketBuyButton.addFireListener(animationListener);

      buyLimitButton = new BevelButton(actionId((byte) 8));
      buyLimitButton.setFont(boldFont);
      buyLimitButton.setText(Messages.getMessage("OrderEntry", "Buy LMT"));
      buyLimitButton.setFixedSize(buttonWidth, buttonHeight);
      buyLimitButton.addFireListener(animationListener);

      if (!isClassic) {

         cxlBuysButton = new BevelButton(actionId((byte) 0));
         cxlBuysButton.setFont(boldFont);
         cxlBuysButton.setText(Messages.getMessage("OrderEntry", "CXL Buys"));
         cxlBuysButton.setFixedSize(buttonWidth, buttonHeight);
         cxlBuysButton.addFireListener(animationListener);

         cxlSellsButton = new BevelButton(actionId((byte) 2));
         cxlSellsButton.setFont(boldFont);
         cxlSellsButton.setText(Messages.getMessage("OrderEntry", "CXL Sells"));
         cxlSellsButton.setFixedSize(buttonWidth, buttonHeight);
         cxlSellsButton.addFireListener(animationListener);

         cxlAllButton = new BevelButton(actionId((byte) 1));
         cxlAllButton.setFont(boldFont);
         cxlAllButton.setText(Messages.getMessage("OrderEntry", "CXL All"));
         cxlAllButton.setFixedSize(buttonWidth, buttonHeight);
         cxlAllButton.addFireListener(animationListener);

         // One-entry map supplying the "contract" value to the flatten and reverse message
         // lookups.
         HashMap<String, String> temp = new HashMap<String, String>(1);
         temp.put("contract", "");

         flatenItButton = new BevelButton(actionId((byte) 3));
         flatenItButton.setFont(boldFont);
         flatenItButton.setText(Messages.getMessage("OrderEntry", "flatten_at_market", temp));
         flatenItButton.setFixedSize(buttonWidth, buttonHeight);
         flatenItButton.addFireListener(animationListener);

         reverseItButton = new BevelButton(actionId((byte) 4));
         reverseItButton.setFont(boldFont);
         reverseItButton.setText(Messages.getMessage("OrderEntry", "reverse_at_market", temp));
         reverseItButton.setFixedSize(buttonWidth, buttonHeight);
         reverseItButton.addFireListener(animationListener);
      }

      marketSellButton = new BevelButton(actionId((byte) 6));
      marketSellButton.setFont(boldFont);
      marketSellButton.setText(Messages.getMessage("OrderEntry", "Sell MKT"));
      marketSellButton.setFixedSize(buttonWidth, buttonHeight);
      marketSellButton.addFireListener(animationListener);

      sellLimitButton = new BevelButton(actionId((byte) 7));
      sellLimitButton.setFont(boldFont);
      sellLimitButton.setText(Messages.getMessage("OrderEntry", "Sell LMT"));
      sellLimitButton.setFixedSize(buttonWidth, buttonHeight);
      sellLimitButton.addFireListener(animationListener);

      buildButtonPanel();
      updateLayout();
   }

   @Override
   public void cleanup() {
      if (canClose()) {
         return;
      }

      // Detaching stops data-load events from calling setCancelEnabled on this pad.
      if (api != null) {
         api.removeEventListener(dataListener);
      }
      dataListener = null;

      tradeBarActive = false;
      compress.removeActionListener(animationListener);
      expand.removeActionListener(animationListener);
      orderService = null;
      listener = null;
   }

   public void onChartChanged(ChartSettings2 settings) {
      // Copied into the pad's own settings object, which applyBarState later writes the bar state
      // back into.
      chartSettings.copyFrom(settings);

      // Buy, sell and aggregate colours tint the matching buttons; the null checks cover the
      // buttons not built for product type 18.
      Color buy = settings.getOrderEntrySettings().getColor("Buy");
      Color sell = settings.getOrderEntrySettings().getColor("Sell");
      Color agg = settings.getOrderEntrySettings().getColor("Agregate");

      marketBuyButton.setForeground(buy);
      buyLimitButton.setForeground(buy);
      if (cxlBuysButton != null) {
         cxlBuysButton.setForeground(buy);
      }
      marketSellButton.setForeground(sell);
      sellLimitButton.setForeground(sell);
      if (cxlSellsButton != null) {
         cxlSellsButton.setForeground(sell);
      }

      if (cxlAllButton != null) {
         cxlAllButton.setForeground(agg);
      }

      boolean isEnabled = tradeBarVisibilityChecker.isAvailable();
      // The stored value is "Compressed", "Extended" or anything else for inactive, and
      // parseBarState maps it to a BarState.
      String barStateString = (String) chartSettings.getOrderEntrySettings().getTradingPad().getSettings().getProperty(
            "Trading Bar State").getValue();
      // Catches a flip in trading availability even when the stored state is unchanged.
      boolean stateChanged = tradeBarActive != isEnabled;

      tradeBarActive = isEnabled;
      expand.setEnabled(tradeBarActive);
      compress.setEnabled(tradeBarActive);

      BarState tempState = parseBarState(barStateString);

      // Reapplied only on an availability flip or a stored state differing from barState; for
      // example, an active EXPANDED bar whose check turns false gives stateChanged true, and
      // applyBarState then reports width 0.
      if ((stateChanged == true) || (barState != tempState)) {
         // applyBarState expects the enum name, not the property string, so toString is passed
         // here.
         applyBarState(tempState.toString());
      }

      updateLayout();
   }

   private void updateLayout() {
      // Children are rebuilt on each call so layouts never stack; buttonPanel itself is reused.
      removeAll();
      if (tradeBarActive == true) {
         if (barState == BarState.INACTIVE) {
            //bar is closed, make the panel width 0px wide
            showInactiveLayout();
         } else {
            if (barState == BarState.COMPRESSED_TYPE) {
               showCompressedLayout();
            } else if (barState == BarState.EXPANDED_TYPE) {
               showExpandedLayout();
            }
         }
      } else {
         showInactiveLayout();
      }

      revalidate();
      repaint();
   }

   private void showInactiveLayout() {
      removeAll();
      // Collapses the pad to inactiveSize, 0 pixels, with no children.
      setWidth2(inactiveSize);
   }

   private void showCompressedLayout() {
      //compressed: show the expand button above a dot grid
      expand.revalidate();
      // The 14-pixel width matches compressedSize, so the button fills the narrow strip.
      expand.setFixedWidth(14);
      expand.setFixedHeight(49);

      // A new DotGridPanel is made on each compressed layout and fills the space below the button.
      DotGridPanel dotPanel = new DotGridPanel();

      setLayout(new BorderLayout());
      add(expand, BorderLayout.NORTH);
      add(dotPanel, BorderLayout.CENTER);

      setWidth2(compressedSize);
   }

   private void showExpandedLayout() {
      //expanded: show the compress button and all action buttons
      compress.revalidate();
      // The compress button spans one action-button width after the same 7-pixel indent that
      // buttonPanel uses.
      compress.setFixedWidth(buttonWidth);
      compress.setFixedHeight(14);

      ComponentPanel horizontalPanel = new ComponentPanel();
      horizontalPanel.setLayout(new BoxLayout(horizontalPanel, BoxLayout.LINE_AXIS));
      horizontalPanel.add(Box.createHorizontalStrut(7));
      horizontalPanel.add(compress);
      horizontalPanel.add(Box.createHorizontalGlue());

      setLayout(new BorderLayout());
      add(horizontalPanel, BorderLayout.NORTH);
      add(buttonPanel, BorderLayout.CENTER);

      // 80 pixels leave room for the 7-pixel strut plus the 70-pixel buttons.
      setWidth2(expandedSize);
   }

   private void buildButtonPanel() {
      //built once, reused whenever the bar is expanded
      buttonPanel = new ComponentPanel();

      BoxLayout layout = new BoxLayout(buttonPanel, BoxLayout.X_AXIS);
      buttonPanel.setLayout(layout);

      // Vertical glue above and below centres the column; buttons are separated by 5-pixel struts
      // in the order Buy MKT, Sell MKT, Buy LMT, Sell LMT.
      ComponentPanel panel = new ComponentPanel();
      panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
      panel.add(Box.createVerticalGlue());
      panel.add(marketBuyButton);
      panel.add(Box.createVerticalStrut(5));
      panel.add(marketSellButton);
      panel.add(Box.createVerticalStrut(5));
      panel.add(buyLimitButton);
      panel.add(Box.createVerticalStrut(5));
      panel.add(sellLimitButton);
      panel.add(Box.createVerticalStrut(5));
      // The same product-type test as the constructor, so the null buttons are never added.
      if (AppVersion.getProductType() != 18) {
         panel.add(cxlBuysButton);
         panel.add(Box.createVerticalStrut(5));
         panel.add(cxlSellsButton);
         panel.add(Box.createVerticalStrut(5));
         panel.add(flatenItButton);
         panel.add(Box.createVerticalStrut(5));
         panel.add(reverseItButton);
         panel.add(Box.createVerticalStrut(5));
         panel.add(cxlAllButton);
      }
      panel.add(Box.createVerticalGlue());

      buttonPanel.add(Box.createHorizontalStrut(7));
      buttonPanel.add(panel);
   }

   /**
    * Maps the enum name in state to barState, stores it in settings, rebuilds the layout, then
    * reports the width; for example, "EXPANDED_TYPE" gives onToggle(false, 80) and
    * "COMPRESSED_TYPE" gives onToggle(true, 14).
    */
   void applyBarState(String state) {
      int animationAmount = inactiveSize;
      boolean isComp = false;

      // When trading is off, barState is left unchanged and the listener is told width 0 whatever
      // state was requested.
      if (tradeBarActive == true) {
         // Default for an unrecognised name: barState keeps its value but onToggle(false, 14) is
         // still sent.
         animationAmount = compressedSize;
         //trading is available so we actually want to check which state was requested
         if (state.equals(BarState.COMPRESSED_TYPE.toString())) {
            barState = BarState.COMPRESSED_TYPE;
            isComp = true;
         } else if (state.equals(BarState.EXPANDED_TYPE.toString())) {
            barState = BarState.EXPANDED_TYPE;
            animationAmount = expandedSize;
         } else if (state.equals(BarState.INACTIVE.toString())) {
            barState = BarState.INACTIVE;
            animationAmount = inactiveSize;
         }

         // Stores the "Compressed"/"Extended"/"Inactive" form so the next onChartChanged parses
         // the same state back; a missing property is skipped.
         Property temp = chartSettings.getOrderEntrySettings().getTradingPad().getSettings().getProperty(
               "Trading Bar State");
         if (temp != null) {
            temp.setValue(barStateToString(barState));
         }

         updateLayout();
      } else {
         //bar is inactive so trading is not allowed
         listener.onToggle(true, inactiveSize);
         updateLayout();
         return;
      }

      //animation must be called on the listener each time so new width can be set
      listener.onToggle(isComp, animationAmount);
   }

   final void dispatchAction(String id) {
      //runs the requested action on a worker thread
      byte action = parseActionId(id);
      // -1 marks an id that is not "id" followed by a byte value, so nothing is started.
      if (action == -1) {
         return;
      }

      // Each accepted id starts a new OrderActionTask named "OEActionThread", whose doWork picks
      // the order call from the code.
      OrderActionTask task = new OrderActionTask(this, "OEActionThread", action);
      task.start();
   }

   private String actionId(byte action) {
      return ("id" + action);
   }

   private byte parseActionId(String action) {
      if (action.startsWith("id")) {
         // The text after the first 'd' is parsed as a byte: "id8" gives 8, while "idx" or "id300"
         // throws, prints a stack trace and yields -1.
         action = action.substring(action.indexOf("d") + 1);
         byte temp = -1;
         try {
            temp = Byte.valueOf(action);
         } catch (Exception exc) {
            exc.printStackTrace();
         }
         return temp;
      } else {
         return -1;
      }
   }

   /**
    * Reads the stored property strings; only "Compressed" and "Extended" match, and anything else
    * means INACTIVE.
    */
   private BarState parseBarState(String state) {
      BarState bs = BarState.INACTIVE;
      if (state.equals("Compressed")) {
         bs = BarState.COMPRESSED_TYPE;
      } else if (state.equals("Extended")) {
         bs = BarState.EXPANDED_TYPE;
      }

      return bs;
   }

   /**
    * Inverse of parseBarState, used when applyBarState stores the state in settings.
    */
   private String barStateToString(BarState state) {
      String ret = "Inactive";

      if (state == BarState.COMPRESSED_TYPE) {
         ret = "Compressed";
      } else if (state == BarState.EXPANDED_TYPE) {
         ret = "Extended";
      }

      return ret;
   }

   /**
    * DataLoadListener calls this on whatever thread fires the event, so off the Swing event thread
    * it requeues itself through SetEnabledTask and returns.
    */
   public void setCancelEnabled(boolean e) {
      if (!SwingUtils.isOnEventThread()) {
         SwingUtils.invokeLater(new SetEnabledTask(this, e));
         return;
      }

      //cancel buttons are not built for the classic product
      if (cxlAllButton != null) {
         cxlAllButton.setEnabled(e);
      }
      if (cxlBuysButton != null) {
         cxlBuysButton.setEnabled(e);
      }
      if (cxlSellsButton != null) {
         cxlSellsButton.setEnabled(e);
      }
   }
}
