/*
 * Builds the basic RFQ popup. The constructor creates every child panel from the shared
 * OrderEntryModel, some also from the Account, groups them in an RfqPanelGroup and a
 * TheorPairSync, and lays them out. It then wires listeners and tells the ContractWrapper which
 * side component is primary. Whether the account is a taker picks the title and mirrors the two
 * side columns. dispose undoes the listener registrations, releases the group and synchronizer,
 * then disposes each child before the superclass.
 */
package CVS.rfq2;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

class RfqPanelBasic extends PopupContent
    implements RfqPanelView
{
    /******************** Members **********************/

    private ConditionChangeListener header;
    private SideRow quoteTop;
    private CachedFont quoteSummary;
    private HighlightRules sideOne;
    private ButtonActionListener sideTwo;
    private KeyHandler spreadPanel;
    private TheorBidRow sideOneDetails;
    private TheorAskRow sideTwoDetails;

    private RfqPanelGroup quoteActions;
    private TheorPairSync synchronizer;

    private ContractWrapper positionCheck;
    private PreviousOrdersContingency message;

    private boolean isMarketTaker;

    /******************** Construction **********************/

    public RfqPanelBasic(
            TakerFlag isTaker,
            OrderEntryModel controller,
            Account account)
    {
        super();
        // The taker flag is read once here and drives the title, the column swap in buildLayout
        // and the primary/secondary choice at the end of the constructor.
        isMarketTaker = account.isTaker();
        setTitle(
                isMarketTaker ?
                        Messages.getMessage("RFQ", "id_market_taker_title") :
                        Messages.getMessage("RFQ", "id_market_maker_title"));

        // instantiate the panels
        header = new ConditionChangeListener(controller);
        quoteTop = new SideRow(controller);
        quoteSummary = new CachedFont(controller);
        sideOne = new HighlightRules(controller);
        sideTwo = new ButtonActionListener(controller);
        spreadPanel = new KeyHandler(controller, account);
        sideOneDetails = new TheorBidRow(controller, account);
        sideTwoDetails = new TheorAskRow(controller, account);

        positionCheck = new ContractWrapper(controller, account);
        message = new PreviousOrdersContingency();

        // The group receives both side panels, both theoretical rows, the spread panel and the
        // position check; buildLayout places its quote and theor components in the label column.
        quoteActions = new RfqPanelGroup(
                sideOne, sideTwo,
                sideOneDetails, sideTwoDetails,
                spreadPanel, positionCheck);
        synchronizer = new TheorPairSync(
                spreadPanel, sideOneDetails, sideTwoDetails);

        // Must run after every child exists, since it adds them all and reads quoteTop's preferred
        // height.
        buildLayout();

        // Listeners are attached only after layout; dispose removes these same two before
        // releasing anything.
        positionCheck.addListener(this);
        message.addListener(getActionListener());

        // The primary component is the side panel that ends up in the first column: sideOne for a
        // maker, sideTwo for a taker, matching the swap in buildLayout.
        positionCheck.setPrimaryComponent(isMarketTaker ? sideTwo.getComponent() : sideOne.getComponent());
        positionCheck.setSecondaryComponent(isMarketTaker ? sideOne.getComponent() : sideTwo.getComponent());
    }

    /**
     * Clean up listeners and dispose of the child panels.
     */
    @Override
    public void dispose() {
        if(canClose()) {
            return;
        }

        positionCheck.removeListener(this);
        message.removeListener(getActionListener());

        // The group and synchronizer are released before the panels they hold are disposed.
        synchronizer.release();
        quoteActions.release();

        header.dispose();
        quoteSummary.dispose();
        quoteTop.dispose();
        sideOne.dispose();
        sideTwo.dispose();
        spreadPanel.dispose();
        sideOneDetails.dispose();
        sideTwoDetails.dispose();
        positionCheck.dispose();
        message.dispose();
        super.dispose();
    }

    /**
     * Lay out all of the panels.
     */
    private void buildLayout() {
        // create separators
        JSeparator horizontal = new JSeparator(SwingConstants.HORIZONTAL);

        // top-level layout
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setBorder(BorderFactory.createEmptyBorder(5, 8, 5, 8));

        // make side one panel
        ComponentPanel side1 = new ComponentPanel();
        side1.setLayout(new BoxLayout(side1, BoxLayout.Y_AXIS));
        side1.add(quoteTop);
        side1.add(Box.createVerticalStrut(3));
        side1.add(sideOne);
        side1.add(Box.createVerticalStrut(3));
        side1.add(sideOneDetails);

        // make side two panel
        ComponentPanel side2 = new ComponentPanel();
        side2.setLayout(new BoxLayout(side2, BoxLayout.Y_AXIS));
        side2.add(quoteSummary);
        side2.add(Box.createVerticalStrut(3));
        side2.add(sideTwo);
        side2.add(Box.createVerticalStrut(3));
        side2.add(sideTwoDetails);

        // do we swap sides
        if(isMarketTaker) {
            ComponentPanel swap;
            swap = side2;
            side2 = side1;
            side1 = swap;
        }

        // make center panel
        ComponentPanel spread = new ComponentPanel();
        spread.setLayout(new BoxLayout(spread, BoxLayout.Y_AXIS));
        // The center strut is three pixels shorter than the quoteTop row. With a 24-pixel row it
        // is 21 pixels, so spreadPanel starts at 21 while the next side row starts at 27, after
        // quoteTop and its 3-pixel strut.
        spread.add(Box.createVerticalStrut(quoteTop.getPreferredSize().height - 3));
        spread.add(spreadPanel);

        // arrange sides into three columns
        ComponentPanel columns = new ComponentPanel();
        // One row of three equal-width columns with 20-pixel gaps; the spread panel is always the
        // middle one.
        columns.setLayout(new GridLayout(1, 3, 20, 20));
        columns.add(side1);
        columns.add(spread);
        columns.add(side2);

        ComponentPanel sides = new ComponentPanel();
        sides.setLayout(new BoxLayout(sides, BoxLayout.Y_AXIS));
        // The label column is offset by the full quoteTop height so its rows sit below the top row
        // of the side columns.
        sides.add(Box.createVerticalStrut(quoteTop.getPreferredSize().height));
        sides.add(quoteActions.getQuoteComponent());
        sides.add(quoteActions.getTheorComponent());

        // arrange everything together
        ComponentPanel main = new ComponentPanel();
        main.setLayout(new BorderLayout());
        // WEST takes the label column's preferred width and CENTER gives all remaining width to
        // the three columns.
        main.add(sides, BorderLayout.WEST);
        main.add(columns, BorderLayout.CENTER);

        // assemble the final structure
        add(header);
        add(Box.createVerticalStrut(5));
        add(main);
        add(Box.createVerticalStrut(5));
        add(horizontal);
        add(Box.createVerticalStrut(5));
        add(positionCheck);
        add(Box.createVerticalStrut(5));
        add(message);
    }

    /**
     * Force this window to be closed.
     */
    @Override
    public void onClose() {
        requestClose();
    }

    @Override
    protected void onCommand(String command) {
        // Comparing from the literal means a null command falls through to the superclass rather
        // than throwing.
        if("CLOSE".equals(command)) {
            requestClose();
        }
        else {
            super.onCommand(command);
        }
    }
}
