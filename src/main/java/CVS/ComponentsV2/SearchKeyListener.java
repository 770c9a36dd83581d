package CVS.ComponentsV2;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Objects;

/**
 * Marks the keys typed in the searchable combo's editor, so that filtering can tell typing apart
 * from changes made by the program.
 */
class SearchKeyListener extends KeyAdapter {
    final SearchableComboBox combo;

    SearchKeyListener(final SearchableComboBox combo) {
        super();
        this.combo = Objects.requireNonNull(combo);
    }

    @Override
    public void keyPressed(final KeyEvent e) {
        this.combo.onKeyPressed();
    }

    @Override
    public void keyReleased(final KeyEvent e) {
        this.combo.onKeyReleased();
    }
}
