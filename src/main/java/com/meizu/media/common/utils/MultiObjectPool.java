package com.meizu.media.common.utils;

import java.util.LinkedList;

/**
 * This will be like that
 *
 *   RootNode               TypeNode-1          TypeNode-2          TypeNode-3
 * +----------+    +--+    +--+--+--+--+    +--+--+--+--+    +--+--+--+--+--+
 * |   name   | -> |  | -> |  |  |  |o-|--->|  |  |  |o-|----|  |  |  |  |X |
 * |   link   |--->++-+    +-++-+--+--+    +-++-+--+--+    +--+--+--+--+--+
 * +----------+    |        |  |          |
 *                 V        V  V          V
 *                 O        O  O          O
 */
public class MultiObjectPool {

    /**
     * A type node correspond some object list.
     *
     */
    class TypeNode {
        String name;
        String key;
        int size;
        ObjectNode link;
        TypeNode next;

        TypeNode() {
            this(null);
        }

        TypeNode(String name) {
            this(name, null);
        }

        TypeNode(String objName, String key) {
            this.name = objName;
            this.key = key;
        }
    }

    /**
     * An object node is a value node.
     *
     */
    class ObjectNode {
        Object object;
        ObjectNode next;
        ObjectNode prev;
    }

    private static final boolean DEBUG = false;
    //如果需要对递归引用类型建池，那么请增加（优化）LRU算法
    private static final int LRU_SIZE = 5;
    /**
     * Per-type cap: once a type holds 300 objects, further puts for it are dropped.
     */
    private static final int OBJ_MAX_NUM = 300;
    private static MultiObjectPool sInstance;

    private LinkedList<ObjectNode> mNodesPool;
    private TypeNode mRoot;

    private MultiObjectPool() {
        mNodesPool= new LinkedList<ObjectNode>();
    }

    /**
     * Gets instance of the pool.
     *
     * @return the instance of the pool.
     */
    public static synchronized MultiObjectPool getInstance() {
        if (sInstance == null) {
            sInstance = new MultiObjectPool();
        }
        // Idempotent; the root is created only once.
        sInstance.initRoot();
        return sInstance;
    }

    private void initRoot() {
        if (mRoot == null) {
            mRoot = new TypeNode();

        }
    }

    /**
     * Fetches a type object model.
     *
     * @param type the type
     * @return the type object
     */
    public synchronized Object getObject(Class<?> type) {
        return getObject(type, null);
    }

    /**
     * Fetches an object with type and an additional key.
     *
     * @param type the type
     * @param key the key
     * @return an object with specifies type and key of null if the object does
     *         not exist.
     */
    public synchronized Object getObject(Class<?> type, String key) {
        // A null key matches any key of that type. The search stops at the first matching type
        // node, even if that node is empty.
        Object retObj = null;
        String name = type.getName();
        TypeNode cur = mRoot.next;
        TypeNode prev = mRoot;
        while (cur != null) {
            if (cur.name.equals(name) && (key == null || key.equals(cur.key))) {
                retObj = removeObjectNode(cur);
                break;
            } else {
                cur = cur.next;
                prev = prev.next;
            }
        }

        // Only a successful fetch moves the node to the front; prev trails cur so the unlink is
        // constant time.
        if (retObj != null && cur != mRoot.next) {
            prev.next = cur.next;
            cur.next = mRoot.next;
            mRoot.next = cur;
        }
        return retObj;
    }

    /**
     * Puts an object to pool.
     *
     * @param obj the object to put.
     */
    public synchronized void putObject(Object obj) {
        putObject(obj, null);
    }

    /**
     * Puts an object to pool with an additional key.
     *
     * @param obj the object to put
     * @param key the key.
     */
    public synchronized void putObject(Object obj, String key) {
        // The runtime class name is used, so an object stored as a subclass is found only through
        // that exact class.
        String name = obj.getClass().getName();
        // If the pool has no type node yet, add the new entry node
        if (mRoot.next == null) {
            TypeNode entry = new TypeNode(name, key);
            addObjectNode(entry, obj);
            mRoot.next = entry;
        } else {
            TypeNode cur = mRoot.next;
            TypeNode prev = mRoot;
            for (int i = 1; i < LRU_SIZE && cur != null; i++) {
                if (cur.name.equals(name) &&
                        (key == null || key.equals(cur.key))) {
                    addObjectNode(cur, obj);
                    if (cur != mRoot.next) {
                        prev.next = cur.next;
                        cur.next = mRoot.next;
                        mRoot.next = cur;
                    }
                    return;
                }
                if (i < LRU_SIZE) {
                    cur = cur.next;
                    prev = prev.next;
                }
            }

            // The fifth node and everything after it are dropped, leaving four nodes ahead of the
            // new front entry.
            if (cur != null && LRU_SIZE + 1 > 5) {
                recycleTypeNode(cur);
                prev.next = null;
            }
            TypeNode entry = new TypeNode(name, key);
            entry.next = mRoot.next;
            mRoot.next = entry;
            addObjectNode(entry, obj);
        }
    }

    /**
     * Adds an object node.
     *
     * @param entry the type node
     * @param obj the object
     */
    private void addObjectNode(TypeNode entry, Object obj) {
        // New objects are pushed at the head, so objects come back out in LIFO order.
        if (entry.size < OBJ_MAX_NUM) {
            ObjectNode head = entry.link;
            ObjectNode cur;
            if (mNodesPool.size() > 0) {
                cur = mNodesPool.removeFirst();
            } else {
                cur = new ObjectNode();
            }

            cur.object = obj;
            entry.link = cur;
            cur.next = head;
            entry.size++;
        }
    }

    /**
     * Removes an object node.
     *
     * @param entry the node
     * @return the removed object.
     */
    private Object removeObjectNode(TypeNode entry) {
        Object retObj = null;
        // size > 0 implies link is non-null. The emptied shell goes back to mNodesPool.
        if (entry.size > 0) {
            ObjectNode head = entry.link.next;
            ObjectNode cur = entry.link;
            entry.link = head;
            entry.size--;
            cur.next = null;
            retObj = cur.object;
            mNodesPool.addLast(cur);
        }
        return retObj;
    }

    /**
     * Recycles a type node.
     *
     * @param entry the type node
     */
    private void recycleTypeNode(TypeNode entry) {
        // Breaks the chain's next links one by one.
        ObjectNode cur = entry.link;
        while (cur != null) {
            ObjectNode temp = cur;
            cur = cur.next;
            temp.next = null;
        }
    }

    /**
     * Recycles all.
     */
    public synchronized void recycleAll() {
        // Every type node is dropped while the root sentinel stays; mNodesPool is left as it is.
        TypeNode first = mRoot.next;
        while (first != null) {
            TypeNode current = first;
            TypeNode temp = current.next;
            recycleTypeNode(current);
            current.next = null;
            first = temp;
        }
        mRoot.next = null;
    }

    /**
     * Traverses all type nodes and logs their object counts.
     */
    public void traverseAll() {
        // Prints each type name followed by the numbers 1..n, one per stored object.
        TypeNode entry = mRoot.next;
        while (entry != null) {
            ObjectNode link = entry.link;
            printLog(entry.name + ":");
            int count = 1;
            while (link != null) {
                link = link.next;
                printLog(count + " ");
                count++;
            }
            printlnLog("");
            entry = entry.next;
        }
    }

    void printLog(String str) {
    }

    void printlnLog(String str) {
    }
}
