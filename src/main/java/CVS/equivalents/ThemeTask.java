/*
 * Holds a non-null EQVBoard and a settings object, and when executed passes those settings to the
 * board's setTheme.
 */
package CVS.equivalents;

import CVS.util.RunnableTask;

import java.util.Objects;

class ThemeTask extends RunnableTask {
    final EqvSettings theme;
    final EQVBoard board;

    ThemeTask(final EQVBoard board, final EqvSettings theme) {
        this.theme = theme;
        this.board = Objects.requireNonNull(board);
    }

    @Override
    public void execute() {
        this.board.setTheme(this.theme);
    }
}
