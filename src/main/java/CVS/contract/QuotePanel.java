/*
 * A popup that shows a one-off quote snapshot for a contract, with optional Buy and Sell buttons
 * that submit an order for it. The constructor queues a SnapshotLoader built on this panel for the
 * Swing event queue. Once requestSnapshot has filled quote, showSnapshot turns the quote into
 * display strings through loadQuote and lays them out through buildLayout. The values map, keyed
 * by QuoteField, is the state shared between loadQuote and buildLayout, and release clears it.
 * Button commands arrive through actionPerformed.
 */
package CVS.contract;

import CVS.ComponentsV2.ComponentButton;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryFactory;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.OrderEvent;
import CVS.orderentry2.AccountDescription;
import CVS.order.action.OrderActionFactory;
import CVS.i18n.Messages;
import CVS.r.order.MessageView;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.OrderRequest;
import CVS.order.Side;
import CVS.order.StopTrigger;
import CVS.quotes.BidAskMode;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServerAPI;
import CVS.quotes.SnapshotMode;
import CVS.quotes.QuoteType;
import CVS.util.DateTime;
import CVS.util.PatternDateFormat;
import CVS.util.SwingUtils;
import CVS.action.Action2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public class QuotePanel extends PopupContent implements
		StringActionListener {
  
  ComponentPanel panel;

  /**
   * This stays null until loadQuote runs. buildLayout reads it, so loadQuote must run first;
   * release skips it while it is null.
   */
  private HashMap values;

  Contract symbol;

  /**
   * When false, the Buy and Sell row is left out of the layout. The OK button is added either way.
   */
  private boolean showButtons;

  private ComponentButton okButton;

  Font font = 
    FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

  /**
   * Snapshot that requestSnapshot stores when it fetches directly. While it is null, loadQuote and
   * openSnapshotWindow stop early.
   */
  private QuoteModel quote;


  private SnapshotLoader refreshListener;

  public QuotePanel(Contract symbol, boolean showButtons) {
    this.showButtons = showButtons;
    quote = null;
    this.symbol = symbol;
    refreshListener = new SnapshotLoader(this);
    // The loader runs later on the event queue, after the constructor has returned.
    SwingUtils.invokeLater(refreshListener);
  }
  

  @Override
  public void release() {
    // values is null if no snapshot was ever loaded.
    if (values != null) {
      values.clear();
    }
    super.release();
  }

  /** Fills the values from the snapshot just fetched, builds the layout and fits the window. */
  final void showSnapshot() {
    loadQuote();
    // With no quote, loadQuote has already sent the OK command, so no layout is built.
    if (quote == null) return;
    buildLayout();
    setPopupSize(getPreferredSize());
  }

  protected void buildLayout() {
    // Builds a titled, padded column with one row per QuoteField, an optional Buy/Sell row and a
    // centered OK button. Each button reports its command name to actionPerformed.
    ComponentPanel ratesPanel = new ComponentPanel();
    ratesPanel.setLayout(new BoxLayout(ratesPanel, BoxLayout.Y_AXIS));

    //borders
    TitledBorder title = BorderFactory.createTitledBorder(symbol.getName());
    title.setTitleFont(
        FontFactory.deriveFontByStyle(font, FontStyle.STYLE_BOLD));
    Border b1 = title;
    Border b2 = BorderFactory.createEmptyBorder(10, 10, 10, 10);
    Border b3 = BorderFactory.createCompoundBorder(b1, b2);
    ratesPanel.setBorder(b3);

    // rate fields
    for (QuoteField e : QuoteField.values()) {
      // Rows follow the order in which the enum is declared. values must hold a string for each
      // field, which fillNotAvailable guarantees.
      ComponentPanel row = createRow(e.toString(), (String)values.get(e));
      ratesPanel.add(row);
      ratesPanel.add(Box.createVerticalStrut(5));
    }

    ComponentPanel buttonPanel = new ComponentPanel();
    buttonPanel.setLayout(new GridLayout(1, 2, 5, 5));
    buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

    ComponentButton buyButton = new ComponentButton("BUY_BUTTON"); //$NON-NLS-1$
    buyButton.setFixedSize(60, 20);
    buyButton.setForeground(Color.BLUE);
    buyButton.setText(Messages.getMessage("OrderEntry", "Buy")); //$NON-NLS-1$
    buyButton.addFireListener(this);
    buttonPanel.add(buyButton);

    ComponentButton sellButton = new ComponentButton("SELL_BUTTON"); //$NON-NLS-1$
    sellButton.setFixedSize(60, 20);
    sellButton.setForeground(Color.RED);
    sellButton.setText(Messages.getMessage("OrderEntry", "Sell")); //$NON-NLS-1$
    sellButton.addFireListener(this);
    buttonPanel.add(sellButton);

    ComponentPanel bPanel = new ComponentPanel();
    bPanel.setLayout(new BoxLayout(bPanel, BoxLayout.X_AXIS));
    bPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

    okButton = new ComponentButton("OK_BUTTON"); //$NON-NLS-1$
    okButton.setFixedSize(80, 25);
    okButton.setText(Messages.getMessage("General", "OK")); //$NON-NLS-1$
    okButton.addFireListener(this);
    bPanel.add(Box.createHorizontalGlue());
    bPanel.add(okButton);
    bPanel.add(Box.createHorizontalGlue());

    ComponentPanel cPanel = new ComponentPanel();
    cPanel.setLayout(new BorderLayout());

    cPanel.add(ratesPanel, BorderLayout.CENTER);
    if (showButtons) {
      cPanel.add(buttonPanel, BorderLayout.SOUTH);
    }

    setLayout(new BorderLayout());

    add(cPanel, BorderLayout.CENTER);
    add(bPanel, BorderLayout.SOUTH);
    
    // requestFocusInWindow succeeds only once the panel sits in a showing, focusable window.
    okButton.requestFocusInWindow();
  }

  private ComponentPanel createRow(String fieldName, String value) {
    ComponentPanel row = new ComponentPanel();
    row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));

    JLabel fieldLabel = new JLabel(fieldName);
    fieldLabel.setFont(font);
    
    JLabel valueLabel = new JLabel(value);
    valueLabel.setFont(font);

    row.add(fieldLabel);
    // The strut keeps at least 60 pixels between the label and the value, and the glue pushes the
    // value to the right edge.
    row.add(Box.createHorizontalStrut(60));
    row.add(Box.createHorizontalGlue());
    row.add(valueLabel);
    
    return row;

  }

  /**
   * Puts a placeholder in every field so that a missing quote value still renders a row.
   */
  private void fillNotAvailable() {
    values.put(QuoteField.High, "N/A"); //$NON-NLS-1$
    values.put(QuoteField.Low, "N/A"); //$NON-NLS-1$
    values.put(QuoteField.Open, "N/A"); //$NON-NLS-1$
    values.put(QuoteField.Last, "N/A"); //$NON-NLS-1$
    values.put(QuoteField.Net_Change, "N/A"); //$NON-NLS-1$
    values.put(QuoteField.Last_Timestamp, "N/A"); //$NON-NLS-1$
  }
  
  final void loadQuote() {
    // A fresh map on each call means values from an earlier snapshot never remain.
    values = new HashMap(1);
    fillNotAvailable();
    if (quote == null) {
      // Sends "OK_BUTTON" through onCommand and leaves every field at N/A.
      onCommand("OK_BUTTON");
      return;
    }
    double t1 = Double.NaN;
    double t2 = Double.NaN;
    double t3 = Double.NaN;
    double t4 = Double.NaN;
    double t5 = Double.NaN;
    @SuppressWarnings("unused") long snapshotTime = System.currentTimeMillis();
    boolean isSettle = false;

    t1 = quote.getValueFor("hg");
    t2 = quote.getValueFor("lw");
    t3 = quote.getValueFor("op");
    t4 = quote.getValueFor("ls");

    long statusChangeTime = quote.getTimestamp("lsts");

    // When "ls" is not a number, the code falls back to "st" and then to "ps", each with its own
    // timestamp. Either fallback flags the price, so the Last row gets an " S" suffix.
    if (!quote.isNumber(t4)) {
      isSettle = true;
      t4 = quote.getValueFor("st");
      statusChangeTime = quote.getTimestamp("stts");
    }
    if (!quote.isNumber(t4)) {
      isSettle = true;
      t4 = quote.getValueFor("ps");
      statusChangeTime = quote.getTimestamp("psts");
    }

    t5 = quote.getValueFor("nc");

    // The timestamp belongs to whichever field supplied the Last value.
    DateTime dt = new DateTime(statusChangeTime);
    PatternDateFormat timeFrmt = PatternDateFormat.getDateTimeFormat();

    // One format code from the quote is used for every price, including the net change.
    char priceCode= quote.getFormatChar();
    values.put(QuoteField.High, 
        Double.isNaN(t1) ? "N/A" : PriceCodec.formatValue( priceCode,t1)); //$NON-NLS-1$
    values.put(QuoteField.Low, 
        Double.isNaN(t2) ? "N/A" : PriceCodec.formatValue( priceCode,t2)); //$NON-NLS-1$
    values.put(QuoteField.Open, 
        Double.isNaN(t3) ? "N/A" : PriceCodec.formatValue( priceCode,t3)); //$NON-NLS-1$
    
    if (isSettle == false) {
      values.put(QuoteField.Last, Double.isNaN(t4) ? "N/A" 
          : PriceCodec.formatValue(priceCode,t4)); //$NON-NLS-1$
    } else {
      values.put(QuoteField.Last, Double.isNaN(t4) ? "N/A" 
          : PriceCodec.formatValue( priceCode,t4) + " S"); //$NON-NLS-1$
    }
    
    values.put(QuoteField.Net_Change, Double.isNaN(t5) ? "N/A" 
        : PriceCodec.formatValue(priceCode,t5)); //$NON-NLS-1$
    values.put(QuoteField.Last_Timestamp, timeFrmt.format(dt));
  }

  @Override
  public void actionPerformed(String action) {
    if (action.equals("BUY_BUTTON")) { //$NON-NLS-1$
      openSnapshotWindow(Side.BUY);
    } else if (action.equals("SELL_BUTTON")) { //$NON-NLS-1$
      openSnapshotWindow(Side.SELL);
    } else if (action.equals("OK_BUTTON")) { //$NON-NLS-1$
      hidePopup();
    }
  }

  void requestSnapshot(Contract contract) {
    // On the event thread the request goes to a newly started DataRow given this panel and the
    // contract. On any other thread the snapshot is fetched synchronously into quote.
    if (SwingUtils.isOnEventThread()) {
      DataRow dRow = new DataRow(this, "snapshot: load real time quote", //$NON-NLS-1$
          contract);
      dRow.start();
    } else {
      ServerAPI API = ServerAPI.getInstance();
      try {
        // If the fetch fails, the exception is swallowed and quote keeps its previous value.
        quote = 
          API.getAccountHandler().snapshot
          (contract,SnapshotMode.GUI_GENERIC,BidAskMode.TOP_BID_ASK, new QuoteType[0]);
      } catch (Exception e) {
      }
    }
  }

  private void openSnapshotWindow(Side side) {
    // A local copy means the null check and the later reads all see the same quote.
    QuoteModel q  = quote ;
    if (q == null)
      return;
    // The order price uses the same "ls", "st", "ps" fallback as loadQuote.
    double trade = q.getValueFor("ls"); 
    if (!q.isNumber(trade))
      trade = q.getValueFor("st");
    if (!q.isNumber(trade))
      trade = q.getValueFor("ps");
    Contract c = q.getUnderlying();

    OrderEntryAPI overbooking = OrderEntryAPI.getInstance();
    // The default account is resolved from a request built on this quote. acc may be null, and
    // then no message view is passed.
    AccountDescription acc = 
      OrderEntrySettings.getInstance().resolveDefaultAccount(
          new OrderRequest(q, StopTrigger.ON_LAST));
    MultiLegOrder newOrder = OrderEntryFactory.buildOrder(
        acc, StopTrigger.ON_LAST, side, c, trade);
    
    MessageView mv = 
      (acc != null) ? acc.getDescriptor() : null;

    // Nothing is submitted when the factory returns no order.
    if (newOrder != null) {
      Action2 action2 = OrderActionFactory.createAction(
          acc, 
          newOrder,
          new OrderEvent(mv,
            "Put/Call Real-Time Snapshot Window",
            "user action",
            "PutCallRealtimeSnapshotWindow"));
      overbooking.getSession().submit(action2, null);
    }
  }

}
