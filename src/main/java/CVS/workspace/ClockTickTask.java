/*
 * Repeating task attached by ClockLabel.beginUpdate that formats the current time with the label's
 * timeFormat and passes it to setDisplayText; devel and test builds append server time sync
 * figures.
 */
package CVS.workspace;

import CVS.ProductConfig;
import CVS.i18n.Messages;
import CVS.quotes.ServerTime;
import CVS.util.ErrorReporter;
import CVS.util.ScheduledTask;

import java.util.Date;
import java.util.Objects;

class ClockTickTask
extends ScheduledTask {

    private Date date;
    final ClockLabel clock;
    ClockTickTask(ClockLabel clock){
        super();
        Objects.requireNonNull(clock);
        this.clock = clock;
    }

    @Override
    public void execute() {
        try {
            // The Date is created on the first run and reused afterwards, with only its time
            // reset.
            if(date==null) {
                date = new Date();
            }
            date.setTime(System.currentTimeMillis());
            String nowTime = clock.timeFormat.format(date);

            if(ProductConfig.isDevelOrTest()) {
                ServerTime sysTime = ServerTime.getInstance();
                // Integer division truncates, e.g. 1234 becomes 123, shown with the cs suffix.
                long sinceLastSysTimeSync = sysTime.getLastSyncTime()/10;
                long lastSysTimeSync = sysTime.getLastCheckTime();
                nowTime += " ("+sinceLastSysTimeSync+Messages.getMessage("General", " cs")+", "+
                           lastSysTimeSync+Messages.getMessage("General", " ms")+" )";
            }

            clock.setDisplayText(nowTime);
        }
        catch(Throwable e) {
            // Every failure is reported here, so no exception escapes execute.
            ErrorReporter.report(e, ClockLabel.class);
        }
    }

};
