/*
 * Holds an EQVBoard, required non-null, together with a font, and when executed passes that font
 * to the board's applyFont.
 */
package CVS.equivalents;

import CVS.util.RunnableTask;

import java.awt.Font;
import java.util.Objects;

class FontTask extends RunnableTask {
    final Font font;
    final EQVBoard board;

    FontTask(final EQVBoard board, final Font font) {
        this.font = font;
        this.board = Objects.requireNonNull(board);
    }

    @Override
    protected void execute() {
        this.board.applyFont(this.font);
    }
}
