package CVS.contract;

import CVS.xml.XmlNode;

import CVS.collections.ObjectList;

/** CFD exchange built from one exchange XML node. */
public class CfdExchange extends Exchange {

    /** Creates exchange from symbol registry and configured XML node. */
    protected CfdExchange(CfdRegistry registry, XmlNode exchange) {
        // The exchange is read from the node. Its name becomes the registry key.
        super(exchange, false);
    }

    /** Restricts quote book types to electronic mode only. */
    @Override
    protected ObjectList createQuoteBook() {
        // Every CFD exchange offers exactly one book type: electronic.
        ObjectList list = new ObjectList(1);
        list.add(TradingMode.ELECTRONIC);
        return list;
    }
}
