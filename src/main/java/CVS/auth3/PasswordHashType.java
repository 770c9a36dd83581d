/*
 * Hash schemes a stored or submitted password may use.
 */
package CVS.auth3;

public enum PasswordHashType {
    MD5CRYPTED,
    BCRYPTED,
    PBKDF2ED;

}
