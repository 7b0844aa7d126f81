/*
 * Asks its StaggeredGridLayoutManager to recompute span assignments on every scroll-state change,
 * so the staggered grid re-lays its items.
 */
package net.rennorel.photoediting.ui;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import kotlin.jvm.internal.Intrinsics;

public final class ScrollListener extends RecyclerView.OnScrollListener {
    final StaggeredGridLayoutManager layoutManager;

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
        super.onScrollStateChanged(recyclerView, newState);
        // Needed because TemplateActivity sets GAP_HANDLING_NONE, and with that setting the
        // manager leaves gaps as they are.
        this.layoutManager.invalidateSpanAssignments();
    }

    ScrollListener(StaggeredGridLayoutManager manager) {
        super();
        this.layoutManager = manager;
    }
}
