package CVS.accounts.combo;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/**
 * Remove button handler of an instruction row: takes the row out of its editor.
 */
class InstructionRowActionListener implements StringActionListener {
    
    final InstructionRow row;
    
    InstructionRowActionListener(InstructionRow row) {
        Objects.requireNonNull(row);
        this.row = row;
    }
    
    @Override
    public void actionPerformed(String cmd) {
        row.rows.removeRow(row);
    }
}
