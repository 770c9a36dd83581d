// Stand-in for the micro-platform news client library, which no registry serves: written from this project's calls. It reaches no news server.
package com.quicksuitetrading.microplatform.protos;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.google.protobuf.Descriptors.FieldDescriptor;
import com.google.protobuf.Timestamp;

/** Messages of the news protocol. */
public final class NewsProtos {
    public enum ContentType {
        CONTENT_TYPE_UNSPECIFIED, TEXT, HTML, FILE, TEXT_AND_FILE, UNRECOGNIZED
    }

    public enum MarketDataType {
        SYMBOL
    }

    /** How a searched headline is matched; the callers here pass none. */
    public static final class SearchOption {
        private SearchOption() {
        }
    }

    /** A sort order of a page; the callers here pass none. */
    public static final class SortOrder {
        private SortOrder() {
        }
    }

    /** A market data filter, such as SYMBOL = "ESZ5". */
    public static final class MarketData {
        private final MarketDataType type;
        private final String value;

        private MarketData(Builder b) {
            this.type = b.type;
            this.value = b.value;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public MarketDataType getType() { return type; }
        public String getValue() { return value; }

        public static final class Builder {
            private MarketDataType type;
            private String value;

            public Builder setType(MarketDataType type) { this.type = type; return this; }
            public Builder setValue(String value) { this.value = value; return this; }
            public MarketData build() { return new MarketData(this); }
        }
    }

    public static final class NewsSource {
        private final String name;

        public NewsSource(String name) {
            this.name = name;
        }

        public String getName() { return name; }
    }

    /** A file attached to a news event, stored in a bucket. */
    public static final class NewsFileMetadata {
        private final String name;
        private final String bucketLink;
        private final String sourceLink;

        public NewsFileMetadata(String name, String bucketLink, String sourceLink) {
            this.name = name;
            this.bucketLink = bucketLink;
            this.sourceLink = sourceLink;
        }

        public String getName() { return name; }
        public String getBucketLink() { return bucketLink; }
        public String getSourceLink() { return sourceLink; }
    }

    public static final class NewsEvent {
        private final long id;
        private final Timestamp releasedAt;
        private final String headline;
        private final NewsSource source;
        private final String sourceLink;
        private final String content;
        private final String trackId;
        private final ContentType contentType;
        private final List<NewsFileMetadata> attachments;

        public NewsEvent(long id, Timestamp releasedAt, String headline, NewsSource source, String sourceLink,
                String content, String trackId, ContentType contentType, List<NewsFileMetadata> attachments) {
            this.id = id;
            this.releasedAt = releasedAt;
            this.headline = headline;
            this.source = source;
            this.sourceLink = sourceLink;
            this.content = content;
            this.trackId = trackId;
            this.contentType = contentType;
            this.attachments = List.copyOf(attachments);
        }

        public long getId() { return id; }
        public Timestamp getReleasedAt() { return releasedAt; }
        public String getHeadline() { return headline; }
        public NewsSource getSource() { return source; }
        public String getSourceLink() { return sourceLink; }
        public String getContent() { return content; }
        public String getTrackId() { return trackId; }
        public ContentType getContentType() { return contentType; }
        public int getAttachmentsCount() { return attachments.size(); }
        public NewsFileMetadata getAttachments(int index) { return attachments.get(index); }

        /** The fields beyond the ones above; a plain class has no protobuf descriptors, so there are none. */
        public Map<FieldDescriptor, Object> getAllFields() {
            return Collections.emptyMap();
        }
    }

    public static final class GetNewsEventPageResponse {
        private final List<NewsEvent> content;

        public GetNewsEventPageResponse(List<NewsEvent> content) {
            this.content = List.copyOf(content);
        }

        public int getContentCount() { return content.size(); }
        public List<NewsEvent> getContentList() { return content; }
    }

    public static final class GetNewsEventResponse {
        private final NewsEvent event;

        public GetNewsEventResponse(NewsEvent event) {
            this.event = event;
        }

        public NewsEvent getEvent() { return event; }
    }

    public static final class GetSharedLinkResponse {
        private final String sharedLink;

        public GetSharedLinkResponse(String sharedLink) {
            this.sharedLink = sharedLink;
        }

        public String getSharedLink() { return sharedLink; }
    }

    /** News events pushed to a subscription. */
    public static final class AsyncNewsEventsMessage {
        private final List<NewsEvent> events;

        public AsyncNewsEventsMessage(List<NewsEvent> events) {
            this.events = List.copyOf(events);
        }

        public int getEventsCount() { return events.size(); }
        public NewsEvent getEvents(int index) { return events.get(index); }

        @Override
        public String toString() {
            return events.toString();
        }
    }
}
