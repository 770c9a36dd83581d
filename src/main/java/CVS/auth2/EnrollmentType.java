/*
 * The two ways a user can be enrolled; EnrollmentManager falls back to PASSWORD.
 */
package CVS.auth2;

public enum EnrollmentType {
    PASSWORD,
    BIOMETRICS;
}
