/*
 * Lays out one instrument's details. Its name sits centered at the top, a price chart fills the
 * middle and a spread panel sits below, and order and position price levels are pushed into the
 * chart.
 */
package CVS.order.entry.widgets;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.TransparentPanel;
import CVS.contract.Contract;
import CVS.orderentry.ContractNamePanel;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;

@SuppressWarnings("serial")
public class LegDetailsPane extends TransparentPanel {
    private ContractNamePanel headerPane;
    private SpreadPanel footerPane;
    private PriceChartPanel bodyPane;

    public LegDetailsPane(Contract contract, OptionQuote quote) {
        headerPane = new ContractNamePanel(contract);
        footerPane = new SpreadPanel(contract, quote);
        bodyPane = new PriceChartPanel(contract, quote);
        ComponentPanel topPanel = new TransparentPanel();
        topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.X_AXIS));
        // Glue on both sides of the name panel centers it horizontally.
        topPanel.add(Box.createHorizontalGlue());
        topPanel.add(headerPane);
        topPanel.add(Box.createHorizontalGlue());
        // Leaves a 5-pixel vertical gap between header, chart and footer. The empty border below
        // adds 25 pixels on the left and 5 pixels at the bottom.
        setLayout(new BorderLayout(0, 5));
        add(topPanel, BorderLayout.NORTH);
        add(bodyPane, BorderLayout.CENTER);
        add(footerPane, BorderLayout.SOUTH);
        setBorder(BorderFactory.createEmptyBorder(0, 25, 5, 0));
    }

    @Override
    public void destroy() {
        if (canClose()) {
            return;
        }
        headerPane.destroy();
        footerPane.destroy();
        bodyPane.destroy();
        super.destroy();
    }

    public void setBidAsk(double bid, double ask, double last) {
        // Bid, ask and last go to the chart's order levels here, and to its position levels in
        // setMarketPrices.
        bodyPane.setOrderLevels(bid, ask, last);
    }

    public void setMarketPrices(double bid, double ask, double last) {
        bodyPane.setPositionLevels(bid, ask, last);
    }

}
