package mobi.alriro.lghparticleview.base;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * A particle view: getCount particles, made by createParticle once the view size is known, all
 * moved on each pass of the render loop and drawn on each frame.
 */
public abstract class ShowView<T extends BaseItem> extends BaseView {

    private final List<T> items = new ArrayList<>();

    public ShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShowView(Context context) {
        super(context);
    }

    public abstract T createParticle(int width, int height, Resources resources);

    public abstract int getCount();

    /** Lets go of what the subclass holds beyond its particles. */
    public abstract void release();

    @Override
    public void setup(int width, int height) {
        List<T> made = new ArrayList<>();
        for (int i = 0; i < getCount(); i++) {
            made.add(createParticle(width, height, getResources()));
        }
        synchronized (items) {
            items.addAll(made);
        }
    }

    @Override
    public void update() {
        synchronized (items) {
            for (T item : items) {
                item.move();
            }
        }
    }

    @Override
    public void drawFrame(Canvas canvas) {
        synchronized (items) {
            for (T item : items) {
                item.draw(canvas);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        synchronized (items) {
            for (T item : items) {
                item.destory();
            }
            items.clear();
        }
        release();
    }
}
