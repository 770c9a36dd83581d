/*
 * Single-method task interface run through execute with no argument or result.
 */
package CVS.util;

public interface Task2 {

    public void execute();
}
