/*
 * Abstract FeedbackHandler with no additions, taken by the mode-based active overloads.
 */
package mobi.alriro.lib.rate;

public abstract class DefaultFeedbackHandler implements FeedbackHandler {
}
