package mobi.alriro.animtext;

/**
 * The plain preset: every letter is shown for the whole time, with no animation. Drafts whose
 * text has no animation chosen use it.
 */
public class DefaultAnimText extends AnimText {

    public DefaultAnimText() {
    }

    @Override
    protected float charProgress(int index, int count, long time) {
        return 1f;
    }
}
