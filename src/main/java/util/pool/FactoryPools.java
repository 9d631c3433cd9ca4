/*
 * Builds androidx object pools that create instances on demand and clean them when returned. Each
 * pool wraps a SynchronizedPool of the given size in a ResettingPool that holds a Factory and a
 * Resetter. Acquire takes a pooled instance or makes a new one, and release resets the instance
 * and offers it back. Poolable objects have their PoolState released flag cleared on acquire and
 * set on release. List pools clear each returned list, while newPool uses a resetter that does
 * nothing.
 */
package util.pool;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.util.Pools;

import java.util.ArrayList;
import java.util.List;

public abstract class FactoryPools {

    public interface Poolable {

        @NonNull
        PoolState getState();
    }

    private static final FactoryPools.Resetter<Object> EMPTY_RESETTER = new FactoryPools.Resetter<Object>() {
        @Override
        public void reset(@NonNull Object object) {
        }
    };

    @SuppressWarnings("unchecked")
    private static <T> Pools.Pool<T> createPool(Pools.Pool<T> original, FactoryPools.Factory<T> factory, FactoryPools.Resetter<T> resetter) {
        return new FactoryPools.ResettingPool<T>(original, factory, resetter);
    }


    public static <T extends FactoryPools.Poolable> Pools.Pool<T> newPool(int size, FactoryPools.Factory<T> factory) {
        // size only bounds how many idle instances are kept; acquire on an empty pool creates a
        // new one rather than failing.
        Pools.Pool<T> pool = new Pools.SynchronizedPool<T>(size);
        return withDefaultReset(pool, factory);
    }

    private static <T> Pools.Pool<T> withDefaultReset(Pools.Pool<T> pool, FactoryPools.Factory<T> factory) {
        return createPool(pool, factory, defaultResetter());
    }

    public static Pools.Pool<List> newDefaultListPool() {
        // Keeps at most 20 idle lists; more can be created while others are in use.
        return newListPool(20);
    }

    public static Pools.Pool<List> newListPool(int size) {
        return createPool(new Pools.SynchronizedPool<List>(size), new FactoryPools.Factory<List>() {
            @NonNull
            @Override
            public List create() {
                return new ArrayList();
            }
        }, new FactoryPools.Resetter<List>() {
            @Override
            public void reset(@NonNull List object) {
                this.clearList(object);
            }

            public void clearList(List list) {
                list.clear();
            }
        });
    }

    private static FactoryPools.Resetter defaultResetter() {
        return EMPTY_RESETTER;
    }

    public interface Resetter<T> {
        void reset(@NonNull T object);
    }

    public interface Factory<T> {
        @NonNull
        T create();
    }

    /**
     * Creates missing instances with the factory and resets instances before returning them to the pool.
     */
    private static final class ResettingPool<T> implements Pools.Pool<T> {
        private final FactoryPools.Factory<T> factory;
        private final FactoryPools.Resetter<T> resetter;
        private final Pools.Pool<T> pool;

        ResettingPool(Pools.Pool<T> pool, FactoryPools.Factory<T> factory, FactoryPools.Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        @Override
        public T acquire() {
            T result = this.pool.acquire();
            if (result == null) {
                result = this.factory.create();
                // Level 2 is Log.VERBOSE, so creations are logged only when the tag is enabled at
                // verbose level.
                if (Log.isLoggable("FactoryPools", 2)) {
                    Log.v("FactoryPools", "Created new " + result.getClass());
                }
            }

            if (result instanceof FactoryPools.Poolable) {
                ((FactoryPools.Poolable) result)
                        .getState().setReleased(false);
            }

            return result;
        }

        @Override
        public boolean release(T instance) {
            if (instance instanceof FactoryPools.Poolable) {
                ((FactoryPools.Poolable) instance)
                        .getState().setReleased(true);
            }

            // The reset and the released flag happen before pool.release, so an instance a full
            // pool rejects (release returns false) is still cleared and marked released; releasing
            // an instance already in the pool throws IllegalStateException after the reset.
            this.resetter.reset(instance);
            return this.pool.release(instance);
        }
    }
}
