/*
 * Packs the loaded atoms into rows of COLUMNS cells. The adapter sees the rounded-up row count,
 * each row is a LinearLayout of COLUMNS inflated cells, and each cell is filled with the list
 * frame's bind, so clicks and images work as in the list. The picture width shrinks to a column's
 * share of the screen.
 */
package com.dormevio.zhiyue.android.view.activity.main.grid;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameStatus;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameContext;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.activity.main.list.MainListFrameEvent;
import com.dormevio.zhiyue.android.view.ayncio.CardLinkFetcher;

/**
 * Shows the feed as a grid of pictures, COLUMNS a row, with or without their titles.
 */
public class MainGridFrameEvent extends MainListFrameEvent {
    static final int COLUMNS = 3;

    final boolean showTitle;

    public MainGridFrameEvent(CardLinkFetcher dataFetcher, MainMeta metaData, MainFrameContext context,
            ViewGroup contentRoot, IMainFrameStatus frameStatus, boolean showTitle) {
        super(null, dataFetcher, metaData, context, contentRoot, frameStatus);
        this.showTitle = showTitle;
    }

    @Override
    protected int getRowCount() {
        // Rounds up: 7 atoms give (7 + 2) / 3 = 3 rows, the last holding one cell; 0 atoms give 0
        // rows.
        return (super.getRowCount() + COLUMNS - 1) / COLUMNS;
    }

    @Override
    protected View getRow(int position, View row, ViewGroup parent) {
        LinearLayout cells = (LinearLayout) row;
        // A recycled row already has its COLUMNS cells, so cells are inflated only for a new row.
        if (cells == null) {
            cells = new LinearLayout(parent.getContext());
            for (int i = 0; i < COLUMNS; i++)
                cells.addView(context.getInflater().inflate(R.layout.main_grid_item, cells, false));
        }
        for (int i = 0; i < COLUMNS; i++) {
            // Row 2 covers atoms 6, 7 and 8; an index past the end of atoms gives a null atom and
            // a blank cell.
            int index = position * COLUMNS + i;
            CardMetaAtom atom = index < atoms.size() ? atoms.get(index) : null;
            View cell = cells.getChildAt(i);
            // 最后一行空出的格子
            cell.setVisibility(atom == null ? View.INVISIBLE : View.VISIBLE);
            if (atom != null) {
                bind(cell, atom);
                // bind always fills the title, so it is hidden here afterwards when showTitle is
                // false.
                cell.findViewById(R.id.article_item_title).setVisibility(showTitle ? View.VISIBLE : View.GONE);
            }
        }
        return cells;
    }

    @Override
    protected int getImageWidth() {
        // Used only when the cell's picture has no fixed width: a 1080-pixel-wide screen gives 360
        // pixels a picture.
        return super.getImageWidth() / COLUMNS;
    }
}
