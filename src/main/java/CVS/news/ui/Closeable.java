/*
 * Declares one method, close, for objects that can be closed.
 */
package CVS.news.ui;

public interface Closeable {

    public void close();

}
