package CVS.auth;

import java.io.IOException;
import java.net.Socket;

/**
 * A SOCKS authentication method: runs its part of the handshake on the socket.
 */
public interface AuthMethod
{
    /**
     * Runs the given step of the handshake. Returns the input and output streams to use after
     * the step, or null when the step failed or has nothing to do.
     */
    Object[] authenticate(int step, Socket sock) throws IOException;
}
