package CVS.ComponentsV2.editors;

/**
 * Complete button styling interface combining base button support with
 * edit button factory capabilities.
 */
public interface FullButtonStyle extends EditButtonFactory, ButtonStyle
{

}
