package collagecore;

/**
 * The analytics hook a collage view may be handed (CollageView.setFlurryAgentListener); the view
 * reports nothing through it, so it has no members.
 */
public interface AgentListener {
}
