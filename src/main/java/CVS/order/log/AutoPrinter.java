/*
 * Filters each order log entry against the print settings, appends a formatted line for it to the
 * shared owner buffer, and attaches one-shot timer tasks built with this object and the print
 * font. Live and paper entries are told apart by record.isEmpty() and checked against separate
 * groups of settings. Page capacity comes from a letter page less one inch and the font height,
 * while countLines re-wraps the whole buffer to measure how full it is. In schedule mode a single
 * ArchiveSaveTask is attached for a time of day; otherwise a single ArchiveFlushTask runs after
 * the auto print delay, or at once when the buffer nears a full page.
 */
package CVS.order.log;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontFamily;
import CVS.ComponentsV2.FontStyle;
import CVS.print.Printer;
import CVS.properties.PropertyContainer;
import CVS.util.DateTime;
import CVS.util.ScheduledTask;
import CVS.util.TimerRegistry;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.Calendar;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.OrientationRequested;

/**
 * AutoPrinter generates reports off the order activity log. It either prints the queued reports after the time indicated in the options
 * or flushes the queue after a delay, or at once when a page is full.
 */
public class AutoPrinter extends CVS.LifecycleObject {
    /**
     * Holds every accepted record since this object was created, each followed by a blank line;
     * autoPrint appends to it and re-measures all of it on each call.
     */
    StringBuffer owner = new StringBuffer();
    /**
     * Pending task of delay mode; while it exists and is not cancelled, no second one is attached.
     */
    private ScheduledTask printTask = null;
    /**
     * Pending task of schedule mode, kept apart from printTask so each mode keeps at most one task
     * attached.
     */
    private ScheduledTask scheduledTask;
    /**
     * Reset from the "Print Orientation" setting on every autoPrint call.
     */
    OrientationRequested orientation;

    /**
     * release and de-register anything here
     */
    @Override
    public void release() {
        // A second release returns at once, so the tasks are cancelled only on the first call.
        if (isReleased2()) return;
        if (printTask != null) printTask.cancel();
        if (scheduledTask != null) scheduledTask.cancel();
        super.release();
    }

    /**
     * Counts the printed lines the text needs once each newline-separated paragraph is trimmed and
     * word-wrapped so a line stays strictly narrower than numChars, which callers pass as a width
     * in points. Each word is measured with one trailing space. For example, "a\n \n" gives two
     * lines: "a", plus an empty line from the trimmed blank paragraph. A word wider than the limit
     * at the start of a paragraph first adds an empty line and then takes a line of its own.
     */
    private int countLines(String text, FontMetrics fontMetrics, int numChars) {
        String tmpStr;
        int currLineWidth;
        int lineWidth;
        String currToken;
        Vector splitStrings = new Vector();
        StringTokenizer st0 = new StringTokenizer(text, "\n", false);
        StringTokenizer st1;
        splitStrings.clear();
        while (st0.hasMoreTokens()) {
            tmpStr = st0.nextToken();
            tmpStr = tmpStr.trim();
            st1 = new StringTokenizer(tmpStr, " ", false);
            currLineWidth = 0;
            String currLine = "";
            while (st1.hasMoreTokens()) {
                currToken = st1.nextToken() + " ";
                lineWidth = fontMetrics.stringWidth(currToken);
                if ((currLineWidth + lineWidth) < numChars) {
                    currLine += currToken;
                    currLineWidth += lineWidth;
                } else {
                    splitStrings.addElement(currLine);
                    currLine = currToken;
                    currLineWidth = lineWidth;
                }
            }
            // Adds the last partial line, so every paragraph counts at least one line, even an
            // empty one.
            splitStrings.addElement(currLine);
        }
        return splitStrings.size();
    }

    /**
     * submits the given order entry LogEntry to the print queue, if the print settings allow its event type
     *
     * @param record the order activity log order entry record to be submitted to the print queue
     */
    public void autoPrint(LogEntry record) {
        PropertyContainer settings = OrderLogSettings.getInstance().getSettings();
        ParamMap severityLevel = record.getSeverity();
        // A true isEmpty() selects the live settings and a false one the paper settings. Each
        // master toggle ends the call when it is off. When there is no severity map, only the
        // master toggle applies. An event that falls in none of the groups below is not filtered
        // any further.
        if (record.isEmpty()) {
            if (!((Boolean) settings.getProperty ("Auto Print Live Trading").getValue())) return;
            if (severityLevel != null) {
                if (severityLevel.getValue(FieldTag.EVENT) == null) return;
                String str = severityLevel.getValue(FieldTag.EVENT);
                if (str == ReportEventType.ORDER_PLACED.toString()
                        || str == ReportEventType.CONTINGENCY_ORDER_PLACED.toString()
                        || str == ReportEventType.ORDER_ENTRY_PLACED.toString()) {
                    if (!((Boolean) settings.getProperty ("Print Placements live").getValue())) return;
                }
                if (str == ReportEventType.NEW_FILL.toString()
                        || str == ReportEventType.BUSTED_FILL.toString()
                        || str == ReportEventType.REPORTED_FILL.toString()) {
                    if (!((Boolean) settings.getProperty ("Print Fills live").getValue())) return;
                }
                if (str == ReportEventType.ORDER_CANCELED.toString()) {
                    if (!((Boolean) settings.getProperty ("Print Cancels live").getValue())) return;
                }
                if (str == ReportEventType.REPLACING_ORDER.toString()
                        || str == ReportEventType.CONTINGENCY_CANCEL_REPLACING_ORDER.toString()) {
                    if (!((Boolean) settings.getProperty ("Print Cxlr live").getValue())) return;
                }
                if (str == ReportEventType.ORDER_REJECTED.toString()) {
                    if (!((Boolean) settings.getProperty ("Print Rejects live").getValue())) return;
                }
                if (str == ReportEventType.COMPLETE_CONTINGENCY.toString()
                        || str == ReportEventType.DELETE_CONTINGENCY.toString()
                        || str == ReportEventType.COMPLETE_CONTINGENCY.toString()
                        || str == ReportEventType.ORDER_STATUS_CHANGED.toString()
                        || str == ReportEventType.ORDER_SUSPENDED.toString()
                        || str == ReportEventType.REPLACING_ORDER.toString()
                        || str == ReportEventType.ORDER_CANCEL_REJECTED.toString()) {
                    if (!((Boolean) settings.getProperty ("Print other live").getValue())) return;
                }
            }
        } else {
            if (!((Boolean) settings.getProperty ("Auto Print Paper Trading").getValue())) return;
            if (severityLevel != null) {
                if (severityLevel.getValue(FieldTag.EVENT) == null) return;
                String str = severityLevel.getValue (FieldTag.EVENT);
                if (str == ReportEventType.ORDER_PLACED.toString()
                        || str == ReportEventType.CONTINGENCY_ORDER_PLACED.toString()
                        || str == ReportEventType.ORDER_ENTRY_PLACED.toString()) {
                    if (!((Boolean) settings.getProperty ("Print Placements paper").getValue())) return;
                }
                if (str == ReportEventType.NEW_FILL.toString()
                        || str == ReportEventType.BUSTED_FILL.toString()) {
                    if (!((Boolean) settings.getProperty ("Print Fills paper").getValue())) return;
                }
                if (str == ReportEventType.ORDER_CANCELED.toString()) {
                    if (!((Boolean) settings.getProperty ("Print Cancels paper").getValue())) return;
                }
                if (str == ReportEventType.REPLACING_ORDER.toString()
                        || str == ReportEventType.CONTINGENCY_CANCEL_REPLACING_ORDER.toString()) {
                    if (!((Boolean) settings.getProperty ("Print Cxlr paper").getValue())) return;
                }
                if (str == ReportEventType.ORDER_REJECTED.toString()) {
                    if (!((Boolean) settings.getProperty ("Print Rejects paper").getValue())) return;
                }
                if (str == ReportEventType.COMPLETE_CONTINGENCY.toString()
                        || str == ReportEventType.DELETE_CONTINGENCY.toString()
                        || str == ReportEventType.COMPLETE_CONTINGENCY.toString()
                        || str == ReportEventType.ORDER_STATUS_CHANGED.toString()
                        || str == ReportEventType.ORDER_SUSPENDED.toString()
                        || str == ReportEventType.REPLACING_ORDER.toString()) {
                    if (!((Boolean) settings.getProperty ("Print other paper").getValue())) return;
                }
            }
        }
        // Builds the text only after every filter has passed, so rejected records never reach the
        // buffer.
        String print = formatRecord(record);
        int fontSize = (Integer) OrderLogSettings.getInstance().getSettings().getProperty("Font Size").getValue();
        String orientation2 = (String) OrderLogSettings.getInstance().getSettings().getProperty("Print Orientation").getValue();
        Font font;
        orientation = Printer.portrait;
        if (orientation2.equals("Landscape")) orientation = Printer.landscape;
        font = FontFactory.getFontByFamily(FontFamily.FAMILY_ARIAL, fontSize, FontStyle.STYLE_PLAIN);
        MediaSize currSize = MediaSize.getMediaSizeForName (MediaSizeName.NA_LETTER);
        // printable area of a letter page, one inch smaller in each direction
        float heightInInches = currSize.getY (MediaSize.INCH) - 1;
        float widthInInches = currSize.getX (MediaSize.INCH) - 1;
        // Letter paper is 8.5 by 11 inches, so the area is 7.5 by 10 inches, or 540 by 720 points.
        int heightInPoints = (int)(heightInInches * 72);
        int widthInPoints = (int)(widthInInches * 72);

        // A one-pixel image supplies a Graphics object, so font metrics can be measured without
        // any visible component.
        Image dummyImage = new BufferedImage (1, 1, BufferedImage.TYPE_INT_RGB);
        Graphics dummyGraphics = dummyImage.getGraphics();
        FontMetrics fontMetrics = dummyGraphics.getFontMetrics(font);
        int pixelCount;
        int linesPerPage;
        int printLines = 0;
        int finalPrintLines = 0;

        pixelCount = fontMetrics.getHeight();

        /*lines per page and wrap width follow the print orientation*/
        if (orientation == Printer.landscape) {
            linesPerPage = widthInPoints / pixelCount;
            owner.append (print + "\n" + " " + "\n");
            printLines = countLines(owner.toString(), fontMetrics, heightInPoints);
            // Five lines are added to the wrapped count, so the check below fires once the buffer
            // comes within five lines of a full page.
            finalPrintLines = printLines + 5;
        } else {
            linesPerPage = heightInPoints / pixelCount;
            owner.append(print + "\n" + " " + "\n");
            printLines = countLines(owner.toString(), fontMetrics, widthInPoints);
            finalPrintLines = printLines + 5;
        }

        if ((Boolean) OrderLogSettings.getInstance().getSettings().getProperty("Schedule").getValue()) {
            String scheduledTime = ((String) OrderLogSettings.getInstance().getSettings().getProperty("scheduleTimestamp").getValue());
            // The setting holds epoch milliseconds. Only its hour, minute, second and AM/PM are
            // used, and they are applied to today's date.
            long timestamp = Long.parseLong(scheduledTime);
            DateTime time = new DateTime(timestamp);
            Calendar calendar = Calendar.getInstance();
            long now = System.currentTimeMillis();
            calendar.setTimeInMillis(now);
            // HOUR is the 12-hour field, which is why AM_PM is set as well.
            calendar.set(Calendar.HOUR, time.getHour());
            calendar.set(Calendar.MINUTE, time.getMinute());
            calendar.set(Calendar.SECOND, time.getSecond());
            calendar.set(Calendar.AM_PM, time.getAmPm() == 0? Calendar.AM : Calendar.PM);
            // a time already past today is moved to the next day
            if (calendar.getTimeInMillis() - now < 0) {
                // The calendar is lenient, so hours beyond the range roll over. For example, with
                // 5:30 PM set and the time now 6 PM, HOUR becomes 29 with PM, which lands on 5:30
                // PM the next day, a delay of about 23.5 hours.
                calendar.set(Calendar.HOUR, time.getHour() + 24);
            }
            long delay = calendar.getTimeInMillis() - now;
            // While a scheduled task is pending, later records are only added to the buffer for
            // it.
            if (scheduledTask == null || scheduledTask.isCancelled()) {
                ArchiveSaveTask ost = new ArchiveSaveTask(this, font);
                this.scheduledTask = ost;
                TimerRegistry.getInstance().getDefaultGroup().attachOnce(ost, delay);
            }
        } else {
            if (printTask == null || printTask.isCancelled()) {
                ArchiveFlushTask aft = new ArchiveFlushTask(this, font);
                printTask = aft;
                int autoPrintDelay = ((Integer) settings.getProperty("Auto Print Delay").getValue());
                // The setting is in seconds, so a value of 30 becomes 30000 milliseconds.
                TimerRegistry.getInstance().getDefaultGroup().attachOnce(printTask, (autoPrintDelay * 1000));
            } else {
                // With a delay task already pending, a nearly full page makes it run at once on
                // this thread instead of waiting for the timer.
                if (linesPerPage <= finalPrintLines) {
                    if (!printTask.isCancelled()) printTask.execute();
                }
            }
        }
    }

    /**
     * Produces "source (message): title", plus " Entered By text" when the text is a non-empty
     * string. The instanceof test also skips a null text.
     */
    private String formatRecord(LogEntry rec) {
        StringBuffer out = new StringBuffer();
        out.append(rec.getSource());
        StringBuffer messageBuf = new StringBuffer();
        messageBuf.append(" (");
        messageBuf.append(rec.getMessage());
        messageBuf.append("): ");
        out.append(messageBuf.toString());
        out.append(rec.getTitle());
        if (rec.getText() instanceof String && rec.getText().length() > 0) {
            out.append(" Entered By ");
            out.append(rec.getText());
        }

        return out.toString();
    }
}
