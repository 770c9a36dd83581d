/*
 * Gives every rule an active flag, set true on construction and read through getActive.
 */
package CVS.E.c.rule;

abstract class BaseRule implements Rule {
    private boolean active;

    public BaseRule() {
        this.active = true;
    }

    public boolean getActive() {
        return active;
    }
}
