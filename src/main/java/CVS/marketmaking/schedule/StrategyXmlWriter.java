package CVS.marketmaking.schedule;

import CVS.LifecycleObject;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

/** Stores trading strategy parameters to XML descriptor.
 */
class StrategyXmlWriter extends LifecycleObject {

	/** Initialize XML writer.
	 */
	public StrategyXmlWriter(){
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

	/** Save strategy to the new XML node.
	 * @param params strategy parameters to store.
	 * @return generated XML node.
	 */
	public XmlNode writeParameters( StrategyDescriptor params ){
		// Always returned. A failure leaves only what was written before it.
		XmlNode root = new XmlNode( "params" ) ;

		try {
			// quote side
			QuoteMode side = params.getSide() ;
			String txt,
				boqty,
				aoqty,
				bmtqty,
				amtqty,
				bmdev,
				bformula,
				aformula,
				amdev,
				vol,
				bmtqtyon,
				amtqtyon,
				bmdevon,
				amdevon ;

			// A null side throws here, giving a bare params node.
			switch( side ){
			case BIDS_ONLY:
				// These strings must match what StrategyXmlReader compares against.
				txt = "bids" ;
				break ;

			case ASKS_ONLY:
				txt = "asks" ;
				break ;

			case BIDS_AND_ASKS:
			default:
				txt = "bids and asks" ;
				break ;
			}

			bformula = params.getBidFormula() ;
			aformula = params.getAskFormula() ;
			// Numbers are written with String.valueOf so the reader's parseInt and parseDouble
			// accept them. Booleans become "true" or "false".
			vol = String.valueOf( params.getVolume() ) ;
			boqty = String.valueOf( params.getBidRange() ) ;
			aoqty = String.valueOf( params.getBidStep() ) ;
			bmtqty = String.valueOf( params.getBidTicks() ) ;
			amtqty = String.valueOf( params.getAskTicks() ) ;
			bmdev = String.valueOf( params.getAskStep() ) ;
			amdev = String.valueOf( params.getAskRange() ) ;
			bmtqtyon = String.valueOf( params.isBidOn() ) ;
			amtqtyon = String.valueOf( params.isAskOn() ) ;
			bmdevon = String.valueOf( params.isBidDelayed() ) ;
			amdevon = String.valueOf( params.isAskDelayed() ) ;

			// fill elements
			setAttribute( root, "okind", txt ) ;
			// Formulas go into child elements, which the reader fetches with getChild.
			addChild( root, "bformula", bformula ) ;
			addChild( root, "aformula", aformula ) ;
			setAttribute( root, "vol", vol ) ;
			setAttribute( root, "boqty", boqty ) ;
			setAttribute( root, "aoqty", aoqty ) ;
			setAttribute( root, "bmtqty", bmtqty ) ;
			setAttribute( root, "amtqty", amtqty ) ;
			setAttribute( root, "bmdev", bmdev ) ;
			setAttribute( root, "amdev", amdev ) ;
			setAttribute( root, "bmtqtyon", bmtqtyon ) ;
			setAttribute(root, "amtqtyon", amtqtyon ) ;
			setAttribute( root, "bmdevon", bmdevon ) ;
			setAttribute( root, "amdevon", amdevon ) ;

			// write suspend
			XmlNode child = writeSuspend( params.getLimits() ) ;
			// Suspend and schedule are always written, so the reader never has to fall back to
			// defaults for them.
			root.addChild( child ) ;

			// write schedule
			child = writeSchedule( params.getSessions() ) ;
			root.addChild( child ) ;
		}
		catch( Throwable e ){
			ErrorReporter.report( e, getClass(), "MM - save strategy parameters" ) ;
		}

		return root ;
	}

	private XmlNode writeSuspend( SideFlags flags ){
		XmlNode root = new XmlNode( "suspend" ) ;

		try {
			boolean boffbids = false,
				boffasks = false ;

			// Null flags are written as OFF and OFF.
			if( flags != null ){
				boffbids = flags.getBids() ;
				boffasks = flags.getAsks() ;
			}

			// map to ON/OFF value
			String mktsuspend = ( boffbids ? "ON" : "OFF" ),
				mktresume = ( boffasks ? "ON" : "OFF" ) ;

			// fill root
			root.setAttribute( "mktsuspend", mktsuspend ) ;
			root.setAttribute( "mktresume", mktresume ) ;
		}
		catch( Throwable e ){
			ErrorReporter.report( e, getClass(), "MM - save strategy suspend descriptor" ) ;
		}

		return root ;
	}

	private XmlNode writeSchedule( TradingSchedule sched ){
		XmlNode root = new XmlNode( "schedule" ) ;

		try {
			// write if enabled
			root.setAttribute( "enabled", String.valueOf( sched.isEnabled() ) ) ;

			// write time zone id
			root.setAttribute( "timezone", sched.getTimeZone().getID() ) ;

			// interval for each day
			Weekday[] days = Weekday.values() ;
			for( int i = 0; i < days.length; i++ ){
				Weekday day = days[ i ] ;
				TimeWindow session = sched.getWindow( day ) ;
				// Days without a window are omitted, and the reader then sets none for them.
				if( session == null ) continue ;

				XmlNode item = writeInterval( session ) ;
				// The short name is what Weekday.fromShortName reads back.
				item.setAttribute( "day", day.getShortName() ) ;
				root.addChild( item ) ;
			}
		}
		catch( Throwable e ){
			ErrorReporter.report( e, getClass(), "MM - save strategy schedule descriptor" ) ;
		}

		return root ;
	}

	private XmlNode writeInterval( TimeWindow interval ){

		XmlNode root = new XmlNode( "interval" ) ;
		root.setAttribute( "enabled", String.valueOf( interval.isEnabled() ) ) ;

		XmlNode child = new XmlNode( "from" ) ;
		child.setAttribute( "h", String.valueOf( interval.getStartHour() ) ) ;
		child.setAttribute( "m", String.valueOf( interval.getStartMinute() ) ) ;
		child.setAttribute( "s", String.valueOf( interval.getStartSecond() ) ) ;
		root.addChild( child ) ;

		child = new XmlNode( "to" ) ;
		child.setAttribute( "h", String.valueOf( interval.getEndHour() ) ) ;
		child.setAttribute( "m", String.valueOf( interval.getEndMinute() ) ) ;
		child.setAttribute( "s", String.valueOf( interval.getEndSecond() ) ) ;
		root.addChild( child ) ;

		return root ;
	}

	/** Save parameter value to child node.
	 * @param parent parent XML node to add child to.
	 * @param name name of the child node.
	 * @param value value to be stored as character data.
	 */
	protected void addChild( XmlNode parent, String name, String value ){
		XmlNode item = new XmlNode( name ) ;
		item.setCdata( value ) ;

		parent.addChild( item ) ;
	}

	/** Set attribute value to specified XML node.
	 * @param target the XML node to add attribute to.
	 * @param name attribute name.
	 * @param value attribute value.
	 */
	protected void setAttribute( XmlNode target, String name, String value ){
		target.setAttribute( name, value ) ;
	}
}
