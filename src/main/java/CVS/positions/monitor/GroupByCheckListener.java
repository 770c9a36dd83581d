/*
 * Makes the dialog's three id check boxes mutually exclusive. On each check event it compares the
 * command with each box's action command and clears the other two boxes that are selected.
 */
package CVS.positions.monitor;

import CVS.ComponentsV2.listener.CheckListener;

class GroupByCheckListener implements CheckListener {
    final GroupByDialog dialog;
    
    GroupByCheckListener(GroupByDialog dialog) {
        if (dialog == null) {
            throw new NullPointerException();
        }
        this.dialog = dialog;
    }
    
    @Override
    public void checkPerformed(String s, boolean b) {
        
        if (s.equals(dialog.groupIdCheck.getActionCommand2())) {            
            if (dialog.listIdCheck.isSelected()) {
                dialog.listIdCheck.setSelected(false);
            }
            if (dialog.contingencyIdCheck.isSelected()) {
                dialog.contingencyIdCheck.setSelected(false);
            }
        }
        if (s.equals(dialog.listIdCheck.getActionCommand2())) {
            if (dialog.groupIdCheck.isSelected()) {
                dialog.groupIdCheck.setSelected(false);
            }
            if (dialog.contingencyIdCheck.isSelected()) {
                dialog.contingencyIdCheck.setSelected(false);
            }
        }
        if (s.equals(dialog.contingencyIdCheck.getActionCommand2())) {
            if (dialog.listIdCheck.isSelected()) {
                dialog.listIdCheck.setSelected(false);
            }
            if (dialog.groupIdCheck.isSelected()) {
                dialog.groupIdCheck.setSelected(false);
            }
        }
    }
    
}
