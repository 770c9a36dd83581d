package CVS.orderentry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.collections.ObjectList;
import CVS.dom.connection.CVSOrder;
import CVS.order.EventType;
import CVS.order.OrderStatus;
import CVS.orderentry2.MessageHtmlFormatter;
import CVS.orderentry2.OrderList;
import CVS.orderentry2.PositionWrapper;
import CVS.q.u.orderresults.OrderPlacedInfo;
import CVS.r.api.ErrorCode;
import CVS.r.order.MultiLegOrder;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.Hashtable;
import java.util.TreeMap;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The notices of placed orders: EventsDispatcher hands the placements to
 * notifyOrdersPlaced; one that the server rejected (a spreadsheet row of an order type it refuses)
 * is grouped as Order Rejected, not Order Placed.
 */
class RejectedPlacementNoticeTest {

    @TempDir
    static Path workingFolder;

    @BeforeAll
    static void workInATemporaryFolder() throws Exception {
        Field folder = CVS.CVSApplication.class.getDeclaredField("workingFolder");  // as its -workingFolder sets it
        folder.setAccessible(true);
        folder.set(null, workingFolder.toString() + java.io.File.separator);
    }

    private static OrderPlacedInfo placement(OrderStatus state) {
        CVSOrder order = new CVSOrder();
        order.setState(state);
        return new OrderPlacedInfo(order, null, null, null);
    }

    @Test
    void aRejectedPlacementIsNoticedAsRejected() throws Exception {
        ObjectList infos = new ObjectList();
        infos.add(placement(OrderStatus.NEW_ORDER));
        infos.add(placement(OrderStatus.REJECTED));
        OrderEntryNotificator notificator = OrderEntryNotificator.getInstance();
        Field grouperField = OrderEntryNotificator.class.getDeclaredField("grouper");
        grouperField.setAccessible(true);
        Object grouper = grouperField.get(notificator);
        Field lock = grouper.getClass().getDeclaredField("lock");
        Field groups = grouper.getClass().getDeclaredField("typeGroups");
        lock.setAccessible(true);
        groups.setAccessible(true);
        TreeMap<String, Integer> grouped = new TreeMap<>();
        synchronized (lock.get(grouper)) {  // holds the grouper's timer off while the groups are read
            notificator.notifyOrdersPlaced(infos.getView(), true);
            ((Hashtable<?, ?>) groups.get(grouper)).forEach((type, list) -> grouped.put(String.valueOf(type), ((OrderList) list).size()));
        }
        assertEquals("{ORDER_PLACED=1, ORDER_REJECTED=1}", grouped.toString());
    }

    @Test
    void aPlacementThatGotNoOrderIsReportedInHtml() {
        PositionWrapper message = new PositionWrapper();  // as OrdersManager reports a placement with no response
        message.setState(EventType.ORDER_REJECTED);
        message.setMessage("No response");
        message.setPayload(new OrderPlacedInfo(null, new MultiLegOrder(1), null, ErrorCode.INTERNAL_ERROR, "No response"));
        assertTrue(MessageHtmlFormatter.format(message).startsWith("<html>"));
    }
}
