/*
 * A test window that uses VwapSplitter to split a total quantity across time bars for a chosen
 * contract, start time, stop time and bar length in minutes. Pressing Split runs calculateVwap
 * through SplitTask. On success the result fills a four-column table (time, volume, percent,
 * quantity), and a status label lists each slice count in brackets or names the failure. Losing
 * focus on the contract field sends the "contract" command, which passes the contract to the
 * quantity editor. splitButton is the one package-private field, so that SplitTask can disable and
 * re-enable it.
 */
package CVS.test;

import CVS.cache.InstrumentRights;
import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.buttons.BevelButton;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.ComponentsV2.editors.TimeEditor;
import CVS.ComponentsV2.editors.TimeFormat2;
import CVS.ComponentsV2.model.BaseTableModel;
import CVS.collections.ObjectListView;
import CVS.contingency.ExpiringContract;
import CVS.contingency.VwapBar;
import CVS.contingency.VwapSplitter;
import CVS.contract.Contract;
import CVS.contract.ContractField;
import CVS.contract.ContractFactory;
import CVS.contract.PriceCodec;
import CVS.order.text.OrderEntryUtilities;
import CVS.orderentry.OrderEditorPanel;
import CVS.orderentry.OrderMode;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.util.ThreadSupport;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class TestVwapQuantitySplitter extends PopupContent
{
    /**
     * Made read-only in the constructor; its order is replaced whenever the contract command runs.
     */
    private OrderEditorPanel quantityField;
    private ContractField contractField;
    private TimeEditor startTimeField;
    private TimeEditor stopTimeField;
    private IntegerEditor minutesField;
    
    /**
     * Package-private so SplitTask can disable it for the length of a split.
     */
    BevelButton splitButton;
    private AutoSizeLabel statusLabel;
    /**
     * Its model is replaced only after a successful split; after a failure it keeps the previous
     * result.
     */
    private JTable resultTable;

    public TestVwapQuantitySplitter()
    {
        setTitle("Test VWAP Quantity Splitter");

        // Both fonts come from the same plain default style. defFont is used for the quantity,
        // minutes and contract fields, while the 12-point derivative is used for the time fields,
        // the button, the status label and the table.
        Font tempFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        Font defFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        Font smallFont = FontFactory.deriveFontBySize(tempFont, 12F);
        FontMetrics fontMetrics = getFontMetrics(defFont);

        quantityField = new OrderEditorPanel("quantity", 100, 0, 10000, 1, null, OrderMode.PLACE_ORDER);
        quantityField.setEditable(false);

        minutesField = new IntegerEditor("", 1, 1, 60);
        contractField = new ContractField("contract");
        contractField.setFilter(new InstrumentRights());
        contractField.addActionListener(getActionListener());
        // Losing focus on this field routes the "contract" command into onCommand, just as a typed
        // command would.
        contractField.addFocusListener(new ContractFocusListener2(this));

        startTimeField = new TimeEditor("", TimeFormat2.TIME_HH_MM);
        stopTimeField = new TimeEditor("", TimeFormat2.TIME_HH_MM);

        statusLabel = new AutoSizeLabel("[...]");
        resultTable = new JTable();

        splitButton = new BevelButton("split");
        splitButton.setText("Split");
        splitButton.addCommandListener(getActionListener());

        // Widens the quantity field to the font height when that height exceeds the field's
        // preferred height; buildLayout later sets the width again, to the height plus 6.
        if (fontMetrics.getHeight() > quantityField.getPreferredHeight())
        {
            quantityField.setFieldWidth(fontMetrics.getHeight());
        }

        quantityField.setFont(defFont);

        minutesField.setFont(defFont);
        contractField.setFont(defFont);
        startTimeField.setFont(smallFont);
        stopTimeField.setFont(smallFont);
        
        splitButton.setFont(smallFont);
        statusLabel.setFont(smallFont);
        resultTable.setFont(smallFont);

        buildLayout();
    }

    /**
     * Stacks the quantity row, a label and field grid, the Split button, the status label and a
     * 300-pixel result table vertically, with 10-pixel struts between them and glue at both ends.
     * All widths are derived from the width of 'W' in the default font.
     */
    private void buildLayout()
    {
        // top row with quantity
        ComponentPanel topRow = new ComponentPanel();
        topRow.setLayout(new GridLayout(1, 2,  // rows, columns
                0, 0)); // hGap, vGap
        topRow.add(new AutoSizeLabel("Total Quantity:"));
        topRow.add(quantityField);

        topRow.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));

        FontMetrics fontMetrics = getFontMetrics(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        int height = fontMetrics.getHeight();
        int charWidth = fontMetrics.charWidth('W');

        // One column is 14 'W' widths. For example, with a 'W' 12 pixels wide, colWidth is 168:
        // each middle column takes max(200, 168) = 200, the upper block max(400, 336) = 400, and
        // the window max(500, 436) = 500.
        int colWidth = charWidth * 14;
        quantityField.setFieldWidth(height + 6);

        // labels in the middle left
        ComponentPanel labelPanel = new ComponentPanel();
        // Four rows with 5-pixel gaps, one per field in valuePanel, so each label lines up with
        // its field.
        labelPanel.setLayout(new GridLayout(4, 1, 5, 5));
        labelPanel.add(new AutoSizeLabel("Contract:"));
        labelPanel.add(new AutoSizeLabel("Start:"));
        labelPanel.add(new AutoSizeLabel("Stop:"));
        labelPanel.add(new AutoSizeLabel("Minutes:"));
        labelPanel.setWidth2(Math.max(200, colWidth)); // px

        // fields in the middle right
        ComponentPanel valuePanel = new ComponentPanel();
        valuePanel.setLayout(new GridLayout(4, 1, 5, 5));
        valuePanel.add(contractField);
        valuePanel.add(startTimeField);
        valuePanel.add(stopTimeField);
        valuePanel.add(minutesField);
        valuePanel.setWidth2(Math.max(200, colWidth)); // px

        // middle panel
        ComponentPanel middlePanel = new ComponentPanel();
        middlePanel.setLayout(new BorderLayout());
        middlePanel.add(labelPanel, "West");
        middlePanel.add(valuePanel, "East");

        // master panel with all rows
        ComponentPanel masterPanel = new ComponentPanel();
        masterPanel.setLayout(new BoxLayout(masterPanel, BoxLayout.Y_AXIS));
        masterPanel.add(topRow);        // 1st row
        masterPanel.add(middlePanel);   // 2nd row
        // A gap one text line high below the fields.
        masterPanel.add(Box.createVerticalStrut(height)); // 3rd row
        masterPanel.setWidth2(Math.max(400, 2 * colWidth)); // px

        // button row panel
        ComponentPanel buttonRow = new ComponentPanel();
        buttonRow.setLayout(new BoxLayout(buttonRow, BoxLayout.X_AXIS));
        buttonRow.add(Box.createHorizontalGlue());
        buttonRow.add(splitButton);
        buttonRow.add(Box.createHorizontalGlue());

        // status row panel
        ComponentPanel statusRow = new ComponentPanel();
        statusRow.setLayout(new BoxLayout(statusRow, BoxLayout.X_AXIS));
        statusRow.add(Box.createHorizontalGlue());
        statusRow.add(statusLabel);
        statusRow.add(Box.createHorizontalGlue());
        statusRow.setHeight2(20);

        // result table
        ComponentPanel resultRow = new ComponentPanel();
        JScrollPane resultScrollPane = new JScrollPane(resultTable);
        resultRow.setLayout(new BorderLayout());
        resultRow.add(resultScrollPane, "Center");
        resultRow.setHeight2(300);

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(Box.createVerticalGlue());
        add(Box.createVerticalStrut(10));
        add(masterPanel);
        add(Box.createVerticalStrut(10));
        add(buttonRow);
        add(Box.createVerticalStrut(10));
        add(statusRow);
        add(Box.createVerticalStrut(10));
        add(resultRow);
        add(Box.createVerticalGlue());

        // Two columns plus 100 pixels of margin, but never under 500.
        setWidth2(Math.max(500, 2 * colWidth + 100)); // px
    }
    
    @Override
    public void destroy()
    {
        if (canClose()) return;

        splitButton.removeCommandListener(getActionListener());

        // Each editor is destroyed before the base class destroys the window.
        stopTimeField.destroy();
        startTimeField.destroy();
        minutesField.destroy();
        contractField.destroy();
        quantityField.destroy();
        splitButton.cleanup();

        super.destroy();
    }
    
    @Override
    protected void onCommand(String actionCommand)
    {
        if (actionCommand == splitButton.getCommand())
        {
            // The split runs as a large operation through SplitTask, so the button stays disabled
            // until calculateVwap returns.
            ThreadSupport.runLargeOperation(new SplitTask(this));
        }
        else if (actionCommand.equals("contract"))
        {
            // Hands the current contract to the quantity editor.
            Contract contract = contractField.getContract();
            quantityField.setOrder(contract);
        }
        else
        {
            super.onCommand(actionCommand);
        }
    }

    /**
     * Reads the inputs, runs VwapSplitter, and builds the status text and, on success, the result
     * table. Any exception inside is reported, and the status keeps whatever text was built before
     * it.
     */
    void calculateVwap()
    {
        // Borrowed from a pool and returned after the try and catch, so it is recycled whether or
        // not the split throws.
        StringBuilder statusText = StringBuilderPool.borrow();

        try
        {
            Contract contract = contractField.getContract();
            DateTime startTime = startTimeField.getTime();
            DateTime stopTime = stopTimeField.getTime();
            int barSize = minutesField.getValue();
            int quantity = quantityField.getRowHeight();

            // When stop's millis are below start's, as with 22:00 and 02:00 on the same date, one
            // day of 86,400,000 ms is added below, making a four-hour period.
            long startMillis = startTime.getMillis();
            long stopMillis = stopTime.getMillis();

            // a stop before the start means the period crosses midnight
            if (stopMillis < startMillis)  stopMillis += 86400000L;

            // calculate quantities
            boolean fractionalVolume = ContractFactory.getInstance().isRate(contract);
            // For rate contracts the quantity becomes an integer count of the smallest step: the
            // scaleDownQuantity result times 10 to the quantity decimals, rounded. Example: 1.25
            // with 2 decimals becomes 125.
            if (fractionalVolume)
            {
                quantity = (int)Math.round(OrderEntryUtilities.scaleDownQuantity(contract, quantity) * Math.pow(10, OrderEntryUtilities.getQuantityDecimals(contract)));
            }

            VwapSplitter splitter = new VwapSplitter(
                contract, startMillis, stopMillis, barSize, quantity);

            statusText.append("[ ");
            // Fills the bar list and sets the status checked next; the bars are read only when
            // that status is SUCCESS.
            ObjectListView bars = splitter.computeSlices();

            if (splitter.getStatus() == ExpiringContract.SUCCESS)
            {
                // Sums each bar's getPrice value, which the table shows as Volume, and uses the
                // sum as the denominator of the percent column. Example: values 30 and 70 give 30
                // and 70 percent; if every value is zero, 0/0 makes the percent NaN.
                double totalVolume = 0;
                for (int k = 0; k < bars.size(); k++)
                {
                    VwapBar bar = (VwapBar)bars.get(k);
                    if (k > 0)
                    {
                        statusText.append(", ");
                    }
                    // Lists each bar's count, comma separated, so three bars give a status such as
                    // "[ 20, 50, 30 ]".
                    statusText.append(bar.getCount());
                    totalVolume += bar.getPrice();
                }

                // create the table model and set it to the table
                Object[][] tableData = new Object[bars.size()][4];
                Object[] columnNames = new Object[] { "Time", "Volume", "%", "Qty" };

                long totalQty = 0;
                // For rate contracts, each bar's integer count is divided by this multiplier and
                // scaled up again, undoing the conversion made before the split. Example: a count
                // of 125 with 2 decimals becomes 1.25 before scaleUpQuantity.
                double multiplier = Math.pow(10, OrderEntryUtilities.getQuantityDecimals(contract));

                for (int k = 0; k < bars.size(); k++)
                {
                    VwapBar bar = (VwapBar)bars.get(k);

                    double qty = bar.getCount();
                    if (fractionalVolume)
                    {
                        qty /= multiplier;
                        qty = OrderEntryUtilities.scaleUpQuantity(contract, qty);
                    }

                    // Formats hour:minute with the minute padded to two digits and the hour
                    // unpadded, so hour 9 and minute 5 give "9:05".
                    StringBuilder time = StringBuilderPool.borrow();
                    time.append(bar.getHour());
                    time.append(":");
                    if (bar.getMinute() < 10)
                    {
                        time.append("0");
                    }
                    time.append(bar.getMinute());
                    tableData[k][0] = time.toString();
                    StringBuilderPool.recycle(time);

                    tableData[k][1] = PriceCodec.formatValue('2', bar.getPrice());
                    double percent = 100.0 * bar.getPrice() / totalVolume;
                    tableData[k][2] = PriceCodec.formatValue('2', percent);
                    // Rate contracts show the converted fractional quantity, and all others show
                    // the raw bar count.
                    if (fractionalVolume)
                    {
                        tableData[k][3] = String.valueOf(qty);
                        totalQty += qty;
                    }
                    else
                    {
                        tableData[k][3] = String.valueOf(bar.getCount());
                        totalQty += bar.getCount();
                    }
                }

                BaseTableModel model = new BaseTableModel(tableData, columnNames);
                resultTable.setModel(model);

                // The summed quantity is written only to standard error, not shown in the window.
                System.err.println("VWAP placed: " + totalQty);
            }
            else
            {
                // Each failure status maps to the text shown between the brackets, for example "[
                // No Charts for this Contract ]"; any status not listed gives "Unknown Error".
                switch (splitter.getStatus())
                {
                    case FAILURE_INVALID_PERIOD:
                    {
                        statusText.append("Invalid Period");
                        break;
                    }
                    case FAILURE_NO_CONTRACT:
                    {
                        statusText.append("No Contract");
                        break;
                    }
                    case FAILURE_NO_CHARTS:
                    {
                        statusText.append("No Charts for this Contract");
                        break;
                    }
                    case FAILURE_EXCEPTION:
                    {
                        statusText.append("Computation Exception");
                        break;
                    }
                    default:
                    {
                        statusText.append("Unknown Error");
                        break;
                    }
                }
            }
            statusText.append(" ]");

            splitter.release();
        }
        catch (Exception ex)
        {
            // When computeSlices throws, the status is left as just "[ " and the table keeps its
            // old model.
            ErrorReporter.report(ex, getClass(), "Test - test quantities splitter");
         
        }
        
        // The string is copied out before the builder goes back to the pool, so later reuse of the
        // builder cannot change the label text.
        String statusStr = statusText.toString();
        StringBuilderPool.recycle(statusText);

        statusLabel.setText(statusStr);
    }
}
