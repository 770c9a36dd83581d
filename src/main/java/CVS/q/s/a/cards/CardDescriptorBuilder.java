/*
 * Collects a card's settings and turns them into a CardDescriptor. One constructor derives
 * defaults from an id and a search type. The other starts from an existing descriptor so a caller
 * can change a few settings and build again. Setters return the builder so calls can be chained.
 * build() always recomputes the server id from the final settings before creating the descriptor.
 */
package CVS.q.s.a.cards;

import CVS.news.ui.NewsGroup;
import CVS.news.print.Colors;
import CVS.util.ErrorReporter;

import java.awt.Color;

public class CardDescriptorBuilder {

  final String categoryId;
  final NewsGroup searchType;
  String categoryName;
  String categoryKeyphrase;
  String categoryServerId;
  Color headerColor;
  /**
   * Defaults for mode, time limit and scope apply only when the corresponding setter is not
   * called.
   */
  int searchMode = 1;
  int timeLimit = 1;
  int searchScope = 3;
  int cardTableHeight = 0;

  /**
   * For Category the keyphrase keeps the id's case and the header is NAVY. Any other type
   * lowercases the id and uses SKY_BLUE, so id "Tech" of type Search gives keyphrase "tech". A
   * null id throws here for non-Category types.
   */
  public CardDescriptorBuilder(String categoryId, NewsGroup searchType) {
    this.categoryId = categoryId;
    this.searchType = searchType;

    this.categoryName = categoryId;
    this.categoryServerId = categoryId;
    this.categoryKeyphrase = (searchType == NewsGroup.Category) ? categoryId : categoryId.toLowerCase();
    this.headerColor = (searchType == NewsGroup.Category) ? Colors.NAVY : Colors.SKY_BLUE;
  }

  /**
   * Copies every value, including the server id, but build() overwrites that id. Any change made
   * through setters is therefore reflected in it.
   */
  public CardDescriptorBuilder(CardDescriptor descriptor) {
    this.categoryId = descriptor.getCategoryId();
    this.searchType = descriptor.getSearchType();
    this.categoryName = descriptor.getCategoryName();
    this.categoryServerId = descriptor.getCategoryServerId();
    this.categoryKeyphrase = descriptor.getCategoryKeyphrase();
    this.headerColor = descriptor.getHeaderColor();
    this.searchMode = descriptor.getSearchMode();
    this.timeLimit = descriptor.getTimeLimit();
    this.searchScope = descriptor.getSearchScope();
    this.cardTableHeight = descriptor.getCardTableHeight();
  }

  public CardDescriptorBuilder setCategoryName(String categoryName) {
    this.categoryName = categoryName;
    return this;
  }

  public CardDescriptorBuilder setCategoryKeyphrase(String categoryKeyphrase) {
    this.categoryKeyphrase = categoryKeyphrase;
    return this;
  }

  public CardDescriptorBuilder setSearchMode(int searchMode) {
    this.searchMode = searchMode;
    return this;
  }

  public CardDescriptorBuilder setTimeLimit(int timeLimit) {
    this.timeLimit = timeLimit;
    return this;
  }

  public CardDescriptorBuilder setSearchScope(int searchScope) {
    this.searchScope = searchScope;
    return this;
  }

  public CardDescriptorBuilder setHeaderColor(Color headerColor) {
    this.headerColor = headerColor;
    return this;
  }

  public CardDescriptorBuilder setCardTableHeight(int ctableHeight) {
    this.cardTableHeight = ctableHeight;
    return this;
  }
  
  /**
   * For Search, the server id is the keyphrase followed by the scope, time limit and mode. With
   * the defaults, keyphrase "tech" gives "tech311". For every other type it is the keyphrase
   * alone.
   */
  private void buildGroupServerId() {
    try {
      this.categoryServerId = this.categoryKeyphrase;
      if (searchType == NewsGroup.Search) {
        StringBuilder builder = new StringBuilder(categoryKeyphrase);
        builder.append(searchScope);
        builder.append(timeLimit);
        builder.append(searchMode);
        this.categoryServerId = builder.toString();
      }
    } catch (Throwable e) {
      ErrorReporter.report(e, this.getClass(), "CardDescriptor.Builder.buildGroupServerId() - ");
    }
  }

  /**
   * The server id must be derived before the descriptor copies the builder's fields. Otherwise the
   * descriptor would get a stale id.
   */
  public CardDescriptor build() {
    buildGroupServerId();
    return new CardDescriptor(this);
  }
}
