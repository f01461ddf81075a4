package net.pellara.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import net.pellara.demo.R;

/**
 * Draws a numColumns × numRows grid over the view. It fills the cells marked in grid[column][row],
 * which a tap marks, and draws lines only between cells, none on the outer edges.
 */
public class PixelGridView extends View {

    private int numColumns = 20;
    private int numRows = 20;

    private int cellWidth;
    private int cellHeight;
    private boolean[][] grid;                           //заполненные клетки на вью

    private Paint paint = new Paint();

    public PixelGridView(Context context) {
        this(context, null);
    }

    public PixelGridView(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(getResources().getColor(R.color.colorGrid));
    }

    private void rebuildGrid(){
        // A count below 1 leaves the previous grid and cell sizes in place.
        if (numColumns < 1 || numRows < 1)
            return;

        //размер отдной клетки в px
        cellWidth = getWidth() / numColumns;
        cellHeight = getHeight() / numRows;

        // A new all-false array indexed [column][row], so every rebuild discards the filled cells.
        grid = new boolean[numColumns][numRows];
        invalidate();
    }

    public int getNumColumns() {
        return numColumns;
    }

    public int getNumRows() {
        return numRows;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(getResources().getColor(R.color.transparent));

        //не рисовать, если нет элементов
        if ((numColumns == 0) || (numRows == 0))
            return;
        //ширина холста
        int width = getWidth();
        int height = getHeight();

        for (int column = 0; column < numColumns; column++) {
            for (int row = 0; row < numRows; row++) {
                if (grid[column][row]) {
                    canvas.drawRect(column * cellWidth, row * cellHeight,
                            (column + 1) * cellWidth, (row + 1) * cellHeight, paint);
                }
            }
        }

        // Starts at 1, so no line is drawn on the left or top edge.
        for (int column = 1; column < numColumns; column++) {
            canvas.drawLine(column * cellWidth, 0, column * cellWidth, height, paint);
        }

        for (int row = 1; row < numRows; row++) {
            canvas.drawLine(0, row * cellHeight, width, row * cellHeight, paint);
        }
    }

    @Override
    protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
        rebuildGrid();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int column = (int) (event.getX() / cellWidth);
            int row = (int) (event.getY() / cellHeight);
            // A tap past the last whole cell, in the strip onDraw leaves empty, marks nothing.
            if (column < numColumns && row < numRows)
                grid[column][row] = true;
            invalidate();
        }
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * Rebuilds at once using the current view size.
     */
    public void setNumColumns(int numColumns) {
        this.numColumns = numColumns;
        rebuildGrid();
    }

    public void setNumRows(int numRows) {
        this.numRows = numRows;
        rebuildGrid();
    }
}
