package CVS.remote.certificates;

/**
 * Indicates the status of a certificate validation.
 */
public enum ValidationStatus
{
    /** The validation was successful */
    SUCCESSFUL,
    /** The certificate validation check failed */
    FAILED;
}
