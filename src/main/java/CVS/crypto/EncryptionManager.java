package CVS.crypto;

import CVS.LifecycleObject;
import CVS.codec.Base64Codec;
import CVS.connection.Options;
import CVS.connection.XmlConnection;
import CVS.remote.certificates.CertificateValidator;
import CVS.remote.certificates.ValidationResult;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.xml.XmlAttribute;
import CVS.xml.XmlAttributes;
import CVS.xml.XmlNode;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Vector;

/**
 * Manage the encryption functions between client and server
 */
public class EncryptionManager extends LifecycleObject {

  /**
   * The associated connection
   */
  private XmlConnection session;
  /**
   * Object for keys and ciphers
   */
  private CipherHelper cipher;
  /**
   * Info about the handled certificate
   */
  private ValidationResult certInfo;
  /**
   * Set to true if the handshake succeeded
   */
  private boolean encryptionEnabled;
  /**
   * Indicates if the certificate stage of the handshake succeeded as well
   */
  private boolean certificateReceived;
  /**
   * Log of the handshake and of the crypto operations
   */
  private CryptoLog log;

  /**
   * Constructor - use the received connection to communicate with the server
   *
   * @param c connection
   */
  public EncryptionManager(XmlConnection c) {
    super();
    session = c;
    certificateReceived = false;
    encryptionEnabled = false;
    log = new CryptoLog(c.getId() + "_crypto.log");
    cipher = new CipherHelper(log);
    handshake();
  }

  /**
   * Free resources
   */
  @Override
  public void release() {
    if (isReleased2())
      return;
    if (cipher != null)
      cipher.release();
    if (log != null)
      log.release();
    session = null;
    super.release();
  }

  /**
   * Initialize encryption
   */
  private void handshake() {
    try {
      log.log("--------------------------------------------------------------------");
      log.log("Handshake");
      log.log("--------------------------------------------------------------------");
      log.logSeparator();
      log.log(" -= 1. Request certificate =-");
      String cstr = requestCertificate();
      if (cstr == null) {
        encryptionEnabled = false;
        certificateReceived = false;
        log.log("No certificate -> encryption not supported");
        return;
      }
      certificateReceived = true;
      log.log(" -> Success");
      log.logSeparator();
      log.log(" -= 2. Validate certificate =-");
      X509Certificate[] certs = parseCertificates(cstr);
      if (certs == null) {
        encryptionEnabled = false;
        log.log("Invalid certificate - no certificate or exception at parsing -> encryption disabled");
        return;
      }
      X509Certificate cert = certs[0];
      certInfo = CertificateValidator.validate(certs, session.getHostName());
      log.log(certInfo);
      if (cert == null) {
        encryptionEnabled = false;
        log.log("Invalid certificate - no certificate or exception at parsing -> encryption disabled");
        return;
      }
      cipher.getKeys().setPublicKey(cert.getPublicKey());
      log.log(" -> Success");
      log.logSeparator();
      log.log(" -= 3. Exchange keys =-");
      encryptionEnabled = exchangeKeys();
      if (encryptionEnabled)
        log.log(" -> Success: encryption enabled !");
      else
        log.log(" -> Failure: encryption disabled !");
      log.log("--------------------------------------------------------------------");
      log.logSeparator();
    } catch (Throwable t) {
      log.logException(t);
      ErrorReporter.report(t, getClass(), "Crypto - init the selective encryption");
    }
  }

  /**
   * @return get information about the selected certificate
   */
  public ValidationResult getCertInfo() {
    return certInfo;
  }


  /**
   * @return true if the certificate request was successful
   */
  public boolean isCertificateReceived() {
    return certificateReceived;
  }

  /**
   * @return true if selective encryption is enabled
   */
  public boolean isEncryptionEnabled() {
    return encryptionEnabled;
  }

  /**
   * Send a certificate request
   *
   * @return the received certificate (null if invalid or missing)
   */
  private String requestCertificate() {
    try {
      XmlNode request = new XmlNode("request");
      XmlNode cert = new XmlNode("certificate");
      request.addChild(cert);
      log.log("Request:");
      log.log(request);
      Options opt = new Options();
      opt.enabled = false;
      XmlNode response = session.requestWithOptions(session.requestIdString(), request, opt);
      log.log("Response:");
      log.log(response);
      if (response == null)
        return null;

      XmlNode enode = response.getChild("certificate");
      if (enode == null)
        return null;
      return enode.getValue();
    } catch (Throwable t) {
      log.logException(t);
      ErrorReporter.report(t, getClass(), "Crypto - request certificate");
      return null;
    }
  }

  /**
   * Convert certificate from String to X509Certificate
   * The string may contain several certificates, so an array is returned
   *
   * @param str certificate
   * @return Certificate as X509 object
   */
  private X509Certificate[] parseCertificates(String str) {
    try {
      String[] certStrings = splitCertificates(str);
      X509Certificate[] certs = new X509Certificate[certStrings.length];
      for (int i = 0; i < certs.length; i++) {
        String certString = certStrings[i];
        InputStream in;
        in = new ByteArrayInputStream(certString.getBytes(StandardCharsets.UTF_8));
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        X509Certificate cert = (X509Certificate) cf.generateCertificate(in);
        certs[i] = cert;
      }
      return certs;
    } catch (Throwable t) {
      log.logException(t);
      ErrorReporter.report(t, getClass(), "Crypto - create certificate");
      return null;
    }
  }

  /**
   * Split one string to multiple certificates
   * Each certificate starts with -----BEGIN CERTIFICATE-----
   * and ends with -----END CERTIFICATE-----
   *
   * @param str String with one or more certificates
   * @return array of certificates
   */
  private String[] splitCertificates(String str) {
    int count = countOccurrences(str, "-----BEGIN CERTIFICATE-----");
    String[] certStrings = new String[count];
    int pos = 0;
    for (int i = 0; i < count; i++) {
      int endPos = str.indexOf("-----END CERTIFICATE-----", pos) + "-----END CERTIFICATE-----".length();
      String subStr = str.substring(pos, endPos);
      certStrings[i] = subStr;
      pos = endPos + 1;
    }
    return certStrings;
  }

  /**
   * Count the occurrences of sub strings in the major string
   * e.g.
   * countOccurrences("abcdefghabcabc", "ab") -> 3
   * countOccurrences("abcdefghabcabc", "abc") -> 3
   * countOccurrences("abcdefghabcabc", "ca") -> 1
   *
   * @param major major string to search at
   * @param sub   sub string to search for
   * @return number of non-overlapping occurrences
   */
  private int countOccurrences(String major, String sub) {
    if ((major == null) || (sub == null) || major.isEmpty() || sub.isEmpty()) {
      return 0;
    }
    int count = 0;
    int pos = 0;
    int found;
    while ((found = major.indexOf(sub, pos)) != -1) {
      count++;
      pos = found + sub.length();
    }
    return count;
  }

  /**
   * Exchange keys after cert was received and validated
   * Use RSA to do symmetric AES key exchange
   * and send the cipher algorithm from the client to the server
   *
   * @return true if the key exchange succeeded
   */
  private boolean exchangeKeys() {
    try {
      // Build the request as clear text nodes
      XmlNode request = new XmlNode("request");
      XmlNode encNode = new XmlNode("encryption");
      XmlNode cipherNode = new XmlNode("cipher");
      try {
        String cipherStr = "AES|128|CBC";
        log.log("Cipher description in plain text format: " + cipherStr);
        log.log("AES key generated, length in bytes: " +
                cipher.getKeys().getSecretKey().getEncoded().length);
        byte[] encryptedCipherBA = cipher.encrypt(cipherStr.getBytes(StandardCharsets.UTF_8),
                "RSA/ECB/OAEPWithSHA-1AndMGF1Padding", cipher.getKeys().getPublicKey());
        String pd = new String(Base64Codec.getInstance().encode(encryptedCipherBA), StandardCharsets.UTF_8);
        cipherNode.setText(pd);
        log.log("RSA encrypted cipher description in B64 format: " + pd);
      } catch (Throwable t) {
        log.logException(t);
        ErrorReporter.report(t, getClass(), "Crypto - handshake - encrypting/encoding cipher");
      }
      encNode.addChild(cipherNode);
      XmlNode keyNode = new XmlNode("key");
      String pd = "";
      try {
        byte[] encryptedKeyBA = cipher.encrypt(cipher.getKeys().getSecretKey().getEncoded(),
                "RSA/ECB/OAEPWithSHA-1AndMGF1Padding", cipher.getKeys().getPublicKey());
        pd = Base64Codec.getInstance().encodeToString(encryptedKeyBA);
      } catch (Throwable t) {
        log.logException(t);
        ErrorReporter.report(t, getClass(), "Crypto - handshake - encrypting/encoding symmetric key");
      }
      keyNode.setText(pd);
      encNode.addChild(keyNode);
      request.addChild(encNode);
      log.log("Request:");
      log.log(request);
      Options opt = new Options();
      opt.enabled = false;
      XmlNode response = session.requestWithOptions(session.requestIdString(), request, opt);
      log.log("Response:");
      log.log(response);
      // Successful response
      if (response != null) {
        boolean encrypted = Boolean.valueOf(response.getAttribute("encrypted"));
        if (encrypted) {
          byte[] responseBytes = Base64Codec.getDecoder().decode(response.getValue());
          byte[] decryptedResponseBytes = cipher.decrypt(responseBytes, "AES/CBC/PKCS5Padding",
                  cipher.getKeys().getSecretKey());
          byte[] unprefixedBytes = new byte[decryptedResponseBytes.length - 16];
          System.arraycopy(decryptedResponseBytes, 16, unprefixedBytes, 0, unprefixedBytes.length);
          String msgStr = new String(unprefixedBytes, StandardCharsets.UTF_8);
          String plainText = msgStr;
          log.log("Handshake - keys exchange succeeded");
          log.log("Handshake - message received: " + plainText);
          return true;
        } else {
          XmlNode node = response.getChild("message");
          String err = node.getAttribute("err");
          log.log("Handshake - keys exchange failed");
          log.log("Handshake - message received: " + err);
          return false;
        }
      } else {
        log.log("Handshake - keys exchange failed");
        return false;
      }
    } catch (Throwable t) {
      log.logException(t);
      ErrorReporter.report(t, getClass(), "Crypto - exchange keys");
      return false;
    }
  }


  /**
   * Encrypt a set of XML nodes
   *
   * @param node node with children containing the content to be encrypted (read op)
   * @return node with encrypted text
   */
  public XmlNode encryptNode(XmlNode node) {
    if (!encryptionEnabled)
      return node;
    try {
      if (node.getChildCount() == 0)
        return node;

      XmlNode decNode = new XmlNode(node.getCode());
      XmlAttributes attrs = node.getAttributes();
      for (int i = 0; i < attrs.size(); i++) {
        XmlAttribute attr = attrs.getAttribute(i);
        decNode.setAttribute(attr.getName(), attr.getValue());
      }
      decNode.setAttribute("encrypted", "true");
      XmlNode child = null;
      String str = null;
      if (node.getChildCount() == 1) {
        child = (XmlNode) node.getChildren().firstElement();
        str = child.toString();
      } else {
        StringBuilder sb = StringBuilderPool.borrow();
        for (XmlNode n : (Vector<XmlNode>) node.getChildren()) {
          sb.append(n.toString());
        }
        str = sb.toString();
        StringBuilderPool.recycle(sb);
      }
      byte[] strBytes = str.getBytes(StandardCharsets.UTF_8);
      byte[] prefix = cipher.randomBytes(16);
      byte[] strBytesWithPrefix = new byte[strBytes.length + prefix.length];
      System.arraycopy(prefix, 0, strBytesWithPrefix, 0, prefix.length);
      System.arraycopy(strBytes, 0, strBytesWithPrefix, prefix.length, strBytes.length);
      byte[] encryptedBytes = cipher.encrypt(strBytesWithPrefix,
              "AES/CBC/PKCS5Padding", cipher.getKeys().getSecretKey());
      byte[] encodedBytes = Base64Codec.getInstance().encode(encryptedBytes);
      String encodedText = new String(encodedBytes, StandardCharsets.UTF_8);
      decNode.setText(encodedText);
      return decNode;
    } catch (Throwable t) {
      log.log("Encryption failed");
      log.logException(t);
      ErrorReporter.report(t, getClass(), "Crypto - encrypt node= " + node);
      return node;
    }
  }

  /**
   * Remove encryption from a node
   * A copy of the node is created without the encrypted flag
   * and with the decrypted children
   *
   * @param node XML node that must be decrypted
   * @return new node without encrypted flag and containing children
   */
  public XmlNode decryptNode(XmlNode node) {
    if (!encryptionEnabled)
      return node;
    try {
      String b64String = node.getValue();
      if (b64String == null)
        return node;

      XmlNode decNode = new XmlNode(node.getCode());
      XmlAttributes attrs = node.getAttributes();
      for (int i = 0; i < attrs.size(); i++) {
        XmlAttribute attr = attrs.getAttribute(i);
        decNode.setAttribute(attr.getName(), attr.getValue());
      }
      decNode.removeAttribute("encrypted");
      byte[] encryptedBytes = Base64Codec.getDecoder().decode(b64String);
      byte[] decryptedBytes = cipher.decrypt(encryptedBytes,
              "AES/CBC/PKCS5Padding", cipher.getKeys().getSecretKey());
      byte[] unprefixedBytes = new byte[decryptedBytes.length - 16];
      System.arraycopy(decryptedBytes, 16, unprefixedBytes, 0, unprefixedBytes.length);
      String decryptedText = new String(unprefixedBytes, StandardCharsets.UTF_8);
      NodeReader reader = new NodeReader(decryptedText);
      XmlNode n = reader.nextNode();
      while (n != null) {
        decNode.addChild(n);
        n = reader.nextNode();
      }
      reader.release();
      return decNode;
    } catch (Throwable t) {
      log.log("Decryption failed");
      log.logException(t);
      ErrorReporter.report(t, getClass(), "Crypto - decrypt node= " + node);
      return node;
    }
  }

  /**
   * Check if the node has the attribute encrypted = "true" and also contains a text value
   *
   * @param node xml node
   * @return true if encrypted
   */
  public boolean isEncrypted(XmlNode node) {
    if (node == null)
      return false;
    String str = node.getAttribute("encrypted");
    if (str == null)
      return false;
    if (!str.equalsIgnoreCase("true"))
      return false;
    if (node.getValue() == null)
      return false;
    return true;
  }

}
