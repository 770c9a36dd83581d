/*
 * Lazily builds one TLS socket factory whose trust comes from the TrustStore key store, and can
 * install it as the default for HttpsURLConnection. getInstance creates the singleton on first
 * use, getSocketFactory builds and caches the factory, and installDefaultSocketFactory combines
 * the two.
 */
package CVS.connection;

import CVS.remote.certificates.TrustStore;
import CVS.util.ErrorReporter;

import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class SslSocketFactoryHolder 
{
  private static SslSocketFactoryHolder instance;
  
  private SslSocketFactoryHolder()
  {}
  
  public static SslSocketFactoryHolder getInstance()
  {
    // The lock is taken only while no instance exists yet.
    if(instance == null)
    {
      synchronized(SslSocketFactoryHolder.class)
      {
        if(instance == null)
          instance = new SslSocketFactoryHolder();
      }
    }
    
    return instance;
  }
  
  /**
   * Returns null when the key store is null or setup throws; the failure is reported.
   */
  private SSLSocketFactory createSocketFactory(KeyStore trustStore)
  {
    if(trustStore != null)
    {
      try
      {
        TrustManagerFactory tmFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmFactory.init(trustStore);

        TrustManager[] trustManagers = tmFactory.getTrustManagers();

        SSLContext ctx = SSLContext.getInstance("TLS");
        // Only trust managers are supplied; key managers come from the installed providers'
        // defaults.
        ctx.init(null, trustManagers, new SecureRandom());

        return ctx.getSocketFactory();
      }
      catch(Exception any)
      {
        ErrorReporter.report(any, getClass(), "SSLSocketFactory initialization with CVS certificates");
      }
    }
    
    return null;
  }
  
  private SSLSocketFactory socketFactory;
  
  public SSLSocketFactory getSocketFactory()
  {
    // A null result is not cached, so a later call tries again.
    if(socketFactory == null)
    {
      socketFactory = createSocketFactory(TrustStore.getInstance().getKeyStore()); 
    }
    
    return socketFactory;
  }
  
  public static void installDefaultSocketFactory()
  {
    try
    {
      SSLSocketFactory socketFactory = SslSocketFactoryHolder.getInstance().getSocketFactory();
      // When no factory could be built, the existing default stays in place.
      if(socketFactory != null)
      {
        //use this socket factory for every secure connection from now on
        HttpsURLConnection.setDefaultSSLSocketFactory(socketFactory);
      }
    }
    catch(Exception any)
    {
      ErrorReporter.report(any, SslSocketFactoryHolder.class);
    }
  }
}
