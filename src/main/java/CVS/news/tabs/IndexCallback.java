/*
 * A callback that receives a single int index.
 */
package CVS.news.tabs;

public interface IndexCallback {

    void accept(int index);
}
