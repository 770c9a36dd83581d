package CVS.auth3.login;

/**
 * Marks a login frame that shows the login form itself (LoginFrame4, LoginFrame5); in UAT it gets a
 * centred watermark.
 */
public interface LoginFormFrame {
}
