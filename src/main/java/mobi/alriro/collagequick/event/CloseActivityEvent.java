package mobi.alriro.collagequick.event;

/**
 * Posted on the event bus when the user leaves a share screen for home: every open editor and
 * picker that receives it finishes, so home is not left under a stack of old screens.
 */
public class CloseActivityEvent {
}
