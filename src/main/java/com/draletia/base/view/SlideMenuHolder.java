/*
 * A FrameLayout that slides child 1 (the content) sideways by offset to reveal child 0 (the menu).
 * menuSide 1 puts the menu on the left; any other value puts it on the right, where offsets are
 * negative. As onLayout treats them, state 0 rests closed and state 2 rests open; state 1 covers a
 * drag or settle animation. During state 1, dispatchDraw paints the clipped menu and then a bitmap
 * snapshot of the content at offset. Touch drags over 50px start a slide, and settleMenu animates
 * to the nearer end. stickyMenu keeps the menu permanently beside the content.
 */
package com.draletia.base.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import java.util.LinkedList;
import java.util.Queue;

public class SlideMenuHolder extends FrameLayout {
	int state = 0, menuSide = 1, offset = 0;
	/**
	 * These are the end points of the current slide, set from the resting state when it begins. A
	 * slide from closed gets closedX 0 and openX equal to the signed menu width; a slide from open
	 * gets the reverse.
	 */
	private int closedX, openX;
	MenuStateListener stateListener;
	private boolean touchEnabled = true, interceptEnabled = true;
	private boolean stickyMenu = false, passThrough = false;
	/**
	 * Holds actions requested before the view has a size. onLayout runs and drains them.
	 */
	private Queue pendingActions = new LinkedList();

	private Bitmap cacheBitmap;
	private Canvas cacheCanvas;
	private Paint paint;
	View menuView;
	/**
	 * This byte wraps past 127 to -128, but multiples of 5 still give a remainder of 0, so the
	 * every-fifth-frame refresh keeps working.
	 */
	private byte frameCounter = 0;
	private int lastTouchX = 0;
	private boolean pressed = false;
	private Animation.AnimationListener openedListener = new MenuOpenedListener(
			this), closedListener = new MenuClosedListener(this);

	public SlideMenuHolder(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public SlideMenuHolder(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	// Snaps the content to the fully opened position.
	static void onSlideOpened(SlideMenuHolder holder) {
		// The signed menu width, for example 240 for a 240px left menu or -240 for a right one.
		holder.offset = holder.menuSide * holder.menuView.getWidth();
		holder.requestLayout();
		holder.post(new OpenedStateTask(holder));
		if (holder.stateListener != null) {
			MenuStateListener listener = holder.stateListener;
		}
	}

	private void initPaint() {
		// Flag value 7 combines ANTI_ALIAS, FILTER_BITMAP and DITHER for drawing the content
		// snapshot.
		paint = new Paint(7);
	}

	// Snaps the content back to the closed position.
	static void onSlideClosed(SlideMenuHolder holder) {
		holder.offset = 0;
		holder.requestLayout();
		holder.post(new ClosedStateTask(holder));
		if (holder.stateListener != null) {
			MenuStateListener listener = holder.stateListener;
		}
	}

	/**
	 * Starts a slide: it fixes the end points, snapshots the content into cacheBitmap, enters
	 * state 1 and makes the menu visible so it can be drawn behind the content.
	 */
	private void captureMenuContent() {
		pressed = false;
		View childAt = getChildAt(1);
		if (state == 0) {
			closedX = 0;
			openX = menuSide * getChildAt(0).getWidth();
		} else {
			closedX = menuSide * getChildAt(0).getWidth();
			openX = 0;
		}
		offset = closedX;
		// The cache is reused only when the size still matches; otherwise a new bitmap sized to
		// the content is made.
		if (cacheBitmap != null && !cacheBitmap.isRecycled()
				&& cacheBitmap.getWidth() == childAt.getWidth()
				&& cacheBitmap.getHeight() == childAt.getHeight()) {
			// A reused bitmap is cleared and its matrix reset, so the scroll translate below does
			// not add to the previous one.
			cacheCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
			cacheCanvas.setMatrix(null);
		} else {
			cacheBitmap = Bitmap.createBitmap(childAt.getWidth(),
					childAt.getHeight(), Bitmap.Config.ARGB_8888);
			cacheCanvas = new Canvas(cacheBitmap);
		}
		childAt.setVisibility(View.VISIBLE);
		// Shifting by minus the scroll amounts makes the snapshot match what the scrolled content
		// currently shows.
		cacheCanvas.translate(-childAt.getScrollX(), -childAt.getScrollY());
		childAt.draw(cacheCanvas);
		state = 1;
		menuView.setVisibility(View.VISIBLE);
	}

	/**
	 * Animates to whichever end is nearer, clamping overshoot first. Example with a 240px left
	 * menu opened from closed: openX is 240 and closedX is 0. An offset of 130 passes the halfway
	 * mark of 120, so it animates to 240 with openedListener; an offset of 100 animates to 0 with
	 * closedListener.
	 */
	private void settleMenu() {
		Animation animation;
		if (menuSide * openX > 0) {
			if (menuSide * offset > menuSide * openX / 2) {
				if (menuSide * offset > menuSide * openX) {
					offset = openX;
				}
				animation = new MenuSlideAnimation(this, offset, openX);
				animation.setAnimationListener(openedListener);
				startAnimation(animation);
			} else {
				if (menuSide * offset < menuSide * closedX) {
					offset = closedX;
				}
				animation = new MenuSlideAnimation(this, offset, closedX);
				animation.setAnimationListener(closedListener);
				startAnimation(animation);
			}
		} else if (menuSide * offset < menuSide * closedX / 2) {
			if (menuSide * offset < menuSide * openX) {
				offset = openX;
			}
			animation = new MenuSlideAnimation(this, offset, openX);
			animation.setAnimationListener(closedListener);
			startAnimation(animation);
		} else {
			if (menuSide * offset > menuSide * closedX) {
				offset = closedX;
			}
			animation = new MenuSlideAnimation(this, offset, closedX);
			animation.setAnimationListener(openedListener);
			startAnimation(animation);
		}
	}

	/**
	 * Acts only when state is 2 and the menu is not sticky. captureMenuContent then sets openX to
	 * 0, so the animation moves the content back to 0 and ends in closedListener. It returns true
	 * both when it animates and when it queues the call for after layout.
	 */
	public final boolean openMenu() {
		boolean stateCondition = stickyMenu || state == 2;
		if (stateCondition && !stickyMenu && state != 1) {
			if (getWidth() <= 0 || getHeight() <= 0) {
				pendingActions.add(new PendingLayoutAction(this));
			} else {
				captureMenuContent();
				Animation animation = new MenuSlideAnimation(this, offset, openX);
				animation.setAnimationListener(closedListener);
				startAnimation(animation);
				invalidate();
			}
			return true;
		}
		return false;
	}

	protected void dispatchDraw(Canvas canvas) {
		try {
			if (this.state == 1) {
				View contentView = this.getChildAt(1);
				// On API 11 and later the snapshot is redrawn only when the content is dirty.
				// Older versions redraw it every fifth frame.
				if (Build.VERSION.SDK_INT >= 11) {
					if (contentView.isDirty()) {
						cacheCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
						contentView.draw(cacheCanvas);
					}
				} else {
					frameCounter++;
					if (frameCounter % 5 == 0) {
						cacheCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
						contentView.draw(cacheCanvas);
					}
				}
				View menuContent = this.getChildAt(0);
				int scrollX = menuContent.getScrollX();
				int scrollY = menuContent.getScrollY();
				canvas.save();
				if (menuSide == 1) {
					// A left menu shows only the strip from 0 to offset that the content has
					// uncovered. For a right menu the offset is negative. For example, with left
					// 480, width 240 and offset -100, the clip runs from 620 to 720.
					canvas.clipRect(0, 0, offset, menuContent.getHeight());
				} else {
					int left = menuContent.getLeft();
					int width = menuContent.getWidth();
					canvas.clipRect(left + width + offset, 0, left + width,
							menuContent.getHeight());
				}

				canvas.translate(menuContent.getLeft(), menuContent.getTop());
				canvas.translate(-scrollX, -scrollY);
				menuContent.draw(canvas);
				canvas.restore();
				canvas.drawBitmap(cacheBitmap, offset, 0, paint);
			}

			else {
				// When resting closed with no sticky menu, the menu is set to GONE and only the
				// content is drawn.
				if (!stickyMenu && this.state == 0){
					menuView.setVisibility(View.GONE);
				}
				super.dispatchDraw(canvas);
			}

		} catch (IndexOutOfBoundsException e) {
		}
	}

	public boolean dispatchTouchEvent(MotionEvent event) {
		// Events go straight to the children when the menu is sticky, or when it is closed and
		// either touch flag is off.
		if ((!touchEnabled || !interceptEnabled) && state == 0 || stickyMenu) {
			return super.dispatchTouchEvent(event);
		}
		// The slide logic sees each event first. Once a slide is under way (state 1), the children
		// get a CANCEL copy instead, so they drop any pressed state; the copy is then recycled.
		if (state != 2) {
			onTouchEvent(event);
			if (state != 1) {
				super.dispatchTouchEvent(event);
			} else {
				MotionEvent event1 = MotionEvent.obtain(event);
				event1.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(event1);
				event1.recycle();
			}

		} else {
			// While open, touches inside the menu's hit rect are shifted into menu coordinates and
			// delivered to it. Outside that rect, a DOWN followed by an UP calls openMenu, which
			// closes the menu from this state. Other events feed the drag logic, and passThrough
			// also forwards them to the children.
			int action = event.getAction();
			Rect hitRect = new Rect();
			View menuContent = getChildAt(0);
			menuContent.getHitRect(hitRect);
			if (hitRect.contains((int) event.getX(), (int) event.getY())) {
				onTouchEvent(event);
				event.offsetLocation(-menuContent.getLeft(), -menuContent
						.getTop());
				menuContent.dispatchTouchEvent(event);
			} else {
				if (action == MotionEvent.ACTION_UP && pressed && !passThrough) {
					openMenu();
					pressed = false;
				} else {
					if (action == MotionEvent.ACTION_DOWN && !passThrough) {
						pressed = true;
					}
					onTouchEvent(event);
				}
				if (passThrough) {
					super.dispatchTouchEvent(event);
				}
			}
		}
		return true;
	}

	/**
	 * This reports the touch flag, not the View's own enabled state.
	 */
	public boolean isEnabled() {
		return touchEnabled;
	}

	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		int menuWidth;
		int width = right - left;
		int height = bottom - top;
		View menu = getChildAt(0);
		menuWidth = menu.getMeasuredWidth();
		// The menu is pinned at full height to the left or right edge at its measured width.
		if (menuSide == 1) {
			menu.layout(0, 0, menuWidth, height);
		} else {
			menu.layout(width - menuWidth, 0, width, height);
		}
		// With a sticky menu, left-side content sits at the menu width. Right-side content stays
		// at 0 because onMeasure gave it a right margin.
		if (stickyMenu) {
			if (menuSide == 1) {
				offset = menuWidth;
			} else {
				offset = 0;
			}
		} else {
			// In state 1 the offset is left as the drag or animation set it.
			if (state == 2) {
				offset = menuSide * menuWidth;
			} else if (state == 0) {
				offset = 0;
			}
		}
		View content = getChildAt(1);
		content.layout(offset, 0, offset + content.getMeasuredWidth(), height);
		invalidate();
		Runnable runnable;
		// Queued actions run only after the children have real positions and sizes.
		while ((runnable = (Runnable) pendingActions.poll()) != null) {
			runnable.run();
		}
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		menuView = getChildAt(0);
		if(stickyMenu){
			View content = getChildAt(1);
			if(menuView != null && content != null){
				measureChild(menuView, widthMeasureSpec, heightMeasureSpec);
				// With a sticky menu, a margin equal to the menu width is set before
				// super.onMeasure, so the content is measured to fit beside the menu.
				LayoutParams lp = (LayoutParams)content.getLayoutParams();
				if(menuSide == 1){
					lp.leftMargin = menuView.getMeasuredWidth();
				} else {
					lp.rightMargin = menuView.getMeasuredWidth();
				}
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public boolean onTouchEvent(MotionEvent motionevent) {
		boolean flag = true;
		if (!touchEnabled) {
			flag = false;
			invalidate();
			return flag;
		}
		float x = motionevent.getX();
		if (motionevent.getAction() == MotionEvent.ACTION_DOWN) {
			lastTouchX = (int) x;
		} else {
			if (motionevent.getAction() == MotionEvent.ACTION_MOVE) {
				float tmp = x - (float) lastTouchX;
				// A drag of more than 50px toward the menu side starts opening from closed, and
				// one of more than 50px away from it starts closing from open. For example, for a
				// right menu (menuSide -1), a move of -60 gives 60, which passes the check.
				if (menuSide * tmp > 50F && state == 0 || menuSide * tmp < -50F
						&& state == 2) {
					lastTouchX = (int) x;
					captureMenuContent();
				} else if (state != 1) {
					flag = false;
					invalidate();
					return flag;
				} else {
					// The content follows the finger by the horizontal change since the last
					// event.
					offset = (int) ((float) offset + tmp);
					lastTouchX = (int) x;

					// settle once the drag leaves the range between the two end positions
					boolean inRange = menuSide * openX > 0
							&& menuSide * offset < menuSide * openX
							&& menuSide * offset >= menuSide * closedX
							|| openX == 0
							&& menuSide * offset > menuSide * openX
							&& menuSide * offset <= menuSide * closedX;
					if (!inRange) {
						settleMenu();
					}
				}
			}
			// Releasing mid-slide settles to the nearer end. An UP always returns false.
			if (motionevent.getAction() == MotionEvent.ACTION_UP) {
				if (state == 1) {
					settleMenu();
				}
				pressed = false;
				flag = false;
			} else if (state != 1) {
				flag = false;
			}
		}
		invalidate();
		return flag;
	}

	/**
	 * Only the touch flag changes; super.setEnabled is not called.
	 */
	public void setEnabled(boolean touch) {
		touchEnabled = touch;
	}
}
