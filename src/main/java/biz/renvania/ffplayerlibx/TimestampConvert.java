package biz.renvania.ffplayerlibx;

/**
 * 描述：通过转化策略对时间戳作出修改
 * <p>设置时间戳这个操作对{@link TimestampConvert}无效</p>
 */
public class TimestampConvert extends SyncTimestampProxy {

    /**
     * 具体的转化策略
     */
    private TimeConvertStrategy convert;

    /**
     * 时间解析的方法
     */
    public interface TimeConvertStrategy {

        /**
         * 进行转化
         *
         * @param sourceParsePTS 原片的解析pts
         * @return 返回输出结果
         */
        long convert(long sourceParsePTS);

    }

    /**
     * 构造器
     *
     * @param convert 转化策略
     */
    public TimestampConvert(TimeConvertStrategy convert) {
        this.convert = convert;
    }

    /**
     * 设置转化策略
     *
     * @param convert 转化策略
     */
    public void setConvert(TimeConvertStrategy convert) {
        this.convert = convert;
    }

    /**
     * 设置时间戳
     * <p>
     * 此方法对于{@link TimestampConvert}对象的时间戳，是无效的
     * </p>
     *
     * @param timestamp 时间戳
     */
    @Override
    @Deprecated
    public synchronized SyncTimestamp setTimestamp(long timestamp) {
        // Ignored: the value always comes from the target through the strategy, and with no target
        // it stays at the initial 0.
        return this;
    }

    /**
     * 获取对应的时间戳
     *
     * @return 时间戳
     */
    @Override
    public synchronized long getTimestamp() {
        SyncTimestamp syncTimestamp = getSyncTimestamp();
        if (syncTimestamp == null) {
            return super.getTimestamp();
        }

        // -1 表示未定义的时间戳，不做转化
        if (syncTimestamp.getTimestamp() == -1L) {
            return -1L;
        }
        if (convert == null) {
            return syncTimestamp.getTimestamp();
        }
        // For example, a strategy adding 500 turns a target time of 1000 into 1500; the target's
        // own value is never changed.
        return convert.convert(syncTimestamp.getTimestamp());
    }

    /**
     * 返回对象
     *
     * @return 返回该对象克隆后的值
     */
    @Override
    public TimestampConvert clone() {
        // The copy shares both the strategy and the target.
        TimestampConvert timestamp = new TimestampConvert(convert);
        timestamp.setSyncTimestamp(getSyncTimestamp());
        return timestamp;
    }
}
