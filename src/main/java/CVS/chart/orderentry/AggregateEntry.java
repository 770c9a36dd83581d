/*
 * Holds one buy label, one sell label and the label merging both.
 */
package CVS.chart.orderentry;

class AggregateEntry {
    public OrderLabel buyOrder;
    public OrderLabel sellOrder;
    public OrderLabel combined;

    AggregateEntry(OrderAggregator aggregator) {
    }
}
