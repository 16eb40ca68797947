/*
 * After the rows are drawn, dispatchDraw asks the sectioned adapter for the header of the first
 * visible row's section, reusing the previous header view. It sizes that header to the list's
 * width and paints it at the top. When the second visible row is a header already inside that
 * height, the pinned header moves up by the overlap.
 */
package com.caldanor.sectionlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView over a SectionedBaseAdapter that keeps the header of the section at its top pinned
 * there while the list scrolls; the next section's header pushes it up.
 */
public class PinnedHeaderListView extends ListView {

    private View header;

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!(getAdapter() instanceof SectionedBaseAdapter) || getChildCount() == 0) {
            return;
        }
        SectionedBaseAdapter adapter = (SectionedBaseAdapter) getAdapter();
        int first = getFirstVisiblePosition();
        header = adapter.getSectionHeaderView(adapter.getSectionForPosition(first), header, this);
        header.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        header.layout(0, 0, getWidth(), header.getMeasuredHeight());
        int offset = 0;
        View next = getChildAt(1);
        if (next != null && adapter.isSectionHeader(first + 1) && next.getTop() < header.getHeight()) {
            // A 40-pixel header with the next header's top at 25 gives offset −15, so only its
            // lower 25 pixels show.
            offset = next.getTop() - header.getHeight();
        }
        canvas.save();
        canvas.translate(0, offset);
        header.draw(canvas);
        canvas.restore();
    }
}
