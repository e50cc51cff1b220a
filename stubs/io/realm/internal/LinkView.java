// Stand-in for Realm written for this project: the list of linked rows held in one list cell of a table.
package io.realm.internal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LinkView {
    /** Views handed out by native pointer: the index here is the pointer. */
    private static final List<LinkView> nativeViews = new ArrayList<LinkView>();

    private final Table owner;
    private final Table target;
    private List<Long> targetRows = new ArrayList<Long>();
    private long nativePtr = -1;

    LinkView(Table owner, Table target) {
        this.owner = owner;
        this.target = target;
    }

    public Table getTargetTable() {
        return target;
    }

    public synchronized long size() {
        return targetRows.size();
    }

    public synchronized long getTargetRowIndex(long pos) {
        return targetRows.get((int) pos);
    }

    public synchronized void add(long rowIndex) {
        insert(targetRows.size(), rowIndex);
    }

    public synchronized void insert(long pos, long rowIndex) {
        owner.checkWrite();
        if (!target.isAttached(rowIndex)) {
            throw new IllegalArgumentException("Row " + rowIndex + " of " + target.getName() + " does not exist.");
        }
        targetRows.add((int) pos, rowIndex);
    }

    public synchronized void clear() {
        owner.checkWrite();
        targetRows.clear();
    }

    synchronized void removeTarget(long rowIndex) {
        targetRows.removeAll(Collections.singleton(rowIndex));
    }

    synchronized List<Long> copyTargets() {
        return new ArrayList<Long>(targetRows);
    }

    synchronized void restoreTargets(List<Long> saved) {
        targetRows = saved;
    }

    /**
     * The pointer is the view's index in nativeViews, and the view stays listed for the life of
     * the process, unlike Realm, where it is a native address.
     */
    long getNativePtr() {
        synchronized (nativeViews) {
            if (nativePtr == -1) {
                nativePtr = nativeViews.size();
                nativeViews.add(this);
            }
            return nativePtr;
        }
    }

    private static LinkView view(long nativePtr) {
        synchronized (nativeViews) {
            return nativeViews.get((int) nativePtr);
        }
    }

    public static void nativeAdd(long nativeLinkViewPtr, long rowIndex) {
        view(nativeLinkViewPtr).add(rowIndex);
    }

    public static void nativeClear(long nativeLinkViewPtr) {
        view(nativeLinkViewPtr).clear();
    }
}
