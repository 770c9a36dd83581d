package CVS.chart.news;

import java.util.Objects;

/**
 * Receives the items the news service pushes for a stream's request and adds them to the stream.
 */
class StreamItemListener implements NewsListener2 {

  final NewsStream stream;

  StreamItemListener(NewsStream stream) {
    Objects.requireNonNull(stream);
    this.stream = stream;
  }

  @Override
  public void onNewsItem(NewsItem item) {
    stream.addItem(item);
  }
}
