/*
 * Gives keyboard focus to the first field to edit in an EditEntryDialog: the ID field for English,
 * the translation field for any other language.
 */
package CVS.i18n;

import CVS.Language;
import CVS.util.RunnableTask;

import java.util.Objects;

class FocusTask extends RunnableTask
{
  final Language language;
  final EditEntryDialog owner;


  FocusTask(EditEntryDialog owner, Language language)
  {
    super();

    Objects.requireNonNull(owner);

    this.language = language;
    this.owner = owner;
  }


  @Override
  public void execute()
  {
    if (language.equals(Language.LANGUAGE_EN) ==  true)
    {
      owner.idField.requestFocus();
    }
    else
    {
      owner.lngField.requestFocus();
    }
  }
}
