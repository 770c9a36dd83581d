package CVS.auth3.login;

/**
 * Marks a login frame that shows a login error; in UAT it gets a centred watermark.
 */
public interface LoginErrorFrame {
}
