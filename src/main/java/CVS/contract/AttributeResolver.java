/*
 * Resolves book types and quote access modes from an XML node's attributes, falling back to
 * defaults when the node, context or attribute is missing. resolveDomAccess reads "domAccess"
 * first and falls back to resolveAccess, so a missing or unrecognised value takes the "access"
 * setting instead.
 */
package CVS.contract;

import CVS.xml.XmlNode;

class AttributeResolver
{
  protected AttributeResolver()
  {
  }
  protected BookTypeSet resolveBookType(XmlNode node, ConfigContext ctx)
  {
    BookTypeSet bookTypes = null;

    if (node != null && ctx != null)
    {
      String bookTypeImage = node.getAttribute("bookType");
      if (bookTypeImage != null)
        bookTypes = ctx.getRegistry().parse(bookTypeImage);
    }
    // Also covers a null result from the registry's parser, not only a missing node, context or
    // attribute.
    if ( bookTypes == null)
    {
      bookTypes = BookTypeSet.DEFAULT_TYPES;
    }

    return bookTypes;
  }
  protected QuoteMode resolveAccess(XmlNode node, ConfigContext ctx)
  {
    // Anything other than exactly "delayed" or "none", a missing attribute included, yields
    // realtime; matching is case-sensitive.
    QuoteMode quoteMode = QuoteMode.REALTIME;
    if(node!=null)
    {
      String access = node.getAttribute("access");
      if (access!=null)
      {
        if (access.equals("delayed"))
          quoteMode = QuoteMode.DELAYED;
        else if (access.equals("none"))
          quoteMode = QuoteMode.NONE;
      }
    }
    return quoteMode;
  }
  protected QuoteMode resolveDomAccess(XmlNode node, ConfigContext ctx)
  {
    QuoteMode quoteMode = null;
    if(node!=null)
    {
      String access = node.getAttribute("domAccess");
      if (access!=null)
      {
        if (access.equals("realtime"))
          quoteMode = QuoteMode.REALTIME;
        else if (access.equals("delayed"))
          quoteMode = QuoteMode.DELAYED;
        else if (access.equals("none"))
          quoteMode = QuoteMode.NONE;
      }
    }
    if (quoteMode == null)
      quoteMode = resolveAccess(node,ctx);
    return quoteMode;
  }
}
