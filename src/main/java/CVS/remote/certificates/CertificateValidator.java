package CVS.remote.certificates;

import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;

import java.security.cert.X509Certificate;

/**
 * Validates a server certificate chain against the application trust store:
 * validity dates, certificate path and domain name.
 */
public class CertificateValidator
{
    private CertificateValidator()
    {
    }

    /**
     * Validates the certificate chain received from the host.
     * @param certificates - the chain, server certificate first
     * @param domainName - the host name the client is connected to
     * @return the result, with the list of errors when the validation failed
     */
    public static ValidationResult validate(X509Certificate[] certificates, String domainName)
    {
        ObjectList errors = new ObjectList();
        String exceptionMessage = null;
        try
        {
            if (certificates == null || certificates.length == 0 || certificates[0] == null)
            {
                errors.add(ValidationError.NULL_CERTIFICATE);
            }
            else
            {
                CertTrustManager trustManager = TrustStore.getInstance().getTrustManager();
                if (!trustManager.areCertificatesValid(certificates))
                    errors.add(ValidationError.EXPIRED);
                if (!trustManager.isServerTrusted(certificates))
                    errors.add(ValidationError.CERTIFICATE_PATH);
                if (!trustManager.validateDomain(certificates, domainName))
                    errors.add(ValidationError.DOMAIN_NAME);
            }
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, CertificateValidator.class, "Validating certificate");
            errors.add(ValidationError.EXCEPTION);
            exceptionMessage = t.getMessage();
        }

        ValidationResult result = new ValidationResult(errors.size() == 0 ? ValidationStatus.SUCCESSFUL : ValidationStatus.FAILED);
        if (errors.size() > 0)
            result.setErrors(errors);
        result.setExceptionMessage(exceptionMessage);
        return result;
    }
}
