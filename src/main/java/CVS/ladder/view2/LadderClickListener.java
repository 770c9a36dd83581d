package CVS.ladder.view2;

import java.awt.Point;

import CVS.ComponentsV2.dnd.ComponentStream;
import CVS.ComponentsV2.dnd.ContractDropHandler;

class LadderClickListener extends ContractDropHandler {

    final PriceLadderPane view;

    LadderClickListener(PriceLadderPane view) {
        this.view = view;
    }

    @Override
    public void dropText(String text, Point p) {
    }

    @Override
    public void dropContract(ComponentStream stream, Point p) {
        // Setting alone does not switch the ladder; firing the field's listeners loads the dropped contract.
        view.contractField.setContract(stream.lookupEntry());
        view.contractField.fireActionListeners();
    }

}
