/*
 * Public single-method interface for an action run through execute, with no arguments or result.
 */
package CVS.rfq;

public interface Command {

    void execute();
}
