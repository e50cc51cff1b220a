/*
 * Callback that receives the layout position SnappingRecyclerView snapped to its center.
 */
package com.zalrodor.components.controls;

public interface RecyclerViewSnapListener {
    void snappedToCenter(int position);
}
