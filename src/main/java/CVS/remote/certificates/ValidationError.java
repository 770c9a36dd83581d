package CVS.remote.certificates;

import CVS.Language;
import CVS.i18n.Messages;

/**
 * Lists the possible errors to return if during the certificate validation
 * any errors were discovered.
 */
public enum ValidationError
{
    /** A certificate has expired */
    EXPIRED("id_expired_certificate"),
    /** Certificate domain name doesn't match the domain name it is in contact with */
    DOMAIN_NAME("id_invalid_domain_name"),
    /** A certificate included in the certificate chain couldn't be verified against the trusted certificate store */
    CERTIFICATE_PATH("id_invalid_certificate_path"),
    /** No certificate returned during the validation */
    NULL_CERTIFICATE("id_missing_certificate"),
    /** An exception occurred while verifying the certificates */
    EXCEPTION("id_certificate_exception");

    private String messageKey;

    /** Private constructor for the enumerated types */
    ValidationError(String messageKey)
    {
        this.messageKey = messageKey;
    }

    /** Returns the English message for the error */
    final String localize()
    {
        // Always English, whatever language is active.
        return Messages.getMessage(Language.LANGUAGE_EN, "General", messageKey);
    }

    /** Returns the string representation of the error */
    @Override
    public String toString()
    {
        // Looks up the same key without naming a language, so this text can differ from localize.
        return Messages.getMessage("General", messageKey);
    }
}
