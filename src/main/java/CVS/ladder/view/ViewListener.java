/*
 * Two no-argument callbacks, onShow and onHide, for implementers to define.
 */
package CVS.ladder.view;

public interface ViewListener {

    void onShow();

    void onHide();

}
