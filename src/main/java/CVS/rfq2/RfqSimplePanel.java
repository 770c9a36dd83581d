/*
 * Builds the reduced RFQ popup with the same header, side rows, entry panels, action panel and
 * footer as the full panel. It has no price matrix, amount rows, market data or extra panel.
 * Instead of setting the action panel's bid and ask sources once, it registers a SidesRefresher in
 * the RFQ context. The refresher reads the package-private fields below and sets the sources,
 * swapped for a taker.
 */
package CVS.rfq2;

import CVS.ComponentsV2.PopupContent;
import CVS.i18n.Messages;
import CVS.util.ContextRegistry;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import CVS.ComponentsV2.ComponentPanel;

class RfqSimplePanel extends PopupContent implements ClosableView {
  private ConditionChangeListener header;
  private SideRow bidField;
  private CachedFont askField;
  /**
   * Package-private so SidesRefresher can read the entry panels, the action panel and the taker
   * setting.
   */
  HighlightRules bidPanel;
  ButtonActionListener askPanel;
  ContractWrapper actionPanel;
  private PreviousOrdersContingency footer;
  boolean taker;

  public RfqSimplePanel(TakerFlag takerFlag, OrderEntryModel orderEntryModel, Account account) {
    taker = account.isTaker();

    setTitle(taker ? Messages.getMessage("RFQ", "id_market_taker_title") : Messages.getMessage("RFQ", "id_market_maker_title"));

    header = new ConditionChangeListener(orderEntryModel);
    bidField = new SideRow(orderEntryModel);
    askField = new CachedFont(orderEntryModel);
    bidPanel = new HighlightRules(orderEntryModel);
    askPanel = new ButtonActionListener(orderEntryModel);
    actionPanel = new ContractWrapper(orderEntryModel, account);
    footer = new PreviousOrdersContingency();

    buildLayout();

    actionPanel.setListener(this);
    footer.setListener(getActionListener());

    // Registered last, after the fields the refresher reads are set.
    ContextRegistry.getOrCreateInstance().getContext("RFQ").register(new SidesRefresher(this));
  }

  @Override
  public void dispose() {
    if (canClose()) {
      return;
    }

    // Listeners are removed before the parts are disposed; super.dispose runs last.
    actionPanel.removeListener(this);
    footer.removeListener(getActionListener());

    header.dispose();
    askField.dispose();
    bidField.dispose();
    bidPanel.dispose();
    askPanel.dispose();
    actionPanel.dispose();
    footer.dispose();

    super.dispose();
  }

  private void buildLayout() {
    JSeparator separator = new JSeparator(SwingConstants.HORIZONTAL);

    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    setBorder(BorderFactory.createEmptyBorder(5, 8, 5, 8));

    // Local column containers shadow the fields; this.bidPanel and this.askPanel are the entry
    // panels inside them.
    ComponentPanel bidPanel = new ComponentPanel();
    bidPanel.setLayout(new BoxLayout(bidPanel, BoxLayout.Y_AXIS));
    bidPanel.add(bidField);
    bidPanel.add(Box.createVerticalStrut(3));
    bidPanel.add(this.bidPanel);

    ComponentPanel askPanel = new ComponentPanel();
    askPanel.setLayout(new BoxLayout(askPanel, BoxLayout.Y_AXIS));
    askPanel.add(askField);
    askPanel.add(Box.createVerticalStrut(3));
    askPanel.add(this.askPanel);

    // a taker sees the sides in reverse order
    if (taker) {
      ComponentPanel tmpPanel = askPanel;
      askPanel = bidPanel;
      bidPanel = tmpPanel;
    }

    ComponentPanel comp = new ComponentPanel();

    // Two equal columns with 20-pixel gaps; for a taker the left one is the ask column.
    comp.setLayout(new GridLayout(1, 2, 20, 20));
    comp.add(bidPanel);
    comp.add(askPanel);

    add(header);
    add(Box.createVerticalStrut(5));
    add(comp);
    add(Box.createVerticalStrut(5));
    add(separator);
    add(Box.createVerticalStrut(5));
    add(actionPanel);
    add(Box.createVerticalStrut(5));
    add(footer);
  }

  @Override
  public void onClose() {
    super.requestClose();
  }

  @Override
  protected void onCommand(String s) {
    // CLOSE requests closing; other commands fall through to the base class.
    if ("CLOSE".equals(s)) {
      super.requestClose();
    } else {
      super.onCommand(s);
    }
  }
}
