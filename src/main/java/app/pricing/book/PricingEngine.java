package app.pricing.book;

import CVS.LifecycleObject;
import CVS.collections.ObjectListView;
import CVS.orderentry2.MarkSettings;
import CVS.util.ErrorReporter;
import CVS.util.UpdateConsumer;
import CVS.util.Owner;

/**
 * Drives the price computation.
 */
class PricingEngine extends LifecycleObject implements UpdateConsumer {
    
    private PositionSource dataSource;
    
    private Owner evaluator;
    private EvaluationThread engineThread;
    
    private MarketMakerBooks books;
    
    /**
     * False by default, so the thread started in the constructor does nothing until
     * setEvaluationEnabled(true) is called.
     */
    private volatile boolean evaluationEnabled;
    
    /**
     * Creates a new engine for driving the instrument prices computations.
     */
    public PricingEngine(PositionSource source) {
        super();
        
        dataSource = source;
        
        books = new MarketMakerBooks();
        
        evaluator = new Owner("MM", this);
        // The thread starts inside the constructor and calls evaluate on every cycle.
        engineThread = new EvaluationThread(this);
        
        // Trigger the self-triggered evaluation
        engineThread.start();
    }
    
    /**
     * Prepare the object for reclamation and release resources.
     */
    @Override
    public void release() {
        // Avoid duplication
        if(isReleased2())
            return;
        
        // The thread is marked finished first so its loop begins no new cycle. A cycle already
        // running can still complete.
        engineThread.markFinished();
        evaluator.release();
        
        books.release();
        
        // evaluate copies dataSource into a local, so clearing the field here stops later cycles
        // without breaking one in progress.
        dataSource = null;
        
        super.release();
    }
    
    public void setEvaluationEnabled(boolean flag) {
        evaluationEnabled = flag;
    }
    
    /**
     * Hands the current positions to the evaluator.
     */
    final void evaluate() {
        // Verify the status
        if(!evaluationEnabled)
            return;
        
        try {
            // Validate the request
            PositionSource source = dataSource;
            
            if(source == null)
                return;
            
            // Request the positions data
            ObjectListView data = source.getPositions();
            
            if(data == null)
                return;
            
            // Hand the data to the evaluator
            evaluator.submit(data);
        } catch(Throwable thr) {
            ErrorReporter.report(thr, getClass(), "MM engine - perform evaluation");
        }
    }
    
    /**
     * Computes the prices for the specified instrument position.
     *
     * @see InstrumentPositions
     */
    public void priceInstrument(InstrumentPositions position) {
        // Books are read fresh on each call, and the policy is fetched from MarkSettings each
        // time, so changes apply to the next pricing. No book and no quote means nothing to price.
        BookSnapshot data = books.bookFor(position.getInstrument());
        
        if(data == null)
            return;
        
        // Compute the prices
        computePrices(position, data, MarkSettings.getInstance().getMmConstraints());
    }
    
    public void computePrices(InstrumentPositions position, BookSnapshot data, PriceSourcePolicy policy) {
        try {
            if(position == null || data == null)
                return;
            
            // Calculate the prices
            BookPriceCalculator calculator = new BookPriceCalculator(position, policy);
            
            calculator.computePrices(data);
            
            calculator.release();
        } catch(Throwable thr) {
            ErrorReporter.report(thr, getClass(), "MM engine - perform prices computation");
        }
    }
    
    /**
     * Computes the prices for the specified instrument position.
     * 
     * @param data the instrument position
     * @see #priceInstrument(InstrumentPositions)
     */
    @Override
    public void accept(Object data) {
        // Owner callback. The argument must be an InstrumentPositions; any other type throws
        // ClassCastException to the caller, since this cast is outside any try.
        priceInstrument((InstrumentPositions) data);
    }
    
}
