/*
 * Encrypts strings with AES in CBC mode with PKCS5 padding under a key built once at construction,
 * and decrypts them back. encrypt takes a fresh IV from the cipher, and formatEncrypted packs the
 * version, IV and ciphertext into one Base64 text behind a "v[...]" header. decrypt runs
 * parseEncrypted to split such text before deciphering it. isEncrypted, encrypt and decrypt catch
 * any Throwable, report it through ErrorReporter and return false or null instead of throwing.
 */
package CVS.crypto2;

import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.LifecycleObject;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class AesEngine extends LifecycleObject {
    /**
     * Written into every header by formatEncrypted; parsing accepts both 1.0 and 1.1 headers.
     */
    private String version = "1.1";
    private SecretKey key;

    public AesEngine() {
        try {
            key = new SecretKeySpec(generateKey(), "AES");
        }
        catch(Throwable e) {
            ErrorReporter.report(e, getClass(), "Crypto - init encryption engine");
        }
    }

    @Override
    public void release() {
        if(isReleased2()) return;

        super.release();
    }

    /**
     * Checks only the shape: a "v[" prefix and a ']' somewhere after it. The version, lengths and
     * Base64 are not checked, so true does not promise a successful decrypt, and null input ends
     * as a reported false.
     */
    public boolean isEncrypted(String encryptedValue) {
        try {
            if( !encryptedValue.startsWith("v[") ) return false;

            int pos = encryptedValue.indexOf(']', 2);
            if(pos <= 0) return false;

            return true;
        }
        catch(Throwable e) {
            ErrorReporter.report(e, getClass(), "Crypto - check if encrypted");
            return false;
        }
    }

    private EncryptedData parseEncrypted(String encryptedValue) {
        try {
            if( !encryptedValue.startsWith("v[") ) return null;

            int pos = encryptedValue.indexOf(']', 2);
            if(pos <= 0) return null;

            String header = encryptedValue.substring(2, pos);

            String encryptedVersion = null;

            // The version is the text before the last dot: header "1.1.22(2)" gives version "1.1"
            // and suffix "22(2)", while a bare "1.1" gives version "1" and is refused.
            int pos1 = header.lastIndexOf('.');

            if(pos1 > 0) encryptedVersion = header.substring(0, pos1);
            else encryptedVersion = header;

            if( encryptedVersion.equals("1.0") ) {
                int l = 0;

                // A 1.0 suffix is only the IV text length, and that IV text kept its '=' padding.
                if(pos1 > 0) l = Integer.parseInt( header.substring(pos1 + 1).trim() );

                String encodedIv = encryptedValue.substring(pos + 1, pos + 1 + l);
                byte[] iv = Base64Codec.getSource().decode(encodedIv);

                // The ciphertext runs to the end of the text, so it needs no length and keeps its
                // padding.
                String encodedData = encryptedValue.substring(pos + 1 + l);
                byte[] data = Base64Codec.getSource().decode(encodedData);

                EncryptedData encryptedData = new EncryptedData(this);

                encryptedData.version = encryptedVersion;
                encryptedData.iv = iv;
                encryptedData.data = data;

                return encryptedData;
            }
            else if( encryptedVersion.equals("1.1") ) {
                int l = 0;
                int d = 0;

                if(pos1 > 0) {
                    // In a 1.1 suffix such as "22(2)", the number before '(' is the IV text length
                    // and the number inside the parentheses is the count of stripped '='. Without
                    // parentheses the whole suffix is the length.
                    int pos_1 = header.indexOf('(', pos1 + 1);
                    int pos_2 = header.indexOf(')', pos1 + 1);

                    if(pos_1 > 0 && pos_2 > 0) {
                        d = Integer.parseInt( header.substring(pos_1 + 1, pos_2).trim() );
                        l = Integer.parseInt( header.substring(pos1 + 1, pos_1).trim() );
                    }
                    else l = Integer.parseInt( header.substring(pos1 + 1).trim() );
                }

                String encodedIv = encryptedValue.substring(pos + 1, pos + 1 + l);

                // Restore the stripped '=' padding of the IV.
                if(d > 0) {
                    // A 16-byte IV encodes to 22 characters plus "==", so a count of 2 appends two
                    // '=' here before decoding.
                    StringBuilder sb = StringBuilderPool.borrow();

                    sb.append(encodedIv);

                    for(int i = 0; i < d; i++) sb.append('=');

                    encodedIv = sb.toString();

                    StringBuilderPool.recycle(sb);
                }

                byte[] iv = Base64Codec.getSource().decode(encodedIv);

                String encodedData = encryptedValue.substring(pos + 1 + l);
                byte[] data = Base64Codec.getSource().decode(encodedData);

                EncryptedData encryptedData = new EncryptedData(this);

                encryptedData.version = encryptedVersion;
                encryptedData.iv = iv;
                encryptedData.data = data;

                return encryptedData;
            }
            else return null;
        }
        catch(Throwable e) {
            ErrorReporter.report(e, getClass(), "Crypto - parse the encrypted data");
            return null;
        }
    }
    // Format: v[<version>.<iv length>(<stripped padding count>)]<iv><data>
    private String formatEncrypted(EncryptedData encryptedData) {
        try {
            String encodedIv = Base64Codec.getElement().encode(encryptedData.iv);

            int d = 0;

            // Counts the trailing '=' and cuts them off, giving 2 for a 16-byte IV and leaving 22
            // characters; the count goes into the header so parseEncrypted can restore them.
            for(int i = encodedIv.length() - 1; i >= 0; i--) {
                char c = encodedIv.charAt(i);

                if(c == '=') d++;
                else break;
            }

            if(d > 0) encodedIv = encodedIv.substring(0, encodedIv.length() - d);

            String ss = Base64Codec.getElement().encode(encryptedData.data);

            StringBuilder sb = StringBuilderPool.borrow();

            sb.append('v');
            sb.append('[');
            // The engine's own version field is written, not encryptedData.version, so every
            // output carries a 1.1 header.
            sb.append(version);
            sb.append('.');
            sb.append(encodedIv.length());
            if(d > 0) {
                sb.append('(');
                sb.append(d);
                sb.append(')');
            }
            sb.append(']');
            sb.append(encodedIv);
            sb.append(ss);

            String s = sb.toString();

            StringBuilderPool.recycle(sb);

            return s;
        }
        catch(Throwable e) {
            ErrorReporter.report(e, getClass(), "Crypto - represent the encrypted data");
            return null;
        }
    }

    public String encrypt(String value) {
        try {
            // Uses the platform default charset, as does the String built in decrypt, so both
            // sides must share that default.
            byte[] decrypted = value.getBytes();

            // A new Cipher per call keeps calls independent. With no IV given in encrypt mode, the
            // cipher picks a random one, which getIV reads back so it can be stored with the
            // ciphertext.
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            cipher.init(Cipher.ENCRYPT_MODE, key);

            byte[] data = cipher.doFinal(decrypted);

            EncryptedData encryptedData = new EncryptedData(this);

            encryptedData.data = data;
            encryptedData.iv = cipher.getIV();
            encryptedData.version = version;

            return formatEncrypted(encryptedData);
        }
        catch(Throwable e) {
            ErrorReporter.report(e, getClass(), "Crypto - encrypt string");
            return null;
        }
    }

    public String decrypt(String encrypted) {
        try {
            EncryptedData encryptedData = parseEncrypted(encrypted);
            if(encryptedData == null) return null;

            if( !encryptedData.version.equals("1.0") && !encryptedData.version.equals("1.1") ) return null;

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");

            IvParameterSpec iv = new IvParameterSpec(encryptedData.iv);
            // A wrong IV length, a wrong key or damaged ciphertext throws here or in doFinal and
            // ends as a reported null.
            cipher.init(Cipher.DECRYPT_MODE, key, iv);

            byte[] decrypted = cipher.doFinal(encryptedData.data);
            return new String(decrypted);
        }
        catch(Throwable e) {
            ErrorReporter.report(e, getClass(), "Crypto - decrypt string");
            return null;
        }
    }

    /**
     * Builds the 16 raw bytes of an AES-128 key, passing each one through clampToByte. A failure
     * is reported and the array is returned as filled so far.
     */
    private byte[] generateKey() {
        byte[] key = new byte[16];

        try {
            // Placeholder key bytes; set the real key here.
            key[0] = clampToByte(0);
            key[1] = clampToByte(0);
            key[2] = clampToByte(0);
            key[3] = clampToByte(0);
            key[4] = clampToByte(0);
            key[5] = clampToByte(0);
            key[6] = clampToByte(0);
            key[7] = clampToByte(0);
            key[8] = clampToByte(0);
            key[9] = clampToByte(0);
            key[10] = clampToByte(0);
            key[11] = clampToByte(0);
            key[12] = clampToByte(0);
            key[13] = clampToByte(0);
            key[14] = clampToByte(0);
            key[15] = clampToByte(0);
        }
        catch(Throwable e) {
            ErrorReporter.report(e, getClass(), "Crypto - generate key");
        }

        return key;
    }

    /**
     * Values in byte range pass unchanged; others are reduced modulo 127 keeping their sign, so
     * 200 becomes 73 and -300 becomes -46.
     */
    private byte clampToByte(int i) {
        if(i > 127 || i < -128) {
            if(i > 0) {
                i = i % 127;
            }
            else {
                i = -(Math.abs(i) % 127);
            }
        }

        return (byte) i;
    }
}
