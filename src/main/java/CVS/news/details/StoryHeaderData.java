/*
 * Holds the display strings for a story header: the publisher, the formatted release date and
 * time, and the title split into lines. The constructor fills them all from the story.
 * StoryHeaderPanel later replaces the title lines whenever its size changes, and release drops
 * them.
 */
package CVS.news.details;

import CVS.LifecycleObject;
import CVS.chart.news.NewsItem;
import CVS.util.CalendarClock;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

class StoryHeaderData extends LifecycleObject {
    /**
     * DateTimeFormatter is immutable, so one shared instance serves every header; the pattern
     * gives a full month name, a two-digit day and a four-digit year in the default locale.
     */
    private static DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("MMMM dd, yyyy");
    /**
     * 12-hour clock with no leading zero plus an AM/PM marker, so hour 13, minute 5 formats as
     * 1:05 PM.
     */
    private static DateTimeFormatter timeFormatter = DateTimeFormatter.ofPattern("h:mm a");
    private String publisher;
    private String date;
    private String time;
    private String[] titleLines;

    public StoryHeaderData(NewsItem story) {
        // The chart news item keeps the source name in its body and the release time in its end
        // time (see ChartNewsService.convertEvent).
        publisher = story.getBody();
        CalendarClock calendar = CalendarClock.obtain();
        calendar.setTimeInMillis(story.getEndTime());
        int year = calendar.get(1);
        // The value read with 2 is raised by one before it reaches LocalDate.of, which accepts
        // months 1 to 12; out-of-range values make LocalDate.of or LocalTime.of throw.
        int month = calendar.get(2) + 1;
        int day = calendar.get(5);
        int hour = calendar.get(11);
        int minute = calendar.get(12);
        // The calendar goes back to its pool once all five values are read; nothing below touches
        // it.
        CalendarClock.recycle(calendar);
        date = dateFormatter.format(LocalDate.of(year, month, day));
        time = timeFormatter.format(LocalTime.of(hour, minute));
        // Until a width is known, the title is one unwrapped line.
        titleLines = new String[1];
        titleLines[0] = story.getTitle();
    }

    @Override
    public void release() {
        // Returns at once when isReleased() reports true; otherwise the title lines are dropped
        // before the base release.
        if (isReleased()) {
            return;
        }
        titleLines = null;
        super.release();
    }

    public String getPublisher() {
        return publisher;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public String[] getTitleLines() {
        return titleLines;
    }

    public void setTitleLines(String[] titleLines) {
        this.titleLines = titleLines;
    }
}
