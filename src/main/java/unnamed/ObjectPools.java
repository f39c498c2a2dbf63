/*
 * Provides a fixed-capacity pool that hands back released objects last in, first out, so callers
 * can reuse them instead of allocating new ones.
 */
package unnamed;

final class ObjectPools {

    interface Pool<T> {

        T acquire();

        boolean release(T instance);

        void releaseAll(T[] instances, int count);
    }

    static final class SimplePool<T> implements Pool<T> {

        /**
         * Holds at most 256 objects; every slot at index size and above is null.
         */
        private final Object[] items = new Object[256];
        private int size;

        SimplePool() {

        }

        @Override
        public final T acquire() {
            // Returns null when the pool is empty, so the caller must allocate its own object. The
            // vacated slot is cleared so the pool keeps no reference to what it hands out.
            if (size > 0) {
                int lastIndex = size - 1;
                Object instance = items[lastIndex];
                items[lastIndex] = null;
                size--;
                @SuppressWarnings("unchecked") final T t = (T) instance;
                return t;
            }
            return null;
        }

        @Override
        public final boolean release(T instance) {
            // Returns false and drops the object once 256 are held. Nothing prevents the same
            // object from being pooled twice.
            if (size < items.length) {
                items[size] = instance;
                size++;
                return true;
            }
            return false;
        }

        @Override
        public final void releaseAll(T[] instances, int count) {
            final int availableCount = instances.length;
            if (count > availableCount) {
                count = availableCount;
            }

            for (int i = 0; i < count; i++) {
                T instance = instances[i];
                if (size < items.length) {
                    items[size] = instance;
                    size++;
                }
            }
        }
    }
}
