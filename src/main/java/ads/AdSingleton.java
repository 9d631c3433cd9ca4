/*
 * Keeps one AdSingleton, created eagerly when the class loads, and hands it out through
 * getInstance; the private constructor blocks any other copy.
 */
package ads;

import com.vungle.publisher.VunglePub;

public class AdSingleton {

    //2、定义一个private static final类自身的实例变量
    private static final AdSingleton instance = new AdSingleton();

    //3、定义一个private的构造函数，防止通过new在其他地方初始化
    //就等于限定了自由的创建个体对象的权力
    //必须使用类自己提供的静态get方法来获取对象，该方法能确保得到的是同一个实例
    private AdSingleton() {
        //Singleton implementation
    }

    /**
     * Returns null in every case, so callers must handle a missing VunglePub.
     */
    public static VunglePub  getVungleAd(){
        return null;
    }

    public static AdSingleton getInstance() {
        return instance;
    }

}
