/*
 * Represents an aspect ratio as an id/name pair, and turns a decimal width-to-height scale into
 * one. fromScale follows the continued-fraction expansion of the scale to find the closest
 * fraction whose denominator stays within a cap. snapToBaseRatio then compares that fraction with
 * the BASE_RATIOS table. A table entry within 1% relative difference is returned as is; otherwise
 * a new Ratio gets "a:b" as both id and name.
 */
package biz.renvania.directuslib.directus.model;

import java.io.Serializable;

/**
 * @Description 画面比例
 */
public class Ratio implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Scanned in order with a strict less-than, so when an id repeats, its first occurrence is the
     * one returned. Each id must be "m:n" with a nonzero second number, because snapToBaseRatio
     * splits and divides it.
     */
    private static final Ratio[] BASE_RATIOS = new Ratio[]{
            new Ratio("1:1", "1:1"),
            new Ratio("4:3", "4:3"),
            new Ratio("3:4", "3:4"),
            new Ratio("3:2", "3:2"),
            new Ratio("2:3", "2:3"),
            new Ratio("16:9", "16:9"),
            new Ratio("9:16", "9:16"),
            new Ratio("21:9", "21:9"),
            new Ratio("9:21", "9:21"),
            new Ratio("18:9", "18:9"),
            new Ratio("20:9", "20:9"),
            new Ratio("21:9", "21:9"),
            new Ratio("2:1", "2:1"),
            new Ratio("1:2", "1:2"),
            new Ratio("3:1", "3:1"),
            new Ratio("1:3", "1:3"),
            new Ratio("4:5", "4:5"),
            new Ratio("5:4", "5:4"),
            new Ratio("9:16", "9:16"),
            new Ratio("9:16", "9:16"),
            new Ratio("1:1", "1:1"),
            new Ratio("16:9", "16:9"),
            new Ratio("9:16", "9:16"),
            new Ratio("4:5", "4:5"),
            new Ratio("16:9", "16:9"),
            new Ratio("2:3", "2:3")
    };

    private String id;

    private String name;

    public Ratio() {
    }

    public Ratio(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "Ratio{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                '}';
    }

    /**
     * Leaves name null. Both of fromScale's result paths fill id and name.
     */
    public Ratio(String id) {
        this.id = id;
    }

    /**
     * Uses a denominator cap of 1000.
     */
    public static Ratio fromScale(double scale) {
        return fromScale(scale, 1000);
    }

    /**
     * 将小数比例转换为最简整数比例（基于连分数算法）
     *
     * @param scale          小数比例（> 0）
     * @param maxDenominator 分母上限（例如 1000，防止生成过大比例）
     * @return 对应的比例，与常用比例相差小于 1% 时返回该常用比例，否则为 "m:n"
     */
    public static Ratio fromScale(double scale, int maxDenominator) {
        if (scale <= 0) {
            throw new IllegalArgumentException("Scale must be > 0");
        }

        // a/b is the newest convergent and c/d the one before it. Starting from 1/0 and 0/1 makes
        // the first step give floor(scale)/1.
        long a = 1, b = 0;
        long c = 0, d = 1;

        while (true) {
            long t = (long) Math.floor(scale);

            // Convergent recurrence. Trace for 2.5: t=2 gives 2/1, and the remainder 0.5 turns
            // scale into 2. Then t=2 gives (2*2+1)/(2*1+0) = 5/2, and the zero remainder ends the
            // loop.
            long na = t * a + c;
            long nb = t * b + d;

            // Rejects a convergent whose denominator is too large and keeps the previous one. With
            // maxDenominator below 1 no step is accepted, a:b stays 1:0, nothing snaps to it, and
            // "1:0" is returned.
            if (nb > maxDenominator) {
                break;
            }

            c = a;
            d = b;
            a = na;
            b = nb;

            double frac = scale - t;
            // The fraction is exact or nearly so. Stopping here avoids taking the reciprocal of a
            // tiny remainder.
            if (frac < 1e-12) {
                break;
            }
            scale = 1.0 / frac;
        }

        // For 5:2 the nearest entry is 21:9 (about 2.333), roughly 7% away, so "5:2" is built. A
        // scale of 1.78 lies about 0.1% from 16:9 and returns that entry.
        Ratio ratio = snapToBaseRatio(a, b);
        if (ratio != null) {
            // This is the shared table element, not a copy, so setters called on it change what
            // later calls return.
            return ratio;
        }

        return new Ratio(a + ":" + b, a + ":" + b);
    }

    private static int gcd(int a, int b) {
        while (b != 0) {
            int t = a % b;
            a = b;
            b = t;
        }
        return a;
    }

    private static Ratio snapToBaseRatio(long a, long b) {
        // The difference is divided by the base value, so it is relative. 1% of 16/9 is about
        // 0.018, while 1% of 1/3 is about 0.0033.
        double actual = (double) a / (double) b;
        double bestDiff = Double.MAX_VALUE;
        Ratio result = null;

        for (Ratio base : BASE_RATIOS) {
            String[] parts = base.getId().split(":");
            double baseV = Double.parseDouble(parts[0]) / Double.parseDouble(parts[1]);
            double diff = Math.abs(actual - baseV) / baseV;
            if (diff < bestDiff) {
                bestDiff = diff;
                result = base;
            }
        }

        // 判断差值是否小于 1%
        return bestDiff < 0.01 ? result : null;
    }
}
