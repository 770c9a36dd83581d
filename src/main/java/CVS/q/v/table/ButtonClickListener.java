package CVS.q.v.table;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

class ButtonClickListener extends MouseAdapter {
    final ParameterField owner;

    ButtonClickListener(ParameterField owner) {
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void mouseClicked(MouseEvent evt) {
        // Hides the button before opening the editor, so every click ends with the button hidden.
        owner.hideSearchButton();
        owner.openEditor();
    }

    @Override
    public void mouseEntered(MouseEvent evt) {
        owner.showSearchButton();
    }

    @Override
    public void mouseExited(MouseEvent evt) {
        owner.hideSearchButton();
    }
}
