// Stand-in for the micro-platform news client library, which no registry serves: written from this project's calls. It reaches no news server.
package com.quicksuitetrading.microplatform.clientlib.exceptions;

/** A request to the platform failed. */
public class QstPlatformApiException extends Exception {
    public QstPlatformApiException(String message) {
        super(message);
    }
}
