// Stand-in for the micro-platform news client library, which no registry serves: written from this project's calls. It reaches no news server.
package com.quicksuitetrading.microplatform.clientlib.news;

import java.util.List;

import com.google.protobuf.Timestamp;
import com.quicksuitetrading.microplatform.protos.NewsProtos;

/** Which page of news events to read, and how to filter them; null criteria are not applied. */
public final class NewsPageQuery {
    private final Builder b;

    private NewsPageQuery(Builder b) {
        this.b = b;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public Integer getPageIndex() { return b.pageIndex; }
    public Integer getPageSize() { return b.pageSize; }
    public List<NewsProtos.SortOrder> getSortOrders() { return b.sortOrders; }
    public Timestamp getReleasedBefore() { return b.releasedBefore; }
    public Timestamp getReleasedAfter() { return b.releasedAfter; }
    public String getHeadline() { return b.headline; }
    public NewsProtos.SearchOption getHeadlineSearchOption() { return b.headlineSearchOption; }
    public List<String> getCategories() { return b.categories; }
    public NewsProtos.MarketData getMarketData() { return b.marketData; }
    public List<String> getFilterValues() { return b.filterValues; }

    public static final class Builder {
        private Integer pageIndex;
        private Integer pageSize;
        private List<NewsProtos.SortOrder> sortOrders;
        private Timestamp releasedBefore;
        private Timestamp releasedAfter;
        private String headline;
        private NewsProtos.SearchOption headlineSearchOption;
        private List<String> categories;
        private NewsProtos.MarketData marketData;
        private List<String> filterValues;

        public Builder pageIndex(Integer v) { pageIndex = v; return this; }
        public Builder pageSize(Integer v) { pageSize = v; return this; }
        public Builder sortOrders(List<NewsProtos.SortOrder> v) { sortOrders = v; return this; }
        public Builder releasedBefore(Timestamp v) { releasedBefore = v; return this; }
        public Builder releasedAfter(Timestamp v) { releasedAfter = v; return this; }
        public Builder headline(String v) { headline = v; return this; }
        public Builder headlineSearchOption(NewsProtos.SearchOption v) { headlineSearchOption = v; return this; }
        public Builder hasCategories(List<String> v) { categories = v; return this; }
        public Builder marketData(NewsProtos.MarketData v) { marketData = v; return this; }
        public Builder filterValues(List<String> v) { filterValues = v; return this; }

        public NewsPageQuery build() {
            return new NewsPageQuery(this);
        }
    }
}
