/*
 * Lists the seven weekdays, each with a three-letter short name used as the day attribute in
 * schedule XML and a resource key whose localized text toString returns.
 */
package CVS.marketmaking.schedule;

import CVS.i18n.Messages;

/** Weekday enumeration.
 */
public enum Weekday {
	SUNDAY( "sun", "id_day_sun" ),
	MONDAY( "mon", "id_day_mon" ),
	TUESDAY( "tue", "id_day_tue" ),
	WEDNESDAY( "wed", "id_day_wed" ),
	THURSDAY( "thu", "id_day_thu" ),
	FRIDAY( "fri", "id_day_fri" ),
	SATURDAY( "sat", "id_day_sat" ) ;

	/**
	 * Linear, case-sensitive search by short name; null or unknown input returns null, e.g. "Mon"
	 * gives null, which the reader then skips.
	 */
	static Weekday fromShortName( String name ){
		Weekday[] days = Weekday.values() ;
		for( int i = 0; i < days.length; i++ ){
			if( days[ i ].getShortName().equals( name ) ) return days[ i ] ;
		}

		return null ;
	}

	private String shortName,
		resourceKey;
	private Weekday( String shortName, String key ){
		this.shortName = shortName ;
		this.resourceKey = key ;
	}

	/** Get day short name.
	 * @return three-letters lowercase name.
	 */
	public String getShortName(){
		return shortName ;
	}

	/** Get weekday name.
	 * @return day name.
	 */
	@Override
	public String toString(){
		return Messages.getMessage( "General", resourceKey ) ;
	}
}
