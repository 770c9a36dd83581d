/*
 * A test popup that splits a total quantity with TwapQuantitySplitter, either into a chosen number
 * of orders or into chunks of a chosen size. Every control reports through the panel's shared
 * action listener, so all events meet in onCommand. onCommand recalculates on Split, switches the
 * active editor on a radio change, and loads the selected contract into both quantity editors on
 * the contract command. For rate contracts, quantities are scaled down and turned into integer
 * steps of the contract's quantity decimals before splitting. Each result is then scaled back up
 * for display.
 */
package CVS.test;

import CVS.cache.InstrumentRights;
import CVS.collections.IntListView;
import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.buttons.BevelButton;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.contract.Contract;
import CVS.contract.ContractField;
import CVS.contract.ContractFactory;
import CVS.order.text.OrderEntryUtilities;
import CVS.orderentry.OrderEditorPanel;
import CVS.orderentry.OrderMode;
import CVS.contingency.TwapQuantitySplitter;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JScrollPane;

public class QuantitySplitterPanel extends PopupContent {
    private ContractField contractField;
    private OrderEditorPanel totalQtyField;
    private IntegerEditor ordersCountField;
    private OrderEditorPanel chunkSizeField;
    private RadioButton ordersRadio;
    private RadioButton chunksRadio;
    private BevelButton splitButton;
    /**
     * Shows the last split as a bracketed, comma-separated list such as [ 4, 3 ], or as [ No
     * Contract ].
     */
    private AutoSizeLabel resultArea;

    public QuantitySplitterPanel() {
        setTitle("Test Quantity Splitter");
        Font plainFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

        // Total quantity field
        this.totalQtyField = new OrderEditorPanel("totalQty", 100, 0, 10000, 1, null, OrderMode.PLACE_ORDER);
        this.totalQtyField.setEditable(false);

        // Every control uses this same listener, so their commands all arrive in onCommand.
        this.totalQtyField.addActionListener(this.getActionListener());

        // Orders count field
        this.ordersCountField = new IntegerEditor("", 10, 1, 10000);

        // Chunk size field
        this.chunkSizeField = new OrderEditorPanel("chunkSize", 100, 0, 10000, 1, null, OrderMode.PLACE_ORDER);
        this.chunkSizeField.setEditable(false);
        this.chunkSizeField.addActionListener(this.getActionListener());

        // Radio buttons
        this.ordersRadio = new RadioButton("oc", "Orders Count:");
        this.chunksRadio = new RadioButton("cs", "Chunks Size:");

        // Create radio button group
        RadioGroup radioGroup = new RadioGroup();
        radioGroup.addRadio(this.ordersRadio);
        radioGroup.addRadio(this.chunksRadio);

        // Select orders count by default
        this.ordersRadio.setSelected(true);

        this.resultArea = new AutoSizeLabel("[...]");
        this.splitButton = new BevelButton("split");
        this.splitButton.setText("Split");

        // Add listeners
        this.ordersRadio.addActionListener(this.getActionListener());
        this.chunksRadio.addActionListener(this.getActionListener());
        this.splitButton.addFireListener(this.getActionListener());

        // Contract field
        this.contractField = new ContractField("contract");
        this.contractField.setFilter(new InstrumentRights());
        this.contractField.addActionListener(this.getActionListener());
        // Focus loss raises the same contract command as an action, so tabbing away also updates
        // the quantity editors.
        this.contractField.addFocusListener(new ContractFocusListener(this));

        this.totalQtyField.setFont(plainFont);
        this.ordersCountField.setFont(plainFont);
        this.chunkSizeField.setFont(plainFont);
        this.splitButton.setFont(plainFont);
        this.ordersRadio.setFont(plainFont);
        this.chunksRadio.setFont(plainFont);
        this.resultArea.setFont(plainFont);

        this.buildLayout();
        // Runs last, after the orders radio was preselected, so the orders count field starts
        // enabled and the chunk size field disabled.
        this.updateSplitMode();
    }

    private void buildLayout() {
        FontMetrics fontMetrics = this.getFontMetrics(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        int fontHeight = fontMetrics.getHeight();
        // Sizes derive from the plain font. With a 16-pixel line and a 10-pixel W, totalWidth is
        // 140, the form gets 340, and the panel gets max(500, 280) = 500. The Split button is 22
        // by 50 and the result area is 51 high.
        int charWidth = fontMetrics.charWidth('W');
        int totalWidth = 14 * charWidth;

        // Total quantity row
        ComponentPanel topRow = new ComponentPanel();
        topRow.setLayout(new GridLayout(1, 2, 5, 5));
        topRow.add(new AutoSizeLabel("Total Quantity:"));
        topRow.add(this.totalQtyField);
        topRow.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));

        this.totalQtyField.setFieldWidth(fontHeight + 6);
        this.chunkSizeField.setFieldWidth(fontHeight + 6);

        // Left panel with labels
        ComponentPanel leftPanel = new ComponentPanel();
        leftPanel.setLayout(new GridLayout(3, 1, 5, 5));
        leftPanel.add(new AutoSizeLabel("Contract:"));
        leftPanel.add(new AutoSizeLabel("Split by:"));
        leftPanel.add(this.ordersRadio);

        // Right panel with contract
        ComponentPanel rightPanel = new ComponentPanel();
        rightPanel.setLayout(new GridLayout(3, 1, 5, 5));
        rightPanel.add(this.contractField);
        // The empty label fills the middle cell of the right grid, so each left row lines up with
        // its editor: Contract beside the contract field, and the orders radio beside the orders
        // count.
        rightPanel.add(new AutoSizeLabel(""));
        rightPanel.add(this.ordersCountField);

        // Chunks row
        ComponentPanel middleRow = new ComponentPanel();
        middleRow.setLayout(new GridLayout(1, 2, 5, 5));
        middleRow.add(this.chunksRadio);
        middleRow.add(this.chunkSizeField);
        middleRow.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));

        // Left/Right row for contract
        ComponentPanel contractRow = new ComponentPanel();
        contractRow.setLayout(new GridLayout(1, 2, 5, 5));
        contractRow.add(leftPanel);
        contractRow.add(rightPanel);

        // Main form panel
        ComponentPanel formPanel = new ComponentPanel();
        formPanel.setLayout(new BoxLayout(formPanel, BoxLayout.Y_AXIS));
        formPanel.add(topRow);
        formPanel.add(contractRow);
        formPanel.add(middleRow);
        // Leaves a gap of two lines plus 5 pixels below the chunk row.
        formPanel.add(Box.createVerticalStrut(2 * fontHeight + 5));
        formPanel.setWidth2(totalWidth + 200);

        // Button row
        this.splitButton.setFixedHeight(fontHeight + 6);
        this.splitButton.setFixedWidth(charWidth * 5);
        ComponentPanel buttonRow = new ComponentPanel();
        buttonRow.setLayout(new BoxLayout(buttonRow, BoxLayout.X_AXIS));
        buttonRow.add(Box.createHorizontalGlue());
        buttonRow.add(this.splitButton);
        buttonRow.add(Box.createHorizontalGlue());

        // Result row with scroll
        ComponentPanel resultRow = new ComponentPanel();
        resultRow.setLayout(new BoxLayout(resultRow, BoxLayout.X_AXIS));
        resultRow.add(Box.createHorizontalGlue());
        resultRow.add(this.resultArea);
        resultRow.add(Box.createHorizontalGlue());

        ComponentPanel resultScrollPanel = new ComponentPanel();
        JScrollPane resultScroll = new JScrollPane(resultRow);
        resultScrollPanel.setLayout(new BorderLayout());
        resultScrollPanel.add(resultScroll, BorderLayout.CENTER);
        resultScrollPanel.setHeight2(fontHeight + 35);

        // Main panel layout
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        this.add(Box.createVerticalGlue());
        this.add(Box.createVerticalStrut(10));
        this.add(formPanel);
        this.add(Box.createVerticalStrut(10));
        this.add(buttonRow);
        this.add(Box.createVerticalStrut(10));
        this.add(resultScrollPanel);
        this.add(Box.createVerticalStrut(5));
        this.add(Box.createVerticalGlue());

        this.setWidth2(Math.max(500, 2 * totalWidth));
    }

    @Override
    public void destroy() {
        // When canClose() returns true the method returns at once, so no listener is removed and
        // super.destroy is not called.
        if (this.canClose()) {
            return;
        }
        // Listeners are detached before the controls are disposed.
        this.ordersRadio.removeActionListener(this.getActionListener());
        this.chunksRadio.removeActionListener(this.getActionListener());
        this.splitButton.removeFireListener(this.getActionListener());
        this.ordersRadio.dispose();
        this.chunksRadio.dispose();
        this.chunkSizeField.destroy();
        this.ordersCountField.destroy();
        this.totalQtyField.destroy();
        this.splitButton.dispose();
        super.destroy();
    }

    @Override
    protected void onCommand(String command) {
        // Split recalculates and either radio switches the enabled editor. The contract command
        // comes from the contract field's action or from ContractFocusListener on focus loss.
        if (command == this.splitButton.getCommand()) {
            this.calculateSplit();
        } else if (command == this.ordersRadio.getCommand() || command == this.chunksRadio.getCommand()) {
            this.updateSplitMode();
        } else if (command.equals("contract")) {
            // The same contract, null included, is pushed to both quantity editors.
            Contract contract = this.contractField.getContract();
            this.totalQtyField.setOrder(contract);
            this.chunkSizeField.setOrder(contract);
        } else {
            super.onCommand(command);
        }
    }

    private void calculateSplit() {
        TwapQuantitySplitter splitter = new TwapQuantitySplitter();
        // Borrowed from a pool and recycled at the end of this method, after its text has been
        // copied out.
        StringBuilder resultBuilder = StringBuilderPool.borrow();
        Contract contract = this.contractField.getContract();
        int totalQty = this.totalQtyField.getRowHeight();
        int chunkSize = this.chunkSizeField.getRowHeight();

        if (contract == null) {
            resultBuilder.append("[ ");
            resultBuilder.append("No Contract");
            resultBuilder.append(" ]");
        } else {
            try {
                boolean isRate = ContractFactory.getInstance().isRate(contract);

                if (this.ordersRadio.isSelected()) {
                    // Split by orders count
                    int ordersCount = this.ordersCountField.getValue();
                    // A zero or negative count is treated as one order.
                    if (ordersCount <= 0) {
                        ordersCount = 1;
                    }

                    // A rate contract caps the count at the number of smallest steps in the total.
                    // A scaled quantity of 2.5 with 1 decimal gives a step of 0.1 and at most 25
                    // orders.
                    if (isRate) {
                        double scaledQty = OrderEntryUtilities.scaleDownQuantity(contract, totalQty);
                        double quantityFactor = 1.0 / Math.pow(10.0, OrderEntryUtilities.getQuantityDecimals(contract));
                        int maxOrders = (int)Math.round(scaledQty / quantityFactor);
                        if (ordersCount > maxOrders) {
                            ordersCount = maxOrders;
                        }
                    } else if (ordersCount > totalQty) {
                        // Each order needs at least one unit, so a total of 7 caps a count of 10
                        // at 7. A total of 0 leaves a count of 0.
                        ordersCount = totalQty;
                    }

                    if (isRate) {
                        double scaledQty = OrderEntryUtilities.scaleDownQuantity(contract, totalQty);
                        // Converted to integer steps, rounded to the nearest step: 2.5 with 1
                        // decimal gives 25.
                        int scaledTotal = (int)Math.round(scaledQty * Math.pow(10.0, OrderEntryUtilities.getQuantityDecimals(contract)));
                        splitter.splitByOrderNumber(scaledTotal, ordersCount);
                    } else {
                        splitter.splitByOrderNumber(totalQty, ordersCount);
                    }
                } else {
                    // Split by chunk size
                    int minChunk = 1;
                    if (isRate) {
                        double qtyFactor = OrderEntryUtilities.getQuantityFactor(contract);
                        // The fallback chunk is the quantity factor divided by 10 to the power of
                        // the decimals, truncated to an int. It is used only when the entered
                        // chunk is zero or negative, and non-rate contracts fall back to 1.
                        minChunk = (int)(qtyFactor / Math.pow(10.0, OrderEntryUtilities.getQuantityDecimals(contract)));
                    }

                    if (chunkSize <= 0) {
                        chunkSize = minChunk;
                    }

                    // The chunk is capped at the raw total before any scaling, so a chunk of 500
                    // on a total of 300 becomes 300.
                    if (chunkSize > totalQty) {
                        chunkSize = totalQty;
                    }

                    if (isRate) {
                        double scaledTotal = OrderEntryUtilities.scaleDownQuantity(contract, totalQty);
                        double scaledChunk = OrderEntryUtilities.scaleDownQuantity(contract, chunkSize);
                        // For example, a scaled total of 2.5 and a scaled chunk of 0.3 with 1
                        // decimal are split as 25 units in chunks of 3.
                        int decimals = OrderEntryUtilities.getQuantityDecimals(contract);
                        // Total and chunk are converted with the same decimals, each rounded to
                        // the nearest step.
                        splitter.splitByChunkSize((int)Math.round(scaledTotal * Math.pow(10.0, decimals)), (int)Math.round(scaledChunk * Math.pow(10.0, decimals)));
                    } else {
                        splitter.splitByChunkSize(totalQty, chunkSize);
                    }
                }

                // Build result string
                resultBuilder.append("[ ");
                IntListView result = splitter.getSplitResult();

                for(int i = 0; i < result.size(); ++i) {
                    int quantity = result.get(i);
                    double displayQty = (double)quantity;
                    // For a rate contract, a result of 3 units with 1 decimal goes into
                    // scaleUpQuantity as 0.3 and is printed as a double. Other contracts print the
                    // integer unchanged.
                    if (isRate) {
                        double scaledDown = OrderEntryUtilities.scaleUpQuantity(contract, quantity / Math.pow(10.0, OrderEntryUtilities.getQuantityDecimals(contract)));
                        displayQty = scaledDown;
                    }

                    if (i > 0) {
                        resultBuilder.append(", ");
                    }

                    if (isRate) {
                        resultBuilder.append(displayQty);
                    } else {
                        resultBuilder.append(quantity);
                    }
                }

                resultBuilder.append(" ]");
            } catch (Exception e) {
                // Any exception is reported, and whatever text was built so far, possibly an
                // unfinished list, is still shown below.
                ErrorReporter.report(e, this.getClass(), "Test - test quantities splitter");
            }
        }

        // The text is taken before the builder goes back to the pool. The splitter is released
        // whether or not the split threw.
        String resultString = resultBuilder.toString();
        StringBuilderPool.recycle(resultBuilder);
        splitter.release();
        this.resultArea.setText(resultString);
    }

    private void updateSplitMode() {
        // Only the editor for the selected radio is enabled. If neither radio is selected, the
        // enabled states stay as they were.
        if (this.ordersRadio.isSelected()) {
            this.ordersCountField.setEnabled(true);
            this.chunkSizeField.setEnabled(false);
        } else if (this.chunksRadio.isSelected()) {
            this.ordersCountField.setEnabled(false);
            this.chunkSizeField.setEnabled(true);
        }
    }
}
