/*
 * Carries the version, IV and ciphertext between AesEngine's formatting, parsing and cipher calls.
 */
package CVS.crypto2;

import java.util.Objects;

class EncryptedData {
    String version;
    byte[] iv;
    byte[] data;

    EncryptedData(AesEngine engine) {
        Objects.requireNonNull(engine);
    }
}
