/*
 * Action listener that forwards every action event, without inspecting it, to its PasswordPanel's
 * onSubmit; the Submit button uses it.
 */
package CVS.test;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

class SubmitListener2 implements ActionListener{
    final PasswordPanel owner;

    SubmitListener2(PasswordPanel owner){
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.onSubmit();
    }
}
