package CVS.codec;

import java.util.Base64;

/**
 * Base64 encoding and decoding of bytes (RFC 4648), shared by one instance.
 */
public class Base64Codec {

    private static final Base64Codec instance = new Base64Codec();

    private Base64Codec() {
    }

    public static Base64Codec getInstance() {
        return instance;
    }

    public static Base64Codec getDecoder() {
        return instance;
    }

    public byte[] encode(byte[] data) {
        return Base64.getEncoder().encode(data);
    }

    public String encodeToString(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    /**
     * Line breaks are skipped, and the url-safe alphabet ('-', '_') is read as well as the
     * standard one, so tokens decode too.
     */
    public byte[] decode(String text) {
        return Base64.getMimeDecoder().decode(text.replace('-', '+').replace('_', '/'));
    }
}
