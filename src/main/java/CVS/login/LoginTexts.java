/*
 * Adapts a LoginFrame5 as a CredentialsSource, reading its username text and its subtitle, used as
 * firm id, anew on each call.
 */
package CVS.login;

import java.util.Objects;

class LoginTexts implements CredentialsSource {

    final LoginFrame5 controller;

    LoginTexts(LoginFrame5 controller) {
        Objects.requireNonNull(controller);
        this.controller = controller;
    }

    @Override
    public String getUsername() {
        return controller.getUsernameText();
    }

    @Override
    public String getFirmId() {
        return controller.getSubtitle();
    }
}
