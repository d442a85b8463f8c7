/*
 * Keeps key-value entries in a doubly linked list in insertion order and exposes them as Map.Entry
 * objects. Lookups walk the list using the stored key's equals, so find, putIfAbsent and remove
 * take linear time. Every iterator handed out is registered in a weak map. remove tells each
 * registered iterator about the node before unlinking it, so the iterator can step past that
 * entry, and unreferenced iterators can be dropped from the weak map by garbage collection. The
 * ascending and descending iterators stop at the end node they saw when created, while the one
 * from iteratorWithAdditions follows live links.
 */
package arch.collection;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * LinkedList, which pretends to be a map and supports modifications during iterations. It is NOT
 * thread safe.
 *
 * @param <K> Key type
 * @param <V> Value type
 */
public class SafeIterableMap<K, V> implements Iterable<Map.Entry<K, V>> {

    /**
     * First and last nodes. Both are null when the map is empty, and appendNode and remove keep
     * them in step with mSize.
     */
    Node<K, V> mHead;
    private Node<K, V> mTail;
    /**
     * Only the keys of this map matter; every value put here is false.
     */
    private WeakHashMap<SupportRemove<K, V>, Boolean> mIterators = new WeakHashMap<>();
    private int mSize = 0;

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        // if any of the maps have nulls, this will still work correctly.
        if (!(obj instanceof SafeIterableMap)) {
            return false;
        }
        SafeIterableMap<?, ?> map = (SafeIterableMap<?, ?>) obj;
        // Entries are compared pairwise in list order. Two maps holding the same entries in a
        // different order are therefore not equal.
        if (size() != map.size()) {
            return false;
        }
        Iterator<Map.Entry<K, V>> iterator1 = iterator();
        Iterator<?> iterator2 = map.iterator();
        while (iterator1.hasNext() && iterator2.hasNext()) {
            Map.Entry<K, V> next1 = iterator1.next();
            Object next2 = iterator2.next();
            if ((next1 == null && next2 != null)
                    || (next1 != null && !next1.equals(next2))) {
                return false;
            }
        }
        return !iterator1.hasNext() && !iterator2.hasNext();
    }

    @Override
    public int hashCode() {
        // Sums the entry hashes, so unlike equals the result does not depend on entry order.
        int h = 0;
        Iterator<Map.Entry<K, V>> i = iterator();
        while (i.hasNext()) {
            h += i.next().hashCode();
        }
        return h;
    }

    @Override
    public Iterator<Map.Entry<K, V>> iterator() {
        // The start and end nodes are fixed here. Entries appended after this call lie beyond the
        // end node and are not visited.
        AscendingIterator<K, V> ascendingIterator = new AscendingIterator<>(mHead, mTail);
        mIterators.put(ascendingIterator, false);
        return ascendingIterator;
    }

    public Iterator<Map.Entry<K, V>> descendingIterator() {
        // Walks from tail to head, using the same end-node rule as iterator().
        DescendingIterator<K, V> descendingIterator = new DescendingIterator<>(mTail, mHead);
        mIterators.put(descendingIterator, false);
        return descendingIterator;
    }

    /**
     * @return eldest added entry or null
     */
    public Map.Entry<K, V> getHead() {
        return mHead;
    }

    /**
     * Scans from the head, calling equals on each stored key. It returns null when no key matches
     * or the map is empty.
     */
    protected Node<K, V> find(K k) {
        Node<K, V> node = mHead;
        while (node != null) {
            if (node.mKey.equals(k)) {
                break;
            }
            node = node.mNext;
        }
        return node;
    }

    /**
     * 执行双向链表的迭代器
     */
    public SafeIterableMap<K, V>.ForwardIterator iteratorWithAdditions() {
        // Unlike iterator(), this one follows live links from the head, so entries appended during
        // iteration are visited.
        ForwardIterator ForwardItor = new ForwardIterator();
        mIterators.put(ForwardItor, false);
        return ForwardItor;
    }

    /**
     * @return newly added entry or null
     */
    public Map.Entry<K, V> getTail() {
        return mTail;
    }

    protected Node<K, V> appendNode(K k, V v) {
        Node<K, V> entry = new Node<>(k, v);
        mSize++;
        // In an empty list the new node becomes both head and tail.
        if (mTail == null) {
            mHead = entry;
            mTail = mHead;
        } else {
            mTail.mNext = entry;
            entry.mPrev = mTail;
            mTail = entry;
        }
        return entry;
    }

    /*  put entry to the end of list. If entry with same key exists, just return its value  */
    public V putIfAbsent(K k, V v) {
        Node<K, V> entry = find(k);
        if (entry != null) {
            return entry.mValue;
        }
        appendNode(k, v);
        return null;
    }

    public V remove(K k) {
        Node<K, V> entry = find(k);
        if (entry == null) {
            return null;
        }
        mSize--;
        // Iterators are notified before the node is unlinked because their handlers step through
        // entry.mPrev and entry.mNext, which are cleared below.
        if (!mIterators.isEmpty()) {
            for (SupportRemove<K, V> mIterator : mIterators.keySet()) {
                mIterator.onNodeRemoved(entry);
            }
        }

        // A node with no predecessor is the head, and a node with no successor is the tail. Both
        // cases apply when it was the only node, which leaves the map empty.
        if (entry.mPrev != null) {
            entry.mPrev.mNext = entry.mNext;
        } else {
            mHead = entry.mNext;
        }

        if (entry.mNext != null) {
            entry.mNext.mPrev = entry.mPrev;
        } else {
            mTail = entry.mPrev;
        }

        entry.mNext = null;
        entry.mPrev = null;
        return entry.mValue;
    }

    public int size() {
        return mSize;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        Iterator<Map.Entry<K, V>> iterator = iterator();
        while (iterator.hasNext()) {
            sb.append(iterator.next().toString());
            if (iterator.hasNext()) {
                sb.append(", ");
            }
        }
        sb.append("]");
        return sb.toString();
    }

    private abstract static class IteratorBase<K, V> implements Iterator<Map.Entry<K, V>>, SupportRemove<K, V> {
        Node<K, V> mEnd;
        Node<K, V> mNext;

        IteratorBase(Node<K, V> start, Node<K, V> expectedEnd) {
            mEnd = expectedEnd;
            mNext = start;
        }

        @Override
        public void onNodeRemoved(Node<K, V> entry) {
            // Removing the only node left in the range ends iteration.
            if (mEnd == entry && entry == mNext) {
                mNext = null;
                mEnd = null;
            }

            // If the end node is removed, the range shrinks one step toward the start. Example: an
            // ascending iterator over A, B, C has mNext at B; removing C moves mEnd to B, so next
            // returns B and then hasNext is false.
            if (mEnd == entry) {
                mEnd = backward(mEnd);
            }

            // If the pending node is removed, the iterator skips to the node after it.
            if (mNext == entry) {
                mNext = nextNode();
            }
        }

        private Node<K, V> nextNode() {
            // Returns null once the end node has been returned, which makes hasNext false.
            if (mNext == mEnd || mEnd == null) {
                return null;
            }
            return forward(mNext);
        }

        @Override
        public boolean hasNext() {
            return mNext != null;
        }

        @Override
        public Map.Entry<K, V> next() {
            Map.Entry<K, V> result = mNext;
            mNext = nextNode();
            return result;
        }

        abstract Node<K, V> forward(Node<K, V> entry);

        abstract Node<K, V> backward(Node<K, V> entry);
    }

    private static class DescendingIterator<K, V> extends IteratorBase<K, V> {

        DescendingIterator(Node<K, V> start, Node<K, V> expectedEnd) {
            super(start, expectedEnd);
        }

        @Override
        Node<K, V> backward(Node<K, V> entry) {
            return entry.mNext;
        }

        @Override
        Node<K, V> forward(Node<K, V> entry) {
            return entry.mPrev;
        }
    }

    static class AscendingIterator<K, V> extends IteratorBase<K, V> {
        AscendingIterator(Node<K, V> start, Node<K, V> expectedEnd) {
            super(start, expectedEnd);
        }
        @Override
        Node<K, V> backward(Node<K, V> entry) {
            return entry.mPrev;
        }

        @Override
        Node<K, V> forward(Node<K, V> entry) {
            return entry.mNext;
        }
    }

    /**
     * 定制双向链表
     */
    static class Node<K, V> implements Map.Entry<K, V> {
        /**
         * Key and value are final and setValue throws, so an entry never changes after insertion.
         * equals, hashCode and find call methods on the key, and equals and hashCode also on the
         * value, so both must be non-null there.
         */
        final K mKey;
        final V mValue;
        Node<K, V> mNext;
        Node<K, V> mPrev;

        Node(K key, V value) {
            mKey = key;
            mValue = value;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof Node)) {
                return false;
            }
            Node entry = (Node) obj;
            return mKey.equals(entry.mKey) && mValue.equals(entry.mValue);
        }

        @Override
        public K getKey() {
            return mKey;
        }

        @Override
        public V getValue() {
            return mValue;
        }

        @Override
        public V setValue(V value) {
            throw new UnsupportedOperationException("An entry modification is not supported");
        }

        @Override
        public String toString() {
            return mKey + "=" + mValue;
        }

        @Override
        public int hashCode() {
            return mKey.hashCode() ^ mValue.hashCode();
        }
    }

    private class ForwardIterator implements Iterator<Map.Entry<K, V>>, SupportRemove<K, V> {
        /**
         * mCurrent is the entry last returned. mBeforeStart stays true until the first next()
         * call, and becomes true again if the current entry is removed while it is the head.
         */
        private Node<K, V> mCurrent;
        private boolean mBeforeStart = true;

        ForwardIterator() {
        }

        @Override
        public void onNodeRemoved(Node<K, V> entry) {
            // Stepping back to the predecessor lets the following next() return the node after the
            // removed one. If the removed node was the head, the iterator restarts from the new
            // head.
            if (entry == mCurrent) {
                mCurrent = mCurrent.mPrev;
                mBeforeStart = mCurrent == null;
            }
        }

        @Override
        public boolean hasNext() {
            if (mBeforeStart) {
                return mHead != null;
            }
            return mCurrent != null && mCurrent.mNext != null;
        }

        @Override
        public Map.Entry<K, V> next() {
            if (mBeforeStart) {
                mBeforeStart = false;
                mCurrent = mHead;
            } else {
                mCurrent = mCurrent != null ? mCurrent.mNext : null;
            }
            return mCurrent;
        }
    }

    /**
     * Implemented by every iterator kind, so that remove can notify them all through the weak map.
     */
    interface SupportRemove<K, V> {
        void onNodeRemoved(Node<K, V> entry);
    }


}
