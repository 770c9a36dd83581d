/*
 * Named set of up to five TimerThreads that share ScheduledTasks. The schedule methods attach
 * timing to a task, then queueTask places it on an empty slot or the least loaded thread.
 * unscheduleTask removes a task from its thread and cancels it. Only the owner object given at
 * creation can cancel the whole group, after which all scheduling calls are ignored. The many
 * short public methods are aliases for these same operations.
 */
package CVS.util;

public class TimerGroup {

    private Object owner;

    private TimerThread[] threads;

    private String name;

    private boolean cancelled;

    TimerGroup(Object owner, String name) {
        this.name = name;
        // Fixed pool of five slots, filled lazily by queueTask; null means no thread in that slot.
        threads = new TimerThread[5];
        cancelled = false;
        this.owner = owner;
    }

    /**
     * Compares by identity, so only the exact owner object passed to the constructor
     * (TimerRegistry uses itself) can cancel the group.
     */
    void cancelFor(Object ownerId) {
        if (owner != ownerId) {
            return;
        }

        if (cancelled) {
            return;
        }

        cancelled = true;
        for (int i = 0; i < 5; i++) {
            if (threads[i] == null) {
                continue;
            }
            threads[i].markFinished();
            threads[i] = null;
        }
    }

    public String getName() {
        return name;
    }

    public void scheduleAtTime(ScheduledTask task, DateTime when) {
        if (cancelled) {
            return;
        }

        if (task == null) {
            return;
        }

        if (when == null) {
            return;
        }

        // A time already in the past gives a negative delay, so the task is due at its first
        // check.
        final long millisDiff = when.getMillis() - System.currentTimeMillis();
        scheduleAfter(task, millisDiff);
    }

    public void scheduleAtTimeRepeating(ScheduledTask task,
        DateTime when,
        long period) {
        if (cancelled) {
            return;
        }

        if (task == null) {
            return;
        }

        if (when == null) {
            return;
        }

        final long millisDiff = when.getMillis() - System.currentTimeMillis();
        scheduleRepeating(task, millisDiff, period);
    }

    public void scheduleAfter(ScheduledTask task, long delayMillis) {
        if (cancelled) {
            return;
        }

        if (task == null) {
            return;
        }

        task.attachOnce(this, delayMillis);
        queueTask(task);
    }

    public void scheduleRepeating(ScheduledTask task,
        long delayMillis,
        long periodMillis) {
        if (cancelled) {
            return;
        }

        if (task == null) {
            return;
        }

        task.attachRepeating(this, delayMillis, periodMillis);
        queueTask(task);
    }

    /**
     * Forwarding aliases: attachRepeating, attachOnce and the schedule overloads all end in
     * scheduleRepeating or scheduleAfter.
     */
    public void attachRepeating(ScheduledTask task, long delayMillis, long periodMillis) {
        scheduleRepeating(task, delayMillis, periodMillis);
    }

    public void attachOnce(ScheduledTask task, long delayMillis) {
        scheduleAfter(task, delayMillis);
    }

    public void attachOnce(ScheduledTask task, DateTime when) {
        scheduleAtTime(task, when);
    }

    public void schedule(ScheduledTask task, long delayMillis) {
        scheduleAfter(task, delayMillis);
    }

    public void schedule(ScheduledTask task, long delayMillis, long periodMillis) {
        scheduleRepeating(task, delayMillis, periodMillis);
    }

    public void schedule(ScheduledTask task, DateTime when, long periodMillis) {
        scheduleAtTimeRepeating(task, when, periodMillis);
    }

    /**
     * Takes the first empty slot, starting a new thread there, or the first thread with no items.
     * Otherwise the task goes to the thread with the fewest items, with ties going to the lower
     * index. Example: sizes 3,1,2,4,1 choose slot 1.
     */
    private synchronized void queueTask(ScheduledTask task) {
        int minIndex = 0;
        for (int i = 0; i < 5; i++) {
            if (threads[i] == null) {
                threads[i] = new TimerThread("" + getName() + " - " +
                    "Timer Schedules " + i,
                    this);
                threads[i].addItem(task);
                threads[i].start();
                return;
            }

            if (threads[i].size() == 0) {
                threads[i].addItem(task);
                return;
            }

            // Stops the scan if the current best thread has emptied since it was passed, so the
            // task goes to it.
            if (threads[minIndex].size() == 0) {
                break;
            }

            if (threads[minIndex].size() > threads[i].size()) {
                minIndex = i;
            }
        }

        threads[minIndex].addItem(task);
    }

    /**
     * Only a thread that holds no items is stopped and removed from its slot; a busy one is kept.
     */
    synchronized void removeThread(TimerThread thread) {
        if (thread == null) {
            return;
        }

        if (thread.size() > 0) {
            return;
        }

        for (int i = 0; i < 5; i++) {
            if (threads[i] != thread) {
                continue;
            }

            threads[i].markFinished();
            threads[i] = null;
        }
    }

    /**
     * Removes the task from the first thread holding it, then always cancels the task, even if no
     * thread held it.
     */
    public synchronized void unscheduleTask(ScheduledTask task) {
        if (task == null) {
            return;
        }

        for (int i = 0; i < 5; i++) {
            final TimerThread thread = threads[i];
            if ((thread == null) || !thread.contains(task)) {
                continue;
            }

            thread.removeItem(task);
            break;
        }

        task.cancel();
    }

    /**
     * Aliases of unscheduleTask.
     */
    public void removeTask(ScheduledTask task) {
        unscheduleTask(task);
    }

    public void remove(ScheduledTask task) {
        unscheduleTask(task);
    }

    public void cancel(ScheduledTask task) {
        unscheduleTask(task);
    }

    public void detach(ScheduledTask task) {
        unscheduleTask(task);
    }

    public void cancelTask(ScheduledTask task) {
        unscheduleTask(task);
    }

    public void scheduleOnce(ScheduledTask task, long delayMillis) {
        attachOnce(task, delayMillis);
    }
}
