package CVS.chart.overlay.stories;

import CVS.LifecycleObject;
import CVS.chart.details.DetailsStyle;
import CVS.chart.news.NewsItem;
import CVS.q.c.timezone.ZoneConverter;
import CVS.contract.TimeOffsets;
import CVS.util.DateTime;

/**
 * A data holder token for a news item. This class keeps the formatted time stamp and the
 * texts of a news item ready for display.
 */


class HistoryEntry
extends LifecycleObject {

    /**
     * the original data holder.
     */
    private NewsItem record;


    /**
     * formatting parameters for the news story.
     */
    private DetailsStyle settings;


    /**
     * the story's local time stamp to display.
     */
    private String timestamp;


    /**
     * the title shown next to the time stamp.
     */
    private String title;


    /**
     * the text shown below the title.
     */
    private String subtitle;


    /**
     * Constructs a history record to hold and format a news story.
     * @param  record   the original data holder.
     * @param  settings formatting parameters for the news story.
     */
    public HistoryEntry(NewsItem record, DetailsStyle settings) {
        long time;
        DateTime stamp;

        this.record = record;
        this.settings = settings;
        // The time stamp is formatted once, here, from the record's end time. Later changes to the
        // settings do not reformat it.
        time = toLocalTime(record.getEndTime());
        stamp = new DateTime(time);
        // Periodic settings show the full DateTime string; otherwise only getTimeString() is used.
        if (settings.isPeriodic()) {
            this.timestamp = stamp.toString();
        }
        else {
            this.timestamp = stamp.getTimeString();
        }
        // The record's body becomes the first-line title, and the record's title becomes the
        // wrapped text below it, as ItemView draws them.
        this.title = record.getBody();
        this.subtitle = record.getTitle();
    }


    /**
     * Releases all resources held by this object. Calling this method more than once has
     * no effect.
     */
    @Override
    public void release() {
        if (isReleased()) {
            return;
        }
        // clear references
        record = null;
        settings = null;
        // and leave
        super.release();
    }


    /**
     * Retrieves the original data record used to construct this entry.
     * @return  the attached story record.
     */
    public NewsItem getRecord() {
        return record;
    }


    /**
     * Retrieves the story's time stamp.
     * @return  the time stamp.
     */
    public String getTimestamp() {
        return timestamp;
    }


    /**
     * Retrieves the title shown next to the time stamp.
     * @return  the story's title.
     */
    public String getTitle() {
        return title;
    }


    /**
     * Retrieves the text shown below the title.
     * @return  the story's text.
     */
    public String getSubtitle(){
        return subtitle;
    }


    /**
     * Converts a given time value using the renderer of the settings.
     * The original time is returned if no renderer is available.
     * @param  time the original time value to convert.
     * @return      the converted time, or the original time if no renderer is available.
     */
    private long toLocalTime(long time) {

        ZoneConverter renderer;

        // Null settings or a missing renderer leave the time unconverted.
        renderer = (settings == null) ? null : settings.getRenderer();
        if (renderer != null) {
            // The contract's offset difference is subtracted before the renderer converts the
            // time.
            return renderer.convertTime(time - TimeOffsets.offsetDifferenceForContract(time,
                                                               settings.getSeries().getContract()));
         }
        else {
            return time;
        }
    }
}
