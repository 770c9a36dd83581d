package CVS.quotes;

import CVS.util.Crypt;

/**
 * Encrypts and decrypts passwords and other security sensitive strings.
 */
public class StringCodec {

    //instance
    private static volatile StringCodec instance;

    /**
     * The cipher is static but assigned in the private constructor, so it is set once getInstance
     * has created the singleton.
     */
    private static Crypt cipher;

    public static StringCodec getInstance() {
        if (instance == null) {
            synchronized (StringCodec.class) {
                if (instance == null) {
                    instance = new StringCodec();
                }
            }
        }
        return instance;
    }

    private StringCodec() {
        String[] injections = {"]]>", " "};
        cipher = new Crypt(injections);
    }

    /**
     * Encrypts string for safe storage
     *
     * @param str[in] - the string to encrypt
     * @return encrypted string
     */
    public String encode(String str) {
        // encode and decode must pass the same key string to the cipher, or decode will not
        // reverse encode.
        return cipher.encrypt("ENCRYPTION_KEY_PLACEHOLDER", str);
    }

    /**
     * Decrypts string encrypted by <code>encode</code> method
     *
     * @param str[in] - the string to decrypt
     * @return decrypted string
     */
    public String decode(String str) {
        return cipher.decrypt("ENCRYPTION_KEY_PLACEHOLDER", str);
    }

}
