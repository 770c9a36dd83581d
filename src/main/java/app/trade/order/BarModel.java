package app.trade.order;

/**
 * A contingent order drawn against up to three panels of the order chart, each named by its
 * index (0 when unused): an order item, a position item and a series.
 */
public interface BarModel extends OrderSpec {
    int getFirstIndex();

    int getSecondIndex();

    int getThirdIndex();
}
