/*
 * A unit of work run through its single method, execute.
 */
package CVS.util;

public interface Executable {
    
    void execute();
}
