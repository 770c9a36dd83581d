/*
 * Observable that marks itself changed and then passes each right-click MouseEvent to its
 * registered observers.
 */
package CVS.cardmatrix.mouse;

import java.awt.event.MouseEvent;
import java.util.Observable;

class RightClickObservable extends Observable {

    RightClickObservable(CardMatrixMouseHandler adapter) {
        super();
        if (adapter == null) {
            throw new NullPointerException();
        }
    }

    void notifyRightClick(MouseEvent e) {
        setChanged();
        notifyObservers(e);
    }
}
