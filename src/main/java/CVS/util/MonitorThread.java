/*
 * Worker loop for an AbstractFileLogger. It drains the logger's buffer through write, sleeps 50
 * ms, and after a quiet period marks the logger inactive and calls onStart.
 */
package CVS.util;

import java.util.Objects;

class MonitorThread extends WorkerThread {

    final AbstractFileLogger owner;

    public MonitorThread(AbstractFileLogger owner, String name) {
        super(name);
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    protected void doWork() {
        while (!isFinished()) {
            // The timeout is fixed before draining: 10 s while active and 60 s otherwise, compared
            // against lastWriteTime.
            long timeoutMillis = owner.active ? 10000 : 60000;
            String text = null;
            while ((text = (String) owner.buffer.pop()) != null) {
                owner.write(text);
            }

            try {
                // An interrupt or other failure while sleeping ends the loop.
                Thread.sleep(50);
            } catch (Throwable e) {
                break;
            }

            // dupa o perioada fara scriere, logger-ul activ este dezactivat
            if (System.currentTimeMillis() - owner.lastWriteTime > timeoutMillis) {
                if (owner.isActive()) {
                    owner.setActive(false);
                    owner.onStart();
                }
            }
        }
    }
}
