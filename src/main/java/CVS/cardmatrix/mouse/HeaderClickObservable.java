/*
 * Observable that marks itself changed and then passes the clicked ColumnHeader to each registered
 * observer.
 */
package CVS.cardmatrix.mouse;

import CVS.news2.ColumnHeader;

import java.util.Observable;

class HeaderClickObservable extends Observable {

    HeaderClickObservable(CardMatrixMouseHandler adapter) {
        super();
        if (adapter == null) {
            throw new NullPointerException();
        }
    }

    void notifyColumnHeaderClicked(ColumnHeader header) {
        setChanged();
        notifyObservers(header);
    }
}
