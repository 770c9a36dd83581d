/*
 * Runnable task that moves keyboard focus into its PasswordPanel's password field, which is why
 * that field is package-visible.
 */
package CVS.test;

import CVS.util.RunnableTask;

import java.util.Objects;

class FocusPasswordTask extends RunnableTask{
    final PasswordPanel owner;

    FocusPasswordTask(PasswordPanel owner){
        super();
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    protected void execute(){
        owner.passwordField.requestFocus();
    }
}
