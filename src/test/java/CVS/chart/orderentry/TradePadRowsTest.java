package CVS.chart.orderentry;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.chart.ChartLayoutHost;
import CVS.chart.ChartSettings2;
import CVS.collections.ObjectList;

import java.awt.Font;
import java.awt.Rectangle;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

/**
 * The chart's trading pad and orders column. The pad's rows as FloatingTradePad.buildButtons lists
 * them when reverse is off: the flatten row stands alone before the full-width cancel-all row.
 */
class TradePadRowsTest {

    @Test
    void theCancelAllRowAfterALoneFlattenRowStaysWithinThePad() {
        ChartSettings2 settings = new ChartSettings2();
        ChartLayoutHost host = (ChartLayoutHost) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {ChartLayoutHost.class}, (p, m, a) -> m.getReturnType() == int.class ? 0 : null);
        ActionTarget target = (ActionTarget) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {ActionTarget.class}, (p, m, a) -> null);
        ObjectList rows = new ObjectList();
        RoundedTextButton cancelAll = null;
        for (byte type : new byte[] {8, 7, 5, 6, 0, 2, 3, 1}) {
            cancelAll = new RoundedTextButton(type, target, 60, 20, "ROW " + type, settings);
            rows.add(cancelAll);
        }
        OrderRowsRenderer pad = new OrderRowsRenderer(host, settings, new Font("Dialog", Font.PLAIN, 12));
        pad.setRows(rows.getView());
        pad.layoutRows();
        Rectangle row = cancelAll.getBounds();
        assertTrue(pad.getBounds().contains(row), row + " outside " + pad.getBounds());
    }

    /** Without paper trading plus or full, single-click ordering is off (OrderTypeUtil). */
    @Test
    void aLeftClickInTheSingleSliderPlacesNoOrderWhileSingleClickOrderingIsOff() throws Exception {
        java.awt.Component panel = new javax.swing.JPanel();
        PanelItem chart = (PanelItem) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {PanelItem.class},
                (p, m, a) -> m.getReturnType() == double.class ? Double.NaN : m.getName().equals("getComponent") ? panel : null);
        SensibleOrdersColumn column = new SensibleOrdersColumn(chart, new ChartSettings2(), null, new OrderLabelList());
        for (String name : new String[] {"singleSlider", "bounds"}) {
            Field field = SensibleOrdersColumn.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(column, name.equals("bounds") ? new Rectangle(0, 0, 20, 200) : Boolean.TRUE);
        }
        assertFalse(column.onLeftClick(10, 100));
    }
}
