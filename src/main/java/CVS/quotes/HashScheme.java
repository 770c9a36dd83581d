/*
 * Enumerates the two password hash schemes MD5CRYPTED and BCRYPTED.
 */
package CVS.quotes;

public enum HashScheme {
    MD5CRYPTED, BCRYPTED;
}
