/*
 * Encrypts whole XML nodes with a pooled AesEngine. encryptNode serialises the node, encrypts the
 * text and stores it as the CDATA of a new "encrypted" node. decryptNode reverses this by parsing
 * the decrypted text back into a node. The engine is acquired in the constructor and returned to
 * AesEnginePool in release.
 */
package CVS.crypto2;

import CVS.util.ErrorReporter;
import CVS.LifecycleObject;

public class NodeCipher extends LifecycleObject {
    private AesEngine engine;

    public NodeCipher() {
        engine = AesEnginePool.getInstance().acquire();
    }

    @Override
    public void release() {
        if(isReleased2()) return;

        AesEnginePool.getInstance().release(engine);

        super.release();
    }

    public boolean isEncrypted(CVS.xml.XmlNode xmlNode) {
        try {
            // A node counts as encrypted only if its code is "encrypted" and its value has the
            // engine's "v[...]" header shape.
            if(!xmlNode.getCode().equals("encrypted")) return false;

            String value = xmlNode.getValue();

            if(value == null) return false;

            return engine.isEncrypted(value);
        }
        catch(Throwable e) {
            ErrorReporter.report(e, getClass(), "Crypto - determine if the node is encrypted");
            return false;
        }
    }

    public CVS.xml.XmlNode encryptNode(CVS.xml.XmlNode xmlNode) {
        if(!isActive()) return xmlNode;
        // An already encrypted node comes back unchanged, so encrypting twice does not nest.
        if(isEncrypted(xmlNode)) return xmlNode;

        try {
            String xml = xmlNode.toString();
            String encryptedXml = engine.encrypt(xml);

            // Unlike the inactive case, a failed encryption yields null rather than the original
            // node.
            if(encryptedXml == null) return null;

            CVS.xml.XmlNode encryptedXmlNode = new CVS.xml.XmlNode("encrypted");

            encryptedXmlNode.setCdata(encryptedXml);

            return encryptedXmlNode;
        }
        catch(Throwable e) {
            ErrorReporter.report(e, getClass(), "Crypto - encrypt node");
            return null;
        }
    }

    public CVS.xml.XmlNode decryptNode(CVS.xml.XmlNode xmlNode) {
        // Any node that is not in encrypted form yields null, not the node itself.
        if(!isEncrypted(xmlNode)) return null;

        try {
            String encryptedXml = xmlNode.getValue();
            String decryptedXml = engine.decrypt(encryptedXml);

            if(decryptedXml == null) return null;

            CVS.xml.XmlParser2 xmlParser = new CVS.xml.XmlParser2();
            CVS.xml.XmlNode decryptedXmlNode = xmlParser.parse(decryptedXml);

            xmlParser.release();

            return decryptedXmlNode;
        }
        catch(Throwable e) {
            ErrorReporter.report(e, getClass(), "Crypto - decrypt node");
            return null;
        }
    }

    private boolean isActive() { return FilterSwitch.getInstance().isEnabled(); }
}
