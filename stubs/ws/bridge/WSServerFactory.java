// Stand-in for the ws.bridge extensions WebSocket server library, which no registry serves: written from this project's calls.
package ws.bridge;

import java.util.HashSet;
import java.util.Set;

/**
 * Makes servers. The server made here is a plain stand-in: it keeps its state and tells its observer of
 * start and stop, but listens on no port, so no channel ever opens and data sent to a channel is dropped.
 */
public class WSServerFactory {
    private static final WSServerFactory INSTANCE = new WSServerFactory();

    public static WSServerFactory getInstance() {
        return INSTANCE;
    }

    public IWSServer createServer(IWSServerDescriptor descriptor) {
        return new LocalServer(descriptor);
    }

    private static final class LocalServer implements IWSServer {
        private final IWSServerDescriptor descriptor;
        private final Set<String> tokens = new HashSet<>();
        private IWSServerObserver observer;
        private IWSLogger logger;
        private boolean running;

        LocalServer(IWSServerDescriptor descriptor) {
            this.descriptor = descriptor;
        }

        public void init(IWSServerInterogator interogator, IWSServerObserver observer, IWSLogger logger) {
            this.observer = observer;
            this.logger = logger;
        }

        public void start() {
            if (running) return;
            running = true;
            if (logger != null) logger.println("stand-in server: not listening on port " + descriptor.getPort());
            if (observer != null) observer.eventServerStarted();
        }

        public void stop() {
            if (!running) return;
            running = false;
            if (observer != null) observer.eventServerStopped();
        }

        public String version() {
            return "stand-in";
        }

        public IWSServerDescriptor descriptor() {
            return descriptor;
        }

        public synchronized void registerValidationToken(String token) {
            tokens.add(token);
        }

        public synchronized void unregisterValidationToken(String token) {
            tokens.remove(token);
        }

        public String[] channelsFor(String messageType) {
            return new String[0];
        }

        public void sendData(String channelID, WSData data) {
        }
    }
}
