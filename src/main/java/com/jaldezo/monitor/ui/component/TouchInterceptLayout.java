package com.jaldezo.monitor.ui.component;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds the play grid and takes its touches for the selected window when asked:
 * <ul>
 * <li>zoom: pinch scales the video matrix (1x to 4x of the matrix given to setMatrix) around the
 * fingers, one finger moves the zoomed picture, a double tap zooms 2x or back; every touch is kept
 * here while zoom is on.</li>
 * <li>move: a drag on the grid turns the camera in the drag's direction (one of eight), resent while
 * the finger keeps moving, and stops it on release. Taps still reach the windows.</li>
 * <li>auto move: a swipe starts the camera turning in that direction until auto move is turned
 * off.</li>
 * </ul>
 */
public class TouchInterceptLayout extends FrameLayout {
	private static final float MAX_ZOOM = 4f;
	/** PTZ direction commands counter-clockwise from "right", 45 degrees apart. */
	private static final int[] DIRECTION_CMDS = {12, 23, 9, 21, 11, 22, 10, 24};
	private static final long RESEND_MS = 500;

	private boolean interceptZoom;
	private boolean interceptMove;
	private boolean autoMove;
	private PlayItemContainer itemContainer;

	private Matrix matrix;
	private final Matrix baseMatrix = new Matrix();
	private int viewWidth, viewHeight, videoWidth, videoHeight, top;
	private View refreshView;

	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;
	private final int touchSlop;
	private float downX, downY, lastX, lastY;
	private boolean dragging;
	private int lastCmd = -1;
	private long lastSent;

	public TouchInterceptLayout(Context context) {
		this(context, null);
	}

	public TouchInterceptLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (matrix != null) {
					if (relativeScale() > 1.01f) {
						matrix.set(baseMatrix);
						refresh();
					} else {
						zoomBy(2f, e.getX(), e.getY());
					}
				}
				return true;
			}
		});
	}

	public boolean isInterceptZoom() {
		return interceptZoom;
	}

	public void setInterceptZoom(boolean intercept) {
		interceptZoom = intercept;
	}

	public void setInterceptMove(boolean intercept) {
		interceptMove = intercept;
	}

	/** Turning auto move off stops a camera that is still turning. */
	public void setAutoMove(boolean auto) {
		if (autoMove && !auto && itemContainer != null) {
			itemContainer.stopPTZ();
		}
		autoMove = auto;
	}

	/** True while a drag on the grid turns the camera (move or auto move is on). */
	public boolean isPtzMove() {
		return interceptMove || autoMove;
	}

	public void setItemContainer(PlayItemContainer container) {
		itemContainer = container;
	}

	/**
	 * Zoom works on the renderer's own matrix; its value now is what clearMatrix returns to. The
	 * video window is viewWidth x viewHeight with its top at top in this layout; refreshView, when
	 * given, is redrawn after each change (otherwise every view below this one is).
	 */
	public void setMatrix(Matrix matrix, int viewWidth, int viewHeight, int videoWidth, int videoHeight, int top, View refreshView) {
		this.matrix = matrix;
		if (matrix != null) {
			baseMatrix.set(matrix);
		}
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		this.videoWidth = videoWidth;
		this.videoHeight = videoHeight;
		this.top = top;
		this.refreshView = refreshView;
	}

	/** Puts the matrix back as setMatrix found it and forgets it. */
	public void clearMatrix() {
		if (matrix != null) {
			matrix.set(baseMatrix);
			refresh();
		}
		matrix = null;
	}

	private float relativeScale() {
		float[] now = new float[9];
		float[] base = new float[9];
		matrix.getValues(now);
		baseMatrix.getValues(base);
		return base[Matrix.MSCALE_X] == 0 ? 1f : now[Matrix.MSCALE_X] / base[Matrix.MSCALE_X];
	}

	private void zoomBy(float factor, float focusX, float focusY) {
		if (matrix == null) {
			return;
		}
		float rel = relativeScale();
		float target = Math.max(1f, Math.min(MAX_ZOOM, rel * factor));
		matrix.postScale(target / rel, target / rel, focusX, focusY - top);
		keepInside();
	}

	/** The picture may not leave a gap at an edge it is larger than; a smaller side is centred. */
	private void keepInside() {
		RectF r = new RectF(0, 0, videoWidth, videoHeight);
		matrix.mapRect(r);
		float dx = 0, dy = 0;
		if (r.width() <= viewWidth) {
			dx = (viewWidth - r.width()) / 2 - r.left;
		} else if (r.left > 0) {
			dx = -r.left;
		} else if (r.right < viewWidth) {
			dx = viewWidth - r.right;
		}
		if (r.height() <= viewHeight) {
			dy = (viewHeight - r.height()) / 2 - r.top;
		} else if (r.top > 0) {
			dy = -r.top;
		} else if (r.bottom < viewHeight) {
			dy = viewHeight - r.bottom;
		}
		matrix.postTranslate(dx, dy);
		refresh();
	}

	private void refresh() {
		if (refreshView != null) {
			refreshView.invalidate();
		} else {
			invalidateTree(this);
		}
	}

	private static void invalidateTree(View view) {
		view.invalidate();
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				invalidateTree(group.getChildAt(i));
			}
		}
	}

	private boolean zoomActive() {
		return interceptZoom && matrix != null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (zoomActive()) {
			return true;
		}
		if (!isPtzMove() || itemContainer == null) {
			return false;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = lastX = ev.getX();
				downY = lastY = ev.getY();
				dragging = false;
				lastCmd = -1;
				return false;
			case MotionEvent.ACTION_MOVE:
				dragging = Math.hypot(ev.getX() - downX, ev.getY() - downY) > touchSlop;
				return dragging;
			default:
				return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (zoomActive()) {
			return zoomTouch(ev);
		}
		if (!isPtzMove() || itemContainer == null) {
			return super.onTouchEvent(ev);
		}
		float dx = ev.getX() - downX, dy = ev.getY() - downY;
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				if (interceptMove && Math.hypot(dx, dy) > touchSlop) {
					int cmd = directionCmd(dx, dy);
					long now = System.currentTimeMillis();
					if (cmd != lastCmd || now - lastSent > RESEND_MS) {
						itemContainer.sentPtzCMD(cmd, 4);
						lastCmd = cmd;
						lastSent = now;
					}
				}
				return true;
			case MotionEvent.ACTION_UP:
				if (autoMove && Math.hypot(dx, dy) > touchSlop) {
					itemContainer.sentAutoPtzCMD(directionCmd(dx, dy), 4);
				} else if (interceptMove && lastCmd != -1) {
					itemContainer.stopPTZ();
				}
				lastCmd = -1;
				return true;
			default:
				return true;
		}
	}

	private static int directionCmd(float dx, float dy) {
		double angle = Math.toDegrees(Math.atan2(-dy, dx));
		int sector = (int) Math.round(angle / 45.0);
		return DIRECTION_CMDS[(sector + 8) % 8];
	}

	private boolean zoomTouch(MotionEvent ev) {
		scaleDetector.onTouchEvent(ev);
		gestureDetector.onTouchEvent(ev);
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastX = ev.getX();
				lastY = ev.getY();
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// The finger that stays becomes the one the picture follows.
				int keep = ev.getActionIndex() == 0 ? 1 : 0;
				lastX = ev.getX(keep);
				lastY = ev.getY(keep);
				break;
			case MotionEvent.ACTION_MOVE:
				if (ev.getPointerCount() == 1 && !scaleDetector.isInProgress() && matrix != null) {
					matrix.postTranslate(ev.getX() - lastX, ev.getY() - lastY);
					keepInside();
				}
				lastX = ev.getX();
				lastY = ev.getY();
				break;
		}
		return true;
	}
}
