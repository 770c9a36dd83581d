/*
 * Preview panel for a GENERAL category card. initModel makes a descriptor, a CardHeaderImpl and a
 * DefaultCardTable, and a ModelInitTask started from createTable fills in the model and installs
 * it in the table. The constructor then calls the subclass hooks buildContent and buildLayout,
 * which therefore run before any subclass field initializers.
 */
package CVS.news2;

import CVS.ComponentsV2.ComponentPanel;
import CVS.news.ui.NewsGroup;
import CVS.q.s.a.cards.CardDescriptor;
import CVS.q.s.a.cards.CardDescriptorBuilder;
import CVS.q.s.a.cards.CardModel;
import CVS.util.ErrorReporter;
import CVS.util.LargeOperation;

import java.awt.Color;
import java.awt.Font;

import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

/**
 * Preview card built on a general category model.
 */
public abstract class PreviewCard extends ComponentPanel {
  CardModel model;
  /**
   * The table for this card.
   */
  CardPanel table;
  /**
   * The card header.
   */
  private CardHeaderImpl header;

  public PreviewCard() {
    try {
      // initModel runs first, so the table and header already exist when the subclass hooks run.
      initModel();
      buildContent();
      buildLayout();
    } catch (Throwable tt) {
      ErrorReporter.report(tt, getClass(), "APreviewCard.APreviewCard() - ");
    }
    int borderWidth = 7;
    setBorder(new EmptyBorder(borderWidth, borderWidth, borderWidth, borderWidth));
    table.setBorder(new LineBorder(Color.BLACK));
  }

  @Override
  public void dispose() {
    if (canClose()) {
      return;
    }
    if (model != null) {
      model.release();
    }
    if (header != null) {
      header.dispose();
    }
    if (table != null) {
      table.dispose();
    }
    super.dispose();
  }

  private void initModel() {
    String category = "GENERAL";
    CardDescriptor newsModel = new CardDescriptorBuilder(category, NewsGroup.Category).build();
    header = new CardHeaderImpl(category);
    table = createTable(newsModel);
    // Gives the table its own renderer unless a subclass overrides getLayoutModel to supply
    // another. That override is called from this constructor.
    table.setRenderer(getLayoutModel());
  }

  public abstract void buildLayout();

  public abstract void buildContent();

  /**
   * Returns the renderer used by this table.
   */
  public BaseTableCellRenderer getLayoutModel() {
    return table.getRenderer();
  }

  private LargeOperation createTask(final CardDescriptor newsModel) {
    return new ModelInitTask(this, newsModel);
  }

  CardPanel createTable(CardDescriptor newsModel) {
    CardPanel table = new DefaultCardTable(newsModel);
    // The task starts before the table is returned and stored in the table field, which
    // ModelInitTask.complete reads.
    createTask(newsModel).startDefault();
    return table;
  }

  @Override
  public void setFont(Font font) {
    super.setFont(font);
    // Guards calls made before initModel has created the table, such as from a superclass
    // constructor.
    if (table == null) {
      return;
    }
    table.setFont(font);
    header.setFont(font);
  }

  public CardHeaderImpl getHeader() {
    return header;
  }

  public CardPanel getTable() {
    return table;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("APreviewCard [cardModel=");
    try {
      builder.append(model);
      builder.append(", cardTable=");
      builder.append(table);
      builder.append(", cardHeader=");
      builder.append(header);
      builder.append("]");
    } catch (Throwable tt) {
      ErrorReporter.report(tt, getClass(), "APreviewCard.toString() - ");
    }
    return builder.toString();
  }
}
