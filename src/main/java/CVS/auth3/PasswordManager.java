/*
 * Singleton that detects and computes password hashes; the configured type comes from
 * LoginSettings.
 */
package CVS.auth3;

import CVS.settings.LoginSettings;
import CVS.util.Crypt;
import CVS.util.ErrorReporter;

public class PasswordManager {
   private static volatile PasswordManager instance = null;

   public static PasswordManager getInstance() {
      if (instance == null) {
         synchronized(PasswordManager.class) {
            if (instance == null) {
               instance = new PasswordManager();
            }
         }
      }

      return instance;
   }

   private PasswordManager() {
   }

   public PasswordHashType getPasswordType() {
      return LoginSettings.getInstance().getPasswordMode();
   }

   /**
    * MD5 is tested first, then the bcrypt prefix; returns null when neither matches and never
    * returns PBKDF2ED.
    */
   public PasswordHashType detectType(String pass) {
      PasswordHashType result = null;
      if (this.isEncryptedWith(PasswordHashType.MD5CRYPTED, pass)) {
         result = PasswordHashType.MD5CRYPTED;
      } else if (this.isEncryptedWith(PasswordHashType.BCRYPTED, pass)) {
         result = PasswordHashType.BCRYPTED;
      }

      return result;
   }

   public boolean isEncryptedWith(PasswordHashType type, String pass) {
      boolean result = false;

      try {
         if (type == PasswordHashType.BCRYPTED) {
            // Only this exact bcrypt prefix, version 2a with cost 12, is recognized, the same one
            // encryptPassword builds.
            result = pass.startsWith("$2a$12$");
         } else if (type == PasswordHashType.MD5CRYPTED) {
            result = Crypt.isMd5(pass);
         }
      } catch (Throwable e) {
         // Any failure, such as a null pass in the bcrypt check, is reported and leaves the result
         // false.
         ErrorReporter.report(e, this.getClass(), "Password - check if encrypted");
      }

      return result;
   }

   public String encryptPassword(String password, String login, PasswordHashType type) {
      // On any failure, or a null or other type, the input password comes back unchanged.
      String result = password;

      try {
         if (type == PasswordHashType.BCRYPTED) {
            // The salt is the prefix plus the lower-case MD5 hex of the login, so the same login
            // always gives the same salt.
            result = Crypt.bcrypt("$2a$12$" + Crypt.md5Hex(login).toLowerCase(), password);
         } else if (type == PasswordHashType.PBKDF2ED) {
            // PBKDF2 takes the raw MD5 bytes of the login as its salt.
            result = Crypt.pbkdf2(Crypt.md5Bytes(login), password);
         } else if (type == PasswordHashType.MD5CRYPTED) {
            result = Crypt.md5Hex(password);
         }
      } catch (Throwable e) {
         ErrorReporter.report(e, this.getClass(), "Password - encrypt");
      }

      return result;
   }
}
