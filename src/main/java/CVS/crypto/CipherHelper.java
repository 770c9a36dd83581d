package CVS.crypto;

import CVS.LifecycleObject;
import CVS.util.ErrorReporter;
import CVS.util.RandomSource;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

class CipherHelper extends LifecycleObject {

    /**
     * Public key, secret key and initialization vector
     */
    private KeyHolder keys;

    /**
     * Constructor => initialize component
     */
    public CipherHelper(CryptoLog log) {
        keys = new KeyHolder(log);
        try {
            keys.setSecretKey(generateKey("AES", 128));
            keys.setIv(new IvParameterSpec(new byte[16]));
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Crypting - failed to init key or iv");
        }
    }

    /**
     * Release resources
     */
    @Override
    public void release() {
        if (isReleased2())
            return;
        keys.release();
        super.release();
    }

    /**
     * Generate new secret key with the specified encryption algorithm
     *
     * @param algorithm e.g. AES
     * @param n         number of bits
     * @return secret key with the specified cipher algorithm
     * @throws NoSuchAlgorithmException
     */
    private SecretKey generateKey(String algorithm, int n) throws NoSuchAlgorithmException {
        KeyGenerator keyGenerator = KeyGenerator.getInstance(algorithm);
        keyGenerator.init(n);
        SecretKey key = keyGenerator.generateKey();
        return key;
    }

    /**
     * @return the key holder (public key, secret key and initialization vector)
     */
    public KeyHolder getKeys() {
        return keys;
    }

    /**
     * Encrypt the input bytes
     * @param inputBytes the bytes to be encrypted
     * @param encryptionAlgorithm AES, RSA etc
     * @param key to be used for cryption
     * @return encrypted response
     * @throws InvalidAlgorithmParameterException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     */
    public byte[] encrypt(byte[] inputBytes, String encryptionAlgorithm, Key key)
            throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance(encryptionAlgorithm);
        if (encryptionAlgorithm.equals("AES/CBC/PKCS5Padding")) {
            cipher.init(Cipher.ENCRYPT_MODE, key, keys.getIv());
        } else {
            cipher.init(Cipher.ENCRYPT_MODE, key);
        }
        return cipher.doFinal(inputBytes);
    }

    /**
     * Decrypt the input bytes
     * @param inputBytes the bytes to be decrypted
     * @param encryptionAlgorithm AES, RSA etc
     * @param key to be used for decryption
     * @return decrypted response
     * @throws InvalidAlgorithmParameterException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     */
    public byte[] decrypt(byte[] inputBytes, String encryptionAlgorithm, Key key)
            throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance(encryptionAlgorithm);
        if (encryptionAlgorithm.equals("AES/CBC/PKCS5Padding")) {
            cipher.init(Cipher.DECRYPT_MODE, key, keys.getIv());
        } else {
            cipher.init(Cipher.DECRYPT_MODE, key);
        }
        return cipher.doFinal(inputBytes);
    }

    /**
     * Generate array of random bytes
     *
     * @param length number of random bytes
     * @return array of bytes
     */
    public byte[] randomBytes(int length) {
        byte b[] = new byte[length];
        RandomSource.getInstance().fillRandom(b);
        return b;
    }

}
