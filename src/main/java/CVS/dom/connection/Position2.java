/*
 * Account balance subclass that adds public symbol and quantity fields and is built from a feed
 * source.
 */
package CVS.dom.connection;

import CVS.order.FeedSource;

public class Position2 extends AccountBalance {

    public String symbol;
    public double quantity;

    public Position2(FeedSource source) {
        super(source);
    }
}
