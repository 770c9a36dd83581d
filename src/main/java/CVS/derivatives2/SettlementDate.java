/*
 * Stores a settlement date as year, month and day integers, set once in the constructor, and
 * renders them as text. toString zero-pads month and day to two digits, and toLongString builds on
 * that form to get the month name from DateTime. Both methods build in a StringBuilder borrowed
 * from StringBuilderPool and recycle it before returning.
 */
package CVS.derivatives2;

import CVS.util.DateTime;
import CVS.util.StringBuilderPool;

public class SettlementDate{

	//--------------------------------------------------------------------------------

	private int year;
	private int month;
	private int day;

	//--------------------------------------------------------------------------------

	public SettlementDate( int year, int month, int day ){
		// Values are stored as given; the constructor does not check that they form a real date.
		this.year = year;
		this.month = month;
		this.day = day;
	}

	//--------------------------------------------------------------------------------

	public int getYear(){
		return year;
	}

	public int getMonth(){
		return month;
	}

	public int getDay(){
		return day;
	}

	//--------------------------------------------------------------------------------

	@Override
	public String toString(){
		StringBuilder b = StringBuilderPool.borrow();
		b.append( year );
		b.append( "-" );
		// Pads only month and day, so month 3 and day 7 become "03" and "07"; month 11 stays "11",
		// and the year is never padded.
		if( month < 10 ){
			b.append( "0" );
		}
		b.append( month );
		b.append( "-" );
		if( day < 10 ){
			b.append( "0" );
		}
		b.append( day );
		// The string is copied out before the builder goes back to the pool for reuse.
		String v = b.toString();
		StringBuilderPool.recycle( b );
		return v;
	}

	public String toLongString(){
		StringBuilder b = StringBuilderPool.borrow();
		// Parses this date's own toString text so that DateTime can supply the month name.
		DateTime time = new DateTime( toString() );
		// Output is day, month name, year, with the day padded to two digits, so day 7 becomes
		// "07".
		if( day < 10 ){
			b.append( "0" );
		}
		b.append( day );
		b.append( " " );
		b.append( time.getMonthName() );
		b.append( " " );
		b.append( year );
		String v = b.toString();
		StringBuilderPool.recycle( b );
		return v;
	}

	//--------------------------------------------------------------------------------

}
