package CVS.news.details;

import CVS.ReleasableObject;
import CVS.modules.panels.news.data.NewsItem;
import CVS.util.PooledCalendar;
import CVS.util.TimeFormat;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/**
 * Header text for one story, formatted once: publisher, date with the month name and a two-digit
 * day, time, and the title split into lines.
 */
class StoryHeaderData extends ReleasableObject {
    private static DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("MMMM dd, yyyy");
    private String publisher;
    private String date;
    private String time;
    private String[] titleLines;

    public StoryHeaderData(NewsItem story) {
        publisher = story.getPublisher();
        PooledCalendar calendar = PooledCalendar.obtain();
        calendar.setTimeInMillis(story.getPublishedTime());
        int year = calendar.get(1);
        // The month is shifted by one because LocalDate.of takes months 1 to 12.
        int month = calendar.get(2) + 1;
        int day = calendar.get(5);
        // The calendar goes back to the pool once the three fields are read and must not be used
        // after this.
        PooledCalendar.recycle(calendar);
        date = dateFormatter.format(LocalDate.of(year, month, day));
        time = new TimeFormat(story.getPublishedTime()).getTimeText();
        // Starts as the whole title on one line. StoryHeaderPanel replaces it with wrapped lines
        // once its width is known.
        titleLines = new String[1];
        titleLines[0] = story.getTitle();
    }

    @Override
    public void release() {
        if (isReleased()) {
            return;
        }
        // After release, getTitleLines returns null.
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
