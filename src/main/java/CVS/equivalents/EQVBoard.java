/*
 * Builds and drives a Swing quote board with three columns: an ask futures table on the left, a
 * central panel in the middle and a bid futures table on the right. The central panel holds a
 * contract selector above a grid of spot, swap and forward-point input rows. The constructor
 * registers the board with its QuoteModel and then calls createComponents and applyStyles, in that
 * order. Quote callbacks post a RefreshTask, whose refreshValues fills the labels from the
 * QuoteModel and from the snapshot kept by onBook. The inverted flag set by applyViewMode decides
 * whether that fill uses the straight or the side-swapped mapping. setTheme and applyFont repost
 * themselves through ThemeTask and FontTask when called off the event thread, and formatRate takes
 * its two colors from the values setTheme stores.
 */
package CVS.equivalents;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.font.FontUtils;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.border.CompoundBorder;

/**
 * Listens both to quotes (onQuote) and to book snapshots (onBook); the three top cells of the
 * central grid and several listeners are each handed this board.
 */
public class EQVBoard extends ComponentPanel implements QuoteListener, BookListener {
    private ForwardPointsPanel leftCell;
    InstrumentSizePanel centerCell;
    VolumeNotionalPanel rightCell;
    private ContractSelectorPanel contractPanel;
    JPanel sidePanel;
    JPanel bidSidePanel;
    JPanel askSidePanel;
    private JPanel contractContainer;
    JPanel footerPanel;
    JPanel footerLeftPanel;
    JPanel footerRightPanel;
    JLabel titleLabel;
    JLabel subtitleLabel;
    JLabel footerLabel;
    JLabel bidRateLabel;
    JLabel askRateLabel;
    JLabel spreadLabel;
    JLabel highTitleLabel;
    JLabel lowTitleLabel;
    JLabel changeLabel;
    JLabel highLabel;
    JLabel lowLabel;
    private JPanel bidSpotPanel;
    private JPanel valuePanel;
    private JPanel askSpotPanel;
    private JPanel bidSwapPanel;
    private JPanel askSwapPanel;
    private JPanel swapValuePanel;
    private JLabel bidSpotLabel;
    private JLabel askSpotLabel;
    private JLabel bidValueLabel;
    private JLabel askValueLabel;
    private JLabel bidSwapLabel;
    private JLabel bidSwapValueLabel;
    private JLabel askSwapValueLabel;
    private JLabel askSwapLabel;
    private JPanel forwardPanel;
    private JPanel inputPanel;
    private JPanel buttonPanel;
    private JLabel forwardPointsLabel;
    JTextField bidInputField;
    JTextField askInputField;
    private JButton submitButton;
    private FuturesTablePanel askTable;
    private FuturesTablePanel bidTable;
    /**
     * Supplies the texts and tooltips read on each refresh and receives the quote side chosen by
     * setColorMode.
     */
    QuoteModel rateSource;
    /**
     * Created in createComponents; onBook subscribes through it under its lock, and dispose
     * releases it.
     */
    private QuoteSubscriptions refresher;
    /**
     * Latest table handed to onBook; refreshValues reads every detail field from it.
     */
    private ValueTable quoteSnapshot;
    /**
     * True after applyViewMode(INDIRECT), false after DIRECT; picks which snapshot side fills the
     * bid and ask labels.
     */
    private boolean inverted;
    /**
     * Initial text written into both forward-point input fields.
     */
    String defaultInput = "0.00";
    RateMonitor quoteService;
    private OrderedMap boardConfig;
    EqvSettings theme;
    /**
     * Used only by formatRate: foreColor for the leading digits, backColor for the bold last two;
     * setTheme sets both.
     */
    private Color foreColor;
    private Color backColor;
    /**
     * While this is null, refreshValues resets the board instead of reading quoteSnapshot.
     */
    Contract currentQuote;
    private SubmitListener submitListener;


    public EQVBoard(OrderedMap boardConfig, RateMonitor quoteService, QuoteModel rateSource, EqvSettings theme) {

        this.quoteService = quoteService;
        this.boardConfig = boardConfig;
        this.theme = theme;
        this.rateSource = rateSource;
        rateSource.addQuoteListener(this);
        // createComponents must come first, because applyStyles adds, lays out and colors the
        // labels, panels and cells it creates and would meet null fields otherwise.
        createComponents();
        applyStyles();

    }

    @Override
    public void dispose() {
        // Disposes this panel first, then both futures tables; refresher is released only if it
        // was created.
        super.dispose();
        this.bidTable.dispose();
        this.askTable.dispose();
        if (this.refresher != null) {
            this.refresher.release();
        }

    }

    /**
     * Switching contract blanks every value with "-" and resets both tables until the next refresh
     * fills them again.
     */
    public void updateContract(ContractData contract) {
        this.contractPanel.setContract(contract);
        this.clearValues();
    }

    /**
     * Keeps the snapshot for later refreshes, then subscribes to every quote field; holding the
     * refresher's lock keeps the subscription from interleaving with other code that synchronizes
     * on that same lock.
     */
    @Override
    public void onBook(ValueTable quoteSnapshot, ObjectList book) {

        this.quoteSnapshot = quoteSnapshot;
        synchronized (this.refresher.getLock()) {
            this.refresher.subscribe(QuoteField.ALL);

        }
    }

    /**
     * Passes the settings straight to the contract selector as its entries.
     */
    public void setSettings(OrderedMap settings) {
        this.contractPanel.setEntries(settings);
    }

    /**
     * Only instantiates components; layout, listeners, borders and colors are added by
     * applyStyles.
     */
    private void createComponents() {

        // Must exist before onBook is first called, since onBook locks on it and subscribes
        // through it.
        this.refresher = new QuoteSubscriptions(this);
        this.contractPanel = new ContractSelectorPanel(this.boardConfig);
        // Each label starts as a single space so it reserves a line of text height before any
        // value arrives.
        this.bidSpotLabel = new JLabel(" ");
        this.bidValueLabel = new JLabel(" ");
        this.askValueLabel = new JLabel(" ");
        this.askSpotLabel = new JLabel(" ");
        this.bidSwapLabel = new JLabel(" ");
        this.askSwapLabel = new JLabel(" ");
        this.bidSwapValueLabel = new JLabel(" ");
        this.askSwapValueLabel = new JLabel(" ");
        this.forwardPanel = new JPanel();
        this.inputPanel = new JPanel();
        this.buttonPanel = new JPanel();
        this.bidSpotPanel = new JPanel();
        this.valuePanel = new JPanel();
        this.askSpotPanel = new JPanel();
        this.bidSwapPanel = new JPanel();
        this.askSwapPanel = new JPanel();
        this.swapValuePanel = new JPanel();
        this.bidInputField = new JTextField();
        this.askInputField = new JTextField();
        // Has to follow the creation of both fields, since it writes the default text into each.
        this.setInputText(this.defaultInput);
        this.submitButton = new JButton("Submit");
        this.forwardPointsLabel = new JLabel("Forward Points =");
        // The bid table starts on TableSide.BID_TABLE and the ask table on ASK_TABLE;
        // applyViewMode can later swap these sides.
        this.bidTable = new FuturesTablePanel(this, TableSide.BID_TABLE, true);
        this.askTable = new FuturesTablePanel(this, TableSide.ASK_TABLE, false);
        this.leftCell = new ForwardPointsPanel(this);
        this.centerCell = new InstrumentSizePanel(this);
        this.rightCell = new VolumeNotionalPanel(this);
    }

    protected void applyStyles() {
        // The theme must hold an Integer under "Font Size" and a Boolean under "Bold"; a missing
        // "Bold" fails when unboxed.
        Integer fontSize = (Integer) this.theme.getProperty("Font Size");
        Font font = (Boolean) this.theme.getProperty("Bold") ? FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD) : FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        // deriveFont with a float changes only the size, so a setting of 12 gives a 12-point copy
        // of the chosen default font.
        font = font.deriveFont((float) fontSize);
        this.setFont(font);
        this.setBackground(Color.white);
        // One key listener instance is shared by both input fields.
        DigitsOnlyKeyListener keyListener = new DigitsOnlyKeyListener(this);

        bidInputField.addKeyListener(keyListener);
        askInputField.addKeyListener(keyListener);
        ContractListener contractListener = new ContractListener(this);
        contractPanel.addListener(contractListener);
        contractPanel.setForegroundColor(this.theme.getColor("Contract and Forward Points Foreground"));
        contractPanel.setBackgroundColor(this.theme.getColor("Contract and Forward Points Panels Color"));
        contractPanel.applyBackground();
        contractPanel.applyForeground();
        // The 3-pixel white right edges on the left and center cells draw the gaps between the
        // three top cells.
        this.leftCell.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 3, Color.WHITE));
        this.centerCell.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 3, Color.WHITE));
        this.centerCell.setBackground(this.theme.getColor("Contract and Forward Points Panels Color"));
        // Spot labels hug the center column: the bid label is aligned right and the ask label
        // left, with the value pair between them.
        FlowLayout bidSpotLayout = new FlowLayout();
        bidSpotLayout.setAlignment(FlowLayout.RIGHT);
        this.bidSpotPanel.setLayout(bidSpotLayout);
        this.bidSpotPanel.add(this.bidSpotLabel);
        FlowLayout askSpotLayout = new FlowLayout();
        askSpotLayout.setAlignment(FlowLayout.LEFT);
        this.askSpotPanel.setLayout(askSpotLayout);
        this.askSpotPanel.add(this.askSpotLabel);
        SpringLayout springLayout = new SpringLayout();
        this.valuePanel.setLayout(springLayout);
        this.valuePanel.add(this.bidValueLabel);
        this.valuePanel.add(this.askValueLabel);

        this.bidSpotLabel.setForeground(this.theme.getColor("Table Header Foreground Color"));
        this.bidSpotPanel.setBackground(this.theme.getColor("Table Header Background Color"));
        // Top and bottom 3-pixel white strips separate the spot row from the rows above and below.
        this.bidSpotPanel.setBorder(BorderFactory.createMatteBorder(3, 0, 3, 0, Color.WHITE));
        this.valuePanel.setBackground(this.theme.getColor("Table Header Background Color"));
        this.valuePanel.setBorder(BorderFactory.createMatteBorder(3, 0, 3, 0, Color.WHITE));
        this.askSpotLabel.setForeground(this.theme.getColor("Table Header Foreground Color"));
        this.askSpotPanel.setBackground(this.theme.getColor("Table Header Background Color"));
        this.askSpotPanel.setBorder(BorderFactory.createMatteBorder(3, 0, 3, 0, Color.WHITE));
        // The bid value sits 10 pixels in from the left edge and the ask value 10 pixels in from
        // the right, hence -10 against East; both sit 5 pixels below the top.
        springLayout.putConstraint("West", this.bidValueLabel, 10, "West", this.valuePanel);
        springLayout.putConstraint("East", this.askValueLabel, -10, "East", this.valuePanel);
        springLayout.putConstraint("North", this.bidValueLabel, 5, "North", this.valuePanel);
        springLayout.putConstraint("North", this.askValueLabel, 5, "North", this.valuePanel);
        new FlowLayout().setAlignment(FlowLayout.RIGHT);
        // The swap panels reuse the spot panels' FlowLayout instances, so they share the same
        // right and left alignment.
        this.bidSwapPanel.setLayout(bidSpotLayout);
        this.bidSwapPanel.add(this.bidSwapLabel);
        new FlowLayout().setAlignment(FlowLayout.LEFT);
        this.askSwapPanel.setLayout(askSpotLayout);
        this.askSwapPanel.add(this.askSwapLabel);
        SpringLayout swapLayout = new SpringLayout();
        // swapLayout, installed further down, replaces this layout and carries the constraints for
        // the swap value labels.
        this.swapValuePanel.setLayout(springLayout);
        this.swapValuePanel.add(this.bidSwapValueLabel);
        this.swapValuePanel.add(this.askSwapValueLabel);
        this.askSwapPanel.setForeground(this.theme.getColor("Equivalent Quantity Foreground"));
        this.askSwapLabel.setForeground(this.theme.getColor("Equivalent Quantity Foreground"));
        this.bidSwapValueLabel.setForeground(this.theme.getColor("Equivalent Rate Foreground"));
        this.askSwapValueLabel.setForeground(this.theme.getColor("Equivalent Rate Foreground"));
        this.bidSwapPanel.setBackground(this.theme.getColor("Equivalent Quantity Background"));
        // The bid swap cell gets bottom and right strips and the ask swap cell bottom and left
        // strips, framing the swap value cell between them.
        this.bidSwapPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 3, 3, Color.WHITE));
        this.askSwapPanel.setBackground(this.theme.getColor("Equivalent Quantity Background"));
        this.askSwapPanel.setBorder(BorderFactory.createMatteBorder(0, 3, 3, 0, Color.WHITE));
        this.swapValuePanel.setLayout(swapLayout);
        this.swapValuePanel.setBackground(this.theme.getColor("Equivalent Rate Background"));
        this.swapValuePanel.setBorder(BorderFactory.createMatteBorder(0, 0, 3, 0, Color.WHITE));
        // The swap value pair is placed like the spot value pair: 10 pixels in from each side and
        // 5 below the top.
        swapLayout.putConstraint("West", this.bidSwapValueLabel, 10, "West", this.swapValuePanel);
        swapLayout.putConstraint("East", this.askSwapValueLabel, -10, "East", this.swapValuePanel);
        swapLayout.putConstraint("North", this.bidSwapValueLabel, 5, "North", this.swapValuePanel);
        swapLayout.putConstraint("North", this.askSwapValueLabel, 5, "North", this.swapValuePanel);
        this.forwardPointsLabel.setForeground(this.theme.getColor("Contract and Forward Points Foreground"));
        FlowLayout spreadLayout = new FlowLayout();
        spreadLayout.setAlignment(FlowLayout.RIGHT);
        this.forwardPanel.setLayout(spreadLayout);
        this.forwardPanel.add(this.forwardPointsLabel);
        // 5-pixel struts pad the outer edges and glue pushes the two fields apart;
        // arrangeInputFields rebuilds this same sequence when the order changes.
        BoxLayout boxLayout = new BoxLayout(this.inputPanel, BoxLayout.X_AXIS);
        this.inputPanel.setLayout(boxLayout);
        this.inputPanel.add(Box.createHorizontalStrut(5));
        this.inputPanel.add(this.bidInputField);
        this.inputPanel.add(Box.createHorizontalGlue());
        this.inputPanel.add(this.askInputField);
        this.inputPanel.add(Box.createHorizontalStrut(5));
        this.inputPanel.setBackground(this.theme.getColor("Contract and Forward Points Panels Color"));
        this.forwardPanel.setBackground(this.theme.getColor("Contract and Forward Points Panels Color"));
        this.buttonPanel.setBackground(this.theme.getColor("Contract and Forward Points Panels Color"));
        this.submitListener = new SubmitListener(this);
        this.submitButton.addActionListener(submitListener);
        // The button sits at the left of its panel, with glue taking the remaining width.
        this.buttonPanel.setLayout(new BoxLayout(this.buttonPanel, BoxLayout.X_AXIS));
        this.buttonPanel.add(this.submitButton);
        this.buttonPanel.add(Box.createHorizontalGlue());
        // Contract selector row: left-aligned, with a white strip underneath that separates it
        // from the grid.
        this.contractContainer = new JPanel();
        this.contractContainer.setBackground(this.theme.getColor("Contract and Forward Points Panels Color"));
        this.contractContainer.setBorder(BorderFactory.createMatteBorder(0, 0, 3, 0, Color.WHITE));
        this.contractContainer.setLayout(new FlowLayout(FlowLayout.LEFT));
        this.contractContainer.add(this.contractPanel);
        // Grid rows 1 to 4 hold the top cells, the spot row, the swap row, and then the
        // forward-points label, inputs and submit button; every cell fills its whole area.
        JPanel tableTab = new JPanel();
        tableTab.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.BOTH;
        gbc.ipady = 0;
        // Set once and kept for every cell, these equal weights of 0.10 give each column and row
        // the same share of spare space.
        gbc.weightx = 0.10D;
        gbc.weighty = 0.10D;
        gbc.gridx = 0;
        gbc.gridy = 1;
        tableTab.add(this.leftCell, gbc);
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridx = 1;
        gbc.gridy = 1;
        tableTab.add(this.centerCell, gbc);
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridx = 2;
        gbc.gridy = 1;
        tableTab.add(this.rightCell, gbc);
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridx = 0;
        gbc.gridy = 2;
        tableTab.add(this.bidSpotPanel, gbc);
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridx = 1;
        gbc.gridy = 2;
        tableTab.add(this.valuePanel, gbc);
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridx = 2;
        gbc.gridy = 2;
        tableTab.add(this.askSpotPanel, gbc);
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridx = 0;
        gbc.gridy = 3;
        tableTab.add(this.bidSwapPanel, gbc);
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridx = 1;
        gbc.gridy = 3;
        tableTab.add(this.swapValuePanel, gbc);
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridx = 2;
        gbc.gridy = 3;
        tableTab.add(this.askSwapPanel, gbc);
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridx = 0;
        gbc.gridy = 4;
        tableTab.add(this.forwardPanel, gbc);
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridx = 1;
        gbc.gridy = 4;
        tableTab.add(this.inputPanel, gbc);
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridx = 2;
        gbc.gridy = 4;
        tableTab.add(this.buttonPanel, gbc);
        // One border instance, a 1-pixel light gray line around a 3-pixel white margin, is shared
        // by the central panel and both tables.
        CompoundBorder cpb = BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY, 1),
                BorderFactory.createMatteBorder(3, 3, 3, 3, Color.white));
        JPanel tablePanel = new JPanel();
        tablePanel.setLayout(new BoxLayout(tablePanel, BoxLayout.Y_AXIS));
        tablePanel.setBorder(cpb);
        tablePanel.add(this.contractContainer);
        tablePanel.add(tableTab);
        this.askTable.setBorder(cpb);
        this.bidTable.setBorder(cpb);
        // Horizontal order is ask table, central panel, bid table, spaced by 5- and 10-pixel
        // struts.
        this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        this.add(Box.createHorizontalStrut(5));
        this.add(this.askTable);
        this.add(Box.createHorizontalStrut(10));
        this.add(tablePanel);
        this.add(Box.createHorizontalStrut(10));
        this.add(this.bidTable);
        this.add(Box.createHorizontalStrut(5));
    }

    /**
     * Only the mode being entered is applied: DIRECT restores the table sides and sets the center
     * text, INDIRECT flips the sides and the input order, INDEX hides the inputs, and other values
     * change nothing. A null viewMode throws NullPointerException in the switch.
     */
    void applyViewMode(RateType viewMode) {
        switch (viewMode) {
            case DIRECT:
                this.askTable.setTableSide(TableSide.ASK_TABLE);
                this.bidTable.setTableSide(TableSide.BID_TABLE);
                this.centerCell.setSecondValue("Inverse Quote Conversion");
                this.inverted = false;
                break;
            case INDIRECT:
                // Makes refreshValues take the crossed mapping, so the labels follow the swapped
                // tables.
                this.inverted = true;
                setInputOrder(true);
                this.askTable.setTableSide(TableSide.BID_TABLE);
                this.bidTable.setTableSide(TableSide.ASK_TABLE);
                break;
            case INDEX:
                this.setInputsVisible(false);
                break;
            default:
                break;
        }

    }

    @Override
    public void onQuote(QuoteField quote) {
        // Any changed field schedules a full refreshValues through SwingUtils.invokeLater instead
        // of touching labels from the calling thread; the field argument itself is not used.
        SwingUtils.invokeLater(new RefreshTask(this));
    }

    private void setInputText(String text) {
        this.bidInputField.setText(text);
        this.askInputField.setText(text);
    }

    /**
     * Hides or shows the forward-points label, both input fields and the submit button; the panels
     * that hold them stay in place.
     */
    private void setInputsVisible(boolean visible) {
        this.submitButton.setVisible(visible);
        this.forwardPointsLabel.setVisible(visible);
        this.bidInputField.setVisible(visible);
        this.askInputField.setVisible(visible);
    }

    private void setInputOrder(boolean inverse) {
        arrangeInputFields(inverse);
    }

    private void arrangeInputFields(boolean inverse) {
        // removeAll before re-adding keeps the panel from piling up duplicate struts and glue.
        // With inverse true the ask field comes first, so INDIRECT shows ask then bid.
        this.inputPanel.removeAll();
        this.inputPanel.add(Box.createHorizontalStrut(5));
        if (inverse) {
            this.inputPanel.add(this.askInputField);
            this.inputPanel.add(Box.createHorizontalGlue());
            this.inputPanel.add(this.bidInputField);
        } else {
            this.inputPanel.add(this.bidInputField);
            this.inputPanel.add(Box.createHorizontalGlue());
            this.inputPanel.add(this.askInputField);
        }

        this.inputPanel.add(Box.createHorizontalStrut(5));
    }

    /**
     * "-" marks every detail value as empty; the change label is also hidden, the center cell is
     * blanked and both tables are reset.
     */
    private void clearValues() {
        this.bidSpotLabel.setText("-");
        this.askSpotLabel.setText("-");
        this.bidValueLabel.setText("-");
        this.askValueLabel.setText("-");
        this.bidSwapLabel.setText("-");
        this.askSwapLabel.setText("-");
        this.bidSwapValueLabel.setText("-");
        this.askSwapValueLabel.setText("-");
        this.changeLabel.setVisible(false);
        this.centerCell.setValue("-");
        this.centerCell.setSecondValue("");
        this.askTable.reset();
        this.bidTable.reset();
    }

    /**
     * The high, low and last rows, the volume and notional labels and the tooltips are refreshed
     * even when no quote is current; only the detail grid depends on currentQuote.
     */
    protected void refreshValues() {
        this.askRateLabel.setText(this.rateSource.getLowText());
        this.bidRateLabel.setText(this.rateSource.getHighText());
        this.spreadLabel.setText(this.rateSource.getLastPriceText());
        this.highLabel.setText(this.rateSource.getVolumeText());
        this.lowLabel.setText(this.rateSource.getNotionalText());
        this.bidRateLabel.setToolTipText(this.rateSource.getBidRateTooltip());
        this.askRateLabel.setToolTipText(this.rateSource.getAskRateTooltip());
        this.spreadLabel.setToolTipText(this.rateSource.getSpreadTooltip());

        // Without a current quote every value is reset
        if (this.currentQuote == null) {
            this.clearValues();
            return;
        }

        // Set values based on inversion state
        if (!this.inverted) {
            // The direct view copies bid entries into bid labels; the inverted view uses
            // askSpotBlank, which crosses them.
            this.bidSpotBlank(this.quoteSnapshot);
        } else {
            this.askSpotBlank(this.quoteSnapshot);
        }
    }

    /**
     * Copies each snapshot entry to the label on its own side. Only the two value labels pass
     * through formatRate, so only they get the two-color HTML form.
     */
    private void bidSpotBlank(final ValueTable quoteSnapshot) {
        this.bidSpotLabel.setText(quoteSnapshot.getDisplayString("bs"));
        this.askSpotLabel.setText(quoteSnapshot.getDisplayString("as"));
        this.bidValueLabel.setText(this.formatRate(quoteSnapshot.getDisplayString("bv")));
        this.askValueLabel.setText(this.formatRate(quoteSnapshot.getDisplayString("av")));
        this.bidSwapLabel.setText(quoteSnapshot.getDisplayString("bss"));
        this.askSwapLabel.setText(quoteSnapshot.getDisplayString("ass"));
        this.bidSwapValueLabel.setText(quoteSnapshot.getDisplayString("bsv"));
        this.askSwapValueLabel.setText(quoteSnapshot.getDisplayString("asv"));

    }

    /**
     * Mirror of bidSpotBlank: each bid label takes the ask entry and each ask label the bid entry,
     * matching the table sides swapped in INDIRECT mode.
     */
    private void askSpotBlank(final ValueTable quoteSnapshot) {
        this.bidSpotLabel.setText(quoteSnapshot.getDisplayString("as"));
        this.askSpotLabel.setText(quoteSnapshot.getDisplayString("bs"));
        this.bidValueLabel.setText(this.formatRate(quoteSnapshot.getDisplayString("av")));
        this.askValueLabel.setText(this.formatRate(quoteSnapshot.getDisplayString("bv")));
        this.bidSwapLabel.setText(quoteSnapshot.getDisplayString("ass"));
        this.askSwapLabel.setText(quoteSnapshot.getDisplayString("bss"));
        this.bidSwapValueLabel.setText(quoteSnapshot.getDisplayString("asv"));
        this.askSwapValueLabel.setText(quoteSnapshot.getDisplayString("bsv"));

    }

    /**
     * The three contract getters read the selector's current selections and contract name on each
     * call, with no caching here.
     */
    public String getContractValue() {
        return this.contractPanel.getFirstSelection();
    }

    public String getContractLabel() {
        return this.contractPanel.getSecondSelection();
    }

    public String getContractUnit() {
        return this.contractPanel.getContractName();
    }

    public void setTheme(final EqvSettings newTheme) {
        // Off the event thread, this posts a ThemeTask that calls setTheme again, so all component
        // changes happen in the else branch once isOnEventThread reports true.
        if (!SwingUtils.isOnEventThread()) {
            SwingUtils.invokeLater(new ThemeTask(this, newTheme));
        } else {
            this.contractPanel.setBackgroundColor(newTheme.getColor("Contract and Forward Points Panels Color"));
            this.contractPanel.applyBackground();
            this.contractContainer.setBackground(newTheme.getColor("Contract and Forward Points Panels Color"));
            this.leftCell.setBackground(newTheme.getColor("Contract and Forward Points Panels Color"));
            this.centerCell.setBackground(newTheme.getColor("Contract and Forward Points Panels Color"));
            this.bidSpotPanel.setBackground(newTheme.getColor("Table Header Background Color"));
            this.valuePanel.setBackground(newTheme.getColor("Table Header Background Color"));
            this.askSpotPanel.setBackground(newTheme.getColor("Table Header Background Color"));
            this.bidSwapPanel.setBackground(newTheme.getColor("Equivalent Quantity Background"));
            this.askSwapPanel.setBackground(newTheme.getColor("Equivalent Quantity Background"));
            this.swapValuePanel.setBackground(newTheme.getColor("Equivalent Rate Background"));
            this.forwardPanel.setBackground(newTheme.getColor("Contract and Forward Points Panels Color"));
            this.inputPanel.setBackground(newTheme.getColor("Contract and Forward Points Panels Color"));
            this.buttonPanel.setBackground(newTheme.getColor("Contract and Forward Points Panels Color"));
            this.footerPanel.setBackground(newTheme.getColor("Contract and Forward Points Panels Color"));
            this.footerLeftPanel.setBackground(newTheme.getColor("Contract and Forward Points Panels Color"));
            this.footerRightPanel.setBackground(newTheme.getColor("Contract and Forward Points Panels Color"));
            this.sidePanel.setBackground(newTheme.getColor("Contract and Forward Points Panels Color"));
            this.bidSidePanel.setBackground(newTheme.getColor("Contract and Forward Points Panels Color"));
            this.askSidePanel.setBackground(newTheme.getColor("Contract and Forward Points Panels Color"));
            contractPanel.setForegroundColor(newTheme.getColor("Contract and Forward Points Foreground"));
            contractPanel.applyForeground();
            this.centerCell.setTextColor(newTheme.getColor("Contract and Forward Points Foreground"));
            this.bidSpotLabel.setForeground(newTheme.getColor("Table Header Foreground Color"));
            this.askSpotLabel.setForeground(newTheme.getColor("Table Header Foreground Color"));
            this.bidValueLabel.setForeground(newTheme.getColor("Contract and Forward Points Foreground"));
            this.askValueLabel.setForeground(newTheme.getColor("Contract and Forward Points Foreground"));
            this.forwardPointsLabel.setForeground(newTheme.getColor("Contract and Forward Points Foreground"));
            this.highTitleLabel.setForeground(newTheme.getColor("Contract and Forward Points Foreground"));
            this.highLabel.setForeground(newTheme.getColor("Contract and Forward Points Foreground"));
            this.lowTitleLabel.setForeground(newTheme.getColor("Contract and Forward Points Foreground"));
            this.lowLabel.setForeground(newTheme.getColor("Contract and Forward Points Foreground"));
            this.changeLabel.setForeground(newTheme.getColor("Contract and Forward Points Foreground"));
            this.askSwapPanel.setForeground(newTheme.getColor("Equivalent Quantity Foreground"));
            this.askSwapLabel.setForeground(newTheme.getColor("Equivalent Quantity Foreground"));
            this.bidSwapLabel.setForeground(newTheme.getColor("Equivalent Quantity Foreground"));
            this.bidSwapValueLabel.setForeground(newTheme.getColor("Equivalent Rate Foreground"));
            this.askSwapValueLabel.setForeground(newTheme.getColor("Equivalent Rate Foreground"));
            this.titleLabel.setForeground(newTheme.getColor("Contract and Forward Points Foreground"));
            this.bidRateLabel.setForeground(newTheme.getColor("Contract and Forward Points Foreground"));
            this.subtitleLabel.setForeground(newTheme.getColor("Contract and Forward Points Foreground"));
            this.askRateLabel.setForeground(newTheme.getColor("Contract and Forward Points Foreground"));
            this.footerLabel.setForeground(newTheme.getColor("Contract and Forward Points Foreground"));
            this.spreadLabel.setForeground(newTheme.getColor("Contract and Forward Points Foreground"));
            // These colors feed formatRate, so value labels already on screen keep their old
            // colors until the next refreshValues formats them again.
            this.setBackColor(newTheme.getColor("Last Two Digits Color"));
            this.setForeColor(newTheme.getColor("Table Header Foreground Color"));
            // The left and center cells and both tables are asked to refresh themselves, while the
            // right cell, the selector, the labels, the inputs and the button get the effective
            // font from newTheme directly.
            this.leftCell.refreshFont();
            this.centerCell.refreshFont();
            this.askTable.refreshAppearance();
            this.bidTable.refreshAppearance();
            Font thFont = FontUtils.getEffectiveFont(newTheme.getFontSettings());
            this.rightCell.applyFont(thFont);
            this.contractPanel.updateFont(thFont);
            this.bidSpotLabel.setFont(thFont);
            this.askValueLabel.setFont(thFont);
            this.bidValueLabel.setFont(thFont);
            this.askSpotLabel.setFont(thFont);
            this.bidSwapLabel.setFont(thFont);
            this.askSwapLabel.setFont(thFont);
            this.bidSwapValueLabel.setFont(thFont);
            this.askSwapValueLabel.setFont(thFont);
            this.forwardPointsLabel.setFont(thFont);
            this.bidInputField.setFont(thFont);
            this.askInputField.setFont(thFont);
            this.submitButton.setFont(thFont);
            // Input field sizes are recomputed from the new font's metrics.
            this.resizeInputs(thFont);
        }
    }

    // Renders the rate as HTML with its last two digits bold and in their own color
    public String formatRate(String rate) {
        if (rate != null) {
            if (rate.length() < 2) {
                return rate;
            } else {
                // Splits before the last two characters: "1.2345" gives "1.23" in foreColor and
                // "45" bold in backColor. Null and one-character input come back unchanged.
                String s1 = rate.substring(0, rate.length() - 2);
                String s2 = rate.substring(rate.length() - 2, rate.length());
                // The HTML is set on a throwaway JLabel and read back, so the string returned is
                // that same HTML.
                JLabel elm = new JLabel(s2);
                elm.setText("<html><font color=#" + this.toHexColor(this.foreColor) + ">" + s1 + "<b><font color=#" + this.toHexColor(this.backColor) + ">" + s2 + "</b></html>");
                return elm.getText().toString();
            }
        } else {
            return rate;
        }
    }


    /**
     * Color of the bold last two digits in formatRate.
     */
    public void setBackColor(Color backColor) {
        this.backColor = backColor;
    }

    /**
     * Color of the leading digits in formatRate.
     */
    public void setForeColor(Color foreColor) {
        this.foreColor = foreColor;
    }

    /**
     * Builds six lowercase hex digits from red, green and blue, ignoring alpha; a zero channel
     * gives "00", the same result %02x would give. For example, Color(255, 0, 16) gives "ff0010",
     * and a null color gives an empty string.
     */
    public String toHexColor(Color color) {
        if (color != null) {
            int r = color.getRed();
            int g = color.getGreen();
            int b = color.getBlue();
            String hex_r;
            if (r == 0) {
                hex_r = "00";
            } else {
                hex_r = String.format("%02x", r);
            }
            String hex_g;
            if (g == 0) {
                hex_g = "00";
            } else {
                hex_g = String.format("%02x", g);
            }
            String hex_b;
            if (b == 0) {
                hex_b = "00";
            } else {
                hex_b = String.format("%02x", b);
            }
            String hex = hex_r + hex_g + hex_b;
            return hex;
        } else {
            return "";
        }
    }

    /**
     * Starts as FORE and changes only through setColorMode.
     */
    private PriceDirection colorMode = PriceDirection.FORE;

    public void setColorMode(PriceDirection colorMode) {
        // Null and the current mode are ignored, so the rate source is told only on a real change;
        // BACK maps to QuoteSide.BACK and any other mode to FORE.
        if (colorMode != null && this.colorMode != colorMode) {
            this.colorMode = colorMode;
            QuoteSide priceAdjust = colorMode == PriceDirection.BACK ? QuoteSide.BACK : QuoteSide.FORE;
            this.rateSource.setQuoteSide(priceAdjust);
        }
    }

    /**
     * These getters return the text currently shown, so they reflect the last refresh or
     * clearValues rather than fresh quote data; the table getters return each table's title.
     */
    public String getBidRate() {
        return this.bidRateLabel.getText();
    }

    public String getAskRate() {
        return this.askRateLabel.getText();
    }

    public String getSpread() {
        return this.spreadLabel.getText();
    }

    public ContractSelectorPanel getContractPanel() {
        return this.contractPanel;
    }

    public String getHigh() {
        return this.highLabel.getText();
    }

    public String getLow() {
        return this.lowLabel.getText();
    }

    public String getChange() {
        return this.changeLabel.getText();
    }

    public String getBidSpot() {
        return this.bidSpotLabel.getText();
    }

    public String getAskSpot() {
        return this.askSpotLabel.getText();
    }

    public String getBidSwap() {
        return this.bidSwapLabel.getText();
    }

    public String getBidSwapValue() {
        return this.bidSwapValueLabel.getText();
    }

    public String getAskSwapValue() {
        return this.askSwapValueLabel.getText();
    }

    public String getAskSwap() {
        return this.askSwapLabel.getText();
    }

    public String getBidInput() {
        return this.bidInputField.getText();
    }

    public String getAskInput() {
        return this.askInputField.getText();
    }

    public String getBidTableValue() {
        return this.bidTable.getTitle();
    }

    public String getAskTableValue() {
        return this.askTable.getTitle();
    }

    public void applyFont(final Font font) {
        // Uses the same repost pattern as setTheme, here through FontTask. On the event thread
        // every child gets the font directly, and any Throwable is reported through ErrorReporter
        // instead of reaching the caller.
        if (!SwingUtils.isOnEventThread()) {
            SwingUtils.invokeLater(new FontTask(this, font));
        } else {
            try {
                this.leftCell.applyFont(font);
                this.centerCell.applyFont(font);
                this.askTable.applyFont(font);
                this.bidTable.applyFont(font);
                this.rightCell.applyFont(font);
                this.contractPanel.updateFont(font);
                this.bidSpotLabel.setFont(font);
                this.askValueLabel.setFont(font);
                this.bidValueLabel.setFont(font);
                this.askSpotLabel.setFont(font);
                this.bidSwapLabel.setFont(font);
                this.askSwapLabel.setFont(font);
                this.bidSwapValueLabel.setFont(font);
                this.askSwapValueLabel.setFont(font);
                this.forwardPointsLabel.setFont(font);
                this.bidInputField.setFont(font);
                this.askInputField.setFont(font);
                this.submitButton.setFont(font);
                this.resizeInputs(font);
            } catch (Throwable error) {
                ErrorReporter.report(error, this.getClass(), "EQV - EQVBoard - update font");
            }
        }
    }

    /**
     * Fixes both fields to one size: the height is the font line height plus 6, with a floor of
     * 20, and the width is seven "0" widths. A line height of 13 and a "0" width of 8 give 56 by
     * 20, since 19 is lifted to 20. Equal preferred, minimum and maximum sizes stop BoxLayout from
     * stretching the fields.
     */
    private void resizeInputs(Font font) {
        FontMetrics fm = FallbackFont.getMetrics(font);
        int height = Math.max(fm.getHeight() + 6, 20);
        int width = fm.stringWidth("0") * 7;
        Dimension d = new Dimension(width, height);

        bidInputField.setPreferredSize(d);
        bidInputField.setMinimumSize(d);
        bidInputField.setMaximumSize(d);
        askInputField.setPreferredSize(d);
        askInputField.setMinimumSize(d);
        askInputField.setMaximumSize(d);
    }


}
