/*
 * A MonitorTask whose execute step moves keyboard focus to the code field of the given
 * LoginFrame5's verification field.
 */
package CVS.login;

import CVS.util.MonitorTask;

import java.util.Objects;

class RefreshTask extends MonitorTask {

    final LoginFrame5 controller;

    RefreshTask(LoginFrame5 controller) {
        super();
        Objects.requireNonNull(controller);
        this.controller = controller;
    }

    @Override
    protected void execute() {
        controller.verificationField.focusCodeField();
    }
}
