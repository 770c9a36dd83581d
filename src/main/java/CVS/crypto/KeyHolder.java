package CVS.crypto;

import CVS.LifecycleObject;
import CVS.codec.Base64Codec;

import java.security.PublicKey;

import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * Public key, secret key and initialization vector
 */
class KeyHolder extends LifecycleObject {

    /**
     * Certificate public key
     */
    private PublicKey publicKey;
    /**
     * Symmetric key
     */
    private SecretKey secretKey;
    /**
     * Initialization vector
     */
    private IvParameterSpec iv;

    /**
     * Crypto log
     */
    private CryptoLog log;

    /**
     * Constructor
     */
    public KeyHolder(CryptoLog log) {
        super();
        this.log = log;
    }

    /**
     * Release resources
     */
    @Override
    public void release() {
        if (isReleased2())
            return;
        publicKey = null;
        secretKey = null;
        iv = null;
        super.release();
    }

    /**
     * Set the public key received from the certificate
     *
     * @param publicKey certificate public key
     */
    public void setPublicKey(PublicKey publicKey) {
        this.publicKey = publicKey;
        log.log("Certificate Public Key in B64 Format: "
                + Base64Codec.getInstance().encodeToString(publicKey.getEncoded()));
    }

    /**
     * @return certificate public key
     */
    public PublicKey getPublicKey() {
        return publicKey;
    }

    /**
     * Set the secret key
     *
     * @param secretKey secret key
     */
    public void setSecretKey(SecretKey secretKey) {
        this.secretKey = secretKey;
    }

    /**
     * @return the secret key
     */
    public SecretKey getSecretKey() {
        return secretKey;
    }

    /**
     * Set the initialization vector
     *
     * @param iv initialization vector
     */
    public void setIv(IvParameterSpec iv) {
        this.iv = iv;
    }

    /**
     * @return the iv
     */
    public IvParameterSpec getIv() {
        return iv;
    }

}
