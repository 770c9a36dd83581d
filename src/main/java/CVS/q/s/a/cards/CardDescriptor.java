/*
 * Holds one card's category identity, search settings, header colour and table height. Only a
 * CardDescriptorBuilder in this package can create one, and the class has no setters. The
 * constructor copies the builder's values and rejects null references. Equality and hashing use
 * the id, keyphrase, name, type, mode, scope and time limit. They ignore the server id, header
 * colour and table height.
 */
package CVS.q.s.a.cards;

import CVS.news.ui.NewsGroup;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.util.Objects;

public class CardDescriptor {

  private String categoryId;
  private String categoryKeyphrase;
  private String categoryServerId;
  private String categoryName;
  private NewsGroup searchType;
  private int searchMode;
  private int timeLimit;
  private int searchScope;
  private Color headerColor;
  private int cardTableHeight;


  /**
   * Copies the builder's values in declaration order. If a reference is null, the
   * NullPointerException is reported, not thrown. That field and every later field keep their
   * defaults (null or 0), and the constructor still returns the partly filled object.
   */
  CardDescriptor(CardDescriptorBuilder builder) {
    try {
      categoryId = Objects.requireNonNull(builder.categoryId);
      categoryName = Objects.requireNonNull(builder.categoryName);
      categoryKeyphrase = Objects.requireNonNull(builder.categoryKeyphrase);
      categoryServerId = Objects.requireNonNull(builder.categoryServerId);
      searchType = Objects.requireNonNull(builder.searchType);
      // These int values are boxed before the check, so these three lines can never fail.
      searchScope = Objects.requireNonNull(builder.searchScope);
      timeLimit = Objects.requireNonNull(builder.timeLimit);
      searchMode = Objects.requireNonNull(builder.searchMode);
      headerColor = Objects.requireNonNull(builder.headerColor);
      // The table height is copied without a check, so 0 (the builder default) is accepted.
      cardTableHeight = builder.cardTableHeight;
    } catch (Throwable e) {
      ErrorReporter.report(e, this.getClass(), "CardDescriptor.CardDescriptor() - ");
    }
  }

  public String getCategoryId() {
    return categoryId;
  }

  public String getCategoryKeyphrase() {
    return categoryKeyphrase;
  }

  /**
   * Package-private because only code in this package uses the derived server id, for example to
   * match incoming news.
   */
  String getCategoryServerId() {
    return categoryServerId;
  }

  public String getCategoryName() {
    return categoryName;
  }

  public NewsGroup getSearchType() {
    return searchType;
  }

  public int getSearchScope() {
    return searchScope;
  }

  public int getSearchMode() {
    return searchMode;
  }

  public int getTimeLimit() {
    return timeLimit;
  }

  public Color getHeaderColor() {
    return headerColor;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    try {
      builder.append("CardDescriptor [categoryId=");
      builder.append(categoryId);
      builder.append(", categoryKeyphrase=");
      builder.append(categoryKeyphrase);
      builder.append(", categoryServerId=");
      builder.append(categoryServerId);
      builder.append(", categoryName=");
      builder.append(categoryName);
      builder.append(", searchType=");
      builder.append(searchType);
      builder.append(", searchMode=");
      builder.append(searchMode);
      builder.append(", timeLimit=");
      builder.append(timeLimit);
      builder.append(", searchScope=");
      builder.append(searchScope);
      builder.append(", headerColor=");
      builder.append(headerColor);
      builder.append(", cardTableHeight=");
      builder.append(cardTableHeight);
      builder.append("]");
    } catch (Throwable e) {
      ErrorReporter.report(e, this.getClass(), "CardDescriptor.toString() - ");
    }
    return builder.toString();
  }

  public int getCardTableHeight() {
    return cardTableHeight;
  }

  /**
   * Hashes the same fields that equals compares, so equal descriptors get equal hashes. The server
   * id is left out, but the builder derives it from compared fields.
   */
  @Override
  public int hashCode() {
    return Objects.hash(categoryId, categoryKeyphrase, categoryName, searchMode, searchScope, searchType, timeLimit);
  }
 
  @Override
  public boolean equals(Object obj) {
    // The search type is compared by reference. If a compared string field is null, the resulting
    // exception is reported and the method returns false.
    try {
      if (this == obj)
        return true;
      if (obj == null)
        return false;
      if (getClass() != obj.getClass())
        return false;
      CardDescriptor other = (CardDescriptor) obj;
      return categoryId.equals(other.categoryId) 
          && categoryKeyphrase.equals(other.categoryKeyphrase) 
          && categoryName.equals(other.categoryName)
          && searchMode == other.searchMode 
          && searchScope == other.searchScope 
          && searchType == other.searchType 
          && timeLimit == other.timeLimit;
    } catch (Throwable e) {
      ErrorReporter.report(e, this.getClass(), "CardDescriptor.equals() - ");
    }
    return false;
  }

}
