/*
 * Builds a credentials record from an XML node: the firm id comes straight from an attribute,
 * while the user name and password come from child elements and are decrypted by Crypt with a
 * fixed key.
 */
package CVS.quotes;

import CVS.util.Crypt;
import CVS.xml.XmlNode;

/**
 * Credential info decrypted from an XML node
 */
public class Credentials
{
    public String userName;
    public String password;
    public String firmId;
    private static String[] cdataMarkers = {"<![CDATA[", "]]>"};
    private static String secretKey = "CREDENTIALS_KEY_PLACEHOLDER";

    /**
     * Never throws: a failure at any step is swallowed, so fields set before it keep their values
     * and later fields stay null.
     */
    public static Credentials fromXml(XmlNode node)
    {
        Credentials credentials = new Credentials();
        try {
                Crypt crypt = new Crypt(cdataMarkers);
                credentials.firmId = node.getAttribute("firmId");
                XmlNode userNameNode = node.getChild("userName");
                credentials.userName = crypt.decrypt(secretKey, userNameNode.getValue());
                XmlNode passwordNode = node.getChild("password");
                credentials.password = crypt.decrypt(secretKey, passwordNode.getValue());
        } catch (Throwable ignored) {
            // just return null strings
        }
        return credentials;
    }
}
