// Stand-in for the upload server, which can't be had here: an SFTP server (Apache MINA SSHD) that keeps the zips of Upload Logs and Screenshot > Upload.
package standin.server;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

/**
 * The server that the client's uploads go to over SFTP (CVS/crashreport/SftpUploader, configured
 * by settings/config_upload_ftp.xml): on localhost, it lets in the one account of the data file
 * (logsServer uploadUser, uploadPassword) and keeps the files it is sent under the uploads folder,
 * whose folder uploadFolder (the client's target folder) it makes at start.
 */
final class UploadServer {
    private final Node account;
    private final Path folder;
    private SshServer sshd;

    UploadServer(Node account, Path folder) {
        this.account = account;
        this.folder = folder;
    }

    /** Port 0 takes a free port. */
    void start(int port) throws IOException {
        Files.createDirectories(folder.resolve(account.get("uploadFolder", "")));
        sshd = SshServer.setUpDefaultServer();
        sshd.setHost(InetAddress.getLoopbackAddress().getHostAddress());
        sshd.setPort(port);
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        sshd.setPasswordAuthenticator((user, password, session) ->
                user.equals(account.get("uploadUser")) && password.equals(account.get("uploadPassword")));
        sshd.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
        sshd.setFileSystemFactory(new VirtualFileSystemFactory(folder.toAbsolutePath()));
        sshd.start();
    }

    int getPort() {
        return sshd.getPort();
    }

    void stop() throws IOException {
        if (sshd != null) {
            sshd.stop();
        }
    }
}
