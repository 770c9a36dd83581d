/*
 * Shows a countdown that updates once a second. A Swing Timer calls updateCountdown, which writes
 * the whole seconds left until openTime. The countdown stops itself at zero. start discards any
 * running timer before it creates a new one, so repeated calls never leave two timers ticking.
 */
package CVS.q.k.session;

import CVS.util.DateTime;

import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;

import javax.swing.JLabel;
import javax.swing.Timer;

/**
 * Shows the seconds left until the given time.
 */
class CountdownLabel extends JLabel {

    private DateTime openTime;

    private final DateTime timeFormat;
    private Timer timer;

    public CountdownLabel() {
        super();
        this.timeFormat = new DateTime("", "hh:mm:ss");
    }

    private void updateCountdown() {
        // Both instants use the same zone, so the zone does not change the difference. getSeconds
        // floors the value, so 2.7 s left shows 2 and 0.3 s past shows -1.
        ZoneId ro = ZoneId.of("Europe/Bucharest");
        ZonedDateTime start = Instant.now().atZone(ro);
        ZonedDateTime end =  Instant.ofEpochMilli(openTime.getMillis()).atZone(ro);
        long e = Duration.between(start, end).getSeconds();
        setText(String.valueOf(e));

        // The timer stops once the count reaches zero or below, and the last value stays on the
        // label. A target already in the past shows one negative number and stops.
        if(e <=0 ){
            timer.stop();
        }
    }

    public void start(DateTime openTime) {
        if (timer != null) {
            timer.stop();
            timer = null;
        }

        this.openTime = openTime;
        timer = new Timer(1000, l -> updateCountdown());
        timer.start();
        timer.setRepeats(true);
    }

    public void stop() {
        timer.stop();
        timer = null;
    }

}
