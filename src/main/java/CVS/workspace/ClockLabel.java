/*
 * Status item showing the system time. beginUpdate sets the format and first text, then attaches a
 * ClockTickTask that each second formats the time and calls setDisplayText. setDisplayText stores
 * the text in the one shared ClockTextUpdater and queues it through SwingUtils.invokeLater. The
 * first such call made while the label is visible also queues a ClockFontUpdater. stopClock
 * cancels the tick task.
 */
package CVS.workspace;

import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ProductConfig;
import CVS.test.InstanceMonitor;
import CVS.util.ErrorReporter;
import CVS.util.ScheduledTask;
import CVS.util.SwingUtils;
import CVS.util.TimerRegistry;

import java.awt.Font;
import java.awt.FontMetrics;
import java.text.DateFormat;
import java.util.Date;

///////////////////////////////////////////////////////////////////////////////////////////////////////
////
////        ClockLabel.java
////
////        Status item that displays the current system time.
////
////
///////////////////////////////////////////////////////////////////////////////////////////////////////

class ClockLabel extends CVS.statusbar.TextStatusItem {
    private ClockTextUpdater textUpdater = new ClockTextUpdater(this);
    private ScheduledTask clockTimer;

    DateFormat timeFormat;

    private boolean updateScheduled;

    public ClockLabel() {
        setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN).deriveFont(12.0f));

        /** InstanceMonitor **/
        InstanceMonitor.getInstance().onInstanceCreated(getClass());
        /*********************/

        FontMetrics metrics = FallbackFont.getMetrics(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));

        // Initial width is ten times the default font size, e.g. 120 for a 12-point font; devel
        // and test builds use sixteen times, 192, to fit the extra figures.
        int width = metrics.getFont().getSize()*10;
        if(ProductConfig.isDevelOrTest()) { // for extra room to show millis
            width = metrics.getFont().getSize()*16;
        }
        setItemWidth(width);

        setAlignment(4);
        updateScheduled = false;
    }

    /** InstanceMonitor **/
    @Override
    protected void finalize()
        throws Throwable
    {
        InstanceMonitor.getInstance().onInstanceReleased(getClass());
        super.finalize();
    }
    /*********************/

    
    public void setDisplayText(String text) {
        // all time updates are passed on via this method
        textUpdater.text = text;
        // The one textUpdater is reused, so an update that runs late shows the latest text
        // written, not the text it was queued with.
        SwingUtils.invokeLater(textUpdater);

        // schedule a one-time font update once the label is visible
        if(!updateScheduled && isVisible()) {
            // The flag is never reset, so the font update is queued at most once per label.
            updateScheduled = true;
            SwingUtils.invokeLater(new ClockFontUpdater(this));
        }
    }

    /*
    ** Updates the clock every second.
    */
    public void beginUpdate() {
        //do an initial set
        timeFormat = DateFormat.getTimeInstance(DateFormat.FULL, ProductConfig.getLanguage().getLocale());

        // timeFormat must be set before the tick task is built, since ClockTickTask reads it on
        // every run.
        setText(timeFormat.format(new Date()));

        clockTimer = new ClockTickTask(this);
        TimerRegistry.getInstance().getGroup("System Time Timer").attachRepeating(clockTimer, 0L, 1000L);
    }

    public void stopClock() {
        try {
            // If beginUpdate was never called, clockTimer is null; the resulting exception is
            // caught and reported rather than thrown.
            clockTimer.cancel();
        }
        catch(Throwable e) {
            ErrorReporter.report(e, getClass());
        }
    }

    @Override
    public void applyFont(Font font) {
        super.applyFont(font);
        setFont(font);
        // Width follows the text: a 100-pixel string in a 12-point font gives 100+12+10 = 122.
        setItemWidth(FallbackFont.getMetrics(font).stringWidth(super.getText())+font.getSize()+10);
    }
}
