/*
 * Holds an hour and minute, both zero at first and set directly by callers, and prints them
 * zero-padded as hh:mm, so 8 and 5 print as 08:05.
 */
package CVS;

import CVS.util.StringBuilderPool;

import java.util.Objects;

/**
 * Hour and minute of a logout; printed as hh:mm.
 */
class LogoutTime {


	int hour;
	int minute;


	LogoutTime(WeekendLogout wlo)
	{
		super();
		Objects.requireNonNull(wlo);
		hour = 0;
		minute = 0;
	}


	@Override
	public String toString()
	{
		StringBuilder buf = StringBuilderPool.borrow();

		if( hour < 10 ) buf.append( 0 );
		buf.append( hour );
		buf.append( ':' );
		if( minute < 10 ) buf.append( 0 );
		buf.append( minute );

		String s = buf.toString();

		StringBuilderPool.recycle( buf );

		return( s );
	}

}
