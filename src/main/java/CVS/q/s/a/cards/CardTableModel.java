/*
 * Table model behind a card panel and a listener on card news. Each cell holds a NewsModel. Opened
 * news goes to the panel at row 0, or is buffered while news is blocked and flushed when
 * unblocked. An updated item is matched by label against the first cell of each row and handed to
 * the panel. releaseModels releases every NewsModel and empties the rows, once.
 */
package CVS.q.s.a.cards;

import CVS.ComponentsV2.model.BaseTableModel;
import CVS.collections.ObjectList;
import CVS.news2.CardLifecycleListener;
import CVS.news2.CardPanel;
import CVS.quotes.AbstractDataset;
import CVS.util.ErrorReporter;

import java.util.Vector;

public class CardTableModel extends BaseTableModel implements CardLifecycleListener {

  /**
   * While true, news from onOpened is kept in the buffer instead of reaching the panel. The buffer
   * is created on the first blocked item.
   */
  private boolean newsBlocked;
  private ObjectList newsReceivedBuffer;
  private final CardPanel cardTable;
  private boolean released;

  public CardTableModel(CardPanel theCardTable, Vector rows, Vector columns) {
    super(rows, columns);
    cardTable = theCardTable;
    released = false;
  }

  /**
   * Only the first call does anything. Each row is a Vector of NewsModel cells, and null cells are
   * skipped.
   */
  public void releaseModels() {
    if ( released ) {
      return;
    }
    if ( newsReceivedBuffer != null ) {
      newsReceivedBuffer.release();
      newsReceivedBuffer = null;
    }
    
    for ( Vector row : (Vector<Vector>) getRows() ) {
      for (NewsModel model  : (Vector<NewsModel>)row  ) {
        if ( model != null ) {
          model.release();
        }
      }
      row.clear();
    }
    getRows().clear();

    released = true;
  }

  @Override
  public boolean isCellEditable(int i, int j) {
    return false;
  }

  @Override
  public void onOpened(AbstractDataset news) {
    try {
      if (newsBlocked) {
        if (newsReceivedBuffer == null) {
          newsReceivedBuffer = new ObjectList();
        }
        newsReceivedBuffer.add(news);
      } else {
        cardTable.insertNews(news, 0, true);
      }
    } catch (Throwable e) {
      ErrorReporter.report(e, this.getClass(), "CardTableModel.newsReceived() - ");
    }
  }

  @Override
  public void onRemoved(AbstractDataset updatedNews) {
    if ( updatedNews == null) {
      return;
    }
    try {
      NewsModel newsModel = findNewsModel(updatedNews.getLabel());
      if ( newsModel == null ) {
        return;
      }
      this.cardTable.updateModel(newsModel, updatedNews);
    } catch (Throwable t) {
      ErrorReporter.report(t, this.getClass(), "CardTable.CardTableModel.newsUpdated()");
    }
  }

  private NewsModel findNewsModel(String label) {
    if (label == null) {
      return null;
    }
    try {
      // Iterates a copy of the rows, so changes to the data vector during the scan do not affect
      // the loop. Only the first cell of each row is compared, and the first match wins. An empty
      // row throws, which is reported and gives null.
      for ( Vector<NewsModel> entry : new Vector<Vector<NewsModel>>(getRows() )  ) {
        NewsModel newsModel = entry.firstElement();
        if ( newsModel.getNews() != null && newsModel.getNews().getLabel() != null && newsModel.getNews().getLabel().equals(label) ) {
          return newsModel;
        }
      }
    } catch (Throwable e) {
      ErrorReporter.report(e, this.getClass(), "CardTableModel.getNewsModel() - ");
    }
    return null;
  }

  @Override
  public Class getColumnClass(int col) {
    // Every column reports NewsModel, because each cell holds one.
    return NewsModel.class;
  }

  public Vector getRows() {
    return (Vector)getDataVector();
  }

  /**
   * Unblocking flushes any buffered news, while blocking leaves the buffer untouched. If A then B
   * were buffered, both are inserted at 0, so B ends above A, as if they had arrived unblocked.
   */
  public void setNewsBlocked(boolean newsBlocked) {
    this.newsBlocked = newsBlocked;
    if (!newsBlocked && newsReceivedBuffer != null) {
      insertBlockedNewsIntoModel();
    }
  }

  private void insertBlockedNewsIntoModel() {
    try {
      for ( AbstractDataset news : (Iterable<AbstractDataset>) newsReceivedBuffer ) {
        cardTable.insertNews(news, 0, true);
      }
      newsReceivedBuffer.release();
      newsReceivedBuffer = null;
    } catch (Throwable e) {
      ErrorReporter.report(e, this.getClass(), "CardTableModel.insertBlockedNewsIntoModel() - ");
    }
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    try {
      builder.append("CardTableModel [newsBlocked=");
      builder.append(newsBlocked);
      // The buffer is shown only while news is blocked.
      if (newsBlocked) {
        builder.append(", newsReceivedBuffer=");
        builder.append(newsReceivedBuffer);
      }
      builder.append(", getDataVector() size=");
      builder.append(getDataVector().size());
      builder.append("]");
    } catch (Throwable e) {
      ErrorReporter.report(e, this.getClass(), "CardTableModel.toString() - ");
    }
    return builder.toString();
  }

}
