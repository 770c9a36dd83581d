/*
 * Decides the view type; every Assistant gets an AssistantBubble bound to it.
 */
package CVS.ui;

class AssistantFactory
{
    public static AssistantView create(Assistant owner)
    {
        return new AssistantBubble(owner);
    }
}
