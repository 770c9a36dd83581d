/*
 * Draws a three-row info box for the chart's net position: a description line, total profit/loss
 * and open profit/loss. The panel registers a PositionChartListener with the chart module and
 * follows whichever NetPosition the module reports, moving its listener when that position
 * changes. Events then flow through the listener into refresh5, updateProfits and updateBounds,
 * which recompute the labels and ask the host to repaint the box. setTheme picks the text colors,
 * paint draws the rows, setBounds lays out the three label tooltips, and release removes every
 * registration.
 */
package CVS.chart;

import CVS.ComponentsV2.display.RenderingHintsCache;
import app.chart.popup.ChartColors;
import CVS.orderentry3.OrderMenu;
import CVS.order.entry2.DefaultMenuModel;
import CVS.order.entry2.MenuMode;
import CVS.order.entry2.OrderEntryPopupMenu;
import CVS.orderentry2.NetPosition;
import CVS.order.entry3.ContractUtil;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.Money;
import CVS.util.ColorUtil;
import CVS.i18n.Messages;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Map;

class PositionChartPanel extends GridLayout2 {

    private Color infoColor;
    private Color highColor;
    private Color lowColor;

    private NetPosition position;
    private OrderDescription netPosition;
    private LazyLabel totalProfit;
    private LazyLabel openProfit;

    private OrderEntryPopupMenu popupMenu;

    private OrderChartModule model;

    private ComponentBounds host;

    public PositionChartPanel(ComponentBounds host) {
        super();
        this.host = host;
        // The chart module is taken from the host once, here; release clears both references.
        this.model = host.getChartModule();

        setColumns(2);
        setScrollOffset(3);

        infoColor = Color.BLACK;
        highColor = Color.GREEN;
        lowColor = Color.RED;

        netPosition = new OrderDescription(Messages.getMessage("Charts",
                    "Net Pos"));
        totalProfit = new LazyLabel(Messages.getMessage("Charts", "Total P/L"));
        openProfit = new LazyLabel(Messages.getMessage("Charts", "Open P/L"));

        ChartTooltip lm = new ChartTooltip("label_net_position",
                netPosition.getLabel());
        ChartTooltip li = new ChartTooltip("label_total_profit", totalProfit.getLabel());
        ChartTooltip lo = new ChartTooltip("label_unrealized_profit",
                openProfit.getLabel());

        addChild(lm);
        addChild(li);
        addChild(lo);

        // The listener must exist before refresh5 below, because refresh5 attaches it to the
        // current position.
        listener = new PositionChartListener(this);

        model.addModule(listener);

        refresh5();
    }

    private PositionChartListener listener;

    public void release() {
        if (super.isReleased2()) {
            return;
        }

        if (null != popupMenu) {
            popupMenu.dispose();
        }

        // The listener is removed from both the tracked position and the module, so neither of
        // them keeps calling into this panel after release.
        if (position != null) {
            position.removeListener(listener);
        }
        model.removeModule(listener);
        listener = null;

        position = null;
        model = null;
        host = null;

        super.release();
    }

    final void refresh() {
        setEnabled(true);

        refresh5();
    }

    final void onDetach() {
        setEnabled(false);

        refresh5();
    }

    final void refresh5() {
        // A disabled panel drops its position and the listener on it, so the description becomes
        // "N/A" and both profits become null.
        if (!isEnabled()) {
            if (position != null) {
                position.removeListener(listener);
            }
            position = null;
        } else {
            // Re-registration happens only when the module reports a different position object;
            // the same object keeps its single listener.
            if (position != model.getChartModel()) {
                if (position != null) {
                    position.removeListener(listener);
                }
                position = model.getChartModel();
                if (position != null) {
                    position.addListener(listener);
                }
            }
        }

        // The description, profits and repaint are refreshed on every call, even when the position
        // did not change.
        netPosition.setPosition(position);
        updateProfits();
        updateBounds();
    }

    final void updateProfits() {
        NetPosition indicator = position;

        Contract cont = null;
        // A closed position shows no profit, just as having no position does.
        if ((indicator != null) && !indicator.isClosed()) {
            cont = indicator.getInstrument();
        }

        if (cont != null) {
            Money m = (Money)cont.getCurrency().clone();
            // For a contract the factory reports as a Tas contract, the Money template comes from
            // the underlying instead of the contract's currency. Either way it is cloned before
            // setAmount, so the amount is set on a copy.
            if (ContractFactory.getInstance().isTasContract(cont)) {
                m = (Money)ContractUtil.getUnderlying(cont).clone();
            }
            // Total P/L comes from the position's net value, and open P/L (below) from its second
            // value, each converted by profitLossValue for the contract.
            double mm = ContractUtil.profitLossValue(cont,
                    indicator.getNetValue());
            m.setAmount(mm);
            totalProfit.setObject(m);

            m = (Money)cont.getCurrency().clone();
            if (ContractFactory.getInstance().isTasContract(cont)) {
                m = (Money)ContractUtil.getUnderlying(cont).clone();
            }
            mm = ContractUtil.profitLossValue(cont, indicator.getSecondValue());
            m.setAmount(mm);
            openProfit.setObject(m);
        } else {
            totalProfit.setObject((Money)null);
            openProfit.setObject((Money)null);
        }
    }

    final void updateBounds() {
        Rectangle rect = getBounds();

        // Only the panel's own rectangle is repainted, and nothing is repainted once release has
        // cleared the host.
        if (rect != null) {
            if (host != null) {
                host.repaint(rect.x, rect.y, rect.width, rect.height);
            }
        }
    }

    public void paint(Graphics graph, InteractionMode mode) {
        final RenderingHintsCache hints = RenderingHintsCache.getInstance();
        final Graphics2D g2 = (Graphics2D)graph;

        // Rendering hints are saved, replaced with desktop hints, and restored at the end, so
        // later drawing on the same Graphics keeps its old hints.
        Map oldHints = hints.getHints(g2);
        hints.setHints(g2, hints.getDesktopHints());

        // In selection mode the value text is drawn in the chart background color instead of the
        // info color.
        if (mode == InteractionMode.SELECTION) {
            g2.setColor(ChartColors.BACKGROUND);
        } else {
            g2.setColor(infoColor);
        }

        Rectangle rect = getBounds();

        int row = 0;

        ChartTooltip lm = findChild("label_net_position");

        lm.setBaseFont(getFont());
        lm.drawText(g2, mode);

        g2.setFont(getBoldFont());
        // Values go in column 1 at the row's rowEnd position; the labels sit in column 0, where
        // setBounds placed them.
        g2.drawString(netPosition.getDescription(), rect.x + pageOffset(1),
            rect.y + rowEnd(row++));

        ChartTooltip li = findChild("label_total_profit");
        paintRow(g2, mode, li, totalProfit, row++, rect);

        ChartTooltip lo = findChild("label_unrealized_profit");
        paintRow(g2, mode, lo, openProfit, row++, rect);

        hints.setHints(g2, oldHints);
    }

    private void paintRow(Graphics g2, InteractionMode mode, ChartTooltip sub,
        LazyLabel li, int rowIndex, Rectangle rect) {
        sub.setBaseFont(getFont());
        sub.drawText(g2, mode);

        // Color encodes the sign: a negative amount uses lowColor, a positive one highColor, and
        // zero or a missing amount infoColor; for example, -12.5 draws in lowColor.
        Color color = infoColor;
        if (li.getObject() != null) {
            if (li.getObject().getAmount() < 0) {
                color = lowColor;
            } else if (li.getObject().getAmount() > 0) {
                color = highColor;
            }
        }

        if (mode == InteractionMode.SELECTION) {
            g2.setColor(ChartColors.BACKGROUND);
        } else {
            g2.setColor(color);
        }

        g2.setFont(getBoldFont());
        g2.drawString(li.getLabel5(), rect.x + pageOffset(1), rect.y + rowEnd(rowIndex));
    }

    public void setTheme(ChartSettings2 theme) {
        super.setTheme(theme);

        ChartSettings3 scheme = theme.getDrawing();
        infoColor = scheme.getColor("Information");
        highColor = scheme.getColor("HighValue");
        lowColor = scheme.getColor("LowValue");

        // A theme color equal to the box background is darkened so the text stays visible; for
        // example, green text on a green box becomes a darker green.
        Color bgColor = scheme.getColor("BoxBg");
        if (bgColor.equals(infoColor)) {
            infoColor = ColorUtil.darken(infoColor);
        }
        if (bgColor.equals(highColor)) {
            highColor = ColorUtil.darken(highColor);
        }
        if (bgColor.equals(lowColor)) {
            lowColor = ColorUtil.darken(lowColor);
        }
    }

    public boolean showContextMenu(int xPos, int yPos) {
        // The popup is built once and kept, but each call gives it a fresh menu model for the
        // current net position.
        if (popupMenu == null) {
            popupMenu = new OrderEntryPopupMenu();
            popupMenu.addActionHandler(new OrderMenu());
            popupMenu.setKeepItems(true);
        }

        DefaultMenuModel model = new DefaultMenuModel(
                "OrderEntryInfoArea/Charts");
        model.setMode(MenuMode.CHARTS);
        // The menu takes the side of the net position (none without a position).
        model.setMarketInfo(position == null ? null : position.getSide());

        popupMenu.setModelAndRefresh(model);
        popupMenu.show(host.getComponent(), xPos, yPos);

        return true;
    }

    public void setBounds(int x, int y, int w, int h) {
        super.setBounds(x, y, w, h);

        int rowIndex = 0;

        ChartTooltip lm = findChild("label_net_position");

        // Each label tooltip goes in column 0 of its row, getLeadingSpace wide and one row high,
        // at y plus row height times row index; with a row height of 16, the rows start at y, y+16
        // and y+32.
        int ox = x + pageOffset(0);
        int oy = y;
        int ww = getLeadingSpace();
        int hh = getRowHeight();

        lm.setBounds(ox, oy, ww, hh);

        rowIndex++;

        ChartTooltip li = findChild("label_total_profit");

        ox = x + pageOffset(0);
        oy = y + (getRowHeight() * rowIndex);
        ww = getLeadingSpace();
        hh = getRowHeight();

        li.setBounds(ox, oy, ww, hh);

        rowIndex++;

        ChartTooltip lo = findChild("label_unrealized_profit");

        ox = x + pageOffset(0);
        oy = y + (getRowHeight() * rowIndex);
        ww = getLeadingSpace();
        hh = getRowHeight();

        lo.setBounds(ox, oy, ww, hh);

        rowIndex++;
    }
}
