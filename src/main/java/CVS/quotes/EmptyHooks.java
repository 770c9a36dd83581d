/*
 * Start, stop and reset hooks whose bodies all do nothing.
 */
package CVS.quotes;

public class EmptyHooks {

    EmptyHooks() {
    }

    void onStart() {
    }

    void onStop() {
    }

    void onReset() {
    }

}
