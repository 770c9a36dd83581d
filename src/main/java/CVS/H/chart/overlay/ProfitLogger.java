package CVS.H.chart.overlay;

import CVS.LifecycleObject;
import CVS.algo.AlgoSetup;
import CVS.algo.InstrumentAdapter;
import CVS.algo.TradingId;
import CVS.H.algo.dialogs.ProfitWorker;
import CVS.H.order.bridge.AlgoOrder;
import CVS.H.order.bridge.AlgoTradingApi;
import CVS.H.order.bridge.OrderListener;
import CVS.H.order.bridge.PositionProfit;
import CVS.H.order.bridge.PositionWrapper;
import CVS.collections.ObjectListView;
import CVS.order.Side;
import CVS.orderentry2.OrderEntryItem;
import CVS.util.ErrorReporter;
import CVS.util.LogManager2;
import CVS.util.StringBuilderPool;
import CVS.util.Timestamps;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.io.File;
import java.util.function.Consumer;

import qst.trading.bridge.EPositionsSet;

/**
 * Writes a profit report to an XML file whenever the positions are updated.
 */
public class ProfitLogger extends LifecycleObject implements OrderListener {

    /** Owner of this plugin. */
    private TradingId owner;
    /** Instrument used to format prices. */
    private InstrumentAdapter instrument;
    /** Interface to trading positions API. */
    private AlgoTradingApi positionsSource;
    
    /** 
     * Creates a new instance and attach all event listeners.
     * @param owner is the application owning this plugin
     * @param config is the application configuration
     * @param positionsSource is the interface to trading positions API
     */
    public ProfitLogger(
            final TradingId owner,
            final AlgoSetup config,
            final AlgoTradingApi positionsSource) {
        super();
        this.owner = owner;
        this.instrument = (InstrumentAdapter) config.instrument();
        this.positionsSource = positionsSource;
        positionsSource.addListener(this);
        logProfit();
    }

    @Override
    public void release() {
        if (isReleased()) {
            return;
        }
        if (positionsSource != null) {
            positionsSource.removeListener(this);
            positionsSource = null;
        }
        owner = null;
        instrument = null;
        super.release();
    }


    @Override
    public void onOrderPlaced(AlgoOrder position) {
    }

    @Override
    public void onOrderCanceled(AlgoOrder position) {
    }

    @Override
    public void onOrderUpdated(AlgoOrder position) {
    }

    @Override
    public void onOrderReplaced(AlgoOrder oldPosition, AlgoOrder newPosition) {
    }

    @Override
    public void onOrderFilled(AlgoOrder order, PositionWrapper position) {
        logProfit();
    }
    
    /** Sends requests to find the current profit. */
    private void logProfit() {
        final AlgoTradingApi positionsSource = this.positionsSource;
        if (positionsSource == null) {
            return;
        }
        final Consumer<PositionProfit> callback = profit -> this.writeProfitReport(profit);
        new ProfitWorker(
                EPositionsSet.ALGO_EXCLUDE_HISTORY,
                positionsSource,
                callback).execute();
    }

    /**
     * Saves position info to a file.
     * @param profit is the profit information
     */
    private void writeProfitReport(final PositionProfit profit) {
        if (profit == null) {
            return;
        }
        final String fileName = buildReportPath();
        if (fileName == null) {
            return;
        }
        /* log to specific XML file */
        try {
            final XmlNode root = new XmlNode("profit");
            final XmlNode offsetted = new XmlNode("offsetted");
            offsetted.setCdata(formatOffsettedPositions(profit.getBuys()));
            final double net = (profit.getAvgPrice() - profit.getEntryCommission() - profit.getExitCommission());
            offsetted.setAttribute("realized", formatValue(net));
            offsetted.setAttribute("value", formatCurrency(net));
            root.addChild(offsetted);
            final XmlNode unoffsetted = new XmlNode("unoffsetted");
            unoffsetted.setCdata(formatUnoffsettedPositions(profit.getSells()));
            unoffsetted.setAttribute("net", 
                profit.getBuyQty() > profit.getSellQty()
                    ? ("Long " + (profit.getBuyQty() - profit.getSellQty()))
                        : (profit.getBuyQty() < profit.getSellQty() 
                            ? ("Short " + (profit.getSellQty() - profit.getBuyQty())) 
                                    : "Breakeven"));
            root.addChild(unoffsetted);
            final XmlFile report = new XmlFile(fileName);
            report.save(root);
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "TAG - log profit");
        }
    }
    
    /** Builds the full file name for logging purpose. */
    private String buildReportPath() {
        final TradingId owner = this.owner;
        if (owner == null) {
            return null;
        }
        final InstrumentAdapter iip = this.instrument;
        if (iip == null) {
            return null;
        }
        final StringBuilder sb = StringBuilderPool.borrow();
        try {
            sb.append(LogManager2.getInstance().getCurrentDirectory());
            sb.append(File.separator);
            sb.append("report");
            sb.append("_");
            sb.append(sanitizeFileName(iip.name()));
            sb.append("_");
            sb.append(sanitizeFileName(owner.name()));
            sb.append("_");
            sb.append(Timestamps.currentTimestamp());
            sb.append(".xml");
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "TAG - file name for profit");
        }
        final String result = sb.toString();
        StringBuilderPool.recycle(sb);
        return result;
    }

    /** Removes all characters except ASCII letters and digits from the given name. */
    private String sanitizeFileName(final String source) {
        return 
            source.replaceAll("[\\x00-\\x2F]", "")
                  .replaceAll("[\\x3A-\\x40]", "")
                  .replaceAll("[\\x5B-\\x60]", "")
                  .replaceAll("[\\x7B-\\x7F]", "");
    }

    /**
     * Writes netted positions.
     * @param source is the time-sorted positions collection
     * @return the text representation
     */
    private String formatOffsettedPositions(final ObjectListView source) {
        final StringBuilder sb = StringBuilderPool.borrow();
        try {
            sb.append('\n');
            for (int i = 1; i < source.size(); i += 2) {
                sb.append("-------------------------------------------------------------------------");
                sb.append('\n');
                final OrderEntryItem first = (OrderEntryItem) source.get(i - 1);
                final OrderEntryItem second = (OrderEntryItem) source.get(i);
                double profit = 0;
                if (first.getOrder().getSide() == Side.BUY) {
                    profit = (second.getOrder().getQuantity() - first.getOrder().getQuantity()) * first.getQuantity();
                } else {
                    profit = (first.getOrder().getQuantity() - second.getOrder().getQuantity()) * first.getQuantity();
                }
                appendPositionLine(sb, first);
                appendPadded(sb, formatValue(profit), 10);
                appendPadded(sb, formatCurrency(profit), 12);
                sb.append('\n');
                appendPositionLine(sb, second);
                sb.append('\n');
            }
            sb.append("-------------------------------------------------------------------------");
            sb.append('\n');
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "TAG - report offsetted positions");
        }
        final String result =  sb.toString();
        StringBuilderPool.recycle(sb);
        return result;
    }

    /**
     * Writes unnetted positions.
     * @param source is the time-sorted positions collection
     * @return the text representation
     */
    private String formatUnoffsettedPositions(final ObjectListView source) {
        final StringBuilder sb = StringBuilderPool.borrow();
        try {
            sb.append('\n');
            for (int i = 0; i < source.size(); i++) {
                final OrderEntryItem position = (OrderEntryItem) source.get(i);
                appendPositionLine(sb, position);
                sb.append('\n');
            }
            sb.append('\n');
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "TAG - report unoffsetted positions");
        }
        final String result =  sb.toString();
        StringBuilderPool.recycle(sb);
        return result;
    }

    /**
     * Adds one more padded line to the given report buffer.
     * @param sb is the buffer containing already filled report part
     * @param position is the position to display
     */
    private void appendPositionLine(final StringBuilder sb, final OrderEntryItem position) {
        sb.append(position.getOrder().getTimestamp());
        appendPadded(sb, position.getOrder().getBuySellDescription(), 8);
        appendPadded(sb, String.valueOf(position.getQuantity()), 8);
        appendPadded(sb, formatValue(position.getOrder().getQuantity()), 10);
    }

    /**
     * Writes a text with additional left blanks.
     * @param sb is the buffer to write to
     * @param text is the text to be displayed
     * @param desiredLength the text representation length
     */
    private void appendPadded(final StringBuilder sb, final String text, final int desiredLength){
        int textLength = text.length();
        while (textLength < desiredLength) {
            textLength++;
            sb.append(' ');
        }
        sb.append(text);
    }

    /** Shared code for a price value. */
    private String formatValue(final double source) {
        return 
            instrument.fromPriceToValue(source).toString();
    }

    /** Shared code for a currency value. */
    private String formatCurrency(final double source) {
        return 
            instrument.fromPriceToCurrency(source).toString();
    }
}
