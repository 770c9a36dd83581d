package CVS.remote.certificates;

import CVS.LifecycleObject;
import CVS.util.ErrorReporter;

import java.security.KeyStore;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXParameters;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Class for validating server certificates against the trusted certificates
 * of a KeyStore. Client authentication is not supported.
 */
public class CertTrustManager extends LifecycleObject implements X509TrustManager
{

    private X509TrustManager defaultTrustManager;
    private KeyStore keyStore;

    /** Creates a certificate manager using the given KeyStore */
    public CertTrustManager(KeyStore keyStore)
    {
        this.keyStore = keyStore;
        initTrustManager();
    }

    /** Release the resources of the CertTrustManager */
    @Override
    public void release(){
        // After the first release, further calls do nothing.
        if(isReleased2()){ return; }
        super.release();
        defaultTrustManager = null;
        keyStore = null;
    }
    
    /**
     * Initializes the TrustManager with a default TrustManager using the
     * KeyStore
     */
    private void initTrustManager()
    {
        try
        {
            // Only the first trust manager of the factory is kept. If creation fails, the error is
            // only reported and defaultTrustManager stays null.
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
            defaultTrustManager = (X509TrustManager) tmf.getTrustManagers()[0];
        }
        catch (Exception e)
        {
            ErrorReporter.report(e, getClass());
        }
    }

    /**
     * Client method, always throws CertificateException, since this method for
     * client authenticate is not implemented.
     */
    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
    {
        throw new CertificateException("Not implemented");
    }

    /**
     * If the validation of the certificate chain is successful the Server is
     * deemed trusted.
     */
    public boolean isServerTrusted(X509Certificate[] value)
    {
        try
        {
            // Any validation failure, including a null chain, ends up as false instead of an
            // exception.
            checkServerTrusted(value, "");
            return true;
        }
        catch (Exception e)
        {
            ErrorReporter.report(e, getClass());
        }
        return false;
    }

    /**
     * Checks if the provided certificates are valid by verifying the chain of
     * certificates against the trust certificates located in the KeyStore.
     */
    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
    {
        try
        {
            // The chain order is kept as given, so the server certificate must come first, as it
            // does in a TLS handshake.
            List certsList = Arrays.asList(chain);
            CertPath cp = CertificateFactory.getInstance("X509").generateCertPath(certsList);
            CertPathValidator certPathValidator = CertPathValidator.getInstance("PKIX");
            // The trusted certificate entries of the KeyStore become the trust anchors. A null
            // store, or one without such entries, fails here and surfaces as a
            // CertificateException.
            PKIXParameters param = new PKIXParameters(keyStore);
            param.setRevocationEnabled(false);
            certPathValidator.validate(cp, param);
        }
        catch (Exception e)
        {
            ErrorReporter.report(e, getClass());
            throw new CertificateException("Validation Failed ", e);
        }
    }

    /**
     * Returns the list of certificate issuers trusted by this trust manager.
     */
    @Override
    public X509Certificate[] getAcceptedIssuers()
    {
        return defaultTrustManager.getAcceptedIssuers();
    }

    /**
     * Checks if the certificates are currently valid. If at least 1
     * certificate is not valid the method returns false.
     * 
     * @param certificates - Certificates to be verified.
     * @return True, if all certificates are valid.
     */
    public boolean areCertificatesValid(X509Certificate[] certificates)
    {
        try
        {
            // Each certificate is checked against the current time. An empty array returns true.
            for (X509Certificate cert : certificates)
                cert.checkValidity();
            return true;
        }
        catch (CertificateExpiredException e)
        {
            // an expired certificate is reported by the return value only
        }
        catch (Throwable t)
        {
            // A certificate that is not yet valid, or a null array, lands here and is reported. An
            // expired one only returns false.
            ErrorReporter.report(t, getClass());
        }
        return false;
    }

    /**
     * Verifies that the first certificate of the chain is issued for the domain,
     * using its SAN DNS names, or its common name if it has none.
     * @param certificates - The certificate chain to check
     * @param domainName - The domain name to check with 
     * @return true if the first certificate matches the domain name
     */
    public boolean validateDomain(X509Certificate[] certificates, String domainName)
    {
        boolean res = false;
        try
        {
            // Only the first certificate of the chain is checked. An empty or null array is
            // reported and gives false.
            X509Certificate certificate = certificates[0];
            DomainNameVerifier dnv = new DomainNameVerifier(certificate, domainName);
            res = dnv.verify();
            dnv.clear();
        }
        catch (Exception ex)
        {
            ErrorReporter.report(ex, getClass(), "Validating certificate domain");
        }
        return res;
    }
}
