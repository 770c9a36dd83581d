package CVS.util;

/**
 * Common text encodings enumerated for easier reference.
 */
public enum Encoding
{
    CP1252("Cp1252"),
    US_ASCII("us-ascii"),
    UTF_8("utf-8"),
    UTF_16("utf-16"),
    UTF_32("utf-32");
    
    /**
     * Holds the name passed to the constructor, which toString returns.
     */
    private String charsetName;
    
    /**
     * Creates a new text encoding.
     * @param charsetName the charset name of the encoding.
     */
    private Encoding(String charsetName)
    {
        this.charsetName = charsetName;
    }
    
    /**
     * Returns the name of the encoding.
     * @return String with the name of the encoding.
     */
    @Override
    public String toString()
    {
        // Returns the charset name, such as "utf-8", not the constant name, so it fits where a
        // charset name string is expected.
        return charsetName;
    }
}
