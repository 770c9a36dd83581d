package CVS.chart.overlay;

import static org.junit.jupiter.api.Assertions.assertEquals;

import CVS.chart.ui.GridDescriptor;
import CVS.chart.ui.IntPair;
import CVS.contingency.OrderType;
import CVS.order.Side;
import app.trade.order.OrderLevel;

import java.awt.Rectangle;

import org.junit.jupiter.api.Test;

/**
 * The exit contingencies the order chart attaches to an order.
 */
class ExitContingencyTest {

    @Test
    void anExitAttachedToAnOrderSellsTheOrdersQuantity() {
        // the order chart's grid: 41 steps by 31 rows of 15 pixels
        GridDescriptor grid = new GridDescriptor(new Rectangle(5, 5, 600, 450), 41, 31, 20, 15, 15, 15, 15);
        OrderLevel order = new OrderLevel(7);
        order.setQuantity(4);
        OrderItem owner = new OrderItem(grid, order);
        owner.setPosition(new IntPair(20, 0));
        ContingencyFactory factory = new ContingencyFactory();

        for (OrderType type : new OrderType[] {OrderType.STOP_LOSS_EXIT, OrderType.TRAILING_STOP_EXIT,
                OrderType.PROFITABLE_EXIT, OrderType.SYNTHETIC_MIT_EXIT, OrderType.SYNTHETIC_STOP_EXIT,
                OrderType.TIMED_EXIT}) {
            OrderItem exit = (OrderItem) factory.createExit(type, owner, grid).getChildren().first();
            assertEquals(4, exit.getQuantity(), type + " quantity");
            assertEquals(Side.SELL, exit.getSide(), type + " side");
        }
        LinkedOverlay split = factory.createExit(OrderType.SPLIT_PROFITABLE_EXIT, owner, grid);
        assertEquals(2, ((OrderItem) split.getChildren().get(0)).getQuantity(), "first half");
        assertEquals(2, ((OrderItem) split.getChildren().get(1)).getQuantity(), "second half");
    }
}
