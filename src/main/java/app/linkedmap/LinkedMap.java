package app.linkedmap;

import java.util.Iterator;
import java.util.Map.Entry;
import java.util.WeakHashMap;

/**
 * Insertion-ordered map whose entries are kept in a doubly-linked list.
 *
 * <p>Iterators created by this map are notified when an entry is removed, so they stay valid
 * while entries are removed during iteration.
 */
public class LinkedMap implements Iterable<Entry> {

    Node head;
    private Node tail;

    /**
     * Used as a weak set of live iterators; the values are ignored. Iterators no longer referenced
     * drop out and stop receiving removal notices.
     */
    private WeakHashMap iterators = new WeakHashMap();

    private int count = 0;

    /**
     * Returns an iterator that starts at the head of the map and also reaches entries
     * added after its creation.
     */
    public ForwardIterator newHeadIterator() {
        ForwardIterator i = new ForwardIterator();
        iterators.put(i, Boolean.FALSE);
        return i;
    }

    public Entry eldest() {
        return head;
    }

    public Entry newest() {
        return tail;
    }

    /**
     * Linear search. Stored keys must be non-null, but a null argument simply finds nothing.
     */
    protected Node findNode(Object key) {
        Node n = head;
        while (n != null && !n.key.equals(key)) {
            n = n.next;
        }
        return n;
    }

    /**
     * Appends without checking for duplicates; putIfAbsent does that check.
     */
    protected Node addLast(Object key, Object value) {
        Node node = new Node(key, value);
        this.count++;
        Node oldTail = tail;
        if (oldTail == null) {
            head = node;
            tail = node;
        } else {
            oldTail.next = node;
            node.prev = oldTail;
            tail = node;
        }
        return node;
    }

    /**
     * An existing value is kept and returned. null means the entry was added, so a null value
     * cannot be told apart.
     */
    public Object putIfAbsent(Object key, Object value) {
        Node node = findNode(key);
        if (node != null) {
            return node.value;
        }

        addLast(key, value);
        return null;
    }

    public Object remove(Object key) {
        Node node = findNode(key);
        if (node == null) {
            return null;
        }

        this.count--;
        // Iterators are told before unlinking so they can still follow the removed node's prev and
        // next links.
        if (!iterators.isEmpty()) {
            for (Object i : iterators.keySet()) {
                ((NodeRemovalListener) i).onNodeRemoved(node);
            }
        }

        Node p = node.prev, n = node.next;
        if (p != null) {
            p.next = n;
        } else {
            head = n;
        }
        if (n != null) {
            n.prev = p;
        } else {
            tail = p;
        }
        // Clears the removed node's links so it no longer points into the list.
        node.next = node.prev = null;
        return node.value;
    }

    public Iterator descendingIterator() {
        DescendingIterator i = new DescendingIterator(tail, head);
        iterators.put(i, Boolean.FALSE);
        return i;
    }

    @Override
    public Iterator iterator() {
        // The end bound is fixed to the current tail, so entries added later are not reached. An
        // empty map yields nothing.
        Iterator i = new AscendingIterator(head, tail);
        iterators.put(i, Boolean.FALSE);
        return i;
    }

    @Override
    public int hashCode() {
        // Sum of entry hashes. Equal maps therefore hash equally, even though equals also compares
        // order.
        int hashCode = 0;
        for (Object o : this) {
            hashCode += o.hashCode();
        }
        return hashCode;
    }

    public int size() {
        return count;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof LinkedMap)) {
            return false;
        }

        LinkedMap that = (LinkedMap) o;
        if (this.size() != that.size()) {
            return false;
        }
        // Order-sensitive: the same entries in a different order are not equal.
        Iterator i1 = iterator();
        Iterator i2 = that.iterator();
        while (i1.hasNext() && i2.hasNext()) {
            Entry e1 = (Entry) i1.next(), e2 = (Entry) i2.next();
            if (!(e1 == null ? e2 == null : e1.equals(e2))) {
                return false;
            }
        }
        return !(i1.hasNext() || i2.hasNext());
    }

    @Override
    public String toString() {
        StringBuilder stb = new StringBuilder();
        stb.append("[");
        for (Iterator i = iterator(); i.hasNext(); ) {
            stb.append(((Entry) i.next()).toString());
            if (i.hasNext()) {
                stb.append(", ");
            }
        }
        stb.append("]");
        return stb.toString();
    }

    /**
     * An iterator over the linked nodes between a start node and an end node.
     * Subclasses decide whether it walks forward or backward.
     */
    private abstract static class NodeIterator implements Iterator, NodeRemovalListener {

        Node next;
        Node last;

        /**
         * Constructs a new node iterator with explicit limits.
         *
         * @param first the node to start with
         * @param end   the node to stop at
         */
        NodeIterator(Node first, Node end) {
            last = end;
            next = first;
        }

        /**
         * Returns null once the end bound is reached or has been cleared.
         */
        private Node computeNext() {
            if (next != last && last != null) {
                return stepForward(next);
            } else {
                return null;
            }
        }

        abstract Node stepBack(Node n);

        abstract Node stepForward(Node n);

        /**
         * At the end this returns null instead of throwing.
         */
        public Entry next() {
            Node result = next;
            next = computeNext();
            return result;
        }

        public boolean hasNext() {
            return next != null;
        }

        /**
         * Moves the iterator's limits off a node that is about to be removed.
         *
         * @param node the node about to be removed
         */
        @Override
        public void onNodeRemoved(Node node) {
            // The one node left to visit is being removed, so iteration ends.
            if (last == node && node == next) {
                last = next = null;
            }
            // The end bound moves one step toward the start so it stays a linked node. This must
            // happen before next is advanced, which compares against it.
            if (last == node) {
                last = stepBack(last);
            }
            if (next == node) {
                next = computeNext();
            }
        }

    }

    /**
     * Walks from tail to head: forward follows prev and back follows next.
     */
    private static class DescendingIterator extends NodeIterator {

        DescendingIterator(Node start, Node end) {
            super(start, end);
        }

        @Override
        Node stepBack(Node n) {
            return n.next;
        }

        @Override
        Node stepForward(Node n) {
            return n.prev;
        }

    }

    /**
     * A node iterator that walks from head to tail.
     */
    static class AscendingIterator extends NodeIterator {

        AscendingIterator(Node start, Node end) {
            super(start, end);
        }

        @Override
        Node stepBack(Node n) {
            return n.prev;
        }

        @Override
        Node stepForward(Node n) {
            return n.next;
        }
    }

    /**
     * An iterator that starts at the head of the map and only looks one node ahead,
     * so entries added while iterating are reached as well.
     */
    private class ForwardIterator implements Iterator, NodeRemovalListener {

        /**
         * current is the last returned node. On removal it moves to its predecessor, so the next
         * call resumes at the removed node's successor. If the head is removed, iteration restarts
         * from the new head.
         */
        private Node current;
        private boolean atStart = true;

        @Override
        public void onNodeRemoved(Node node) {
            if (node == current) {
                current = current.prev;
                atStart = current == null;
            }
        }

        @Override
        public Entry next() {
            if (atStart) {
                atStart = false;
                current = head;
            } else if (current != null) {
                current = current.next;
            }
            // Returns null when nothing follows.
            return current;
        }

        @Override
        public boolean hasNext() {
            // Looks only one node ahead, so entries appended after current are still reached.
            return atStart ? LinkedMap.this.head != null
                    : current != null && current.next != null;
        }

    }

    static class Node implements Entry {

        final Object key, value;
        Node next, prev;

        Node(Object key, Object value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public boolean equals(Object that) {
            if (that == this) {
                return true;
            }

            if (!(that instanceof Node)) {
                return false;
            }

            Node other = (Node) that;
            // Both key and value must be non-null for equals and hashCode.
            return key.equals(other.key) && value.equals(other.value);
        }

        @Override
        public Object getKey() {
            return key;
        }

        @Override
        public Object getValue() {
            return value;
        }

        @Override
        public int hashCode() {
            return key.hashCode() ^ value.hashCode();
        }

        @Override
        public Object setValue(Object value) {
            // Entries are immutable.
            throw new UnsupportedOperationException("An entry modification is not supported");
        }

        @Override
        public String toString() {
            return key + "=" + value;
        }

    }

    /**
     * Implemented by iterators that must be told when a node is removed from the map.
     */
    interface NodeRemovalListener {

        /**
         * Invoked before a node is unlinked from the map.
         *
         * @param node the node about to be removed
         */
        void onNodeRemoved(Node node);

    }

}
