/*
 * Holds a static prepare method whose body is empty, so calling it does nothing.
 */
package biz.renvania.ffplayerlibx.exports;

public abstract class ExportHelper {
    public static void prepare(){
    }
}
