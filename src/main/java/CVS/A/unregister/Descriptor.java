package CVS.A.unregister;

/**
 * One field of a descriptor table: the key a quote stores the value under, and the name of the
 * XML attribute that carries it.
 */
public class Descriptor {
    private final String key;
    private final String xmlName;

    public Descriptor(String key, String xmlName) {
        this.key = key;
        this.xmlName = xmlName;
    }

    public String getKey() {
        return key;
    }

    public String getXmlName() {
        return xmlName;
    }
}
