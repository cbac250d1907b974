/*
 * Draws an on-screen joystick on a SurfaceView and streams its position to a remote device.
 * surfaceCreated reads the geometry from dimension resources, decodes the knob bitmaps and starts
 * a thread that redraws every 50 ms until surfaceDestroyed clears running. On the UI thread,
 * onTouchEvent moves the knob within rockerRadius of the center and, whenever the knob moves,
 * turns its offset into two axis values and posts an "abs-xy:X:Y" message to the bound handler,
 * which sends it over TCP. The knob coordinates are shared between the touch thread and the
 * drawing thread.
 */
package com.xiaomi.mitv.phone.assistant.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.xiaomi.milink.udt.api.TransmitManager;
import com.xiaomi.milink.udt.api.UDTClient;
import com.xiaomi.mitv.phone.remotecontroller.milink.activity.MilinkActivity;
import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;

import valdezo.valdezo.R;

public class RockerSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
	private static final String TAG = "RockerSurfaceView";
	Bitmap pressedBitmap;
	Bitmap normalBitmap;
	Bitmap backgroundBitmap;
	Rect backgroundRect;
	Rect touchRect;
	TransmitManager transmitManager;
	UDTClient udtClient;
	private Handler handler;

	private Thread thread;
	private boolean running;
	private Canvas canvas;
	private SurfaceHolder holder;
	private Paint paint;

	/**
	 * Placeholder values: surfaceCreated replaces the center, the radii and the knob position with
	 * pixel dimensions.
	 */
	private int centerX = 300;
	private int centerY = 300;
	/**
	 * Farthest the knob center may move from (centerX, centerY), and also the divisor that scales
	 * offsets into the 127-step axis range.
	 */
	private int rockerRadius = 116;
	private float smallRockerX = (float)300;
	private float smallRockerY = (float)300;
	/**
	 * Used only to shift the knob bitmap up and left, so that it is drawn around smallRockerX and
	 * smallRockerY.
	 */
	private float smallRockerRadius = 203.5f;
	/**
	 * Knob position last converted and sent; onTouchEvent sends only when the knob leaves it.
	 */
	private float lastX = 300;
	private float lastY = 300;
	private int outerRadius = 300;
	protected MilinkActivity activity;

	public RockerSurfaceView(Context context) {
		super(context);
		LogUtil.trace();
		// Keeps the display awake while the joystick is shown, and registers for the surface
		// callbacks that start and stop the drawing thread.
		setKeepScreenOn(true);

		holder = getHolder();
		holder.addCallback(this);
		paint = new Paint();
		paint.setAntiAlias(true);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public RockerSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LogUtil.trace();
		setKeepScreenOn(true);

		holder = getHolder();
		holder.addCallback(this);
		paint = new Paint();
		paint.setAntiAlias(true);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public RockerSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		LogUtil.trace();
		setKeepScreenOn(true);

		holder = getHolder();
		holder.addCallback(this);
		paint = new Paint();
		paint.setAntiAlias(true);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	/**
	 * Angle in radians from start to end in screen coordinates, where y grows downward. acos of dx
	 * over the length gives 0..π, and the sign is flipped when end is above start. Example: start
	 * (300,300) and end (300,200) give dx 0, length 100 and acos(0) = π/2, negated to −π/2, a
	 * point straight above. Start and end must differ, or 0/0 yields NaN.
	 */
	private static double calcAngle(float startX, float startY, float endX, float endY) {
		float a, b, c;
		a = endX - startX;
		b = endY - startY;
		c = (float)Math.sqrt(Math.pow(a, 2) + Math.pow(b, 2));
		float cos = a / c;
		double angle = (float) Math.acos(cos);
		if(endY < startY) {
			angle = -angle;
		}
		return angle;
	}

	/**
	 * Fills the surface and draws the outer disc, then the knob bitmap: the normal image when the
	 * knob lies on the horizontal or vertical line through the center, and the pressed image
	 * otherwise. Drawing errors are dropped, and the canvas is unlocked in finally so that a
	 * failed frame does not leave the surface locked.
	 */
	private void drawFrame() {
		try {
			canvas = holder.lockCanvas();
			canvas.drawColor(0xffe2e3e4);
			paint.setColor(0xffe8eaed);
			canvas.drawCircle(centerX, centerY, outerRadius, paint);
			if (smallRockerX == centerX || smallRockerY == centerY) {
				canvas.drawBitmap(normalBitmap, smallRockerX - smallRockerRadius, smallRockerY - smallRockerRadius, paint);
			} else {
				canvas.drawBitmap(pressedBitmap, smallRockerX - smallRockerRadius, smallRockerY - smallRockerRadius, paint);
			}
		} catch (Exception e) {

		} finally {
			try {
				if (canvas != null) {
					holder.unlockCanvasAndPost(canvas);
				}
			} catch (Exception e) {
				LogUtil.trace();
			}
		}
	}

	/**
	 * Places the knob at distance radius from the center along angle; under calcAngle's sign
	 * convention, a negative angle lands above the center.
	 */
	private void setSmallRockerPosition(float centerX, float centerY, float radius, double angle) {
		smallRockerX = centerX + (float)(radius * Math.cos(angle));
		smallRockerY = centerY + (float)(radius * Math.sin(angle));
	}

	private void notifyRelease() {
		if (activity != null && activity.remoteController!=null) {
			activity.remoteController.onUserActivity();
		} else {
			LogUtil.trace();
		}
	}

	/**
	 * Touches send nothing until this is called, because the send in onTouchEvent is skipped while
	 * handler, transmitManager or udtClient is null.
	 */
	public final void bindTransport(MilinkActivity activity, TransmitManager transmitManager, Handler handler, UDTClient udtClient) {
		LogUtil.trace();
		this.handler = handler;
		this.transmitManager = transmitManager;
		this.udtClient = udtClient;
		this.activity = activity;
	}
	final int actionCode = KeyEvent.KEYCODE_DPAD_UP;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			// Only down and up count as user activity; moves do not.
			if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP) {
				notifyRelease();
			}

			if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
				// The finger's distance from the center decides whether the knob follows the
				// finger or is clamped to the rockerRadius circle along the same angle.
				double cx = Math.pow(centerX - (int)event.getX(), 2);
				double cy = Math.pow(centerY - (int)event.getY(), 2);
				double radius = Math.sqrt(cx + cy);
				LogUtil.d(TAG, "RockerCircleR = " + rockerRadius + ": r = " + radius);
				if (radius >= rockerRadius) {
					double angle = calcAngle(centerX, centerY, event.getX(), event.getY());
					setSmallRockerPosition(centerX, centerY, rockerRadius, angle);
				} else {
					smallRockerX = (int)event.getX();
					smallRockerY = (int)event.getY();
				}

			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				// Lifting the finger recenters the knob; if the knob was off center, that change
				// sends 128:128.
				smallRockerX = centerX;
				smallRockerY = centerY;
			}

            // Nothing is sent unless the knob moved since the last message, so repeated MOVE
            // events at the same spot send nothing.
            if(lastX != smallRockerX || lastY != smallRockerY) {
                lastX = smallRockerX;
                lastY = smallRockerY;

                if (moveFlag == KeyEvent.KEYCODE_DPAD_UP) {
                    moveFlag = KeyEvent.KEYCODE_DPAD_DOWN;
                } else {
                    moveFlag = KeyEvent.KEYCODE_DPAD_UP;
                }
                LogUtil.d(TAG, "sendAbsXY SmallRockerCircleX:" + smallRockerX + " SmallRockerCircleY:" + smallRockerY);
                // map the offset from the center onto an axis value around 128
                if (smallRockerX == centerX) {
                    absX = 128;
                } else {
                    // With centerX 300 and rockerRadius 116, a knob at x 416 gives 128 −
                    // (int)(−127) = 255, and one at x 184 gives 128 − 127 = 1. y maps the same
                    // way, with downward giving larger values.
                    absX =  128 - (int)((centerX - smallRockerX) / (float)rockerRadius * 127);
                }

                if (smallRockerY == centerY) {
                    absY = 128;
                } else {
                    absY = 128 + (int)((smallRockerY - centerY) / (float)rockerRadius * 127);
                }
                if (handler != null && transmitManager != null && udtClient != null) {
                    // The runnable reads absX and absY when it runs on the handler's thread, not
                    // when it is posted.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            transmitManager.sendCtrlByTCP(udtClient, String.format("%s:%s:%s", "abs-xy", absX, absY).getBytes());
                            LogUtil.d(TAG, "sendAbsXY absX:" + absX + " absY:" + absY);
                        }
                    });
                }
            }
		} catch (Exception e) {
			LogUtil.trace();
		}
		// Returning true for every event, ACTION_DOWN included, keeps the view receiving the rest
		// of the gesture.
		return true;
	}
	int moveFlag = KeyEvent.KEYCODE_DPAD_UP;
	int absX = 0;
	int absY = 0;
	/**
	 * Uses the same mapping and send as the block inside onTouchEvent; keep the two in step if the
	 * axis scale changes.
	 */
	private void sendAbsXY() {
		LogUtil.d(TAG, "sendAbsXY SmallRockerCircleX:" + smallRockerX + " SmallRockerCircleY:" + smallRockerY);
		if (smallRockerX == centerX) {
			absX = 128;
		} else {
			 absX =  128 - (int)((centerX - smallRockerX) / (float)rockerRadius * 127);
		}

		if (smallRockerY == centerY) {
			absY = 128;
		} else {
			absY = 128 + (int)((smallRockerY - centerY) / (float)rockerRadius * 127);
		}
		if (handler != null && transmitManager != null && udtClient != null) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					transmitManager.sendCtrlByTCP(udtClient, String.format("%s:%s:%s", "abs-xy", absX, absY).getBytes());
					LogUtil.d(TAG, "sendAbsXY absX:" + absX + " absY:" + absY);
				}
			});
		}
	}

	@Override
	public void run() {
		// Redraws about 20 times a second while running is true; surfaceDestroyed ends the loop
		// after the current frame.
		while (running) {
			drawFrame();
			try {
				Thread.sleep(50);
			} catch (Exception e) {

			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
		LogUtil.trace();
	}

	@Override
	public void surfaceCreated(SurfaceHolder arg0) {
		LogUtil.trace();
		// Geometry comes from pixel dimensions, and both the knob and the last-sent position are
		// reset to the new center, so the first touch is compared against it.
		centerX = getResources().getDimensionPixelSize(R.dimen.gamepad_joystick_circle_center_x);
		centerY = getResources().getDimensionPixelSize(R.dimen.gamepad_joystick_circle_center_y);
		smallRockerX = centerX;
		smallRockerY = centerY;
		lastX = centerX;
		lastY = centerY;
		outerRadius = getResources().getDimensionPixelSize(R.dimen.gamepad_joystick_rocker2_r);
		rockerRadius = getResources().getDimensionPixelSize(R.dimen.gamepad_joystick_rocker_r);
		smallRockerRadius = getResources().getDimension(R.dimen.gamepad_joystick_small_rocker_r);


		thread = new Thread(this);
		running = true;
		thread.start();
		pressedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_game_pressed);
		normalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_game_normal);
		backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_game);
        LogUtil.trace();
        LogUtil.trace();
		backgroundRect = new Rect(0, 0,
				backgroundBitmap.getWidth(), backgroundBitmap.getHeight());
		touchRect = new Rect(0,0, outerRadius * 2, outerRadius * 2);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only stops the loop; the thread is not joined, so a frame in progress can still finish.
		running = false;
		LogUtil.trace();
	}

}
