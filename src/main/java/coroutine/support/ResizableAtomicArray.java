/*
 * Holds an atomically accessed array of slots that grows when a write lands past its end. A read
 * beyond the current length returns null instead of throwing.
 */
package coroutine.support;

import java.util.concurrent.atomic.AtomicReferenceArray;

import kotlin.ranges.RangesKt;

public final class ResizableAtomicArray<T> {
    private volatile AtomicReferenceArray<T> array;

    public ResizableAtomicArray(int initialLength) {
        this.array = new AtomicReferenceArray<>(initialLength);
    }

    public final int capacity() {
        return this.array.length();
    }

    public final T slotAt(int index) {
        AtomicReferenceArray<T> current = this.array;
        if (index < current.length()) {
            return current.get(index);
        }
        return null;
    }

    public final void putGrowing(int index, T value) {
        AtomicReferenceArray<T> current = this.array;
        int oldLen = current.length();
        if (index < oldLen) {
            current.set(index, value);
            return;
        }
        // The new length is the larger of index + 1 and double the old length; for example, length
        // 4 and index 9 give max(10, 8) = 10.
        int newLen = RangesKt.coerceAtLeast(index + 1, oldLen * 2);
        AtomicReferenceArray<T> grown = new AtomicReferenceArray<T>(newLen);
        for (int i = 0; i < oldLen; i++) {
            grown.set(i, current.get(i));
        }
        grown.set(index, value);
        // The larger array is swapped in only after the old slots and the new value have been
        // copied into it.
        this.array = grown;
    }
}
