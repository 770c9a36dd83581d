package CVS.marketmaking.schedule;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.G.expression.Expression2;
import CVS.util.ErrorReporter;

import java.util.Enumeration;
import java.util.HashSet;

/** Implements quotes calculation according to given {@link StrategyParams}.
 */
class CalculatedQuoteStrategy extends LifecycleObject implements ValueListener{
	/**
	 * Owned parameters; set to null on release, after which calculate does nothing.
	 */
	private StrategyParams source ;
	/**
	 * Last notified prices, where NaN means no valid value yet. Double.compare treats NaN as equal
	 * to NaN, so a NaN result after NaN fires nothing.
	 */
	private double bidPrice,
		askPrice ;

	private Expression2 bidExpression, askExpression ;
	private ObjectList variables ;
	private SharedDegree sharedDegree ;
	private PriceListener listener ;
	private boolean suppressNotifications ;


	/** Initialize quotes calculator.
	 * @param source trading strategy parameters.
	 * @param listener receiver of calculated prices.
	 */
	public CalculatedQuoteStrategy( StrategyParams source, PriceListener listener ){
		this.source = source ;
		this.listener = listener ;

		// notification is not fired until all parameters are initialized
		suppressNotifications = true ;

		// initialize expressions and values cache
		bidExpression = createExpression( source, PriceSide.BID ) ;
		askExpression = createExpression( source, PriceSide.ASK ) ;
		// Variables and the shared degree are derived from both expressions, so the expressions
		// must exist first. A null expression gives an empty list and NONE.
		variables = createVariables( source, bidExpression, askExpression ) ;
		sharedDegree = determineSharedDegree( bidExpression, askExpression ) ;

		// register with values source

		try {
			// Callbacks during registration may run calculate, but nothing is fired while
			// notifications are muted.
			for( StrategyQuote quote : (Iterable<StrategyQuote>) variables ){
				quote.register() ;
			}
		}
		catch( Throwable e ){
			ErrorReporter.report( e, getClass(), "MM - calculated quote - init" ) ;
		}

		// let notifications work, initialize with invalid values
		suppressNotifications = false ;

		// Prices are reset after registration so values computed while muted don't count as
		// already notified. The next calculation then fires.
		askPrice = Double.NaN ;
		bidPrice = Double.NaN ;
	}

	/** Free all resources.
	 */
	@Override
	public void release(){
		if( !isReleased2() ){
			try {
				for( StrategyQuote quote : (Iterable<StrategyQuote>) variables ){
					quote.release() ;
				}
			}
			catch( Throwable e ){
				ErrorReporter.report( e, getClass(), "MM - calculated quote - release" ) ;
			}

			variables.release() ;

			if( bidExpression != null ){
				bidExpression.release() ;
			}

			if( askExpression != null ){
				askExpression.release() ;
			}

			// Cleared so late value callbacks neither calculate nor notify.
			source = null ;

			listener = null ;

			super.release() ;
		}

	}

	/** Recalculate values and fire update. <b>Note</b>, this method marks current values invalid before calculation.
	 * 
	 */
	public void recalculate(){
		// mark values invalid
		bidPrice = Double.NaN  ;
		askPrice = Double.NaN ;

		// this may or may not fire notifications
		calculate() ;
	}

	/**
	 * Null-safe equality where two nulls count as equal.
	 */
	private boolean equalStrings( String a, String b ){
		if( a == null && b == null ){
			return true ;
		}

		if( a == null || b == null ){
			return false ;
		}

		return a.equals( b ) ;
	}

	private boolean equalQuotes( Contract a, Contract b ){
		if( a == null && b == null ){
			return true ;
		}

		if( a == null || b == null ){
			return false ;
		}

		return a.equals( b ) ;
	}

	/**
	 * Rules are enum constants, so identity comparison is exact.
	 */
	private boolean sameSide( PriceKind a, PriceKind b ){
		return a == b ;
	}

	/** Set new parameters. Expressions and variables are reloaded when the relevant parameters differ.
	 */
	public void setSource( StrategyParams source ){
		// equals determines if recreation is required
		boolean equals = ( this.source != null && source != null &&
		this.source.getSizing().getSide() == source.getSizing().getSide() &&
		equalStrings( this.source.getSizing().getBidFormula(), source.getSizing().getBidFormula() ) &&
		equalStrings( this.source.getSizing().getAskFormula(), source.getSizing().getAskFormula() ) &&
		equalQuotes( this.source.getBidQuote(), source.getBidQuote() ) &&
		equalQuotes(this.source.getAskQuote(), source.getAskQuote() ) &&
		sameSide( this.source.getEntryRule(), source.getEntryRule() ) &&
		equalQuotes( this.source.getLastQuote(), source.getLastQuote() ) &&
		sameSide( this.source.getExitRule(), source.getExitRule() ) &&
		equalQuotes( this.source.getHighQuote(), source.getHighQuote() ) &&
		sameSide( this.source.getStopRule(), source.getStopRule() ) &&
		equalQuotes( this.source.getLowQuote(), source.getLowQuote() ) &&
		sameSide( this.source.getTargetRule(), source.getTargetRule() ) ) ;

		// The new params are kept even when nothing is reloaded. A null old or new source always
		// forces a reload.
		this.source = source ;

		if( !equals ){
			//
			// unregister from current values provider if any
			//

			// mute to prevent notifications
			suppressNotifications = true ;

			try {
				// unregister from the old
				synchronized( variables ){
					for( StrategyQuote quote : (Iterable<StrategyQuote>) variables ){
						quote.release() ;
					}

					// clean up values cache
					variables.clear() ;
				}

				// release expressions and create new expressions based on new source
				if( bidExpression != null ){
					bidExpression.release() ;
				}

				if( askExpression != null ){
					askExpression.release() ;
				}

				bidExpression = createExpression( source, PriceSide.BID ) ;
				askExpression = createExpression( source, PriceSide.ASK ) ;

				// create variable for each name
				ObjectList newVariables = createVariables( source, bidExpression, askExpression ) ;
				// The same list instance is refilled, so the monitor used for synchronization
				// stays the same. The temporary list is released afterwards.
				variables.addAll( newVariables.getView() ) ;
				newVariables.release() ;

				// determine the shared degree
				sharedDegree = determineSharedDegree( bidExpression, askExpression ) ;

				// register in the new
				synchronized( variables ){
					for( StrategyQuote quote : (Iterable<StrategyQuote>) variables ){
						quote.register() ;
					}
				}
			}
			catch( Throwable e ){
				// On failure, whatever was rebuilt so far is kept, and notifications are still
				// unmuted below.
				ErrorReporter.report( e, getClass(), "MM - calculated quote - reload" ) ;
			}

			// unmute to enable notifications
			suppressNotifications = false ;

			// invalidate prices
			askPrice = Double.NaN ;
			bidPrice = Double.NaN ;

			// recalculate and fire update if ready
			calculate() ;
		}
	}

	/**
	 * Returns null when the formula is missing or doesn't parse, after reporting the error. The
	 * text is uppercased, so variable names come back uppercase.
	 */
	private Expression2 createExpression( StrategyParams source, PriceSide side ){
		Expression2 result = null ;
		try {
			// get expression text
			String text = ( side == PriceSide.BID ? source.getSizing().getBidFormula() : source.getSizing().getAskFormula() ) ;

			// create expression from uppercase text
			result = new Expression2( text.toUpperCase() ) ;

			// query variable names
			result.getNames() ;
		}
		catch( Throwable e ){
			ErrorReporter.report( e, getClass(), "MM - create expression for " + side ) ;
		}
		return result ;
	}

	/**
	 * Merges names from both formulas, bid first, without duplicates. Only X, Y, Z and W get a
	 * quote variable and other names are ignored. On failure the quotes built so far are returned.
	 */
	private ObjectList createVariables( StrategyParams source, Expression2 bid, Expression2 ask ){
		ObjectList result = new ObjectList(2) ;
		try{
			// exclude duplicate, uppercase names
			HashSet strNames = new HashSet(2) ;
			ObjectList names = new ObjectList(2) ;
			Enumeration ename ;

			ename = bid.getNames() ;
			while( ename.hasMoreElements() ){
				String name = (String) ename.nextElement() ;
				if( strNames.contains( name ) ) continue ;
				strNames.add( name ) ;
				names.add( name ) ;
			}

			ename = ask.getNames() ;
			while( ename.hasMoreElements() ){
				String name = (String) ename.nextElement() ;
				if( strNames.contains( name ) ) continue ;
				strNames.add( name ) ;
				names.add( name ) ;
			}
			strNames.clear() ;

			// create a quote variable for each known name
			for( int i = 0; i < names.size(); i++ ){
				String name = (String) names.get( i ) ;
				if( name.equalsIgnoreCase( "x" ) ){
					result.add( new StrategyQuote( name, source.getAskQuote(), source.getEntryRule(), this ) ) ;
				}
				else if( name.equalsIgnoreCase( "y" ) ){
					result.add( new StrategyQuote( name, source.getLastQuote(), source.getExitRule(), this ) ) ;
				}
				else if( name.equalsIgnoreCase( "z" ) ){
					result.add( new StrategyQuote( name, source.getHighQuote(), source.getStopRule(), this ) ) ;
				}
				else if( name.equalsIgnoreCase( "w" ) ){
					result.add( new StrategyQuote( name, source.getLowQuote(), source.getTargetRule(), this ) ) ;
				}
			}
			names.release() ;
		}
		catch( Throwable e ){
			ErrorReporter.report( e, getClass(), "MM - create variables" ) ;
		}
		return result ;
	}

	/**
	 * Bid {X,Y} with ask {X,Y} gives ALL. Bid {X,Y} with ask {X} gives SOME. Bid {X} with ask {Y},
	 * or an empty formula, gives NONE.
	 */
	private SharedDegree determineSharedDegree( Expression2 bid, Expression2 ask ){
		SharedDegree result = SharedDegree.NONE ;
		try {
			HashSet bvars = new HashSet() ;
			Enumeration ename = bid.getNames() ;
			while( ename.hasMoreElements() ){
				String txt = (String) ename.nextElement() ;
				bvars.add( txt ) ;
			}

			HashSet avars = new HashSet() ;
			ename = ask.getNames() ;
			while( ename.hasMoreElements() ){
				String txt = (String)ename.nextElement() ;
				avars.add( txt ) ;
			}

			int bshared = 0 ;
			for( String s : (HashSet<String>) bvars ){
				if( avars.contains( s ) ) bshared++ ;
			}

			int ashared = 0 ;
			for( String s : (HashSet<String>) avars ){
				if( bvars.contains( s ) ) ashared++ ;
			}

			if( bshared == 0 || ashared == 0 ){
				result = SharedDegree.NONE ;
			}
			else if( bshared == bvars.size() && ashared == avars.size() ){
				result = SharedDegree.ALL ;
			}
			else {
				result = SharedDegree.SOME ;
			}
		}
		catch( Throwable e ){
			ErrorReporter.report( e, getClass(), "MM - determine shared variables degree" ) ;
		}

		return result ;
	}

	/** Process values changes.
	 */
	@Override
	public  void onValueChanged( String name, Contract contract, PriceKind kind, double price ){
		// The arguments are ignored, and every change recalculates from all cached values.
		calculate() ;
	}

	private void calculate(){
		// save previous
		double pbidPrice = bidPrice ;
		double paskPrice = askPrice ;

		try {
			StrategyParams params = this.source ;
			// Null after release or after setSource(null).
			if( params == null ) return ;

			// get bid quote tick to round to
			double tick = params.getBidQuote().getTickSize() ;

			// refresh variables from cache and calculate quotes
			for( int i = 0; i < variables.size(); i++ ){
				StrategyQuote quote = (StrategyQuote) variables.get( i ) ;

				// refresh cached value
				quote.refreshValue() ;

				// always set for both bid and ask
				bidExpression.setVariableValue( quote.getStrategyName(), quote.getValue() ) ;
				askExpression.setVariableValue( quote.getStrategyName(), quote.getValue() ) ;
			}

			// calculate quotes
			double bid, ask ;
			QuoteMode side = params.getSizing().getSide() ;
			// Prices are rounded to the nearest bid tick: tick 0.05 and value 10.12 give 202
			// ticks, about 10.10. Math.round maps NaN to 0, so a NaN formula result becomes price
			// 0.
			if( side == QuoteMode.BIDS_ONLY ){
				// bids only
				bid = Math.round( bidExpression.evaluate() / tick ) * tick ;
				// Unlike ==, Double.compare sees a change from NaN, so the first valid price
				// fires.
				if( Double.compare( bid, bidPrice ) != 0 ){
					bidPrice = bid ;
					fireBidChanged( bidPrice ) ;
				}
			}
			else if( side == QuoteMode.ASKS_ONLY ){
				// asks only
				ask = Math.round( askExpression.evaluate() / tick ) * tick ;
				if( Double.compare( ask, askPrice ) != 0 ){
					askPrice = ask ;
					fireAskChanged( askPrice ) ;
				}
			}
			else {
				// for shared formulas the difference between bid and ask is fixed
				double b = bidExpression.evaluate() ;
				double a = askExpression.evaluate() ;
				bid = Math.round( b / tick ) * tick ;

				// ALL keeps the rounded formula spread on top of the rounded bid. With tick 0.05,
				// b 10.13 and a 10.32, the bid is 10.15 and the ask 10.35, where rounding a alone
				// gives 10.30.
				if( sharedDegree == SharedDegree.ALL ){
					ask = bid + Math.round( ( a - b ) / tick ) * tick ;
				}
				else {
					ask = Math.round( a / tick ) * tick ;
				}

				// One combined notification is sent when either side changed.
				if( Double.compare( bid, bidPrice ) != 0  || Double.compare( ask, askPrice ) != 0 ){
					bidPrice = bid ;
					askPrice = ask ;
					fireBothChanged( bidPrice, askPrice ) ;
				}
			}
		}
		catch( Throwable e ){
			ErrorReporter.report( e, getClass(), "MM - strategy - calculate" ) ;
		}
	}

	private void fireBothChanged( double bp, double ap ){
		if( suppressNotifications ) return ;

		// A local copy, so a release that nulls the field can't cause a null dereference between
		// the check and the call.
		PriceListener listener = this.listener ;
		if( listener != null ) listener.onBothChanged( bp, ap ) ;
	}

	private void fireBidChanged( double bp ){
		if( suppressNotifications ) return ;

		PriceListener listener = this.listener ;
		if( listener != null ) listener.onBidChanged( bp ) ;
	}

	private void fireAskChanged( double ap ){
		if( suppressNotifications ) return ;

		PriceListener listener = this.listener ;
		if( listener != null ) listener.onAskChanged( ap ) ;
	}
}
