/*
 * Unbounded linked queue of non-null objects. Both ends start at one empty stub node. offer
 * atomically swaps the producer pointer to a new node and then links the old tail to it. poll
 * moves the consumer pointer to the next node and takes its value, so that node becomes the new
 * stub. Producers may race through getAndSet, but poll reads and moves the consumer end without
 * any atomic compare, so it expects one consumer at a time.
 */
package linkedqueue;

import java.util.concurrent.atomic.AtomicReference;

import queue.SimpleQueue;

public final class NodeQueue implements SimpleQueue {
    private final AtomicReference producerNode = new AtomicReference();
    private final AtomicReference consumerNode = new AtomicReference();

    /**
     * Consumer and producer share one stub, so a new queue is empty under the pointer test in
     * isEmpty.
     */
    public NodeQueue() {
        Node node = new Node();
        setConsumerNode(node);
        swapProducerNode(node);
    }

    Node getConsumerNode() {
        return (Node) this.consumerNode.get();
    }

    Node peekConsumerNode() {
        return (Node) this.consumerNode.get();
    }

    Node getProducerNode() {
        return (Node) this.producerNode.get();
    }

    void setConsumerNode(Node node) {
        this.consumerNode.lazySet(node);
    }

    Node swapProducerNode(Node node) {
        return (Node) this.producerNode.getAndSet(node);
    }

    @Override
    public void clear() {
        // Drains by polling and stops as soon as poll returns null or the two ends meet.
        while (poll() != null && !isEmpty()) {
            ;
        }
    }

    @Override
    public boolean isEmpty() {
        return peekConsumerNode() == getProducerNode();
    }

    @Override
    public boolean offer(Object obj) {
        // Null is refused because poll uses null to mean empty.
        if (obj == null) {
            throw new NullPointerException("Null is not a valid element");
        }
        Node node = new Node(obj);
        // Between the swap and the link, the old tail has no next node yet; poll waits out that
        // gap.
        swapProducerNode(node).setNext(node);
        return true;
    }

    @Override
    public Object poll() {
        Node consumerNode = getConsumerNode();
        Node next = consumerNode.getNext();
        if (next != null) {
            Object takeValue = next.takeValue();
            setConsumerNode(next);
            return takeValue;
        } else if (consumerNode != getProducerNode()) {
            // The producer has already moved past this node but has not linked it yet, so
            // busy-wait until the link appears.
            do {
                next = consumerNode.getNext();
            } while (next == null);
            Object takeValue2 = next.takeValue();
            setConsumerNode(next);
            return takeValue2;
        } else {
            return null;
        }
    }

    /**
     * The inherited reference is the next link; value is a plain field that takeValue clears so a
     * consumed stub holds no element.
     */
    static final class Node extends AtomicReference {
        private static final long serialVersionUID = 2404266111789071508L;
        private Object value;

        Node() {
        }

        Node(Object obj) {
            setValue(obj);
        }

        public Object takeValue() {
            Object value = getValue();
            setValue(null);
            return value;
        }

        public Object getValue() {
            return this.value;
        }

        public Node getNext() {
            return (Node) get();
        }

        public void setNext(Node node) {
            lazySet(node);
        }

        public void setValue(Object obj) {
            this.value = obj;
        }
    }
}
