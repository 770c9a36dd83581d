package CVS.auth3.login;

/**
 * Marks a login frame that shows the login progress; in UAT it gets a centred watermark.
 */
public interface LoginProgressFrame {
}
