package CVS.options.pricing;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.order.TradingMode;
import CVS.quotes.ContractConverter;
import CVS.quotes.QuoteModel;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry2.ConnectionDataListener;
import CVS.orderentry2.NetPosition;
import CVS.r.order.MessageView;
import CVS.util.ErrorReporter;

import java.util.Hashtable;

/**
 * This class stores the net positions it is provided with, indexes them by instrument and
 * notifies its listeners whenever the positions change, a fill on a stored position included.
 */
public class NetPositionsMonitor2 extends LifecycleObject implements ConnectionDataListener
{
	/** Registered listeners for changes in net positions. */
	
	private ObjectList listeners;
	
	/** Contains the net positions that are provided when the monitor is notified. */
	
	private ObjectList positions = new ObjectList();
	
	/** Repository of net positions indexed by instrument synchronized with the current rows. */
	
	private Hashtable positionsByInstrument = new Hashtable();
	
	/**
	 * Constructor.
	 */
	
	public NetPositionsMonitor2()
	{	
		listeners = new ObjectList( 1);
	}

	/**
	 * overrides LifecycleObject.release.
	 */
	
	@Override
	public void release()
	{
		// A second release returns at once.
		if( isReleased2())
			return;
			
		listeners.release();
		for( NetPosition position: (Iterable<NetPosition>) positions)
			position.removeListener( this);
		positions.release();
		positionsByInstrument.clear();
		
		super.release();
	}
		
	/** 
	 * Retrieves the net positions.
	 * @return the net positions associated with the monitor.
	 */
	
	public ObjectListView getPositions()
	{
		return positions.getView();
	}
	
	/**
	 * Looks up a position for a given instrument.
	 * @param instrument the instrument whose position is to be found.
	 * @return the position for the given instrument.
	 */
	 
	public NetPosition getPosition( Contract instrument)
	{
		return (NetPosition) positionsByInstrument.get( instrument);
	}
	
	/**
	 * Replaces the stored net positions with the given set of net positions.
	 * @param newPositions the collection of new positions.
	 */
	
	protected void updatePositions( ObjectListView newPositions)
	{
		try
		{
			// Both collections are rebuilt under the list's lock, so two updates cannot interleave
			// their clears and adds.
			synchronized( positions) 
			{
				for( NetPosition position: (Iterable<NetPosition>) positions)
					position.removeListener( this);
				positions.clear();
				positions.addAll( newPositions);
				
				positionsByInstrument.clear();
				
				for( NetPosition position: (Iterable<NetPosition>) newPositions)
				{
					position.addListener( this);
					Contract instrument = position.getPrice();
					
					// A position without an instrument stays in the list but is not indexed.
					if( instrument == null)
						continue;
						
					// Keys are converted with ContractConverter.toGui, so getPosition finds a
					// position only for an instrument in that converted form.
					instrument = ContractConverter.toGui( instrument);
					
					// When two positions map to the same instrument, the later one replaces the
					// earlier in the index.
					positionsByInstrument.put( instrument, position);
				}
			}
		}
		catch( Throwable t)
		{
			ErrorReporter.report( t, getClass(), "WI - net positions monitor - update");
		}		
		
		// Listeners are notified outside the lock, and also after a failed update.
		notifyListeners();
	}
	
	/**
	 * Retrieves the quote information for a given position.
	 * @param position the position whose quote is to be retrieved.
	 * @return the quote for the given position instrument.
	 */
	
	public QuoteModel getQuote( NetPosition position)
	{
		QuoteModel quote = null;
		
		// A null position yields null; a failed lookup is reported and also yields null.
		if( position != null)
			try
				{
					Contract instrument = position.getPrice();
					
					TradingMode mode = OrderEntryController.getInstance().getTradingMode();
					quote = OrderEntryAPI.getInstance().getOrderRules( mode).getQuote( instrument);
				}
			catch( Throwable t)
				{
					ErrorReporter.report( t, getClass(), "WI - get quote for: " + position);
				}
				
		return quote;
	}
	
	/**
	 * Adds a listener to this monitor.
	 * @param listener the listener to be added.
	 */
	
	public void addListener( PositionsListener listener)
	{	
		listeners.add( listener);
	}
	
	/**
	 * Removes a listener from this monitor.
	 * @param listener the listener to be removed.
	 */
	
	public void removeListener( PositionsListener listener)
	{	
		// Removal is by identity, so only the same listener object is removed.
		listeners.removeIdentity( listener);
	}
	
	/** A stored position's orders changed (a fill): the listeners are told as for a new set. */
	
	@Override
	public void onRemoved( MessageView connection, NetPosition position)
	{
		notifyListeners();
	}
	
	/** Market price updates reach the what-if through its own quotes. */
	
	@Override
	public void onAdded( MessageView connection, NetPosition position)
	{
	}
	
	/** Notifies the listeners that there is a new set of positions. */
	
	private void notifyListeners()
	{
		try
		{
			// An exception from one listener is reported and ends the loop, so the remaining
			// listeners are not notified.
			for( PositionsListener listener: (Iterable<PositionsListener>) listeners)
				listener.onPositionsChanged();
		}
		catch( Throwable t)
		{
			ErrorReporter.report( t, getClass(), "WI - net positions monitor - notify listeners");
		}	
	}
}
