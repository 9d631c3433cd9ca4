/*
 * Event carrying a group name string in a public, mutable field.
 */
package mobi.alriro.collagequick.event;

public class TemplateNameEvent {
    public String groupName;
    public TemplateNameEvent(String groupName) {
        this.groupName = groupName;
    }
}
