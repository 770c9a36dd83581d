package CVS.dom.connection;

import CVS.collections.ObjectList;
import CVS.r.api.SessionException;
import CVS.order.FeedSource;
import CVS.fix.orderentry.FixOrderEntryAdapterFactory;
import CVS.fix.orderentry.RthAdapterFactory;
import CVS.cqg.adapter.CqgOrderEntryFactory;
import CVS.oak.OakAdapterFactory;
import CVS.marketdata.cache.TTAdapterFactory;

/**
 * Trading session factory for a given protocol type.
 */
public class OrderFactory {
    
    // Type of this session.
    private FeedSource type;

    /**
     * The shared registry is filled once when the class loads.
     */
    private static ObjectList registry = new ObjectList();

    static {
        registry.add(new TTAdapterFactory());
        registry.add(new CqgOrderEntryFactory());
        registry.add(new OakAdapterFactory());
        registry.add(new RthAdapterFactory());
        // The FIX adapter is registered as one instance per feed source.
        registry.add(new FixOrderEntryAdapterFactory(FeedSource.PTS));
        registry.add(new FixOrderEntryAdapterFactory(FeedSource.QST_FIX));
        registry.add(new FixOrderEntryAdapterFactory(FeedSource.QOR));
    }

    /**
     * Private default constructor.
     */
    private OrderFactory() {
    }

    /**
     * Constructor.
     * 
     * @param type_ Session Type
     */
    protected OrderFactory(final FeedSource type_) {
        // Only this constructor sets the type; the private one leaves it null.
        this.type = type_;
    }

 
    public  TradingSession create(final Marker split) throws SessionException {
    	return null;
    	
    }
    
    
    
    /**
     * Looks up session factory by the given session type.
     * 
     * @param type_ session type
     * @return session factory matches the session type
     */
    public static OrderFactory findByType(final FeedSource type_) {
        // Scans in insertion order and returns the first factory whose type matches, so a later
        // factory with the same type is never found. Returns null when none matches.
        for (int i = 0; i < registry.size(); ++i) {
            OrderFactory factory = (OrderFactory)registry.get(i);
            if (factory.getType() == type_) {
                return factory;
            }
        }
        return null;
    }

    /**
     * Gets type of the factory.
     * 
     * @return type of session factory
     */
    public FeedSource getType() {
        return type;
    }
}
