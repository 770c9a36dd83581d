/*
 * Lazily created singleton that keeps the last hash PasswordManager produced from a password and
 * user name with the PBKDF2ED type; getEncryptedPassword returns null until encryptPassword has
 * run.
 */
package CVS.quotes;

import CVS.auth3.PasswordHashType;
import CVS.auth3.PasswordManager;

public class PasswordCipher {
    private static volatile PasswordCipher instance = null;
    private String encryptedValue = null;

    public static PasswordCipher getInstance() {
        // Double-checked locking; the volatile field makes the constructed instance visible to
        // other threads.
        if (instance == null) {
            synchronized(PasswordCipher.class) {
                if (instance == null) {
                    instance = new PasswordCipher();
                }
            }
        }

        return instance;
    }

    private PasswordCipher() {
    }

    public void encryptPassword(String userName, String password) {
        this.encryptedValue = PasswordManager.getInstance().encryptPassword(password, userName, PasswordHashType.PBKDF2ED);
    }

    public String getEncryptedPassword() {
        return this.encryptedValue;
    }
}
