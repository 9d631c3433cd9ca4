package biz.renvania.ffplayerlibx;

/**
 * A draw time whose timestamp is the target's converted by a strategy (a delayed or speed-scaled
 * clock for the materials under a space or a speed decor). -1 (undefined) passes through.
 */
public class DelayedSyncTime extends DrawTimestamp {

    private final TimestampConvert.TimeConvertStrategy convert;

    public DelayedSyncTime(TimestampConvert.TimeConvertStrategy convert) {
        this.convert = convert;
    }

    @Override
    public synchronized long getTimestamp() {
        PlayTime target = getSyncTimestamp();
        if (target == null || convert == null) {
            return super.getTimestamp();
        }
        long t = target.getTimestamp();
        return t == -1L ? -1L : convert.convert(t);
    }
}
