package CVS.crypto2;

public class Base64Codec {
    public Base64Codec() { }
    // Base64 encoder.
    public static Element2 getElement() { return Element2.INSTANCE; }
    // Base64 decoder.
    public static ErisSource getSource() { return ErisSource.INSTANCE; }
}
