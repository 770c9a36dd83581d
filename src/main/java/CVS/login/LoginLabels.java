/*
 * Adapts a LoginFrame5 as a CredentialSource, reading the username field as value and the subtitle
 * as label anew on each call.
 */
package CVS.login;

import java.util.Objects;

class LoginLabels implements CredentialSource {

    final LoginFrame5 controller;

    LoginLabels(LoginFrame5 controller) {
        Objects.requireNonNull(controller);
        this.controller = controller;
    }

    @Override
    public String getValue() {
        return controller.usernameField.getUsername();
    }

    @Override
    public String getLabel() {
        return controller.getSubtitle();
    }
}
