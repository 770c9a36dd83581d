package CVS.derivatives2;

import CVS.LifecycleObject;
import CVS.contract.ContractConverter;
import CVS.contract.ExchangeDirectory;
import CVS.contract.Exchange3;
import CVS.contract.ExchangeSegment;
import CVS.contract.Security;
import CVS.contract.SecurityRecord;
import CVS.util.ErrorReporter;

/**
 * Static helpers that convert contracts to and from GUI and SRV strings. The private constructor
 * keeps it from being instantiated.
 */
public class DerivativeCodes extends LifecycleObject{

	//--------------------------------------------------------------------------------

	private DerivativeCodes(){
	}

	//--------------------------------------------------------------------------------

	public static Contract fromContract( SecurityRecord record ){
		try{
			// A record whose short code names no known exchange yields null instead of a contract.
			// Any failure is reported and also yields null.
			if( ExchangeDirectory.getInstance().getExchange( record.getShortCode() ) == null ){
				return null;
			}
			return new Contract( record );
		} catch( Throwable e ){
			ErrorReporter.report( e, DerivativeCodes.class, "build EQT outright for: " + record );
			return null;
		}
	}


	//--------------------------------------------------------------------------------

	public static Contract parseGuiString( String text ){
		// The GUI form is TYPE.SYMBOL with an optional .EXCHANGE or .EXCHANGE:SEGMENT suffix.
		// Input is upper-cased first. Null text, an unknown type, an unknown symbol or any
		// exception all yield null.
		try{
			// Check if null
			if( text == null ){
				return null;
			}
			// Force to upper case
			text = text.toUpperCase();
			// Get product type
			ProductType pt = null;
			int index = text.indexOf( '.' );
			// index > 0 demands a non-empty type before the first dot. A leading dot or no dot at
			// all yields null.
			if( index > 0 ){
				pt = ProductType.findByCode( text.substring( 0, index ) );
			}
			// Make sure we got a product type
			if( pt == null ){
				return null;
			}
			// Remove product type
			text = text.substring( index + 1 );
			// Now get symbol
			SecurityRecord se = parseSymbol( text );
			// The product type only gates acceptance. The contract is built from the symbol record
			// alone.
			return ( se == null ? null : new Contract( se ) );
		} catch( Throwable e ){
			ErrorReporter.report( e, DerivativeCodes.class, "parse GUI string: " + text );
			return null;
		}
	}

	static SecurityRecord parseSymbol( String text ){
		// The exchange suffix is read after the last dot, so any dot in the symbol part starts a
		// suffix. E.g. "ABC.EX:SG" gives symbol "ABC", exchange "EX" and segment "SG". Case is
		// left as given.
		try{
			// We have some special ways of handling the symbol
			String ec = null;
			String sc = null;
			// First get the exchanges from the symbol (if any)
			int index = text.lastIndexOf( '.' );
			if( index > 0 ){
				String ss = text.substring( index + 1 );
				index = ss.indexOf( ':' );
				if( index < 0 ){
					ec = ss;
				} else{
					ec = ss.substring( 0, index );
					sc = ss.substring( index + 1 );
				}
				// The index is recomputed because it was reused for the colon position within the
				// suffix.
				text = text.substring( 0, ( index = text.lastIndexOf( '.' ) ) );
			}
			// Get the exchange AND segment
			ExchangeDirectory ed = ExchangeDirectory.getInstance();
			Exchange3 e = ( ec != null ? ed.getExchange( ec ) : null );
			ExchangeSegment s = ( e == null ? null : e.getSegment( sc ) );
			// Find symbol
			return ( e != null ? ed.findSegmentSymbol( e, s, text ) : ( ec == null ? ed.getSymbol( text ) : null ) );
		} catch( Throwable e ){
			ErrorReporter.report( e, DerivativeCodes.class, "parse GUI symbol: " + text );
			return null;
		}
	}

	//--------------------------------------------------------------------------------

	public static String buildGuiString( Contract contract ){
		// Inverse of parseGuiString. The exchange suffix is added only for explicit records
		// (isDirty), and the segment only when the exchange knows it.
		try{
			// Check if null
			if( contract == null ){
				return null;
			}
			// Create string buffer
			StringBuffer buffer = new StringBuffer();
			//Add product type
			buffer.append( contract.getLegs().getCode() );
			buffer.append( '.' );
			// Get symbol
			SecurityRecord se = contract.getUnderlying();
			// Add display code
			buffer.append( se.getSymbol() );
			// Add exchange and segment names if this was not a simple symbol
			if( se.isDirty() ){
				String ec = se.getShortCode();
				// Get exchange and segment objects
				Exchange3 e = ExchangeDirectory.getInstance().getExchange( ec );
				if( e != null ){
					// Add exchange
					buffer.append( '.' );
					buffer.append( e.getName() );
					ec = se.getDisplayName2();
					ExchangeSegment s = ( ec == null ? null : e.getSegment( ec ) );
					if( s != null ){
						buffer.append( ':' );
						buffer.append( ec );
					}
				}
			}
			return buffer.toString();
		} catch( Throwable e ){
			ErrorReporter.report( e, DerivativeCodes.class, "build GUI string" );
			return null;
		}
	}

	//--------------------------------------------------------------------------------

	public static boolean isGuiValid( String text ){
		// Check if null
		if( text == null ){
			// Only outright product types pass. Only OUTRIGHT_S is also checked against the symbol
			// table; other outright types pass on their prefix alone. The text is not upper-cased
			// here.
			return false;
		}
		// Get index of first dot
		int index = text.indexOf( '.' );
		if( index < 0 ){
			return false;
		}
		// Get security type
		ProductType pt = ProductType.findByCode( text.substring( 0, index ) );
		if( ( pt == null ) || ( pt.getKind() != ProductKind.OUTRIGHT ) ){
			return false;
		}
		if( pt == ProductType.OUTRIGHT_S ){
			text = text.substring( index + 1 );
			return ( parseSymbol( text ) != null );
		}
		return true;
	}

	public static boolean hasIssuerCode( String text ){
		// Check if null
		if( text == null ){
			// True only for valid text whose last dot is followed by EXCHANGE:SEGMENT, with both
			// known. An exchange without a segment gives false.
			return false;
		}
		// Validate
		if( !isGuiValid( text ) ){
			return false;
		}
		// Get exchange and segment
		int index = text.lastIndexOf( '.' );
		if( index < 0 ){
			return false;
		}
		text = text.substring( index + 1 );
		// Get exchange and segment
		index = text.indexOf( ':' );
		if( index < 0 ){
			return false;
		}
		String ec = text.substring( 0, index );
		String sc = text.substring( index + 1 );
		// Check exchange and segment
		Exchange3 e = ExchangeDirectory.getInstance().getExchange( ec );
		if( e == null ) return false;
		ExchangeSegment s = e.getSegment( sc );
		if( s == null ) return false;
		return true;
	}

	//--------------------------------------------------------------------------------

	public static Contract parseSrvString( String text ){
		// The SRV form puts the exchange before the symbol: TYPE.EXCHANGE[:SEGMENT].SYMBOL.
		// Splitting at the first dot after the type lets the symbol keep later dots.
		try{
			// Check if null
			if( text == null ){
				return null;
			}
			// Force to upper case
			text = text.toUpperCase();
			// Get product type
			ProductType pt = null;
			int index = text.indexOf( '.' );
			if( index > 0 ){
				pt = ProductType.findByCode( text.substring( 0, index ) );
			}
			// Make sure we got a product type
			if( pt == null ){
				return null;
			}
			// Remove product type
			text = text.substring( index + 1 );
			// Get exchange and segment (if any)
			String full = text;
			String ec = null;
			String sc = null;
			// First get the exchanges from the symbol (if any)
			index = text.indexOf( '.' );
			if( index > 0 ){
				String ss = text.substring( 0, index );
				int segmentIndex = ss.indexOf( ':' );
				if( segmentIndex < 0 ){
					ec = ss;
				} else{
					ec = ss.substring( 0, segmentIndex );
					sc = ss.substring( segmentIndex + 1 );
				}
				text = text.substring( index + 1 );
			}
			// Get the exchange AND segment
			ExchangeDirectory ed = ExchangeDirectory.getInstance();
			Exchange3 e = ( ec != null ? ed.getExchange( ec ) : null );
			ExchangeSegment s = ( e == null ? null : e.getSegment( sc ) );
			SecurityRecord se = null;
			// Find symbol
			se = ( e != null ? ed.findSegmentSymbol( e, s, text ) : ed.getSymbol( full ) );
			return ( se == null ? null : new Contract( se ) );
		} catch( Throwable e ){
			ErrorReporter.report( e, DerivativeCodes.class, "parse SRV string: " + text );
			return null;
		}
	}

	//--------------------------------------------------------------------------------

	public static String buildSrvString( Contract contract ){
		// Mirror of parseSrvString. When the exchange is unknown, the exchange part and its
		// trailing dot are left out, giving TYPE.SYMBOL.
		try{
			// Check if null
			if( contract == null ){
				return null;
			}
			// Create string buffer
			StringBuffer buffer = new StringBuffer();
			// Add product type
			buffer.append( contract.getLegs().getCode() );
			buffer.append( '.' );
			// Get symbol
			SecurityRecord se = contract.getUnderlying();
			// Add exchange (if any)
			String ec = se.getShortCode();
			Exchange3 e = ExchangeDirectory.getInstance().getExchange( ec );
			if( e != null ){
				buffer.append( e.getName() );
				ec = se.getDisplayName2();
				ExchangeSegment s = ( ec == null ? null : e.getSegment( ec ) );
				if( s != null ){
					buffer.append( ':' );
					buffer.append( ec );
				}
				buffer.append( '.' );
			}
			// Finally the symbol
			buffer.append( se.getSymbol() );
			return buffer.toString();
		} catch( Throwable e ){
			ErrorReporter.report( e, DerivativeCodes.class, "build SRV string" );
			return null;
		}
	}

	//--------------------------------------------------------------------------------

	public static boolean isOutrightString( String text ){
		// Check if null
		if( text == null ){
			// Same prefix check as isGuiValid, without the symbol lookup.
			return false;
		}
		// Get index of first dot
		int index = text.indexOf( '.' );
		if( index < 0 ){
			return false;
		}
		// Get security type
		ProductType pt = ProductType.findByCode( text.substring( 0, index ) );
		if( ( pt == null ) || ( pt.getKind() != ProductKind.OUTRIGHT ) ){
			return false;
		}
		return true;
	}

	//--------------------------------------------------------------------------------

	public static Contract toExplicitContract( Contract contract ){
		// Explicit contracts come back unchanged. Otherwise the name is reparsed with the short
		// code appended as an exchange suffix. A failed reparse returns null from parseGuiString
		// rather than reaching this catch.
		Security security = contract.getUnderlying();
		if( security.isDirty() ){
			return contract;
		}
		try{
			return parseGuiString( contract.getName() + "." + security.getShortCode() );
		} catch( Throwable e ){
			ErrorReporter.report( e, ContractConverter.class, "to explicit exchange contract" );
			return contract;
		}
	}

	public static Contract toImplicitContract( Contract contract ){
		// Only explicit contracts without a segment are converted, and the name must end in "."
		// plus the short code. E.g. name "S.ABC.EX" with short code "EX" drops 3 characters,
		// giving "S.ABC". A shorter name throws, which is reported, and the input is returned.
		SecurityRecord record = contract.getUnderlying();
		if( !record.isDirty() ){
			return contract;
		}
		if( record.getDisplayName2() != null ){
			return contract;
		}
		try{
			String cs = contract.getName();
			return parseGuiString( cs.substring( 0, cs.length() - record.getShortCode().length() - 1 ) );
		} catch( Throwable e ){
			ErrorReporter.report( e, ContractConverter.class, "to implicit exchange contract" );
			return contract;
		}
	}

	//--------------------------------------------------------------------------------

	public static boolean isExplicit( Contract contract ){
		return contract.getUnderlying().isDirty();
	}
}
