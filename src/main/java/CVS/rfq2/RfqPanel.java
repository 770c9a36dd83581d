/*
 * Builds the full RFQ popup. It holds a header and two side columns, each with a side row, an
 * entry panel and a synthetic amount row. A price matrix from RfqPanelGroup sits on the left,
 * followed by the action panel, an optional extra panel and a footer. All parts read the same
 * OrderEntryModel, and the two amount rows share one SyntheticBidAsk feed that dispose releases
 * with the other parts. The account's taker setting swaps the column order and the bid and ask
 * sources given to the action panel. The TakerFlag alone decides whether the extra panel appears.
 */
package CVS.rfq2;

import CVS.quotes.Rfq;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.listener.RangeListener;
import CVS.i18n.Messages;
import CVS.pricing2.QuoteSettings;
import CVS.pricing2.SyntheticBidAsk;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

class RfqPanel extends PopupContent implements ClosableView, InvalidConditionsMessage {
  private TakerFlag takerFlag;
  private ConditionChangeListener header;
  private SideRow bidField;
  private CachedFont askField;
  private HighlightRules bidPanel;
  private ButtonActionListener askPanel;
  private SynthBidRow bidAmount;
  private SynthAskRow askAmount;
  private RfqPanelGroup quoteSet;
  private SyntheticBidAsk marketData;
  private ContractWrapper actions;
  private SpreadOrder extraPanel;
  private PreviousOrdersContingency footer;
  private boolean taker;

  public RfqPanel(TakerFlag takerFlag, OrderEntryModel orderEntryModel, Account account) {
    taker = account.isTaker();

    setTitle(taker ? Messages.getMessage("RFQ", "id_market_taker_title") : Messages.getMessage("RFQ", "id_market_maker_title"));

    this.takerFlag = takerFlag;

    // The settings are released right after the feed is built; the feed itself is released in
    // dispose.
    QuoteSettings quoteSettings = new QuoteSettings();
    marketData = new SyntheticBidAsk(orderEntryModel.getInstrument(), quoteSettings);
    quoteSettings.release();
    header = new ConditionChangeListener(orderEntryModel);
    bidField = new SideRow(orderEntryModel);
    askField = new CachedFont(orderEntryModel);
    bidPanel = new HighlightRules(orderEntryModel);
    askPanel = new ButtonActionListener(orderEntryModel);
    bidAmount = new SynthBidRow(orderEntryModel, marketData);
    askAmount = new SynthAskRow(orderEntryModel, marketData);
    actions = new ContractWrapper(orderEntryModel, account);
    extraPanel = new SpreadOrder(orderEntryModel);
    footer = new PreviousOrdersContingency();
    // Groups the entry panels, amount rows and actions; it must exist before buildLayout, which
    // places its quote and synth components.
    quoteSet = new RfqPanelGroup(bidPanel, askPanel, bidAmount, askAmount, actions);

    buildLayout();

    actions.setListener(this);
    footer.setListener(getActionListener());
    // The cast picks the RangeListener role of actions, so it receives range events from this
    // panel.
    this.addListener((RangeListener) actions);

    // For a taker, the bid source comes from the ask entry panel and the ask source from the bid
    // entry panel, matching the swapped columns.
    actions.setBidSource(taker ? askPanel.getSource() : bidPanel.getSource());
    actions.setAskSource(taker ? bidPanel.getSource() : askPanel.getSource());
  }

  @Override
  public void dispose() {
    if (canClose()) {
      return;
    }

    // Listeners are removed before the parts are disposed, and super.dispose runs last.
    actions.removeListener(this);
    footer.removeListener(getActionListener());

    header.dispose();
    askField.dispose();
    bidField.dispose();
    bidPanel.dispose();
    askPanel.dispose();
    bidAmount.dispose();
    askAmount.dispose();
    actions.dispose();
    extraPanel.dispose();
    footer.dispose();
    marketData.release();

    super.dispose();
  }

  private void buildLayout() {
    JSeparator separator = new JSeparator(SwingConstants.HORIZONTAL);

    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    setBorder(BorderFactory.createEmptyBorder(5, 8, 5, 8));

    // The local bidPanel and askPanel are column containers that shadow the fields; this.bidPanel
    // and this.askPanel are the entry panels placed inside them.
    ComponentPanel bidPanel = new ComponentPanel();
    bidPanel.setLayout(new BoxLayout(bidPanel, BoxLayout.Y_AXIS));
    bidPanel.add(bidField);
    bidPanel.add(Box.createVerticalStrut(3));
    bidPanel.add(this.bidPanel);
    bidPanel.add(Box.createVerticalStrut(3));
    bidPanel.add(bidAmount);

    ComponentPanel askPanel = new ComponentPanel();
    askPanel.setLayout(new BoxLayout(askPanel, BoxLayout.Y_AXIS));
    askPanel.add(askField);
    askPanel.add(Box.createVerticalStrut(3));
    askPanel.add(this.askPanel);
    askPanel.add(Box.createVerticalStrut(3));
    askPanel.add(askAmount);

    // a taker sees the sides in reverse order
    if (taker) {
      ComponentPanel tmpPanel = askPanel;
      askPanel = bidPanel;
      bidPanel = tmpPanel;
    }

    ComponentPanel sidesAndAmountsPanel = new ComponentPanel();

    // One row and two columns with 20-pixel gaps, filled left column first, so after a taker swap
    // the ask column sits on the left.
    sidesAndAmountsPanel.setLayout(new GridLayout(1, 2, 20, 20));

    sidesAndAmountsPanel.add(bidPanel);
    sidesAndAmountsPanel.add(askPanel);

    ComponentPanel priceMatrixPanel = new ComponentPanel();
    priceMatrixPanel.setLayout(new BoxLayout(priceMatrixPanel, BoxLayout.Y_AXIS));
    // The strut is the side row's preferred height plus 5 pixels, so the matrix starts below the
    // level of the side rows.
    priceMatrixPanel.add(Box.createVerticalStrut(bidField.getPreferredSize().height + 5));
    priceMatrixPanel.add(quoteSet.getQuoteComponent());
    priceMatrixPanel.add(Box.createVerticalStrut(3));
    priceMatrixPanel.add(quoteSet.getSynthComponent());

    ComponentPanel mainPanel = new ComponentPanel();
    mainPanel.setLayout(new BorderLayout());
    mainPanel.add(priceMatrixPanel, BorderLayout.WEST);
    mainPanel.add(sidesAndAmountsPanel, BorderLayout.CENTER);

    add(header);
    add(Box.createVerticalStrut(5));
    add(mainPanel);
    add(Box.createVerticalStrut(5));
    add(separator);
    add(Box.createVerticalStrut(5));
    add(actions);
    add(Box.createVerticalStrut(5));

    // Decided by the TakerFlag, not by the account's taker setting used above.
    if (takerFlag.getTaker()) {
      add(extraPanel);
      add(Box.createVerticalStrut(5));
    }

    add(footer);
  }

  @Override
  public void onClose() {
    super.requestClose();
  }

  @Override
  public void setRfq(Rfq rfq) {
    // One BacktestConfig wrapping the RFQ is shared by both entry panels and both side rows; the
    // amount rows and actions do not get it.
    BacktestConfig rfqAccess = new BacktestConfig(rfq);
    bidPanel.setConfig(rfqAccess);
    askPanel.setConfig(rfqAccess);
    bidField.setConfig(rfqAccess);
    askField.setConfig(rfqAccess);
  }

  @Override
  protected void onCommand(String s) {
    // CLOSE asks the popup to close; every other command goes to the base handling.
    if ("CLOSE".equals(s)) {
      super.requestClose();
    } else {
      super.onCommand(s);
    }
  }
}
