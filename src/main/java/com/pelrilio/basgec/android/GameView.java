/*
 * A custom view that holds the whole board: rows of four boxes with one checked box each,
 * horizontal and vertical grid lines, and in classic a finish box. prepare builds all of it once,
 * on the first onMeasure, because it needs the measured size. The host calls updateBoxes and
 * updateLines each frame to scroll everything down by moveY, and calls rollback to scroll back up
 * after a miss. Touches pass through onTouch to onTouchDown, which counts hits and ends the game
 * on a wrong tap; updateBoxes ends it when a checked box leaves the screen unhit. Game flags and
 * score are public fields that GameActivity reads and sets directly.
 */
package com.pelrilio.basgec.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelrilio.basgec.android.util.Utils;

import java.util.ArrayList;

public class GameView extends View implements View.OnTouchListener {
	
	public int width;
	public int height;
	
	public boolean gameStarted;
	public boolean gamePaused;
	public boolean gameEnded;

	public ColorProfile colorProfile;

	public int boxCount;
	public int boxHeight;
	/**
	 * Pixels the board moves per frame, as produced by Utils.getPixelsByDp.
	 */
	public double moveY;
	public int score;

	public ArrayList<Line> lines;
	public int lineCount;

	public ArrayList<Box> boxes;
	/**
	 * Set on a miss. finishGame uses it to choose between a rollback animation and an immediate
	 * finish, and rollback uses it to know when to stop.
	 */
	public Box failedBox;

	public int VLBuffer;
	public ArrayList<Line> vLines;

	public FinishBox finishBox;

	/**
	 * Pixels moved during the current roll-forward in classic and zen.
	 */
	public double moveAmount;
	public boolean manualMoving;
	public static final int boxHeightDp = 150;
	public static final int VLBufferDp = 90;
	public int lastIndex;
	private static final boolean INFINITE = false;

	public double acceleration;

	public double maxMoveY;
	private Paint finishBoxPaint;

	public GameView(Context context) {
		super(context);
		init(null, 0);
	}

	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, 0);
	}

	public GameView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs, defStyle);
	}

	private void init(AttributeSet attrs, int defStyle) {

	}

	/**
	 * Dereferences delegate and colorProfile, so both must be set before the first measure pass;
	 * GameActivity sets them in onCreate.
	 */
	public void prepare() {
		lastIndex = 0;
		score = 0;
		// Zen's label shows time, not score, during play.
		if (delegate.getGameType() != GameActivity.TYPE_ZEN) {
			delegate.onScoreUpdate(0);
		}

		setBackgroundColor(colorProfile.normalColor);
		boxPaint = new Paint();
		boxPaint.setStyle(Paint.Style.FILL);

		if (delegate.getGameType() == GameActivity.TYPE_ARCADE) {
			// Arcade starts at 7 dp per frame and accelerates in updateBoxes toward 15 dp. Classic
			// and zen move a fixed 10 dp.
			moveY = (int) Utils.getPixelsByDp(getContext(), 7f);
		} else {
			moveY = (int) Utils.getPixelsByDp(getContext(), 10f);
		}

		acceleration = Utils.getPixelsByDp(getContext(), 0.15f);
		maxMoveY = (int) Utils.getPixelsByDp(getContext(), 15f);
		moveAmount = 0;

		manualMoving = false;

		gameEnded = false;
		gameStarted = false;
		gamePaused = false;

		if (delegate.getGameType() == GameActivity.TYPE_CLASSIC) {
			// Classic builds all 200 boxes (50 rows of four) up front and never recycles them.
			// Other modes keep 76 boxes and recycle rows in updateBoxes.
			boxCount = GameActivity.CLASSIC_MAX_SCORE * 4;
		} else {
			boxCount = 76;
		}

		boxHeight = (int) Utils.getPixelsByDp(getContext(), boxHeightDp);
		VLBuffer = (int) Utils.getPixelsByDp(getContext(), VLBufferDp);

		boxes = new ArrayList<Box>();

		int random = 0;
		for (int i = 0; i < boxCount; i++) {

			Box box = new Box(getMeasuredWidth() / 4, boxHeight,
					getMeasuredHeight(), colorProfile);

			// Indexes start at 4, so box i gets i + 4. setIndex derives the box position from
			// this index.
			lastIndex = i + 4;
			box.setIndex(lastIndex);

			// A new random column from 0 to 3 is drawn at the start of each row of four, so
			// exactly one box per row is checked; e.g. random 2 checks the row's third box.
			if (i % 4 == 0) {
				random = (int) (Math.random() * 4f);
			}

			if (random == i % 4) {
				box.checked = true;
			}

			boxes.add(box);
		}

		// Lines Initializer
		linePaint = new Paint();
		linePaint.setColor(colorProfile.lineColor);
		// Change the paint style for line
		linePaint.setStyle(Paint.Style.STROKE);
		// Set its width to 1dp
		linePaint.setStrokeWidth(Utils.getPixelsByDp(getContext(), 1f));

		lineCount = 9;
		lines = new ArrayList<Line>();

		// Nine lines spaced one box height apart, starting one box height above the bottom edge.
		for (int i = 0; i < lineCount; i++) {
			Line ln = new Line();
			ln.leftHand = new Point(0, getMeasuredHeight() - ((i + 1) * boxHeight));
			ln.rightHand = new Point(getMeasuredWidth(), getMeasuredHeight()
					- ((i + 1) * boxHeight));

			lines.add(ln);
		}

		// Vertical Lines Initializer
		int boxW = boxes.get(0).width;
		int boxH = boxes.get(0).height;

		vLines = new ArrayList<Line>();

		// Three column separators at x = boxW, 2*boxW and 3*boxW.
		for (int i = 0; i < 3; i++) {
			Line ln = new Line();

			ln.leftHand = new Point((i + 1) * boxW, -boxH - VLBuffer);
			ln.rightHand = new Point(ln.leftHand.x, ln.leftHand.y
					+ getMeasuredHeight() + VLBuffer);

			vLines.add(ln);
		}

		if (delegate.getGameType() == GameActivity.TYPE_CLASSIC) {
			finishBoxPaint = new Paint();

			finishBoxPaint.setColor(colorProfile.finishScreenColor);

			finishBox = new FinishBox();

			finishBox.width = getMeasuredWidth();
			finishBox.height = getMeasuredHeight() + (boxW * 2);

			// Starts far above the screen, so it scrolls into view only after the rows have
			// passed.
			Point topLeft = new Point(0, (boxH * -47) - finishBox.height);

			finishBox.setTopLeft(topLeft);
		}

		this.setOnTouchListener(this);

		delegate.onPrepare();
	}

	public void updateBoxes() {
		if (boxes != null) {
			if (delegate.getGameType() == GameActivity.TYPE_ZEN
					|| delegate.getGameType() == GameActivity.TYPE_CLASSIC) {
				// Once moveAmount reaches one box height, the press's roll-forward is reported
				// finished and the count restarts at moveY.
				if (moveAmount >= boxHeight) {
					moveAmount = moveY;
					delegate.onRollForwardFinish();
				} else {
					moveAmount += moveY;
				}
			}

			// Box 12 is the first box of the fourth row. When it drops below the bottom edge,
			// non-classic modes add a row above the topmost box and remove the bottom one, so the
			// list size stays constant.
			if (boxes.get(12).topLeft.y > getMeasuredHeight()) {
				if (delegate.getGameType() != GameActivity.TYPE_CLASSIC) {
					// Arcade only; moveY can overshoot maxMoveY by less than one acceleration
					// step.
					if (maxMoveY > moveY
							&& delegate.getGameType() == GameActivity.TYPE_ARCADE) {
						moveY += acceleration;
					}

					int random = 0;

					Point pt = boxes.get(boxes.size() - 1).topLeft;
					int y = pt.y - boxHeight;

					for (int i = 0; i < 4; i++) {
						Box box = new Box(getMeasuredWidth() / 4, boxHeight,
								getMeasuredHeight(), colorProfile);

						if (i % 4 == 0) {
							random = (int) (Math.random() * 4f);
						}

						if (random == i % 4) {
							box.checked = true;
						}

						lastIndex++;
						box.setIndex(lastIndex);

						Point topLeft = new Point(box.topLeft.x, y);
						box.setTopLeft(topLeft);

						boxes.add(box);
					}

					// Drop the bottom row of four boxes
					boxes.remove(0);
					boxes.remove(0);
					boxes.remove(0);
					boxes.remove(0);
				}
			}

			for (int i = 0; i < boxes.size(); i++) {
				Box box = boxes.get(i);
				int iX = box.topLeft.x;
				int iY = box.topLeft.y;
				iY += (int) moveY;
				Point topLeft = new Point(iX, iY);
				box.setTopLeft(topLeft);

				int iYB = box.topLeft.y + box.width;
				// The condition holds when the box's top lies between the bottom edge and 2*moveY
				// below it. That window is wider than one frame's move, so an unhit checked box
				// ends the game in the frame it leaves the screen. For example, with height 1000
				// and moveY 20, tops from 1000 to 1040 match.
				if (!gameEnded
						&& iYB >= getMeasuredHeight() + box.width
						&& iYB <= getMeasuredHeight() + box.width + (2 * moveY)
						&& box.checked && !box.touched && box.touchCount == 0) {
					box.invalid = true;
					failedBox = box;
					delegate.onBoxMiss();
					finishGame();
				}
			}

			if (delegate.getGameType() == GameActivity.TYPE_CLASSIC) {
				Point topLeft = new Point(finishBox.topLeft.x,
						finishBox.topLeft.y + (int) moveY);
				finishBox.setTopLeft(topLeft);
			}
		}
	}

	public void updateLines() {
		if (lines != null) {
			// A line more than three box heights below the screen is moved to one box height above
			// the topmost line.
			if (lines.get(0).leftHand.y > getMeasuredHeight() + (boxHeight * 3)) {
				int upY = lines.get(lines.size() - 1).leftHand.y;

				Line ln = new Line();
				ln.leftHand = new Point(0, upY - boxHeight);
				ln.rightHand = new Point(getMeasuredWidth(), upY - boxHeight);

				lines.add(ln);

				lines.remove(0);
			}

			for (int i = 0; i < lines.size(); i++) {
				lines.get(i).leftHand.y += (int) moveY;
				lines.get(i).rightHand.y += (int) moveY;
			}

			// Vertical lines scroll only until their lower end reaches the bottom edge, then stay
			// put.
			if (vLines.get(0).rightHand.y < getMeasuredHeight()) {
				for (int i = 0; i < vLines.size(); i++) {
					vLines.get(i).leftHand.y += (int) moveY;
					vLines.get(i).rightHand.y += (int) moveY;
				}
			}

		}
	}

	/**
	 * Moves boxes and horizontal lines up by moveY per call; vertical lines and the finish box
	 * stay where they are. It reports completion once the failed box's top is within its own
	 * height of the top edge, or at once when no box failed.
	 */
	public void rollback() {
		for (int i = 0; i < boxes.size(); i++) {
			Box box = boxes.get(i);
			int iX = box.topLeft.x;
			int iY = box.topLeft.y;
			iY -= (int) moveY;
			Point topLeft = new Point(iX, iY);
			box.setTopLeft(topLeft);
		}
		for (int i = 0; i < lines.size(); i++) {
			lines.get(i).leftHand.y -= (int) moveY;
			lines.get(i).rightHand.y -= (int) moveY;
		}

		if (failedBox != null && failedBox.topLeft.y <= failedBox.height) {
			delegate.onRollbackFinish();
		} else if (failedBox == null) {
			delegate.onRollbackFinish();
		}
	}

	/**
	 * Start the game
	 */
	public void startGame() {
		gameStarted = true;

		delegate.onGameStart();
	}

	/**
	 * Pause the current Game
	 */
	public void pauseGame() {
		gamePaused = true;
		delegate.onGamePause();
	}

	/**
	 * Resume the Game
	 */
	public void resumeGame() {
		gamePaused = false;
		delegate.onGameResume();
	}

	/**
	 * Finish the game
	 */
	public void finishGame() {
		// After a miss, failedBox is set and the host plays the rollback first. Otherwise, as from
		// onPause, the host goes straight to onRollbackFinish.
		if (failedBox != null) {
			delegate.onGameEnd();
		} else {
			delegate.onRollbackFinish();
			gameEnded = true;
		}

		if (boxes != null) {
			for (Box box : boxes) {
				box.touchCount = 0;
			}
		}

		gameEnded = true;
		// Force to re-draw
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (!prepared) {
			prepare();
			prepared = true;
		}
	}

	public void setColorProfile(ColorProfile profile) {
		this.colorProfile = profile;
	}

	private GameStatusListener delegate;

	public void setDelegate(GameStatusListener delegate) {
		this.delegate = delegate;
	}

	public void onTouchDown(View view, MotionEvent event) {
		if (!gameEnded) {
			if (gamePaused) {
				moveY = Math.abs(moveY);
			}

			// Hit-test the touch point against every box's rectangle.
			int iX = (int) event.getX();
			int iY = (int) event.getY();

			for (Box box : boxes) {
				if (iX >= box.topLeft.x && iX < box.topLeft.x + box.width
						&& iY >= box.topLeft.y
						&& iY < box.topLeft.y + box.height && !box.touched) {
					// A checked box not yet hit counts as a hit. Any other box under the finger
					// either stops the scan, if it was already hit, or is a miss that ends the
					// game.
					if (box.checked && box.touchCount == 0) {
						delegate.onBoxHit();
						box.touchCount = 1;

						// The first correct tap starts the game.
						if (!gameStarted) {
							// Ensure that gameStarted Event fires
							startGame();
						}

						// In those game modes the user drives the rolling
						if (delegate.getGameType() == GameActivity.TYPE_ZEN
								|| delegate.getGameType() == GameActivity.TYPE_CLASSIC) {
							delegate.onManualPress();
						} else {
							if (gamePaused) {
								delegate.onGameResume();
								gamePaused = false;
							}
						}
						score++;

						if (delegate.getGameType() == GameActivity.TYPE_ARCADE) {
							delegate.onScoreUpdate(score);
						} else if (delegate.getGameType() == GameActivity.TYPE_CLASSIC) {
							// Classic is won on the 50th hit. Zen's score is only shown when its
							// time runs out.
							if (score == GameActivity.CLASSIC_MAX_SCORE) {
								delegate.onGameWon();
							}
						}

					} else {
						// Tapping a box that was already hit is ignored.
						if (box.touchCount != 0) {
							break;
						}

						delegate.onBoxMiss();
						failedBox = box;
						box.touchCount = 0;
						box.invalid = true;
						finishGame();
					}
				}
			}
		}
	}

	private boolean touching;

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		// Only the first ACTION_DOWN of a gesture is handled. touching stays set until ACTION_UP,
		// so further downs before release are swallowed.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (touching) {
				return true;
			} else {
				onTouchDown(v, ev);
				touching = true;
			}
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			touching = false;
		}
		return true;
	}

	private Paint boxPaint;
	private boolean prepared = false;
	private Paint linePaint;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// boxPaint is created in prepare, so nothing is drawn before the first measure.
		if (boxPaint != null) {

			boxPaint.setColor(colorProfile.normalColor);

			canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(),
					boxPaint);

			for (int i = 0; i < boxes.size(); i++) {
				Box box = boxes.get(i);
				int drawY = box.topLeft.y;
				// Only boxes within one box height of the visible area are drawn.
				if (drawY >= -boxHeight
						&& drawY <= getMeasuredHeight() + boxHeight) {

					box.draw(canvas, boxPaint);
				}
			}
			// Lines

			for (int i = 0; i < lines.size(); i++) {

				lines.get(i).draw(canvas, linePaint);

			}

			for (int i = 0; i < vLines.size(); i++) {
				vLines.get(i).draw(canvas, linePaint);
			}

			if (finishBox != null
					&& delegate.getGameType() == GameActivity.TYPE_CLASSIC
					&& finishBox.rect.toRect().bottom >= 0) {
				finishBox.draw(canvas, finishBoxPaint);
			}

		}
	}
}
