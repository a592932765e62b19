/*
 * Callback for a click on the item at a list position.
 */
package com.elnetro.osmitalia.net;

public interface OnItemClickListener {
    void onItemClick(int position);
}
