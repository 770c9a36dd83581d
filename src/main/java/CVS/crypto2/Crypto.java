/*
 * Marks encrypted strings by wrapping pooled AesEngine output: encrypt returns "enc[[" + engine
 * output + "]]", and decrypt strips that wrapper and deciphers the inside. The engine is acquired
 * in the constructor and handed back to AesEnginePool in release, so each instance should be
 * released once.
 */
package CVS.crypto2;

import CVS.util.ErrorReporter;
import CVS.LifecycleObject;

public class Crypto extends LifecycleObject {
    private AesEngine engine;

    public Crypto() {
        engine = AesEnginePool.getInstance().acquire();
    }

    @Override
    public void release() {
        if(isReleased2()) return;

        AesEnginePool.getInstance().release(engine);

        super.release();
    }

    public String encrypt(String value) {
        // When FilterSwitch is disabled, values pass through unencrypted. decrypt has no such
        // check and still unwraps.
        if(!isActive()) return value;
        try {
            String encrypted = engine.encrypt(value);
            String s = value;

            if(encrypted != null) {
                StringBuilder sb = new StringBuilder(encrypted.length() + 7);

                sb.append("enc[[");
                sb.append(encrypted);
                sb.append("]]");

                s = sb.toString();
            }

            return s;
        }
        catch(Throwable e) {
            ErrorReporter.report(e, getClass(), "Crypto - encrypt text");
            return value;
        }
    }

    public String decrypt(String value) {
        if(value.startsWith("enc[[") && value.endsWith("]]")) {
            try {
                String encrypted = value.substring(5, value.length() - 2);
                String decrypted = engine.decrypt(encrypted);
                // If the engine cannot decrypt, the inner text is returned without the wrapper, so
                // "enc[[abc]]" yields "abc".
                String s = encrypted;

                if(decrypted != null) s = decrypted;

                return s;
            }
            catch(Throwable e) {
                ErrorReporter.report(e, getClass(), "Crypto - decrypt text");
                return value;
            }
        }
        return value;
    }

    private boolean isActive() {
        return FilterSwitch.getInstance().isEnabled();
    }
}
