package CVS.equivalents;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

/**
 * The board's submit button: the forward points typed in the bid and ask fields become the
 * offsets of the board's rate source. A field that does not hold a number is reset to the
 * default input and counts as zero.
 */
class SubmitListener implements ActionListener {
    final EQVBoard board;

    SubmitListener(EQVBoard board) {
        this.board = Objects.requireNonNull(board);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        double bid = parse(board.bidInputField.getText());
        double ask = parse(board.askInputField.getText());
        if (Double.isNaN(bid)) {
            board.bidInputField.setText(board.defaultInput);
            bid = 0;
        }
        if (Double.isNaN(ask)) {
            board.askInputField.setText(board.defaultInput);
            ask = 0;
        }
        board.rateSource.setOffsets(bid, ask);
    }

    private static double parse(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }
}
