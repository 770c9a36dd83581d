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
        // Selecting alone does not switch the ladder; apply() commits the dropped contract.
        view.contractField.select(stream.lookupEntry());
        view.contractField.apply();
    }

}
