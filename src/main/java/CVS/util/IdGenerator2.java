/*
 * Makes string ids of the form prefix_N from a synchronized counter, and can move the counter to
 * match ids seen elsewhere. Example: prefix ord gives ord_1, then ord_2; after consume("ord_7"),
 * the next id is ord_8.
 */
package CVS.util;

import CVS.LifecycleObject;

public class IdGenerator2 extends LifecycleObject {

    private String prefix;
    private int counter;

    public IdGenerator2(String prefix) {
        // A null prefix becomes empty, so ids then look like _1, _2.
        this.prefix = prefix == null ? "" : prefix;
        counter = 0;
    }

    @Override
    public void release() {
        if (isReleased2()) return;
        super.release();
    }

    public synchronized void reset() {
        this.counter = 0;
    }

    public synchronized String next() {
        counter++;
        return new StringBuilder().append(prefix).append("_").append(counter).toString();
    }

    // avanseaza contorul daca id-ul primit este mai mare decat cel curent
    public synchronized void consume(String id) {
        if (id == null) return;
        if (!id.startsWith(prefix)) return;
        try {
            // Skips the prefix and the underscore; the rest must be a plain integer, otherwise the
            // error is reported and the counter stays as it was.
            String s = id.substring(prefix.length() + 1);
            int n = Integer.parseInt(s);
            if (n > counter) {
                counter = n;
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "MM - id generator - consume: " + id);
        }
    }

    // da inapoi contorul daca id-ul primit este ultimul generat
    public synchronized void unconsume(String id) {
        if (id == null) return;
        if (!id.startsWith(prefix)) return;
        try {
            String s = id.substring(prefix.length() + 1);
            int n = Integer.parseInt(s);
            // Only the most recent id rolls back. With the counter at 5, unconsume("ord_3") does
            // nothing.
            if (n == counter) {
                counter = n - 1;
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "MM - id generator - consume: " + id);
        }
    }
}
