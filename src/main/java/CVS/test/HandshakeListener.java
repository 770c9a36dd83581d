/*
 * Handshake callback registered on the certificate probe socket; it takes no action, and its
 * constructor only rejects a null checker without storing it.
 */
package CVS.test;

import java.util.Objects;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;

class HandshakeListener implements HandshakeCompletedListener
{
    HandshakeListener(CertificateChecker checker)
    {
        Objects.requireNonNull(checker);
    }

    @Override
    public void handshakeCompleted(HandshakeCompletedEvent event)
    {

    }
}
