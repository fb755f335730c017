/*
 * Shows a table as a grid: one header row of column titles, then one row per record, each cell a
 * single line of white text, with thin dividers drawn between rows and columns. setValues sets the
 * column count and the row count (header plus records), hands both lists to the adapter, and hides
 * the view when there are no records. onMeasure fixes the height from the row count, and
 * onSizeChanged stores the size that onDraw uses to place the dividers. The adapter turns each
 * flat grid position into either a header title or a record value looked up by column id.
 */
package com.jalrovik.uisdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.jalrovik.uisdk.R;
import com.jalrovik.uisdk.utils.SizeConvert;

import java.util.List;
import java.util.Map;

/**
 * 显示字符串的表格
 */

public class StringMatrixView extends GridView {


    public static final String EMPTY_TEXT = "----";
    /**
     * One fixed cell height of 30dp, shared by measuring, divider drawing and the cell views, so
     * that rows and dividers line up.
     */
    private static final int mCellHeight = SizeConvert.dp2px(30.0F);

    private int mRows;
    private Paint mDividerPaint;
    private int mViewWidth;
    private int mViewHeight;
    private RectF mTmpRect;
    private StringAdapter adapter;

    public StringMatrixView(Context context) {
        super(context);
        init(context);
    }

    public StringMatrixView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StringMatrixView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        adapter = new StringAdapter(context);
        setAdapter(adapter);
        setBackgroundResource(R.drawable.bg_statistics_cell);
        mDividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mDividerPaint.setColor(getResources().getColor(R.color.black_20));
        mDividerPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height ignores the height spec and is rows times cell height. For example, 3 records
        // give 4 rows, so 120dp. With mRows at zero the view measures zero tall, and onDraw then
        // returns early.
        int h = mCellHeight * mRows;
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), h);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mViewWidth = w;
        mViewHeight = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mViewWidth == 0 || mViewHeight == 0) {
            return;
        }
        if (mTmpRect == null) {
            mTmpRect = new RectF();
        }

        // Dividers start at i = 1, so each one sits on an inner row boundary and none is drawn on
        // the top edge. Each is 2px tall and centred on y.
        int rowCount = mViewHeight / mCellHeight;
        // 绘制水平分隔线
        mTmpRect.left = 0;
        mTmpRect.right = mViewWidth;

        for (int i = 1; i < rowCount; i++) {
            int y = i * mCellHeight;
            mTmpRect.top = y - 1;
            mTmpRect.bottom = y + 1;
            canvas.drawRect(mTmpRect, mDividerPaint);
        }
        // 绘制竖直分隔线
        int columnCount = getNumColumns();
        int columnWidth = getColumnWidth();
        mTmpRect.top = 0;
        mTmpRect.bottom = mViewHeight;
        // Vertical lines are placed at multiples of the column width, measured from the left edge.
        for (int i = 1; i < columnCount; i++) {
            int x = i * columnWidth;
            mTmpRect.left = x - 1;
            mTmpRect.right = x + 1;
            canvas.drawRect(mTmpRect, mDividerPaint);
        }
    }

    /**
     * 设置并显示视图
     *
     * @param cols   第一个是字段id，第二个字段名称
     * @param values 表格的每一行数据，方便拿出来展示
     */
    public void setValues(List<Pair<String, String>> cols, List<Map<String, Object>> values) {

        int columnCount = cols == null ? 0 : cols.size();
        setNumColumns(columnCount);
        // The header row is counted only when cols is non-null. For example, cols with 2 records
        // gives 3 rows.
        mRows = cols == null ? 0 : (1 + (values == null ? 0 : values.size()));
        adapter.updateValues(cols, values);
        // Visibility depends on values alone, so columns given without any records hide the whole
        // grid.
        setVisibility((values == null || values.isEmpty()) ? GONE : VISIBLE);
    }

    static class StringAdapter extends BaseAdapter {
        private final Context context;
        private List<Pair<String, String>> mCols;
        private List<Map<String, Object>> mValues;

        public StringAdapter(Context context) {
            this.context = context;
        }

        public void updateValues(List<Pair<String, String>> cols, List<Map<String, Object>> values) {
            // Only the list references are kept. notifyDataSetChanged makes the GridView ask again
            // for the count and the cells.
            mCols = cols;
            mValues = values;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            if (mCols == null || mValues == null) {
                return 0;
            }
            // For example, 3 columns and 2 records give 9 cells: 3 header cells and 6 value cells.
            return mCols.size() * (1 + mValues.size());
        }

        @Override
        public String getItem(int position) {
            if (mCols == null || mValues == null) {
                return null;
            }
            String value = null;
            // The first mCols.size() positions are the header and show the second element of each
            // pair as the title.
            if (position < mCols.size()) {
                value = mCols.get(position).second;
            } else {
                // For example, with 3 columns, position 7 gives row 7/3-1 = 1 and col 1. That is
                // the second record's value for the id of the second column.
                int row = position / mCols.size() - 1;
                int col = position % mCols.size();
                Object cellValue = mValues.get(row).get(mCols.get(col).first);

                // A missing value shows blank text in the first column and EMPTY_TEXT in any other
                // column.
                if (cellValue == null) {
                    if (col != 0) {
                        value = EMPTY_TEXT;
                    } else {
                        value = null;
                    }
                } else {
                    value = String.valueOf(cellValue);
                }
            }
            return value;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView itemView = new TextView(context);
            // The cell height equals mCellHeight, so the cells match the divider positions in
            // onDraw. The padding is in raw pixels.
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mCellHeight);
            itemView.setLayoutParams(lp);
            itemView.setGravity(Gravity.CENTER);
            itemView.setEllipsize(TextUtils.TruncateAt.END);
            itemView.setPadding(5, 0, 5, 0);
            itemView.setText(getItem(position));
            itemView.setTextSize(13);
            itemView.setTextColor(Color.WHITE);
            itemView.setSingleLine(true);
            return itemView;
        }
    }
}
