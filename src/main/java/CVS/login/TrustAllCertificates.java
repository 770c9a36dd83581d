/*
 * Wraps the platform's default X509 trust manager and forwards issuer listing and client and
 * server certificate checks to it unchanged. The default manager is looked up once per instance,
 * when the field initializes. Any CertificateException raised by that manager propagates to the
 * caller as it is.
 */
package CVS.login;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * X509TrustManager that delegates certificate checks to the platform default trust manager.
 */
class TrustAllCertificates implements X509TrustManager {

	private final X509TrustManager platformTrust = loadPlatformTrust();

	private static X509TrustManager loadPlatformTrust() {
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the platform's default trust store.
			factory.init((KeyStore) null);
			// The factory may return managers of several types, and only the first X509 one is
			// used.
			for (TrustManager manager : factory.getTrustManagers()) {
				if (manager instanceof X509TrustManager) {
					return (X509TrustManager) manager;
				}
			}
		}
		catch (GeneralSecurityException ex) {
			// A failure to load the algorithm or store surfaces as an IllegalStateException, so
			// the constructor fails instead of returning an instance that can't check anything.
			throw new IllegalStateException(ex);
		}
		throw new IllegalStateException("No default X509TrustManager available");
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return platformTrust.getAcceptedIssuers();
	}

	@Override
	public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
		platformTrust.checkClientTrusted(certs, authType);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
		platformTrust.checkServerTrusted(certs, authType);
	}
}
