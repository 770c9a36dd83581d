package CVS.chart;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.CalendarClock;
import CVS.schedule.SessionSchedule;

import java.util.Calendar;
import java.util.Objects;

/**
 * Accepts times that fall within any of the custom ranges; with no ranges every time is rejected.
 */
class CustomHoursFilter extends AllHoursFilter {
	private ObjectList ranges; //custom hours ranges
	final HoursFilter owner; //This reference
	
	public CustomHoursFilter(final HoursFilter owner, ObjectListView collection) {
		super(owner); //pass reference to constructor
		this.owner = Objects.requireNonNull(owner);
		ranges = new ObjectList(collection == null ? 0 : collection.size()); //custom hours ranges
		// The ranges are copied, so later changes to the given collection have no effect here.
		ranges.addAll(collection); //add all ranges
	}
	
	@Override
	public void release() {
		if(isReleased2()) { //ensure not released
			return;
		}
		ranges.release(); //release ranges
		super.release(); //delegate the call to super
	}
	
	@Override
	public boolean accepts(long time) { //true if the time falls into one of the ranges
		CalendarClock calendar = CalendarClock.getServerCalendar();
		calendar.setTimeInMillis(time);
		// Hour, minute and weekday come from the server calendar.
		int hour = calendar.getField(Calendar.HOUR_OF_DAY);
		int minute = calendar.getField(Calendar.MINUTE);
		int dayOfWeek = calendar.getField(Calendar.DAY_OF_WEEK);
		CalendarClock.setServerCalendar(calendar);

		// With no schedule, holidays are not skipped.
		SessionSchedule schedule = owner.owner.getDataCursor(); //schedule used for holidays

		for(int i=0; i<ranges.size(); i++) { //loop through ranges
			IntradayCustomHours customHours = (IntradayCustomHours)ranges.get(i);
			int fromHour = customHours.getFromHour();
			int toHour = customHours.getToHour();
			int fromMinute = customHours.getFromMinute();
			int toMinute = customHours.getToMinute();
			// Working-day ranges skip holidays and Saturdays.
			if(customHours.getDays() == DaysType.WORKING_DAYS) {
				if((schedule != null) && schedule.isHoliday(time)) { //if bar date is holiday
 				    continue;
				}
				if(dayOfWeek == Calendar.SATURDAY) { //if saturday
					continue;
				}
				// A Sunday time counts only for a range across midnight, and only from its start,
				// e.g. 22:00-02:00 accepts Sunday 23:10 but not Sunday 01:00.
				if(dayOfWeek == Calendar.SUNDAY) { //on sunday only the part of a range across midnight after its start counts
					if((fromHour < toHour) || 
						(fromHour == toHour) && (fromMinute <= toMinute)) { //if range within one day
						continue;
					}
					if(hour < fromHour) { //compare hours
						continue;
					}
					if((hour == fromHour) && (minute < fromMinute)) { //compare minutes
						continue;
					}
				}
			}
			// Both ends are inclusive, e.g. 09:30-16:00 accepts 09:30 and 16:00 but not 16:01.
			if(fromHour < toHour) { //range within one day
				if(fromHour == hour) { //compare hours
					if(fromMinute <= minute) { //compare minutes
						return true;
					}
				}
				else if(toHour == hour) { //compare to hours
					if(toMinute >= minute) { //compare minutes
						return true;
					}
				}
				else if((fromHour < hour) && (toHour > hour)) { //hour between from and to hours
					return true;
				}
			}
			else if(fromHour > toHour) { //range across midnight
				if(fromHour == hour) { //compare hours
					if(fromMinute <= minute) { //compare minutes
						return true;
					}
				}
				else if(toHour == hour) { //compare to hours
					if(toMinute >= minute) { //compare minutes
						return true;
					}
				}
				else if((fromHour < hour) || (toHour > hour)) { //hour not between to and from hours
					return true;
				}
			}
			else { //fromHour == toHour
				// Same hour, e.g. 10:15-10:45 accepts 10:15 through 10:45 only.
				if(fromMinute < toMinute) {
					if((hour == fromHour) && (minute >= fromMinute) && (minute <= toMinute)) {
						return true;
					}
				}
				else if(fromMinute <= toMinute) {
					// Equal start and end, e.g. 10:30-10:30, covers the whole day.
					return true;
				}
				else {
					// Start after end within one hour wraps round the day, e.g. 10:45-10:15
					// rejects only 10:16 through 10:44.
					if(hour != fromHour) {
						return true;
					}
					else if(minute >= fromMinute) {
						return true;
					}
					else if(minute <= toMinute) {
						return true;
					}
				}
			}
		}
		return false;
	}
}
