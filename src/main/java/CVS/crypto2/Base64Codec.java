/*
 * Exposes standard Base64 encoding and decoding from java.util.Base64 through two singleton
 * wrappers, which AesEngine uses for IVs and ciphertext.
 */
package CVS.crypto2;

public class Base64Codec {
    public Base64Codec() { }
    // Base64 encoder.
    public static Element2 getElement() { return Element2.INSTANCE; }
    // Base64 decoder.
    public static ErisSource getSource() { return ErisSource.INSTANCE; }

    public static final class Element2 {
        static final Element2 INSTANCE = new Element2();

        private Element2() { }

        public String encode(byte[] data) { return java.util.Base64.getEncoder().encodeToString(data); }
    }

    public static final class ErisSource {
        static final ErisSource INSTANCE = new ErisSource();

        private ErisSource() { }

        /**
         * Throws IllegalArgumentException on text that is not valid Base64, and AesEngine catches
         * and reports it.
         */
        public byte[] decode(String text) { return java.util.Base64.getDecoder().decode(text); }
    }
}
