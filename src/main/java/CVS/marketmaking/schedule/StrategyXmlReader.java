/*
 * Parses a params XML node into a StrategyDescriptor, mirroring the attribute and child names the
 * writer produces. readParameters reads the quote mode, formulas, quantities, deviations and
 * volume, then delegates the suspend and schedule children to helpers that build schedule windows
 * day by day. Each method catches its own failures and reports them, so a bad top-level value
 * yields null while bad suspend or schedule data degrades to defaults.
 */
package CVS.marketmaking.schedule;

import CVS.LifecycleObject;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.TimeZone;
import java.util.Vector;

/** Loads trading strategy parameters from XML descriptor.
 */
class StrategyXmlReader extends LifecycleObject {

	/** Initialize XML reader.
	 */
	public StrategyXmlReader(){
		// do nothing
	}

	/** Free all resources.
	 */
	@Override
	public void release(){
		if( !isReleased2() ){
			super.release() ;
		}

	}
	/** Construct parameters object from XML descriptor.
	 * @param root XML node <code>params</code>.
	 *
	 * @return parsed strategy parameters object.
	 * @see #readSuspend(XmlNode)
	 * @see #readSchedule(XmlNode)
	 */
	public StrategyDescriptor readParameters( XmlNode root ){
		StrategyDescriptor result = null ;

		try {
			// read quote side
			QuoteMode side ;
			// Unrecognized okind text falls back to BIDS_AND_ASKS, the same as the explicit "bids
			// and asks" value.
			String txt = root.getAttribute( "okind" ) ;
			if( txt.equals( "bids and asks" ) ) side = QuoteMode.BIDS_AND_ASKS ;
			else if( txt.equals( "bids" ) ) side = QuoteMode.BIDS_ONLY ;
			else if( txt.equals( "asks" ) ) side = QuoteMode.ASKS_ONLY ;
			else side = QuoteMode.BIDS_AND_ASKS ;

			// Formulas come from child nodes rather than attributes; only the bid formula is
			// checked for null further down.
			String bFormula = root.getChild( "bformula" ).getValue() ;
			String aFormula = root.getChild( "aformula" ).getValue() ;
			String boqty = root.getAttribute( "boqty" ) ;
			String aoqty = root.getAttribute( "aoqty" ) ;
			String bmtqty = root.getAttribute( "bmtqty") ;
			String amtqty = root.getAttribute( "amtqty") ;
			String bmtqtyon = root.getAttribute( "bmtqtyon") ;
			String amtqtyon = root.getAttribute( "amtqtyon") ;
			String vol = root.getAttribute( "vol" ) ;
			String bmdev = root.getAttribute( "bmdev") ;
			String amdev = root.getAttribute( "amdev") ;
			String bmdevon = root.getAttribute( "bmdevon") ;
			String amdevon = root.getAttribute( "amdevon") ;

			XmlNode suspendNode = root.getChild( "suspend" ) ;
			XmlNode schedNode = root.getChild( "schedule" ) ;

			// retrieve volume as double
			double doubleVol = Double.parseDouble( vol ) ;
			// Parsing is strict: a missing or malformed number throws, the catch reports it and
			// readParameters returns null.
			int iboqty = Integer.parseInt( boqty ) ;
			int iaoqty = Integer.parseInt( aoqty ) ;
			int ibmtqty = Integer.parseInt( bmtqty ) ;
			int iamtqty = Integer.parseInt( amtqty ) ;

			// Each on flag defaults to true when its attribute is absent; a present value is true
			// only for "true" in any case, so "yes" gives false.
			boolean bbmtqtyon = true ;
			if( bmtqtyon != null ){
				bbmtqtyon = Boolean.parseBoolean( bmtqtyon ) ;
			}

			boolean bamtqtyon = true ;
			if( amtqtyon != null ){
				bamtqtyon = Boolean.parseBoolean( amtqtyon ) ;
			}

			boolean bbmdevon = true ;
			if( bmdevon != null ){
				bbmdevon = Boolean.parseBoolean( bmdevon ) ;
			}

			boolean bamdevon = true ;
			if( amdevon != null ){
				bamdevon = Boolean.parseBoolean( amdevon ) ;
			}

			int ibmdev = Integer.parseInt( bmdev ) ;
			int iamdev = Integer.parseInt( amdev ) ;

			// Both helpers always return an object, so the descriptor never receives a null
			// suspend or schedule.
			SideFlags suspend = readSuspend( suspendNode ) ;
			TradingSchedule sched = readSchedule( schedNode ) ;

			// A missing bid formula leaves result null without any report; the ask formula is
			// passed as is.
			if( bFormula != null ){
				result = new StrategyDescriptor( side, bFormula, aFormula, iboqty, iaoqty, bbmtqtyon, ibmtqty, bamtqtyon, iamtqty,
					bbmdevon, ibmdev, bamdevon, iamdev, doubleVol, suspend, sched ) ;
			}
		}
		catch( Throwable e ){
			ErrorReporter.report( e, getClass(), "MM - load parameters from xml" ) ;
		}

		return result ;
	}

	/**
	 * Maps mktsuspend to the bids flag and mktresume to the asks flag, each true only for exactly
	 * "ON" ("on" gives false). An absent node or a failure yields default SideFlags.
	 */
	private SideFlags readSuspend( XmlNode root ){
		SideFlags result = null ;

		if( root != null ){
			try {
				String mktsuspend = root.getAttribute( "mktsuspend" ),
					mktresume = root.getAttribute( "mktresume" ) ;

				boolean boffbids = false,
					boffasks = false ;
				if( mktsuspend != null ) boffbids = mktsuspend.equals( "ON" ) ;
				if( mktresume != null ) boffasks = mktresume.equals( "ON" ) ;

				result = new SideFlags( boffbids, boffasks ) ;
			}
			catch( Throwable e ){
				ErrorReporter.report( e, getClass(), "MM - load suspend from xml" ) ;
			}
		}

		if( result == null ) result = new SideFlags() ;  // default flags

		return result ;
	}

	private TradingSchedule readSchedule( XmlNode root ){
		// Starting from a default schedule means a missing node, or a failure partway through,
		// returns whatever was applied before it.
		TradingSchedule result = new TradingSchedule() ;

		if( root != null ){
			try {
				// read if enabled
				String enabled = root.getAttribute( "enabled" ) ;
				boolean bool = false ;
				if( enabled != null ) bool = Boolean.parseBoolean( enabled ) ;
				result.setEnabled( bool ) ;

				// read time zone id if specified
				String tzid = root.getAttribute( "timezone" ) ;
				if( tzid != null ){
					// The JDK returns GMT for an unrecognized zone ID.
					TimeZone tz = TimeZone.getTimeZone( tzid ) ;
					if( tz == null ) tz = TimeZone.getDefault() ; // fall back to default
					result.setTimeZone( tz ) ;
				}

				// read session descriptor for each day
				if( root.getChildCount() > 0 ){
					// A child is skipped when it lacks a day, its short name matches no Weekday,
					// or its interval fails to parse; a later child for the same day is passed to
					// setWindow again.
					Vector children = root.getChildren() ;
					for( Object child : children ){
						XmlNode node = (XmlNode) child ;

						String sday = node.getAttribute( "day" ) ;
						if( sday == null ) continue ;
						Weekday day = Weekday.fromShortName( sday ) ;
						if( day == null ) continue ;

						TimeWindow session = readInterval( node ) ;
						if( session == null ) continue ;

						result.setWindow( day, session ) ;
					}
				}
			}
			catch( Throwable e ){
				ErrorReporter.report( e, getClass(), "MM - load schedule from xml" ) ;
			}
		}

		return result ;
	}

	/**
	 * Enabled defaults to false, and an absent from or to node leaves that end at 00:00:00; e.g.
	 * from h=9 m=30 s=0 with no to gives 09:30:00 to 00:00:00. A present node needs all of h, m
	 * and s, otherwise parsing throws and null is returned, so the caller skips that day.
	 */
	private TimeWindow readInterval( XmlNode root ){
		TimeWindow result = null ;

		if( root != null ){
			try {
				String enabled = root.getAttribute( "enabled" ) ;
				boolean benabled = ( enabled == null ? false : Boolean.parseBoolean( enabled ) ) ;

				int fh = 0 ;
				int fm = 0 ;
				int fs = 0 ;
				XmlNode fnode = root.getChild( "from" ) ;
				if( fnode != null ){
					fh = Integer.parseInt( fnode.getAttribute( "h") ) ;
					fm = Integer.parseInt( fnode.getAttribute( "m") ) ;
					fs = Integer.parseInt( fnode.getAttribute( "s") ) ;
				}

				int th = 0 ;
				int tm = 0 ;
				int ts = 0 ;
				XmlNode tnode = root.getChild( "to" ) ;
				if( tnode != null ){
					th = Integer.parseInt( tnode.getAttribute( "h") ) ;
					tm = Integer.parseInt( tnode.getAttribute( "m") ) ;
					ts = Integer.parseInt( tnode.getAttribute( "s") ) ;
				}

				result = new TimeWindow( benabled, fh, fm, fs, th, tm, ts ) ;
			}
			catch( Throwable e ){
				ErrorReporter.report( e, getClass(), "MM - load interval from xml" ) ;
			}
		}

		return result ;
	}
}
