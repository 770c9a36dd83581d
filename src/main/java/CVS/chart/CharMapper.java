/*
 * A single-method contract that maps one char key to another char.
 */
package CVS.chart;

public interface CharMapper {
    char mapChar(char key);
}
