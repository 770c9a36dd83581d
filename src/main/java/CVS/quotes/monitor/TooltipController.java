/*
 * Builds and places hover tooltips for cells of the quote monitor table. showTooltip looks up the
 * column's QuoteField and passes control to one show method per column type. The order-entry,
 * buy-order, sell-order and net-position columns reuse a GraphicalItem's Tooltip renderer inside a
 * shared ContentPanel. Bid/ask and estimated columns show an OptionTooltipPanel built from the
 * monitor's estimate source, the security-status column shows the status description, and the
 * contract column hands work to a CellActionHandler. The shared popup field holds the current
 * window, which hideTooltip releases and clears, and updatePopup sets font and rowHeight before
 * the row-building helpers read them.
 */
package CVS.quotes.monitor;

import CVS.LifecycleObject;
import CVS.collections.ObjectListView;
import CVS.contract.Cadence;
import CVS.contract.CadencedSeries;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.ContractFactory;
import CVS.contract.FormulaInstrument;
import CVS.contract.FutureMonthCode;
import CVS.contract.Maturity;
import CVS.contract.OptionType;
import CVS.contract.Period;
import CVS.contract.Referenceable;
import CVS.contract.ResolvedContract;
import CVS.contract.Strategies;
import CVS.contract.Strategy;
import CVS.contract.YearCode;
import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.quotes.ResolvedExpression;
import CVS.quotes.ServiceLocator;
import CVS.quotes.TradingStatus;
import CVS.i18n.Messages;
import CVS.tooltip.OptionTooltipPanel;
import CVS.tooltip.QuoteContext;
import CVS.tooltip.Side;
import CVS.order.entry3.ContractUtil;
import CVS.orderentry3.ColorSettings;
import CVS.orderentry3.GraphicalItem;
import CVS.orderentry3.GraphicalItemCollection;
import CVS.orderentry3.GraphicalOrder;
import CVS.order.tooltip.Tooltip;
import CVS.order.tooltip.TooltipSettings;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

/**
 * Lifecycle-managed helper tied to one QuoteMonitorPanel, which it drops on release. The popup
 * field refers to the current tooltip window: the show methods either reuse it, hide it, or create
 * a new one once hideTooltip has cleared it.
 */
class TooltipController extends LifecycleObject {
    /**
     * Item whose tooltip was last asked for in the order-entry, buy-order, sell-order or
     * net-position columns. It is compared with equals so the popup is not rebuilt while the
     * pointer stays on the same item. It starts as a blank GraphicalOrder so equals can be called
     * before the first hover without a null check.
     */
    private GraphicalItem lastItem;
    private QuoteMonitorPanel table;
    /**
     * Set only through setRow and setColumn and read only by showOrderEntryTooltip, which passes
     * them to the table's x and y offset lookups.
     */
    private int row, column;
    /**
     * Renderer taken from the hovered item for the order-style columns; it is released in
     * release().
     */
    private Tooltip popupModel;
    /**
     * Set by updatePopup before it builds any rows. The create*Tooltip helpers read font and
     * rowHeight, so until updatePopup has run, font is null and rowHeight is 0.
     */
    private Font font;
    private int rowHeight;
    /**
     * Created on the first order-style tooltip and then reused. Each new popup gets it again,
     * loaded with that item's renderer.
     */
    private ContentPanel contentPanel;
    /**
     * Window currently shown, or null when no tooltip is up.
     */
    private TooltipWindow popup;

    public TooltipController(QuoteMonitorPanel table) {
        this.table = table;
        this.lastItem = new GraphicalOrder(new ColorSettings(), new TooltipSettings());
    }

    /**
     * The isReleased2 guard makes a second release call do nothing. The popup is hidden and its
     * content released before the references are dropped, and the renderer is released last, just
     * before the superclass.
     */
    @Override
    public void release() {
        if (isReleased2()) return;
        hideTooltip();
        lastItem = null;
        this.table = null;
        if (this.popupModel != null) this.popupModel.release();
        super.release();
    }

    /**
     * Synchronized together with hideTooltip so that building and tearing down the popup field
     * cannot interleave. Cells that isTooltipAvailable rejects close any open tooltip instead of
     * leaving one from a previous cell on screen.
     */
    public synchronized void showTooltip(int row, int column) {
        if (!isTooltipAvailable(row, column)) {
            hideTooltip();
            return;
        }
        if ((row >= 0) && (column >= 0)) {

            // Each QuoteField that isTooltipAvailable accepts has a branch here; any other column
            // was already turned away by the check above.
            QuoteField qf = table.getQuoteModel().getColumnKey(column);
            if (qf == QuoteField.CONTRACT) {
                showContractTooltip(row, column);

            } else if (qf == QuoteField.ORDER_ENTRY) {
                showOrderEntryTooltip(row, column);

            } else if (qf == QuoteField.BUY_ORDERS) {
                showBuyOrdersTooltip(row, column);

            } else if (qf == QuoteField.SELL_ORDERS) {
                showSellOrdersTooltip(row, column);

            } else if (qf == QuoteField.NET_POSITION) {
                showNetPositionTooltip(row, column);

            } else if (qf == QuoteField.SECURITY_STATUS) {
                showSecurityStatusTooltip(row, column);

            } else if ((qf == QuoteField.BID) || (qf == QuoteField.ASK)) {
                showBidAskTooltip(row, column);

            } else if ((qf == QuoteField.ESTIMATED_BID) || (qf == QuoteField.ESTIMATED_ASK)) {
                showEstimatedTooltip(row, column);
            }
        } else {
            hideTooltip();
        }
    }

    /**
     * Releases the content panel first, then hides the window and frees its resources. Clearing
     * popup afterwards makes the next show call build a fresh window. Calling this with no popup
     * open just leaves popup null.
     */
    public synchronized void hideTooltip() {
        if (popup != null) {
            ComponentPanel p = popup.getContent();
            if (p != null) {
                p.release();
            }
            popup.hide();
            popup.releaseResources();
        }
        popup = null;
    }


    /**
     * The order-style, contract, status and estimated columns only need a quote on the row. Bid
     * and ask need three things: a quote, an estimate from the monitor for that side, and a quote
     * on that side. When a bid/ask check fails, control falls through the later checks to false.
     */
    private boolean isTooltipAvailable(int row, int column) {
        QuoteField qf = table.getQuoteModel().getColumnKey(column);
        if (qf == null) return false;
        if ((qf == QuoteField.CONTRACT) || (qf == QuoteField.ORDER_ENTRY) || (qf == QuoteField.NET_POSITION)
                || (qf == QuoteField.SECURITY_STATUS) ||
                (qf == QuoteField.BUY_ORDERS) || (qf == QuoteField.SELL_ORDERS)) {
            QuoteModel q = table.getQuoteModel().getQuote(row);
            return (q != null);
        }
        if ((qf == QuoteField.BID) || (qf == QuoteField.ASK)) {
            QuoteModel q = table.getQuoteModel().getQuote(row);
            if (q != null) {
                Side sd = (qf == QuoteField.BID) ? Side.BID : Side.ASK;
                if (table.getQuoteModel().getMonitor().hasEstimate(q, sd)) {
                    return q.hasQuote(sd);
                }
            }
        }
        if ((qf == QuoteField.ESTIMATED_BID) || (qf == QuoteField.ESTIMATED_ASK)) {
            QuoteModel q = table.getQuoteModel().getQuote(row);
            return (q != null);
        }
        return false;
    }

    /**
     * Stacks up to three lines vertically: the contract description, a delayed-data notice for
     * perpetual contracts, and a maturity line when a Referenceable contract has a reference. Each
     * line uses the shared font.
     */
    private ComponentPanel createLegTooltip(Contract c) {
        String s = ContractUtil.describeContract(c);
        String s2 = null;

        if (c.isPerpetual()) {
            HashMap<String, String> params = new HashMap<String, String>(1);
            // The lifetime is divided by 1000 and then by 60 to get whole minutes for the
            // "minutes" message parameter. For example, 900000 becomes 900 and then 15; any
            // remainder is dropped by integer division.
            Long l1 = c.getLifetime();
            l1 = l1 / 1000;
            l1 = l1 / 60;
            params.put("minutes", String.valueOf(l1));
            s2 = Messages.getMessage("General", "id_data_delayed", params);
        }
        ComponentPanel pnl = new ComponentPanel();
        pnl.setOpaque(false);
        pnl.setLayout(new BoxLayout(pnl, BoxLayout.Y_AXIS));

        JLabel l = new JLabel(s);
        l.setFont(font);
        pnl.add(l);

        if (c.isPerpetual()) {
            JLabel l2 = new JLabel(s2);
            l2.setFont(font);
            // A 3-pixel vertical strut separates each extra line from the one above it.
            pnl.add(Box.createVerticalStrut(3));
            pnl.add(l2);
        }

        Maturity m = null;
        if (c instanceof Referenceable) {
            m = ((Referenceable)c).getReference();
        }

        if (m != null) {
            HashMap<String, String> params = new HashMap<String, String>(1);
            params.put("maturity", m.toString());
            String msg = Messages.getMessage("General", "id_maturity_in", params);
            JLabel l3 = new JLabel(msg);
            l3.setFont(font);
            pnl.add(Box.createVerticalStrut(3));
            pnl.add(l3);
        }

        return pnl;
    }

    /**
     * Builds one label, "prefix name [month] [year] [Call|Put timestamp]", in a panel of fixed
     * height rowHeight so that rows line up in the caller's GridLayout. The prefix comes from
     * formulaText, for example "Buy 1" or "Sell 2".
     */
    private ComponentPanel createLegTooltipWithPrefix(Contract c, String prefix) {
        String s;
        try {
            String instrumentName = c.getInstrument().getName();

            // The escaped pattern removes every literal "(Electronic)". Any spaces around it stay
            // in the name.
            if (instrumentName.contains("(Electronic)")) {
                instrumentName = instrumentName.replaceAll("\\(Electronic\\)", "");
            }

            FutureMonthCode fmc = c.getPricing();
            if (fmc != null) {
                instrumentName = instrumentName + " " + fmc.getMonthName();
            }

            YearCode yc = c.getSettings();
            if (yc != null) {
                instrumentName = instrumentName + " " + yc.getYear();
            }

            // Detail contracts also carry their option type and timestamp. Any option type other
            // than P is labelled Call.
            if (c instanceof ContractDetails) {
                String optionType = "Call";
                ContractDetails cd = (ContractDetails)c;

                if (cd.getOptionType().equals(OptionType.P)) {
                    optionType = "Put";
                }

                instrumentName = instrumentName + " " + optionType;
                instrumentName = instrumentName + " " + cd.getTimestamp();
            }

            s = instrumentName;
        } catch (Throwable t) {
            s = c.toString();
        }
        ComponentPanel pnl = new ComponentPanel();
        pnl.setOpaque(false);
        JLabel l = new JLabel(prefix + " " + s);
        l.setFont(font);
        pnl.setLayout(new BorderLayout());
        pnl.add(l, BorderLayout.WEST);
        pnl.setFixedHeight(rowHeight);

        return pnl;
    }

    /**
     * Produces "<instrument> <month year> - <count> Month(s)/Year(s) Pack" from the session
     * cadence and the first leg. For example, a count of 3 with a MONTHLY period ends in " - 3
     * Months Pack", and a count of 1 with any other period ends in " - 1 Year Pack". If there is
     * no cadence or no legs, the text is empty. On a failure the error is reported and the text is
     * also empty. The builder goes back to the pool in every case.
     */
    private ComponentPanel createPackTooltip(CadencedSeries cs) {
        String s = "";
        StringBuilder period = StringBuilderPool.borrow();

        try {
            Cadence cadence = Strategies.getSession(cs);
            if (cadence != null) {
                String singleMonthPack = " Month Pack";
                String multipleMonthPack = " Months Pack";
                String singleYearPack = " Year Pack";
                String multipleYearPack = " Years Pack";

                ObjectListView c = cs.getLegs();
                if (c != null) {
                    // Only the first leg is used, to supply the instrument name and the month/year
                    // text.
                    Contract firstLeg = (Contract)c.first();

                    String instrumentName = firstLeg.getInstrument().getName();

                    if (instrumentName.contains("(Electronic)")) {
                        instrumentName = instrumentName.replaceAll("\\(Electronic\\)", "");
                    }

                    period.append(instrumentName);
                    period.append(" ");
                    period.append(monthYearText(firstLeg));

                    period.append(" - ");
                    period.append(cadence.getCount());

                    if (cadence.getPeriod().equals(Period.MONTHLY)) {
                        if (cadence.getCount() == 1) {
                            period.append(singleMonthPack);
                        } else {
                            period.append(multipleMonthPack);
                        }
                    } else {
                        if (cadence.getCount() == 1) {
                            period.append(singleYearPack);
                        } else {
                            period.append(multipleYearPack);
                        }
                    }
                }
            }

            s = period.toString();
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Tooltip - create packed strategy details");
        }
        StringBuilderPool.recycle(period);

        ComponentPanel pnl = new ComponentPanel();
        pnl.setOpaque(false);
        JLabel label = new JLabel(s);
        label.setFont(font);
        pnl.setLayout(new BorderLayout());
        pnl.add(label, BorderLayout.WEST);
        pnl.setFixedHeight(rowHeight);

        return pnl;
    }

    /**
     * The top rows describe the first leg, and one last row lists the remaining legs as "covered
     * by ...". numberOfRows counts every panel added, so the closing GridLayout gets one row per
     * child.
     */
    private ComponentPanel createCoverTooltip(Strategy s) {
        ComponentPanel pnl = new ComponentPanel();
        pnl.setOpaque(false);
        int numberOfRows = 0;

        ObjectListView legs = s.getLegs();
        Contract firstLeg = (Contract)legs.first();

        StringBuilder coveredComponents = StringBuilderPool.borrow();
        try {
            // When the first leg is a non-bundle strategy, the inner loop adds one
            // buy/sell-prefixed row per leg of that strategy. The break then ends the outer loop
            // after its first pass, so each leg appears once.
            if (firstLeg instanceof Strategy) {
                final Strategy strategy = (Strategy)firstLeg;

                if (!Strategies.isBundle(strategy)) {
                    for(Contract c: (Iterable<Contract>) strategy.getLegs()) {
                        if (strategy instanceof Strategy) {
                            int count = 0;
                            for(Contract c2: (Iterable<Contract>) strategy.getLegs()) {
                                pnl.add(createLegTooltipWithPrefix(c2, formulaText(strategy, count++)));
                                numberOfRows++;
                            }
                            break;
                        } else {
                            pnl.add(createLegTooltip(c));
                            numberOfRows++;
                        }
                    }
                } else {
                    // Bundle strategies are cast to CadencedSeries and shown as a single pack row.
                    // If the cast fails, the catch below reports it and the cover row is still
                    // built.
                    pnl.add(createPackTooltip((CadencedSeries)strategy));
                    numberOfRows++;
                }
            } else {
                pnl.add(createLegTooltip(firstLeg));
                numberOfRows++;
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "TooltipController - update covered strategy details - first leg");
        }
        StringBuilderPool.recycle(coveredComponents);

        StringBuilder monthAndYear = StringBuilderPool.borrow();
        String coveredBy = "";
        try {
            monthAndYear.append("covered by ");
            ResolvedContract r = (ResolvedContract)s;
            String[] legArray = r.getName().split("\\|");

            int index = 0;
            for(Contract leg: (Iterable<Contract>) legs) {
                // The first leg is skipped by identity. That is why index reaches 1 at the second
                // leg, keeping legArray[index] aligned with the leg.
                if (leg == legs.first()) continue;
                index++;

                String monthAndYearText = monthAndYear.toString();
                String contractDate = monthYearText(leg);
                // The month/year text is only added if the text built so far does not already
                // contain it. So two cover legs with the same month text show once, while index
                // still advances for both.
                if ((monthAndYearText != null) && !monthAndYearText.contains(contractDate)) {
                    monthAndYear.append(contractDate);

                    // the name part of each cover leg carries its price after '@'
                    String[] split = legArray[index].split("\\@");
                    monthAndYear.append(" @");
                    monthAndYear.append(split[1]);

                    if (leg != legs.last()) {
                        monthAndYear.append(" and ");
                    }
                }
            }
            coveredBy = monthAndYear.toString();
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "TooltipController - update covered strategy details - cover legs");
        }
        StringBuilderPool.recycle(monthAndYear);

        ComponentPanel pnl2 = new ComponentPanel();
        pnl2.setOpaque(false);
        JLabel l2 = new JLabel(coveredBy);
        l2.setFont(font);
        pnl2.setLayout(new BorderLayout());
        pnl2.add(l2, BorderLayout.WEST);
        pnl2.setFixedHeight(rowHeight);

        pnl.add(pnl2);
        numberOfRows++;

        // GridLayout with one column and 5-pixel gaps. It is set after the children are added,
        // once the final row count is known.
        pnl.setLayout(new GridLayout(numberOfRows, 1, 5,5));
        return pnl;
    }

    /**
     * Looks up the strategy's primary formula and rounds the coefficient at the given leg index to
     * an int. It renders a non-negative coefficient as "Buy n" and a negative one as "Sell |n|".
     * For example, -2.0 gives "Sell 2", and 0.4 rounds to 0 and gives "Buy 0". It returns an empty
     * string when there is no formula, there are no coefficients, or the lookup fails.
     */
    private String formulaText(Strategy s, int index) {
        String formulaSign = "";

        try {
            ResolvedExpression fe = ServiceLocator.getInstance().getQuoteHandler().getOptions().getCache().getPrimaryFormula(s);
            if ((fe != null) && (fe.getCoefCount() > 0)) {
                int coef = (int)Math.round(fe.getCoef(index));
                if (coef >= 0) {
                    formulaSign += Messages.getMessage("General", "Buy");
                    formulaSign += " ";
                    formulaSign += coef;
                } else {
                    formulaSign += Messages.getMessage("General", "Sell");
                    formulaSign += " ";
                    formulaSign += -coef;
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "display strategy formula");
        }

        return formulaSign;
    }

    /**
     * Together with setColumn, supplies the values showOrderEntryTooltip passes to the table
     * offset lookups. Set them before showTooltip reaches that column.
     */
    public void setRow(int row) {
        this.row = row;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    /**
     * Finds the graphical item under the pointer inside the order-entry cell and shows its
     * renderer. If the pointer is still on the same item and a popup is up, nothing changes. If an
     * item differs while a popup is open, the popup is only hidden. The next call, with popup now
     * null, builds the new one.
     */
    private void showOrderEntryTooltip(int row, int column) {
        QuoteTableModel qm = table.getQuoteModel();

        GraphicalItemCollection gc = qm.getCell(row, column);
        if ((gc == null) || (qm.getCell(row, column).findItemAt(table.getTable().getXOffsetInColumns(this.row),
                    table.getTable().getYOffsetInRows(this.column)) == null)) {
            hideTooltip();
            return;
        }

        GraphicalItem item = qm.getCell(row, column).findItemAt(table.getTable().getXOffsetInColumns(this.row),
                table.getTable().getYOffsetInRows(this.column));

        if (item != null) {
            // lastItem is updated even when no popup ends up being built. A later call on the same
            // item then goes on to build one, since popup is null.
            boolean sameItem = lastItem.equals(item);
            lastItem = item;
            if (sameItem && (popup != null)) {
                return;
            }

            if (item.getRenderer() != null) {
                if (popup == null) {
                    popup = new TooltipWindow(this, row, column);
                    popup.setBackground(Color.ORANGE);
                    popup.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.BLACK),
                            BorderFactory.createEmptyBorder(5, 5, 5, 5)));

                    // The renderer's own border is turned off because the window already draws a
                    // black line border with 5-pixel padding.
                    popupModel = item.getRenderer();
                    popupModel.setBorderVisible(false);
                    if (contentPanel == null) {
                        contentPanel = new ContentPanel(this);
                    }
                    contentPanel.setContent(popupModel);
                    popup.add(contentPanel);
                    popup.repack();
                    positionPopup(row, column);
                } else {
                    hideTooltip();
                }
            } else {
                hideTooltip();
            }
        } else {
            hideTooltip();
        }
    }

    /**
     * Returns early if the popup already belongs to this cell, judged by popup.getWidth8() and
     * getHeight9(). Otherwise it hides any old tooltip and hands the work to a CellActionHandler
     * run through SwingUtils.runLargeOperationNamed under the name "QM". This method itself
     * creates no popup.
     */
    private void showContractTooltip(final int row, final int column) {
        if ((popup != null) && (popup.getWidth8() == row) && (popup.getHeight9() == column)) return;
        hideTooltip();
        if (!isTooltipAvailable(row, column)) return;

        final QuoteModel q = table.getQuoteModel().getQuote(row);
        SwingUtils.runLargeOperationNamed(new CellActionHandler(this, row, column, q), "QM");
    }

    /**
     * Shows the quote's trading-status description in an auto-sizing label. If the row has no
     * quote or no status, the old tooltip is hidden and nothing new is shown.
     */
    private void showSecurityStatusTooltip(int row, int column) {
        if ((popup != null) && (popup.getWidth8() == row) && (popup.getHeight9() == column)) return;
        hideTooltip();
        if (!isTooltipAvailable(row, column)) return;

        QuoteModel q = table.getQuoteModel().getQuote(row);
        if (q == null) return;

        TradingStatus status = q.getTradeInfo();
        if (status == null) return;

        popup = new TooltipWindow(this, row, column);
        popup.setBackground(Color.ORANGE);
        popup.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.BLACK),
                BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        AutoSizeLabel text = new AutoSizeLabel(status.getDescription());
        popup.setLayout(new BorderLayout());
        popup.add(text, BorderLayout.CENTER);
        popup.repack();

        positionPopup(row, column);
    }

    /**
     * Looks up the estimate source for the hovered side, keyed by the QuoteModel itself, and wraps
     * it in an OptionTooltipPanel. The estimated-column variant below keys the same lookup by the
     * quote's subscription instead.
     */
    private void showBidAskTooltip(int row, int column) {
        if ((popup != null) && (popup.getWidth8() == row) && (popup.getHeight9() == column)) return;
        hideTooltip();
        if (!isTooltipAvailable(row, column)) return;

        QuoteModel q = table.getQuoteModel().getQuote(row);
        if (q == null) return;

        popup = new TooltipWindow(this, row, column);
        popup.setBackground(Color.ORANGE);
        popup.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.BLACK),
                BorderFactory.createEmptyBorder(5, 5, 5, 5)));

        QuoteField qf = table.getQuoteModel().getColumnKey(column);
        // Maps the column to a side: BID gives Side.BID, ASK gives Side.ASK, and anything else
        // gives null.
        Side side = (qf == QuoteField.BID) ? Side.BID : (qf == QuoteField.ASK) ? Side.ASK : null;
        if (side == null) return;

        QuoteContext context = table.getQuoteModel().getMonitor().getEstimateSource(q, side);
        if (context != null) {
            OptionTooltipPanel ttp = new OptionTooltipPanel(context);
            popup.setContent(ttp);
        }
        positionPopup(row, column);
    }


    private void showEstimatedTooltip(int row, int column) {
        if ((popup != null) && (popup.getWidth8() == row) && (popup.getHeight9() == column)) return;
        hideTooltip();
        if (!isTooltipAvailable(row, column)) return;

        QuoteModel q = table.getQuoteModel().getQuote(row);
        if (q == null) return;

        popup = new TooltipWindow(this, row, column);
        popup.setBackground(Color.ORANGE);
        popup.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.BLACK),
                BorderFactory.createEmptyBorder(5, 5, 5, 5)));

        QuoteField qf = table.getQuoteModel().getColumnKey(column);
        Side side = (qf == QuoteField.ESTIMATED_BID) ? Side.BID : (qf == QuoteField.ESTIMATED_ASK) ? Side.ASK : null;
        if (side == null) return;

        QuoteContext context = table.getQuoteModel().getMonitor().getEstimateSource(q.getQuoteSubscription(), side);
        if (context != null) {
            OptionTooltipPanel ttp = new OptionTooltipPanel(context);
            popup.setContent(ttp);
        }
        positionPopup(row, column);
    }

    /**
     * Converts the cell to screen coordinates. The cell rectangle minus the viewport's view
     * position gives the viewport-relative location, and adding the viewport's on-screen location
     * gives the screen position. For example, cell x 400, scrolled view x 100 and viewport screen
     * x 50 give screen x 350. With a cell width of 80, the tooltip's default x is 430. This does
     * nothing when no popup exists.
     */
    final void positionPopup(int row, int column) {
        if (popup != null) {
            Rectangle cellRect = table.getTable().getCellRectNoClip(row, column);
            Rectangle viewport = table.getViewport().getViewRect();
            Rectangle bounds = new Rectangle(cellRect.x - viewport.x, cellRect.y - viewport.y, cellRect.width,
                    cellRect.height);
            // Component.getLocationOnScreen requires the viewport to be showing on screen.
            Point p = table.getViewport().getLocationOnScreen();
            Rectangle cellRectValueTooltip = new Rectangle(bounds.x + p.x, bounds.y + p.y, cellRect.width,
                    cellRect.height);

            Rectangle windowRect = table.getTopLevelAncestor().getBounds();
            final Dimension dim = popup.getSize();
            Point tooltipPoint = new Point(cellRectValueTooltip.x + cellRectValueTooltip.width,
                    cellRectValueTooltip.y);

            // right of the cell by default, left of it if it would leave the window, hidden if neither fits
            if (tooltipPoint.x + (int)dim.getWidth() > windowRect.x + windowRect.width) {
                // Example: the window spans x 0 to 600 and the popup is 200 wide. The right side
                // fails (430 + 200 = 630 > 600), so the left side is tried: 350 - 200 = 150, which
                // is not below 0. The popup goes at x 150. If the left side also falls before the
                // window's x, the tooltip is hidden instead.
                if ((cellRectValueTooltip.x - (int)dim.getWidth()) < windowRect.x) {
                    hideTooltip();
                    return;
                }
                tooltipPoint.x = cellRectValueTooltip.x - (int)dim.getWidth();
            }

            // Vertically, the popup is only pulled up so that its bottom edge meets the window's
            // bottom edge. It is never moved down.
            if (tooltipPoint.y + (int)dim.getHeight() > windowRect.y + windowRect.height) {
                tooltipPoint.y = windowRect.y + windowRect.height - (int)dim.getHeight();
            }
            popup.showPopupAtPoint(table, tooltipPoint, false);
        }
    }

    /**
     * Assigns a new orange, black-bordered window to popup. It does not hide or release any window
     * already held there.
     */
    final void createPopup(int row, int column) {
        popup = new TooltipWindow(this, row, column);
        popup.setBackground(Color.ORANGE);
        popup.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.BLACK),
                BorderFactory.createEmptyBorder(5, 5, 5, 5)));
    }

    /**
     * Every call resets font to the default plain font, capped at 20 points, and rowHeight to the
     * font's line height, but at least 20 pixels. This happens before the null-popup check, so the
     * helpers get valid values even when no window is open. The window's children are then rebuilt
     * from the contract, and an optional referable line is added at the bottom.
     */
    final void updatePopup(Contract c, String referable) {
        font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        if (font.getSize() > 20) {
            font = font.deriveFont(20.0f);
        }
        // For example, a metrics height of 16 gives a row height of 20, and a height of 24 gives
        // 24.
        rowHeight = Math.max(FallbackFont.getMetrics(font).getHeight(), 20);
        TooltipWindow tooltipWindow = popup;
        if (tooltipWindow == null) return;

        tooltipWindow.removeAll();
        // If resolving with defaults gives a different contract, the method calls itself on that
        // contract and returns. The recursion ends once a contract resolves to an equal one or to
        // null.
        Contract resolved = ContractFactory.getInstance().resolveWithDefaults(c);
        if ((resolved != null) && resolved.equals(c)) {
            try {
                // Formula instruments list their ordered legs. Each strategy leg is expanded into
                // one buy/sell-prefixed row per sub-leg, and each plain leg gets one row. An empty
                // panel is added as a spacer after every leg except the one equal to the last.
                if (c instanceof FormulaInstrument) {
                    int legsInFormulaAreExpanded = 0;
                    int strategyNumber = 0;
                    int separators = 0;

                    ObjectListView legs = ((FormulaInstrument)c).getOrderedLegs();
                    int numberOfRows = legs.size();
                    if (referable != null) {
                        numberOfRows++;
                    }
                    for(Contract l: (Iterable<Contract>) legs) {
                        if (l instanceof Strategy) {
                            strategyNumber++;
                            ObjectListView contractsInStrategy = ((Strategy)l).getLegs();
                            int count = 0;
                            for(Contract cnts: (Iterable<Contract>) contractsInStrategy) {
                                legsInFormulaAreExpanded++;
                                tooltipWindow.add(createLegTooltipWithPrefix(cnts, formulaText((Strategy)l, count++)));
                            }
                        } else {
                            tooltipWindow.add(createLegTooltip(l));
                        }
                        if (!((Contract)legs.last()).equals(l)) {
                            separators++;
                            ComponentPanel e = new ComponentPanel();
                            e.setLayout(new BorderLayout());
                            e.setOpaque(false);
                            tooltipWindow.add(e);
                        }
                    }
                    // Starts from numberOfRows, which is the leg count plus one when referable is
                    // set. Each strategy leg is replaced by its sub-legs (sub-legs minus
                    // strategies), and the spacers are added. Example: a plain leg, a strategy
                    // with 2 sub-legs and a plain leg, with referable set, give 3 + 1 + (2 - 1 +
                    // 2) = 7 rows. That matches 4 leg rows, 2 spacers and the referable line.
                    tooltipWindow.setLayout(new GridLayout(
                            numberOfRows + (legsInFormulaAreExpanded - strategyNumber + separators)  , 1, 5, 5));
                } else if (c instanceof Strategy) {
                    // Cadenced series become one pack row, and resolved strategies become the
                    // cover layout. Any other strategy gets one row per leg.
                    if (c instanceof CadencedSeries) {
                        tooltipWindow.add(createPackTooltip((CadencedSeries)c));
                    } else if (c instanceof ResolvedContract) {
                        tooltipWindow.add(createCoverTooltip((Strategy)c));
                    } else {
                        ObjectListView subContracts = ((Strategy)c).getLegs();
                        int nRows = subContracts.size();
                        if (referable != null) {
                            nRows++;
                        }
                        tooltipWindow.setLayout(new GridLayout(nRows, 1, 5, 5));

                        int count = 0;
                        for (Contract contract: (Iterable<Contract>) subContracts) {
                            // A nested pack still advances count, so the formula coefficient index
                            // stays equal to each leg's position in the strategy.
                            if (contract instanceof CadencedSeries) {
                                tooltipWindow.add(createPackTooltip((CadencedSeries)contract));
                                count++;
                            } else {
                                tooltipWindow.add(createLegTooltipWithPrefix(contract, formulaText((Strategy)c,
                                        count++)));
                            }
                        }
                    }
                } else {
                    // A plain contract gets a single BorderLayout center panel from
                    // createLegTooltip.
                    ComponentPanel pnl = createLegTooltip(c);
                    tooltipWindow.setLayout(new BorderLayout());
                    tooltipWindow.add(pnl, BorderLayout.CENTER);
                }
            } catch (Throwable t) {
                // Any failure while building rows is reported. The referable line and repack below
                // still run.
                ErrorReporter.report(t, getClass());
            }
        } else if (resolved != null) {
            updatePopup(resolved, referable);
            return;
        } else {
            ComponentPanel pnl = createLegTooltip(c);
            tooltipWindow.setLayout(new BorderLayout());
            tooltipWindow.add(pnl, BorderLayout.CENTER);
        }

        // Under BorderLayout the referable text goes to the south edge. In a grid it fills the
        // extra row counted earlier. Its font is the default plain font, not the capped one used
        // for the rows.
        if (referable != null) {
            JLabel l2 = new JLabel(referable);
            l2.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
            if (tooltipWindow.getLayout() instanceof BorderLayout) {
                tooltipWindow.add(l2, BorderLayout.SOUTH);
            } else {
                tooltipWindow.add(l2);
            }
        }
        // Resizes the window to fit the rebuilt content.
        tooltipWindow.repack();
    }

    /**
     * Same flow as showOrderEntryTooltip, but the item is the row's header cell for this column
     * rather than an item found at a pointer offset.
     */
    private void showBuyOrdersTooltip(int row, int column) {
        QuoteTableModel qm = table.getQuoteModel();

        GraphicalItem hc = qm.getHeaderCell(row, column);
        if (hc == null) {
            hideTooltip();
            return;
        }

        GraphicalItem item = qm.getHeaderCell(row, column);

        if (item != null) {
            boolean sameItem = lastItem.equals(item);
            lastItem = item;

            if (sameItem && (popup != null)) {
                return;
            }

            if (item.getRenderer() != null) {
                if (popup == null) {
                    popup = new TooltipWindow(this, row, column);
                    popup.setBackground(Color.ORANGE);
                    popup.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.BLACK),
                            BorderFactory.createEmptyBorder(5, 5, 5, 5)));

                    popupModel = item.getRenderer();
                    popupModel.setBorderVisible(false);
                    if (contentPanel == null) {
                        contentPanel = new ContentPanel(this);
                    }
                    contentPanel.setContent(popupModel);
                    popup.add(contentPanel);
                    popup.repack();
                    positionPopup(row, column);
                } else {
                    hideTooltip();
                }

            } else {
                hideTooltip();
            }
        } else {
            hideTooltip();
        }
    }

    /**
     * Same flow as the buy-orders tooltip, but the item is taken from the row's footer cell.
     */
    private void showSellOrdersTooltip(int row, int column) {
        QuoteTableModel qm = table.getQuoteModel();

        GraphicalItem fc = qm.getFooterCell(row, column);
        if (fc == null) {
            hideTooltip();
            return;
        }

        GraphicalItem item = qm.getFooterCell(row, column);

        if (item != null) {
            boolean sameItem = lastItem.equals(item);
            lastItem = item;
            if (sameItem && (popup != null)) {
                return;
            }

            if (item.getRenderer() != null) {
                if (popup == null) {
                    popup = new TooltipWindow(this, row, column);
                    popup.setBackground(Color.ORANGE);
                    popup.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.BLACK),
                            BorderFactory.createEmptyBorder(5, 5, 5, 5)));

                    popupModel = item.getRenderer();
                    popupModel.setBorderVisible(false);
                    if (contentPanel == null) {
                        contentPanel = new ContentPanel(this);
                    }
                    contentPanel.setContent(popupModel);
                    popup.add(contentPanel);
                    popup.repack();
                    positionPopup(row, column);
                } else {
                    hideTooltip();
                }
            } else {
                hideTooltip();
            }
        } else {
            hideTooltip();
        }
    }


    /**
     * Same flow as the other order-style tooltips, using the summary cell. It is wrapped so that
     * any failure is reported rather than passed on to showTooltip.
     */
    private void showNetPositionTooltip(int row, int column) {
        QuoteTableModel qm = table.getQuoteModel();

        try {
            GraphicalItem sc = qm.getSummaryCell(row, column);
            if (sc == null) {
                hideTooltip();
                return;
            }

            GraphicalItem item = qm.getSummaryCell(row, column);

            if (item != null) {
                boolean sameItem = lastItem.equals(item);
                lastItem = item;

                if (sameItem && (popup != null)) {
                    return;
                }

                if (item.getRenderer() != null) {
                    if (popup == null) {
                        popup = new TooltipWindow(this, row, column);
                        popup.setBackground(Color.ORANGE);
                        popup.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.BLACK),
                                BorderFactory.createEmptyBorder(5, 5, 5, 5)));

                        popupModel = item.getRenderer();
                        popupModel.setBorderVisible(false);
                        if (contentPanel == null) {
                            contentPanel = new ContentPanel(this);
                        }
                        contentPanel.setContent(popupModel);
                        popup.add(contentPanel);
                        popup.repack();
                        positionPopup(row, column);
                    } else {
                        hideTooltip();
                    }
                } else {
                    hideTooltip();
                }
            } else {
                hideTooltip();
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Tooltip - createNetPositionColumnTooltip");
        }
    }

    /**
     * Builds the month name followed by " 20" and the short year, so a two-digit short year reads
     * as a four-digit one. With no pricing code only the year part appears, still with its leading
     * space. With neither code, or on a failure, the result is an empty string. The builder is
     * returned to the pool in every case.
     */
    private String monthYearText(Contract contract) {
        String s = "";
        StringBuilder monthAndYear = StringBuilderPool.borrow();

        try {
            if (contract.getPricing() != null) {
                monthAndYear.append(contract.getPricing().getMonthName());
            }

            if (contract.getSettings() != null) {
                monthAndYear.append(" 20");
                monthAndYear.append(contract.getSettings().getShortYear());
            }

            s = monthAndYear.toString();
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Tooltip - get month and year");
        }
        StringBuilderPool.recycle(monthAndYear);

        return s;
    }
}
