// Stand-in for the ws.bridge extensions WebSocket server library, which no registry serves: written from this project's calls.
package ws.bridge;

import java.io.File;

/** How the server is to be set up. */
public interface IWSServerDescriptor {
    int getPort();
    File getWorkingFolder();
}
