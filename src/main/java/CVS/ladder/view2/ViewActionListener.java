/*
 * Copies the ladder through the view's copyLadder on every action and ignores the event itself.
 */
package CVS.ladder.view2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ViewActionListener implements ActionListener {

    final PriceLadderPane view;

    ViewActionListener(PriceLadderPane view) {
        this.view = view;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        view.copyLadder();
    }

}
