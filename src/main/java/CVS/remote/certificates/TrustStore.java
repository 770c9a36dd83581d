/*
 * Lazily loads the application trust KeyStore and serves it through a process-wide singleton.
 * getKeyStore and getTrustManager each load a store on first use, and getTrustAnchors builds its
 * anchor set from getKeyStore. getKeyStoreUrl finds the store file on the class path for console,
 * servlet or Eclipse builds, and in the install folder otherwise. If loading that file fails, the
 * JVM's bundled cacerts store is used instead. configureTrustStore points the javax.net.ssl system
 * properties at the same file, and destroyInstance releases the cached state so a later
 * getInstance starts fresh.
 */
package CVS.remote.certificates;

import CVS.BuildType;
import CVS.InstallLocation;
import CVS.LifecycleObject;
import CVS.ProductConfig;
import CVS.util.Crypt;
import CVS.util.DebugLogger;
import CVS.util.ErrorReporter;
import CVS.util.EventReporter;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Helper class for loading and configuring the application trust store
 */
public class TrustStore extends LifecycleObject
{
    /**
     * Cached store from getKeyStore; null until the first call, after release, or when both load
     * attempts failed.
     */
    private KeyStore keyStore;
    /**
     * Anchors built from keyStore; cleared whenever a new keyStore is loaded so the two stay
     * consistent.
     */
    private HashSet trustAnchors;
    private CertTrustManager trustManager;

    /**
     * Guarded by the class lock held in getInstance and destroyInstance.
     */
    private static TrustStore instance;

    /** Constructor */
    private TrustStore()
    {

    }

    /** Release the resources of the TrustStore */
    @Override
    public void release(){
        // Once released, per isReleased2, further calls return at once, so destroyInstance and
        // direct calls may both release.
        if(isReleased2()){ return; }
        super.release();
        // The trust manager holds its own KeyStore reference, so it is released as well rather
        // than just dropped.
        if(trustManager != null){
            trustManager.release();
            trustManager=null;
        }
        trustAnchors = null;
        keyStore = null;
    }
    
    /**
     * Returns the instance of TrustStore
     * @return TrustStore instance
     */
    public static synchronized TrustStore getInstance()
    {
        if (instance == null)
            instance = new TrustStore();
        return instance;
    }

    /**
     * Destroys the TrustStore instance
     */
    public static synchronized void destroyInstance(){
        if(instance==null){ return; }
        instance.release();
        instance = null;
    }
    
    /**
     * Returns a CertTrustManager with the application trust store loaded
     * 
     * @return CertTrustManager with the application trust store loaded
     */
    public CertTrustManager getTrustManager()
    {
        if (trustManager == null)
        {
            try
            {
                // A separate KeyStore is loaded here instead of reusing getKeyStore's field; if
                // anything throws, the field stays null and the next call tries again.
                KeyStore keyStore = loadKeyStore();
                trustManager = new CertTrustManager(keyStore);
            }
            catch (Exception e)
            {
                ErrorReporter.report(e, getClass());
            }
        }
        return trustManager;
    }

    /**
     * Get the current trust anchors, used to verify the certificate chain
     * @return HashSet containing the current trust anchors
     */
    public HashSet getTrustAnchors()
    {
        if (trustAnchors == null)
        {
            try
            {
                // PKIXParameters throws for a null store or one without trusted certificate
                // entries; the error is then reported, null is returned and the next call retries.
                PKIXParameters params = new PKIXParameters(getKeyStore());
                Iterator it = params.getTrustAnchors().iterator();
                HashSet temp = new HashSet();
                while (it.hasNext())
                {
                    temp.add((TrustAnchor) it.next());
                }
                trustAnchors = temp;
            }
            catch (Exception e)
            {
                ErrorReporter.report(e, getClass());
            }
        }
        return trustAnchors;
    }
    
    /**
     * Get the current keystore
     * 
     * @return KeyStore current trust KeyStore
     */
    public KeyStore getKeyStore()
    {
        try
        {
            if (keyStore == null)
            {
                keyStore = loadKeyStore();
                // Resetting trustAnchors makes the next getTrustAnchors rebuild from the newly
                // loaded store.
                trustAnchors = null;
            }
        }
        catch (Exception e)
        {
            ErrorReporter.report(e, getClass());
        }
        return keyStore;
    }

    /*
     * Loads the application trust KeyStore, or the default java KeyStore if
     * that fails.
     * 
     * @return the loaded trust KeyStore
     */
    private KeyStore loadKeyStore()
    {
        try
        {
            URL path = getKeyStoreUrl();
            Crypt crypt = new Crypt();
            // The store password is the result of Crypt.encrypt on two fixed strings;
            // configureTrustStore derives the same value for the same file.
            String key = crypt.encrypt("o3Rpk4CDQ0GKxUVlu23kdi0KgfkVEDDgLT5GOulcjCOqBiVmlYID9YMef5Is", "7`8]jVX;avf#lov_)lS9=_mME#>~UnZ!L0/.qJYO]t2\"W0T~.n68yIJ,V2KE");
            char[] password = key.toCharArray();
            KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
            // The stream is closed even when load throws, for example on a wrong password or a
            // corrupt file; that failure, or a null URL, falls through to the default store.
            try (InputStream in = path.openStream())
            {
                ks.load(in, password);
            }
            return ks;
        }
        catch (Exception e)
        {
            ErrorReporter.report(e, getClass(), "Loading cvs keystore, in this case the default keystore is loaded");
            return loadDefaultKeyStore();
        }
    }

    /**
     * Configures the current trust store for the application and all third party
     * libraries references
     */
    public void configureTrustStore()
    {
        URL url = getKeyStoreUrl();
        if (url != null)
        {
            Crypt crypt = new Crypt();
            String password = crypt.encrypt("o3Rpk4CDQ0GKxUVlu23kdi0KgfkVEDDgLT5GOulcjCOqBiVmlYID9YMef5Is", "7`8]jVX;avf#lov_)lS9=_mME#>~UnZ!L0/.qJYO]t2\"W0T~.n68yIJ,V2KE");
            // A URL path keeps percent escapes, so only %20 is turned back into a space, e.g.
            // /My%20App/certificates/cvscerts becomes /My App/certificates/cvscerts; other escapes
            // are left as they are.
            System.setProperty("javax.net.ssl.trustStore", url.getPath().replaceAll("%20", " "));
            System.setProperty("javax.net.ssl.trustStorePassword", password);
            EventReporter.report("Default trust store changed", getClass());
            DebugLogger.archiveLog("Trusted Certificates - default");
            DebugLogger.archiveLog("Trust store: " + System.getProperty("javax.net.ssl.trustStore"));
            // Only a masked placeholder is logged in place of the password.
            DebugLogger.archiveLog("Trust password: ********");
        }
        else
        {
            EventReporter.report("Failed to change trust store, the path is null", getClass());
        }
    }
    
    /*
     * Returns the Url to the keystore file
     */
    private URL getKeyStoreUrl()
    {
        // Console, servlet and Eclipse builds read the store from the class path; others read it
        // from the install folder and get null when the file is absent.
        if (ProductConfig.isConsoleOrServlet() == true)
        {
            return getClass().getClassLoader().getResource("certificates/cvscerts");
        }
        else
        {   
            if(ProductConfig.getBuildType() == BuildType.BUILD_TYPE_ECLIPSE){
                return ClassLoader.getSystemResource("certificates/cvscerts");
            }
            try
            {
                String temp = InstallLocation.getInstance().getInstallFolder() + File.separator + "certificates" + File.separator + "cvscerts";
                File certFile = new File(temp);
                if (!certFile.exists())
                {
                    DebugLogger.archiveLog("File does not exit return null");
                    DebugLogger.archiveLog("cvscerts file path " + temp);
                    return null;
                }
                else
                {   
                    try
                    {
                        DebugLogger.archiveLog("File exists return URI");
                       // If the conversion throws, the inner catch swallows it and the method ends
                       // with null.
                       return certFile.toURI().toURL();
                    }catch(Throwable t){
                        // a malformed URL is treated as a missing keystore
                    }
                }
            }
            catch (Throwable t)
            {
                ErrorReporter.report(t, getClass(), "Exception when trying to get the keystore url");    
            }
        }
        return null;
    }

    /**
     * Loads the default java keystore.
     */
    private KeyStore loadDefaultKeyStore()
    {   
        try
        {
            String fs = File.separator;
            // Path of the JVM's bundled CA store, e.g. <java.home>/lib/security/cacerts.
            String trustFile = System.getProperty("java.home") + fs + "lib" + fs + "security" + fs + "cacerts";
            try (FileInputStream fis = new FileInputStream(trustFile))
            {
                KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
                char[] password = getDefaultPassword();
                ks.load(fis, password);
                clearPassword(password);
                return ks;
            }
        }
        catch (Exception e)
        {
            ErrorReporter.report(e, getClass(), "Loading the default java keystore");
            // A null here leaves getKeyStore returning null, and it will try to load again on its
            // next call.
            return null;
        }
    }
    
    private char[] getDefaultPassword()
    {
        // The password is assembled at run time: the loop swaps each adjacent pair, then the array
        // is copied in reverse; e.g. abcd becomes badc, then cdab.
        char[] temp = new char[]{'i','t','g','e','a','n','c','h'};
        int length = temp.length;
        for(int i = 1; i < length; i+=2)
        {
            char feed = temp[i - 1];
            temp[i-1] = temp[i];
            temp[i] = feed;
        }
        char[] res = new char[length];
        for(int i = 0; i < length;i++)
        {
            res[length - 1 - i] = temp[i];
        }
        return res;
    }
    
    private void clearPassword(char[] password)
    {
        // Overwrites the chars once the store is loaded so the password does not stay in the
        // array.
        for(int i =0; i < password.length; i++)
        {
            password[i] = '0';
        }
    }
}
