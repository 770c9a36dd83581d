package CVS.i18n;

import CVS.Language;

/**
 * Entry dialog for a new entry: it starts empty, and the id is typed in as well as the texts.
 */
class Entitlements extends EditEntryDialog
{
  Entitlements(Language language)
  {
    super("", "", "", "", language, false);

    setTitle(Messages.getMessage("General", "New Entry"));
    // The edit dialog makes the id read-only outside its id mode; a new entry needs one.
    idField.setEditable(true);
  }
}
