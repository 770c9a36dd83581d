/*
 * Holds one set of remote sign-in settings plus a dirty flag, and reads and writes them as an XML
 * "kc" element. The three setters raise the flag only when a value really changes, while the copy
 * constructor, saveToXml and loadFromXml clear it. saveToXml appends a "kc" child holding seven
 * elements to the node it is given. loadFromXml reads the same element names back and keeps the
 * current value for any element or text that is missing. BaseConfig and UserConfig each own one
 * instance, and AuthSettings merges the two.
 */
package CVS.auth3;

import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

public class AuthConfig2 {

    // remote
    private String host;
    private String realm;
    private String protocol;
    private String scope;
    private String clientId;
    private String clientSecret;
    /**
     * Holds a port number as text; AuthSettings.reload turns it into an int with Integer.parseInt,
     * so it must be plain digits when not empty.
     */
    private String callback;

    // state
    private boolean dirty;


    //---------------
    // CONSTRUCTOR
    //---------------
    public AuthConfig2() {
        // initialize with default values
        host = "auth.vendor.example";
        // Each default construction takes the realm from the stored login credentials' firm id,
        // trimmed; this includes the one BaseConfig makes before reading its file.
        realm = LoginCredentials.load().getFirmId().trim();
        protocol = "openid-connect";
        clientId = "CLIENT_ID_PLACEHOLDER";
        clientSecret = "CLIENT_SECRET_PLACEHOLDER";
        scope = "openid";
        // The default "0" becomes callback port 0 in AuthSettings unless a file or setter replaces
        // it.
        callback = "0";
        dirty = false;
    }

    //---------------
    // CONSTRUCTOR
    //---------------
    public AuthConfig2(AuthConfig2 base) {
        host = base.host;
        realm = base.realm;
        protocol = base.protocol;
        clientId = base.clientId;
        clientSecret = base.clientSecret;
        scope = base.scope;
        callback = base.callback;
        // The copy always starts clean, even when base is dirty, so UserConfig's copy is not
        // written out until one of its own values changes.
        dirty = false;
    }

    //---------------
    // host
    //---------------
    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        // Returning early on an equal value keeps dirty false for no-op sets, so saveIfDirty does
        // not rewrite the file for them.
        if(this.host.equals(host)) return;
        this.host = host;
        dirty = true;
    }

    //---------------
    // realm
    //---------------
    public String getRealm() {
        return realm;
    }

    public void setRealm(String realm) {
        if(this.realm.equals(realm)) return;
        this.realm = realm;
        dirty = true;
    }

    //---------------
    // protocol
    //---------------
    public String getProtocol() {
        return protocol;
    }

    //---------------
    // scope
    //---------------
    public String getScope() {
        return scope;
    }

    //---------------
    // clientId
    //---------------
    public String getClientId() {
        return clientId;
    }

    //---------------
    // clientSecret
    //---------------
    public String getClientSecret() {
        return clientSecret;
    }

    //---------------
    // callback
    //---------------
    public String getCallback() {
        return callback;
    }

    public void setCallback(String callback) {
        if(this.callback.equals(callback)) return;
        this.callback = callback;
        dirty = true;
    }

    //---------------
    // serialization
    //---------------
    public void saveToXml(XmlNode xml) {
        // Any failure while building the nodes is reported, not thrown. kc is attached to the
        // parent only after all seven children exist, so a failure leaves the parent unchanged.
        try {

            // keycloak
            XmlNode child;

            // kc
            XmlNode kc = new XmlNode("kc");

            // url
            child = new XmlNode("url");
            child.setText(this.host);
            kc.addChild(child);

            // realm
            child = new XmlNode("realm");
            child.setText(this.realm);
            kc.addChild(child);

            // protocol
            child = new XmlNode("protocol");
            child.setText(this.protocol);
            kc.addChild(child);

            // scope
            child = new XmlNode("scope");
            child.setText(this.scope);
            kc.addChild(child);

            // client
            child = new XmlNode("client");
            child.setText(this.clientId);
            kc.addChild(child);

            // secret
            child = new XmlNode("secret");
            child.setText(this.clientSecret);
            kc.addChild(child);

            // callback
            child = new XmlNode("callback");
            child.setText(this.callback);
            kc.addChild(child);

            // add kc node to parent
            xml.addChild(kc);

        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "PROD config - save to xml");
        }
        // The flag is reset outside the try, so it clears whether or not building the nodes
        // succeeded.
        dirty = false;
    }

    public void loadFromXml(XmlNode xml) {
        // If there is no "kc" child and getChild returns null, the next getChild call throws. That
        // error is reported below and every field keeps its value.
        try {

            // keycloak
            XmlNode node, url, realm, protocol, scope, client, secret, callback;

            // kc
            node = xml.getChild("kc");

            // url
            url = node.getChild("url");

            // realm
            realm = node.getChild("realm");

            // protocol
            protocol = node.getChild("protocol");

            // scope
            scope = node.getChild("scope");

            // client
            client = node.getChild("client");

            // secret
            secret = node.getChild("secret");

            // callback
            callback = node.getChild("callback");

            // assign values
            if(url != null) {
                // A field is replaced only when its element and its text both exist. For example,
                // a file holding only url and realm changes host and realm and leaves the other
                // five as they were.
                if(url.getText() != null) this.host = url.getText();
            }
            if(realm != null) {
                if(realm.getText() != null) this.realm = realm.getText();
            }
            if(protocol != null) {
                if(protocol.getText() != null) this.protocol = protocol.getText();
            }
            if(scope != null) {
                if(scope.getText() != null) this.scope = scope.getText();
            }
            if(client != null) {
                if(client.getText() != null) this.clientId = client.getText();
            }
            if(secret != null) {
                if(secret.getText() != null) this.clientSecret = secret.getText();
            }
            if(callback != null) {
                if(callback.getText() != null) this.callback = callback.getText();
            }

        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "PROD config - load from xml");
        }
        // Values just read from disk count as saved, so loading never marks this config for
        // writing.
        dirty = false;
    }

    //---------------
    // dirty flag
    //---------------
    public boolean isDirty() {
        // UserConfig.isConfigDirty and AuthSettings.isUserConfigDirty read this flag, and
        // UserConfig.saveIfDirty uses it to decide whether to write.
        return dirty;
    }

}
