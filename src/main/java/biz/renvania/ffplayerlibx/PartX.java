package biz.renvania.ffplayerlibx;

/**
 * A piece placed on the project timeline (materials and media parts): start/end times, moving and
 * splitting.
 */
public interface PartX {

    void setStartTime(long startTime);

    long getStartTime();

    void setEndTime(long endTime);

    long getEndTime();

    long getDuration();

    void move(long dt);

    boolean contains(long time);

    PartX splitByTime(long time);

    // Hands the current play/visit time down to the part.
    void updatePlayTime(PlayTime playTime);

    // Frees the part's sources; it is not used afterwards.
    void release();
}
