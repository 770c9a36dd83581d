/*
 * Repeating timer task that asks its PageHeader to report its date text size again, at most once
 * per wall-clock second.
 */
package CVS.quotes.ui;

import CVS.util.ScheduledTask;

import java.util.Objects;

class HeaderClockTask extends ScheduledTask {

    HeaderClockTask(PageHeader rowner) {
        super();
        Objects.requireNonNull(rowner);
        this.owner = rowner;
    }

    long lastSecond = 0;
    final PageHeader owner;
    

    @Override
    public void execute() {
        // Whole seconds since the epoch. Runs at 1000.2 s and 1000.7 s both give 1000, so the
        // second run returns early.
        long current = System.currentTimeMillis()/1000;
        if (current == lastSecond)
            return;
        else
            lastSecond = current;
        owner.notifyTextSize();
    }

}
