/*
 * Callback for a tapped list item, given its position and view.
 */
package app.chat;

import android.view.View;

public interface OnItemClickListener {
    public void onItemClick(int position, View v);
}
