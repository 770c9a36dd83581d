// Stand-in for the micro-platform news client library, which no registry serves: written from this project's calls. It reaches no news server.
package com.quicksuitetrading.microplatform.protos;

/** Messages of the platform protocol. */
public final class QstMicroPlatformProtos {
    public enum Status {
        OK, ERROR
    }

    /** The answer to a subscription: its id when OK, else the error. */
    public static final class SubscribeResponse {
        private final Status status;
        private final long subscriptionId;
        private final String error;

        public SubscribeResponse(Status status, long subscriptionId, String error) {
            this.status = status;
            this.subscriptionId = subscriptionId;
            this.error = error;
        }

        public Status getStatus() { return status; }
        public long getSubscriptionId() { return subscriptionId; }
        public String getError() { return error; }
    }

    /** A message pushed to a subscriber. */
    public static final class AsyncMessage {
        private final NewsProtos.AsyncNewsEventsMessage newsMessage;

        public AsyncMessage(NewsProtos.AsyncNewsEventsMessage newsMessage) {
            this.newsMessage = newsMessage;
        }

        public NewsProtos.AsyncNewsEventsMessage getNewsMessage() { return newsMessage; }
    }
}
