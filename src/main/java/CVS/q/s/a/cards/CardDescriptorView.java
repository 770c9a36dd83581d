/*
 * Adapts a CardDescriptor to the NewsItem interface, so the news handler can subscribe with it.
 * Each method forwards to one descriptor getter.
 */
package CVS.q.s.a.cards;

import CVS.news.ui.NewsGroup;
import CVS.news.ui.NewsItem;

class CardDescriptorView implements NewsItem {

  private final CardDescriptor descriptor;
  
  CardDescriptorView(CardDescriptor descriptor) {
    this.descriptor = descriptor;
  }
  /**
   * Both the name and the id return the category id, not the display name.
   */
  @Override
  public String getName() {
    return descriptor.getCategoryId();
  }

  @Override
  public String getId() {
    return descriptor.getCategoryId();
  }
  
  /**
   * The search key is the derived server id, for example "tech311" for a default Search card.
   */
  @Override
  public String getSearchKey() {
    return descriptor.getCategoryServerId();
  }

  @Override
  public NewsGroup getType() {
    return descriptor.getSearchType();
  }

  @Override
  public String getPhrase() {
    return descriptor.getCategoryKeyphrase();
  }

  @Override
  public int getScope() {
    return descriptor.getSearchScope();
  }

  @Override
  public int getLimit() {
    return descriptor.getTimeLimit();
  }

  @Override
  public int getMatchAll() {
    return descriptor.getSearchMode();
  }

}
