package CVS.H.chart.overlay;

import static org.junit.jupiter.api.Assertions.assertEquals;

import CVS.chart.ChartBase;
import CVS.chart.PriceBar;
import CVS.collections.ObjectListView;
import CVS.dom.connection.FilledOrder;
import CVS.H.order.bridge.PositionWrapper;
import CVS.orderentry2.Timestamp2;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import qst.trading.bridge.ESource;
import qst.trading.bridge.IPosition;
import qst.trading.bridge.IPositionsSet;

/**
 * An algo's positions grouped on the bars of the chart they are drawn on.
 */
class PositionsIndicatorTest {

    @Test
    void eachPositionIsGroupedOnTheBarItFallsIn() {
        ChartBase chart = new ChartBase(null, new CVS.chart.ChartSettings2()) {
            public CVS.contract.Money getChartDescriptor() { return null; }
            protected String getChartName() { return "bars"; }
            public void onLoad() { }
            public void onUnload() { }
        };
        // four bars a minute apart
        for (int i = 0; i < 4; i++) {
            PriceBar bar = new PriceBar();
            bar.openInterest = 60000L * (i + 1);
            bar.index = i;
            chart.getBarStorage().add(bar);
        }
        // positions in the second bar, the last bar and the third bar, in that order
        List<IPosition> positions = new ArrayList<>();
        for (long time : new long[] {130000L, 250000L, 190000L}) {
            FilledOrder trade = new FilledOrder();
            trade.setTimestamp(new Timestamp2(null, null, time));
            positions.add(new PositionWrapper(ESource.ALGO_THIS_INSTANCE, trade, null, null));
        }
        PositionsIndicator indicator = new PositionsIndicator();
        indicator.setChart(chart);
        indicator.setPositions(new IPositionsSet() {
            public int positionsNr() { return positions.size(); }
            public IPosition positionAt(int index) { return positions.get(index); }
        });

        ObjectListView groups = indicator.getOnBarsPositions();
        assertEquals(3, groups.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(i + 1, ((PositionGroup) groups.get(i)).getSource().index);
        }
    }
}
