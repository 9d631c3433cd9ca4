package share;

/**
 * The share step a rate dialog may offer after a like. The dialogs keep the listener they are
 * given; no share step calls it yet.
 */
public interface ShareListener {
}
