/*
 * Declares a single callback that receives a text string.
 */
package CVS.quotes.monitor;

public interface TextListener {

    void accept(String text);
}
