package com.jalrovik.uisdk.share.whiteboard.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.log.L;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.TextureView;

import com.valvirex.sdk.model.BaseMessage;
import com.valvirex.sdk.model.LineMessage;
import com.valvirex.util.JsonUtil;
import com.jalrovik.uisdk.annotation.PalettePresenter;
import com.jalrovik.uisdk.annotation.XyLine;
import com.jalrovik.uisdk.share.whiteboard.message.PenType;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The shared whiteboard. Lines are kept in board coordinates (the board's resolution, 1280x720
 * unless set) and drawn into a board bitmap, which is shown scaled to fit this view, centred.
 * Lines come from the whiteboard server as messages (type 1 a line, 2 clear, 7 a page change) and
 * from touches with the local pen; a local line is sent through WhiteBoardViewListener when it
 * ends. Colours are RGB without alpha: width 3 draws opaque, width 18 half transparent, and
 * colour 0 erases.
 */
public class WhiteBoardTextureView extends TextureView implements TextureView.SurfaceTextureListener {

    private static final String TAG = "WhiteBoardTextureView";

    /**
     * Type numbers as the whiteboard server sends them. Other types are logged and not drawn.
     */
    private static final int MESSAGE_LINE = 1;
    private static final int MESSAGE_CLEAR = 2;
    private static final int MESSAGE_PAGE_LIST = 7;

    private int boardWidth = 1280;
    private int boardHeight = 720;
    private Bitmap boardBitmap;
    private Canvas boardCanvas;
    /** All lines on the board by cid, in drawing order. */
    private final Map<String, XyLine> lines = new LinkedHashMap<>();

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private final Paint boardPaint = new Paint();
    private final PorterDuffXfermode eraserMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    private final RectF boardRect = new RectF();

    /**
     * Only the low 24 bits are sent. The alpha comes from the pen width when drawing.
     */
    private long localColor;
    private PenType localPenType = PenType.OPAQUE;
    private XyLine localLine;

    private String deviceUrl;
    private boolean paused;
    /** Lines over shared content: the board is clear instead of white. */
    private boolean overContent;
    private WhiteBoardViewListener whiteBoardViewListener;

    public WhiteBoardTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        boardPaint.setFilterBitmap(true);
        setSurfaceTextureListener(this);
        // The board bitmap exists before any surface does, so lines that arrive early are drawn
        // and then shown once the surface is available.
        createBoard();
    }

    public void setWhiteBoardViewListener(WhiteBoardViewListener listener) {
        whiteBoardViewListener = listener;
    }

    /**
     * @param color RGB without alpha
     */
    public void setLocalColor(long color) {
        localColor = color;
    }

    public void setCurrentLocalPenType(PenType penType) {
        localPenType = penType;
    }

    public void setOverContent(boolean overContent) {
        this.overContent = overContent;
        // Not opaque over content, so the cleared board lets what is behind the view show through.
        setOpaque(!overContent);
        render();
    }

    /**
     * A board of another size is drawn again from its lines.
     */
    public void setWhiteBoardResolution(int width, int height) {
        // Sizes of zero or less, and the same size, change nothing. Lines are drawn again at their
        // stored coordinates and are not rescaled to the new size.
        if (width <= 0 || height <= 0 || (width == boardWidth && height == boardHeight)) {
            return;
        }
        boardWidth = width;
        boardHeight = height;
        createBoard();
        for (XyLine line : lines.values()) {
            drawXyLine(line);
        }
        render();
    }

    /**
     * Another board starts empty.
     */
    public void setDeviceUrl(String url) {
        L.i(TAG, "setDeviceUrl: " + url);
        // The first url keeps any lines already received. A null url after a set one counts as
        // another board and clears.
        if (deviceUrl != null && !deviceUrl.equals(url)) {
            clearLines();
        }
        deviceUrl = url;
    }

    public void onMessage(String message) {
        handleMessage(message);
        render();
    }

    /**
     * @param messages a list of message strings, as the whiteboard connection batches pen messages
     */
    public void onMessages(Object messages) {
        // Anything but a List is ignored, and elements that are not strings are skipped. The whole
        // batch is shown with one render.
        if (!(messages instanceof List)) {
            return;
        }
        for (Object message : (List<?>) messages) {
            if (message instanceof String) {
                handleMessage((String) message);
            }
        }
        render();
    }

    private void handleMessage(String message) {
        BaseMessage baseMessage;
        try {
            // A message that fails to parse is logged and skipped, and the rest of a batch goes
            // on.
            baseMessage = JsonUtil.toObject(message, BaseMessage.class);
        } catch (Exception e) {
            L.e(TAG, "bad whiteboard message: " + message);
            return;
        }
        if (baseMessage == null) {
            return;
        }
        switch (baseMessage.getType()) {
            case MESSAGE_LINE:
                LineMessage lineMessage = JsonUtil.toObject(message, LineMessage.class);
                // A line already on the board (all lines are sent again after a sync) is not drawn
                // twice, which would darken half transparent ones.
                if (lineMessage.getCid() == null || lines.containsKey(lineMessage.getCid())) {
                    return;
                }
                XyLine line = PalettePresenter.toXyLine(lineMessage);
                // Kept by cid so the board can be drawn again after a resize.
                lines.put(line.cid, line);
                drawXyLine(line);
                break;
            case MESSAGE_CLEAR:
                clearLines();
                break;
            case MESSAGE_PAGE_LIST:
                // Another page: its lines are requested again by the connection.
                clearLines();
                break;
            default:
                L.i(TAG, "whiteboard message not drawn: " + message);
                break;
        }
    }

    /**
     * A touch in this view's coordinates with the local pen: down starts a line, move extends it,
     * up ends it and sends it.
     */
    public void onTouch(int action, float x, float y) {
        // boardRect follows the view size, so it is worked out on every touch. While the view has
        // no size, touches are ignored.
        updateBoardRect();
        if (boardRect.isEmpty()) {
            return;
        }
        // View 640x720 with board 1280x720: the scale is 0.5 and boardRect runs from (0,180) to
        // (640,540). A touch at (320,360) maps to (640,360), the board centre. Touches outside the
        // board are not clamped.
        float scale = boardRect.width() / boardWidth;
        Point point = new Point(Math.round((x - boardRect.left) / scale), Math.round((y - boardRect.top) / scale));
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // The eraser is sent as colour 0. Other colours lose their alpha bits.
                int color = localPenType == PenType.ERASER ? 0 : (int) (localColor & 0xFFFFFF);
                // A fresh cid, stored before sending, lets the server's echo of this line be
                // recognised and not drawn twice.
                localLine = new XyLine(UUID.randomUUID().toString(), color, localPenType.width);
                localLine.points.add(point);
                break;
            case MotionEvent.ACTION_MOVE:
                // A move, up or cancel with no line started by a down is ignored.
                if (localLine != null) {
                    addLocalPoint(point);
                }
                break;
            case MotionEvent.ACTION_UP:
            // A cancel ends and sends the line just as up does.
            case MotionEvent.ACTION_CANCEL:
                if (localLine != null) {
                    addLocalPoint(point);
                    finishLocalLine();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Draws only the new segment, so a half transparent line is not painted over itself while it
     * is drawn; the whole line is drawn when the board is drawn again.
     */
    private void addLocalPoint(Point point) {
        // With no board (after destroy()), the point is dropped.
        if (boardCanvas == null) {
            return;
        }
        Point last = localLine.points.get(localLine.points.size() - 1);
        localLine.points.add(point);
        Path path = new Path();
        path.moveTo(last.x, last.y);
        path.lineTo(point.x, point.y);
        setLinePaint(localLine);
        boardCanvas.drawPath(path, linePaint);
        render();
    }

    private void finishLocalLine() {
        XyLine line = localLine;
        localLine = null;
        // Stored before sending, so an echo from the server is skipped as a line already on the
        // board.
        lines.put(line.cid, line);
        // Points are flattened to x,y pairs: (3,4),(5,6) becomes [3,4,5,6].
        float[] points = new float[line.points.size() * 2];
        for (int i = 0; i < line.points.size(); i++) {
            points[i * 2] = line.points.get(i).x;
            points[i * 2 + 1] = line.points.get(i).y;
        }
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("type", MESSAGE_LINE);
        message.put("cid", line.cid);
        message.put("points", points);
        message.put("color", line.color);
        message.put("width", line.width);
        // Not rendered here, because each segment was already drawn and shown by addLocalPoint.
        send(JsonUtil.toJson(message));
    }

    /**
     * Clears the board for everyone: here, and through the server for the others.
     */
    public void clear() {
        clearLines();
        render();
        send(JsonUtil.toJson(new BaseMessage(MESSAGE_CLEAR)));
    }

    /**
     * The whiteboard has ended: the board is emptied, and the next one starts afresh.
     */
    public void close() {
        // Unlike clear(), nothing is sent. With deviceUrl null, the next setDeviceUrl keeps lines
        // received before it.
        clearLines();
        localLine = null;
        deviceUrl = null;
        render();
    }

    public void pause() {
        // While paused, messages are still drawn into the board bitmap. resume() shows them.
        paused = true;
    }

    public void resume() {
        paused = false;
        render();
    }

    /**
     * With the bitmap gone, render() and drawing skip their work. Dropping the listener stops
     * anything more being sent.
     */
    public void destroy() {
        paused = true;
        whiteBoardViewListener = null;
        lines.clear();
        if (boardBitmap != null) {
            boardBitmap.recycle();
            boardBitmap = null;
            boardCanvas = null;
        }
    }

    private void send(String message) {
        if (whiteBoardViewListener != null) {
            whiteBoardViewListener.onWhiteBoardMessageSend(message);
        }
    }

    private void createBoard() {
        // The old bitmap is recycled and the new one starts empty. The caller draws the lines
        // again.
        if (boardBitmap != null) {
            boardBitmap.recycle();
        }
        // ARGB_8888 keeps untouched and erased pixels transparent over content. 1280x720 takes
        // 3,686,400 bytes.
        boardBitmap = Bitmap.createBitmap(boardWidth, boardHeight, Bitmap.Config.ARGB_8888);
        boardCanvas = new Canvas(boardBitmap);
    }

    private void clearLines() {
        lines.clear();
        if (boardBitmap != null) {
            // Cleared to transparent, not white. render() paints white under the board, so erased
            // strokes show that white.
            boardBitmap.eraseColor(Color.TRANSPARENT);
        }
    }

    private void setLinePaint(XyLine line) {
        // A colour without alpha bits sets alpha 0, so setAlpha must come after setColor. The
        // eraser's alpha does not matter under CLEAR.
        linePaint.setColor(line.color);
        if (line.color == 0) {
            // CLEAR makes the stroke's pixels transparent whatever the colour.
            linePaint.setXfermode(eraserMode);
        } else {
            linePaint.setXfermode(null);
            // 127 is about half. Every width other than 18 draws opaque.
            linePaint.setAlpha(line.width == PenType.TRANSLUCENT.width ? 127 : 255);
        }
        linePaint.setStrokeWidth(line.width);
    }

    private void drawXyLine(XyLine line) {
        // A line without points draws nothing.
        if (boardCanvas == null || line.points.isEmpty()) {
            return;
        }
        Path path = new Path();
        for (int i = 0; i < line.points.size(); i++) {
            Point point = line.points.get(i);
            if (i == 0) {
                path.moveTo(point.x, point.y);
            } else {
                path.lineTo(point.x, point.y);
            }
        }
        setLinePaint(line);
        boardCanvas.drawPath(path, linePaint);
    }

    /**
     * The board keeps its aspect ratio and is centred in the view.
     */
    private void updateBoardRect() {
        // View 1000x1000 with board 1280x720: the scale is min(0.78125, 1.39) = 0.78125, the board
        // is 1000x562.5 and its top is at 218.75.
        float scale = Math.min((float) getWidth() / boardWidth, (float) getHeight() / boardHeight);
        float w = boardWidth * scale;
        float h = boardHeight * scale;
        float left = (getWidth() - w) / 2;
        float top = (getHeight() - h) / 2;
        boardRect.set(left, top, left + w, top + h);
    }

    private void render() {
        // Nothing can be shown before the surface exists. onSurfaceTextureAvailable renders then.
        if (paused || boardBitmap == null || !isAvailable()) {
            return;
        }
        Canvas canvas = lockCanvas();
        // lockCanvas gives null when the surface can't be locked, and this frame is skipped.
        if (canvas == null) {
            return;
        }
        updateBoardRect();
        if (overContent) {
            // Cleared to transparent so the content under the non-opaque view shows.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        } else {
            // Dark grey margins outside the board, white under it.
            canvas.drawColor(Color.DKGRAY);
            canvas.save();
            canvas.clipRect(boardRect);
            canvas.drawColor(Color.WHITE);
            canvas.restore();
        }
        canvas.drawBitmap(boardBitmap, null, boardRect, boardPaint);
        unlockCanvasAndPost(canvas);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        render();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        render();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets TextureView release the surface. render() does nothing until another
        // is available.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    public interface WhiteBoardViewListener {
        /**
         * A message for the whiteboard server: a line drawn here, or a clear.
         */
        void onWhiteBoardMessageSend(String message);
    }
}
