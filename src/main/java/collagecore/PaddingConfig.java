package collagecore;

/**
 * The spacing settings of a collage model that the collage view changes: the gap between cells
 * (padding) and the gap around the whole collage (outer padding), both in template units. Only an
 * adjustable model takes new values from the user.
 */
public interface PaddingConfig {

    boolean isAdjustable();

    void setOuterPadding(float outerPadding);

    void setPadding(float padding);
}
