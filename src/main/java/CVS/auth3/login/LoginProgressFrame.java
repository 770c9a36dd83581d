package CVS.auth3.login;

/**
 * Marks a login frame that shows the login progress while the system browser signs in
 * (LoginFrame2); in UAT it gets a centred watermark.
 */
public interface LoginProgressFrame {
}
