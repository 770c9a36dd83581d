/*
 * Outcome of a FileDownloader download: a success flag and a message, which is null on success;
 * the owner must be non-null.
 */
package CVS.util;

import java.util.Objects;

public class DownloadResult {

    private boolean success;
    private String message;

    DownloadResult(FileDownloader owner, boolean success, String message) {
        super();
        Objects.requireNonNull(owner);

        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }
}
