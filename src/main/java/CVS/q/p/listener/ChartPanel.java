/*
 * Swaps between a chart canvas and a loading panel held in a card layout. showQuote replaces any
 * previous chart data with daily data for the new contract, hands it to the shared ChartView and
 * shows the loading card. The first chart update switches back to the chart card through
 * SwingUtils.invokeLater. applyTheme pushes theme colours into the panel and the view, and destroy
 * releases both the data and the view.
 */
package CVS.q.p.listener;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.InfoPanel;
import CVS.contract.Contract;
import CVS.contractdetails.ChartData;
import CVS.contractdetails.ChartListener;
import CVS.contractdetails.Period;
import CVS.instrument.look.LookSettings;
import CVS.util.SwingUtils;

import java.awt.CardLayout;

public class ChartPanel extends ComponentPanel implements ChartListener {

    final ChartView chartView = new ChartView();

    private final ComponentPanel chartCanvas;
    private final CardLayout cards = new CardLayout();
    private ChartData chartData;

    public ChartPanel() {
        // The canvas keeps this panel as its owner and paints through chartView.
        chartCanvas = new ChartCanvas(this);
        initLayout();
    }

    @Override
    public void destroy() {
        if (canClose())
            return;

        if (chartData != null) {
            chartData.release();
        }
        chartView.release();
        super.destroy();
    }

    private void initLayout() {
        setLayout(cards);
        add(chartCanvas, "chart");
        InfoPanel w = new InfoPanel();
        w.setOpaque(false);
        add(w, "loading");
        cards.show(this, "chart");
    }

    public void showQuote(Contract contract) {
        // The old data is detached and released before it is replaced, so this panel listens to
        // one data source at a time.
        if (chartData != null) {
            chartData.removeListener(this);
            chartData.release();
        }

        chartData = new ChartData(Period.DAILY, contract);
        chartData.addListener(this);
        chartView.setData(chartData);
        cards.show(this, "loading");
    }

    @Override
    public void onChartUpdated(ChartData chart) {
        // The card switch is queued through SwingUtils.invokeLater instead of running on the
        // caller's thread.
        SwingUtils.invokeLater(() -> cards.show(ChartPanel.this, "chart"));
    }

    public void applyTheme(LookSettings theme) {
        setBackground(theme.getColor("background"));
        chartView.setLineColor(theme.getColor("chart color"));
    }

    public void refresh() {
        if (chartData == null)
            return;

        chartData.reset();
        chartData.removeListener(this);
    }
}
