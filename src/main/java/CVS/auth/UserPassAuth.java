/*
 * Authenticates a socket with a username and password: the constructor encodes the request once,
 * and authenticate sends it at step 2, checks the reply and returns the socket's streams, or null
 * on failure or any other step.
 */
package CVS.auth;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class UserPassAuth implements AuthMethod
{
    String username;
    String password;
    byte[] request;

    public UserPassAuth(String name, String pass)
    {
        this.username = name;
        this.password = pass;
        this.buildRequest();
    }

    @Override
    public Object[] authenticate(int step, Socket sock) throws IOException
    {
        switch(step)
        {
            case 2:
                InputStream in = sock.getInputStream();
                OutputStream out = sock.getOutputStream();
                out.write(this.request);
                // The first reply byte is the version, only checked for end of stream.
                if (in.read() < 0)
                {
                    return null;
                }

                // A status byte of 0x00 means success; any other value, including end of stream
                // (-1), fails.
                if (in.read() != 0x00)
                {
                    return null;
                }

                return new Object[] {in, out};
            default:
                return null;
        }
    }

    private void buildRequest()
    {
        // Encoded with the platform default charset; each length is stored in one byte, after the
        // leading version byte.
        byte[] nameBuf = this.username.getBytes();
        byte[] passBuf = this.password.getBytes();
        this.request = new byte[3+nameBuf.length+passBuf.length];

        // Auth version
        this.request[0] = 0x01;
        // Username length
        this.request[1] = (byte)nameBuf.length;
        // Username
        System.arraycopy(nameBuf, 0, this.request, 2, nameBuf.length);
        // Password length
        this.request[2+nameBuf.length] = (byte)passBuf.length;
        // Password
        System.arraycopy(passBuf, 0, this.request,2+nameBuf.length+1, passBuf.length);
    }
}
