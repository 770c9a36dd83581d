/*
 * Supplies a fixed set of ten demo contra orders through one lazily created shared instance.
 * getInstance uses double-checked locking on a volatile field. iterator builds and fills the order
 * list on its first call and then returns iterators over that same list. createOrder builds each
 * order: it turns the text timestamp and price into a Timestamp2 and a codec-parsed double and
 * wraps them in a ContraOrder for a demo clearing firm.
 */
package CVS.contra.orders;

import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.PriceCodec;
import CVS.order.OrderStatus;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.orderentry2.Timestamp2;
import CVS.util.DateTime;

import java.util.Iterator;

class SampleOrders {

    /**
     * volatile makes a fully built instance visible to threads that skip the lock.
     */
    private static volatile SampleOrders instance = null;

    private ObjectList orderList;

    private SampleOrders() {
    }

    public static SampleOrders getInstance() {
        if (instance == null) {
            // The second null check inside the lock stops two threads that both saw null from each
            // creating an instance.
            synchronized (SampleOrders.class) {
                if (instance == null) {
                    instance = new SampleOrders();
                }
            }
        }
        return instance;
    }

    private void populate(ObjectList data) {
        // Clearing first means a repeated call yields the ten samples again rather than twenty.
        data.clear();
        addSampleOrders(data);
    }

    private void addSampleOrders(ObjectList data){
        ContractFactory contractFactory = ContractFactory.getInstance();
        // Order ids 0001 to 0003 appear twice with different statuses and order numbers, so an id
        // alone does not identify a row.
        data.add(createOrder("0001", "16006", "56006", "3554936", null, "#5000", contractFactory.findContract("YMZ20"), "02/06/2020 03:02:02 PM", OrderStatus.QUEUED, OrderType.LOD, "5.00", 1, Side.BUY));
        data.add(createOrder("0002", "16006", "56006", "3554935", "sample-user1", "#5001", contractFactory.findContract("ESZ20"), "02/06/2020 02:56:34 PM", OrderStatus.QUEUED, OrderType.MOC, "-2.50", 2, Side.SELL));
        data.add(createOrder("0003", "20049", "60059", "3554932", null, "#5002", contractFactory.findContract("ESZ20"), "02/03/2020 02:23:39 PM", OrderStatus.QUEUED, OrderType.HOD, "0.00", 1, Side.BUY));
        data.add(createOrder("0004", "56006", null, "3554931", null, null, contractFactory.findContract("YMZ20"), "02/06/2020 03:02:02 PM", OrderStatus.QUEUED, OrderType.LOD, "5.00", 1, Side.SELL));
        data.add(createOrder("0005", "56006", "16006", "3554934", "sample-user2", "#8001", contractFactory.findContract("ESZ20"), "02/06/2020 02:56:34 PM", OrderStatus.QUEUED, OrderType.MOC, "-2.50", 2, Side.BUY));
        data.add(createOrder("0006", "60049", "20059", "3554938", null, "#8002", contractFactory.findContract("ESZ20"), "02/03/2020 02:23:39 PM", OrderStatus.QUEUED, OrderType.HOD, "0.00", 1, Side.SELL));
        data.add(createOrder("0007", "60050", null, "3554939", "sample-user3", null, contractFactory.findContract("ESZ20"), "02/03/2020 05:31:20 AM", OrderStatus.QUEUED, OrderType.MOC, "-1.00", 2, Side.SELL));
        data.add(createOrder("0001", "16006", "56006", "3554937", null, "#7000", contractFactory.findContract("YMZ20"), "02/06/2020 03:02:02 PM", OrderStatus.NEW_ORDER, OrderType.LIMIT, "19958.00", 1, Side.BUY));
        data.add(createOrder("0002", "16006", null, null, "sample-user4", "#7001", contractFactory.findContract("ESZ20"), "02/06/2020 02:56:34 PM", OrderStatus.NEW_ORDER, OrderType.LIMIT, "2290.00", 1, Side.BUY));
        data.add(createOrder("0003", "20049", "20049", null, "sample-user5", null, contractFactory.findContract("ESZ20"), "02/03/2020 02:23:39 PM", OrderStatus.NEW_ORDER, OrderType.LIMIT, "2279.00", 1, Side.BUY));
    }

    /**
     * The contract must be non-null, since its instrument name, exchange and price symbol are
     * read.
     */
    private ContraOrderRow createOrder(String orderId, String account, String fromAccount, String orderNumber, String contraTrader, String tag, Contract contract, String timestamp, OrderStatus orderStatus, OrderType orderType, String price, int quantity, Side side) {
        DateTime dateTime = new DateTime(timestamp, "MM/DD/YYYY hh:mm:ss aa");
        // The timestamp records the instrument name and exchange with the order time in
        // milliseconds.
        Timestamp2 timeStamp = new Timestamp2(contract.getInstrument().getName(), contract.getExchange(), dateTime.getMillis());
        // Every sample uses firm code 037, a firm name that appends the instrument name, and null
        // as the from-account.
        return new ContraOrder(orderId, account, null, "037", "037 - Demo Clearing House (" + contract.getInstrument().getName() + ")",
                contraTrader, orderNumber, tag, contract, timeStamp,
                orderStatus, orderType, PriceCodec.parseValue(contract.getPriceSymbol(), price), quantity, side);
    }

    public Iterator iterator() {
        // The list is built on the first call only; later calls iterate the same objects.
        if (orderList == null) {
            orderList = new ObjectList();
            populate(orderList);
        }
        return orderList.iterator();
    }
}
