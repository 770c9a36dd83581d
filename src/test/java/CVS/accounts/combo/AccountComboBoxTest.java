package CVS.accounts.combo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import CVS.collections.ObjectList;
import CVS.orderentry2.AccountDescription;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;

class AccountComboBoxTest {

    @Test
    void theSelectedAccountIsShownAndTold() throws Exception {
        List<Object> told = new ArrayList<>();
        String[] shown = new String[2];
        SwingUtilities.invokeAndWait(() -> {
            AccountComboBox combo = new AccountComboBox("Account");
            combo.addComboListener(new AccountSelectionListener(combo) {
                @Override
                public void putObject(String key, Object value) {
                    super.putObject(key, value);
                    told.add(value);
                }
            });
            ObjectList accounts = new ObjectList();
            accounts.add(new AccountDescription("P1001"));
            accounts.add(new AccountDescription("P1002"));
            combo.setAccounts(accounts.getView());
            JTextField editor = (JTextField) combo.getEditor().getEditorComponent();
            shown[0] = editor.getText();
            editor.setText("P1002");
            combo.getEditor().getItem();  // as Enter or a focus loss asks for it
            shown[1] = String.valueOf(combo.getSelectedItem());
        });
        assertEquals("P1001", shown[0], "the first account, selected by setAccounts");
        assertEquals("P1002", shown[1]);
        assertEquals("[P1001, P1002]", told.toString());
    }
}
