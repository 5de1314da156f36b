// Stand-in for the support library's LinearLayoutManager (not served by any registry): gives the RecyclerView stand-in its orientation.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int VERTICAL = RecyclerView.VERTICAL;

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        // reverseLayout is ignored; the support library reverses the items when it is true.
        mOrientation = orientation;
    }
}
