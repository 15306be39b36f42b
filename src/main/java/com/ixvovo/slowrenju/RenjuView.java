/*
 * Draws a 15x15 board in the top width-by-width square of the view, with a three-row button bar
 * and an analysis readout below it, and turns touches into moves, zoom and pan gestures, and
 * button commands. Game state lives in GlobalValue (board, previous, move, mode, foul, level, ter,
 * winPlayer), while touch, zoom and wait state lives in static fields here, so onDraw and
 * onTouchEvent share data only through those fields and postInvalidate. A placed stone is checked
 * with GlobalValue.testWin. Outside mode 3, a background thread then asks getFromManual and then
 * GlobalValue.getPos for the reply, writes it into GlobalValue and saves the board. A one-second
 * timer drives the static handler, which polls GlobalValue.thinkingStatus and redraws when the
 * status string changes, and inWait blocks input while a reply is computed or after the game ends.
 */
package com.ixvovo.slowrenju;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Every field is static, so all instances share one drawing and touch state; the handler redraws
 * only the most recently constructed instance.
 */
public class RenjuView extends View {

	static {  
        try {  
            // Loads the native library named AiJNI when the class is initialised; if it is
            // missing, a message is printed to stderr and class initialisation still completes.
            System.loadLibrary("AiJNI");  
        } catch (UnsatisfiedLinkError e) {  
            System.err.println("Cannot load hello library:\n " + e.toString());  
        }  
    }
	
	/**
	 * Most recently constructed view; the handler calls postInvalidate on it, so it is assigned
	 * before the timer is scheduled.
	 */
	static RenjuView id;
	
	/**
	 * Background and stone images, decoded again by each constructor; onDraw stretches them into
	 * target rectangles, and the zoomed background crop uses back's width for both axes, so it
	 * assumes a square image.
	 */
	static Bitmap back;
	static Bitmap black_back;
	static Bitmap white_back;
	
	/**
	 * Last measured view size, refreshed at the start of onDraw and onTouchEvent; the board fills
	 * the top width x width square and the area below, height - width, is split into six bands.
	 */
	static int width = 1;
	static int height = 1;
	/**
	 * 0 lets the player move; 1 means a reply is being computed (board taps ignored, only the stop
	 * button acts, s2[1] shown); 2 means the game is over (board taps ignored, result text shown).
	 */
	static int inWait = 0;
	
	/**
	 * Zoom factor for board drawing, panning and the touch mapping. The pan clamps (enlargeRest
	 * 0.5) assume it is 2.
	 */
	static final float enlargeTimes = 2f;
	/**
	 * 1 while the board is zoomed. enlargeX and enlargeY are the unzoomed pixel offsets of the
	 * visible top-left corner, kept within 0..width/2; a point at unzoomed pixel p is drawn at (p
	 * - enlargeX) * enlargeTimes.
	 */
	static int enlarge = 0;
	static int enlargeX = 0;
	static int enlargeY = 0;
	
	/**
	 * Board column and row under the finger when a press began while zoomed, or -1; a non-negative
	 * pair lets a drag keep panning after the finger leaves the board square.
	 */
	static int enlargeClickX = -1;
	static int enlargeClickY = -1;
	/**
	 * Set to 1 when a press in zoom-click mode lands below the board, which stops ACTION_MOVE from
	 * panning.
	 */
	static int enlargeClickMenu = 0;
	/**
	 * Becomes 1 once a zoomed drag leaves the cell it started on; the next ACTION_UP then only
	 * clears it and places no stone.
	 */
	static int enlargeMoved = 0;
	/**
	 * Last finger position of a zoomed drag; each move pans by the distance since the previous
	 * event.
	 */
	static int enlargeCoX = -1;
	static int enlargeCoY = -1;
	
	/**
	 * Counts new games started in modes below 3; on odd counts the game starts with a black stone
	 * already on the centre.
	 */
	static int gameCount = 0;
	
	/**
	 * Board index (row * 15 + column) of the empty cell under a pressed finger, drawn as a preview
	 * stone in the side-to-move colour, or -1.
	 */
	static int tempPiece = -1;
	/**
	 * Row (0-2) and column of the pressed button, drawn in red, or -1 when no button is pressed.
	 */
	static int tempButtony = -1;
	static int tempButtonx = -1;
	
	/**
	 * Last string from GlobalValue.thinkingStatus; onDraw splits it on ';' for the analysis lines,
	 * and the handler redraws only when a new string differs from it.
	 */
	static String curstatus = "ddd";
	
	static int hanc = 0;
	static Timer timer;

	/**
	 * GlobalValue.srid must be set before construction, because loadString reads the labels
	 * through it.
	 */
	public RenjuView(Context context) {
		super(context);
		id = this;
		Resources res = context.getResources();  
	    loadString();
	    back = BitmapFactory.decodeResource(res, R.drawable.back);
	    black_back = BitmapFactory.decodeResource(res, R.drawable.black_back);
	    white_back = BitmapFactory.decodeResource(res, R.drawable.white_back);
	
	    // Daemon timer, so it never keeps the process alive. It posts through the handler because
	    // postInvalidate and the status check belong on the handler's thread, not the timer
	    // thread. Both constructors start a new timer and cancel the one of the view before.
	    if (timer != null) timer.cancel();
	    timer = new Timer(true);
		TimerTask task = new TimerTask() {
            public void run() {
           		Message msg = new Message();
           		msg.what = 1;
    			handler.sendMessage(msg);
            }
        };
        // First tick runs at once, then one every 1000 ms, each sending message 1 to the handler.
        timer.schedule(task, 0, 1000);
	}

	/**
	 * Same setup as the one-argument constructor; this is the constructor used when the view is
	 * inflated from a layout.
	 */
	public RenjuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		id = this;
		Resources res = context.getResources();  
	    loadString();
	    back = BitmapFactory.decodeResource(res, R.drawable.back);
	    black_back = BitmapFactory.decodeResource(res, R.drawable.black_back);
	    white_back = BitmapFactory.decodeResource(res, R.drawable.white_back);
	
	    if (timer != null) timer.cancel();
	    timer = new Timer(true);
		TimerTask task = new TimerTask() {
            public void run() {
           		Message msg = new Message();
           		msg.what = 1;
    			handler.sendMessage(msg);
            }
        };
        timer.schedule(task, 0, 1000);
	}
	
	/**
	 * Built without a Looper argument, so it handles messages on the looper of the thread that
	 * initialises this class. Message 1 polls the engine status and message 2 saves the board.
	 */
	static final Handler handler = new Handler() { 
		public void handleMessage(Message msg) { 
            super.handleMessage(msg);
            if (msg.what == 1) {
                String newstatus = GlobalValue.thinkingStatus();
                // Compares by content, so an unchanged status causes no redraw; any change
                // triggers one redraw of the latest view.
                if (!newstatus.equals(curstatus)) {
                	curstatus = newstatus;
                	id.postInvalidate();
                }
            }
            else if (msg.what == 2) {
            	GlobalValue.saveBoard();
            }
        }
    };

	/**
	 * Redraws everything from the shared state each time: background, coordinates, stones,
	 * preview, move numbers or last-move dot, button bar, status cell and optional analysis. Board
	 * points use a 480-unit design grid in which intersection i sits at 25 + 430/14 * i units,
	 * scaled by width/480; with width 960, point 7 lies at (25 + 215) * 2 = 480 px, the centre.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 
		       Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		width = this.getWidth();
		height = this.getHeight();
		int i,j;
		// Six equal bands below the board: three button rows and three bands for the analysis
		// text; a 720 x 1200 view gives (1200 - 720) / 6 = 80 px.
		int barHeight = (height - width) / 6;
		Paint bPaint = new Paint();
	    bPaint.setColor(Color.BLUE);
	    Paint dbPaint = new Paint();
	    dbPaint.setColor(Color.rgb(0, 0, 127));
	    Paint gPaint = new Paint();
	    gPaint.setColor(Color.rgb(0, 191, 0));
	    Paint rPaint = new Paint();
	    rPaint.setColor(Color.RED);
	    Paint wPaint = new Paint();
	    wPaint.setColor(Color.WHITE);
	    // Label size is the smaller of 40% of a band and width/25, so labels fit both short bars
	    // and narrow ones.
	    wPaint.setTextSize(Math.min((int)(barHeight * 2 / 5.0), (int)(width / 25.0)));
	    wPaint.setTypeface(Typeface.SERIF);
	    Paint wnPaint = new Paint();
	    wnPaint.setColor(Color.WHITE);
	    // Move numbers below 100 use width/25 and three-digit numbers the smaller width/35; every
	    // size doubles while zoomed, so text keeps its place on the enlarged stones.
	    if (enlarge == 0)
	    	wnPaint.setTextSize(this.width / 25);
	    else
			wnPaint.setTextSize(this.width / 25 * enlargeTimes);
	    wnPaint.setTypeface(Typeface.MONOSPACE);
	    Paint bnPaint = new Paint();
	    bnPaint.setColor(Color.BLACK);
	    if (enlarge == 0)
	    	bnPaint.setTextSize(this.width / 25);
	    else
			bnPaint.setTextSize(this.width / 25 * enlargeTimes);
	    bnPaint.setTypeface(Typeface.MONOSPACE);
	    Paint rnPaint = new Paint();
	    rnPaint.setColor(Color.RED);
	    if (enlarge == 0)
	    	rnPaint.setTextSize(this.width / 25);
	    else
			rnPaint.setTextSize(this.width / 25 * enlargeTimes);
	    rnPaint.setTypeface(Typeface.MONOSPACE);
	    Paint wn3Paint = new Paint();
	    wn3Paint.setColor(Color.WHITE);
	    if (enlarge == 0)
	    	wn3Paint.setTextSize(this.width / 35);
	    else
			wn3Paint.setTextSize(this.width / 35 * enlargeTimes);
	    wn3Paint.setTypeface(Typeface.MONOSPACE);
	    Paint bn3Paint = new Paint();
	    bn3Paint.setColor(Color.BLACK);
	    if (enlarge == 0)
	    	bn3Paint.setTextSize(this.width / 35);
	    else
			bn3Paint.setTextSize(this.width / 35 * enlargeTimes);
	    bn3Paint.setTypeface(Typeface.MONOSPACE);
	    Paint rn3Paint = new Paint();
	    rn3Paint.setColor(Color.RED);
	    if (enlarge == 0)
	    	rn3Paint.setTextSize(this.width / 35);
	    else
			rn3Paint.setTextSize(this.width / 35 * enlargeTimes);
	    rn3Paint.setTypeface(Typeface.MONOSPACE);
	    Paint cPaint = new Paint();
	    cPaint.setColor(Color.BLACK);
	    if (enlarge == 0)
	    	cPaint.setTextSize(this.width / 35);
	    else
			cPaint.setTextSize(this.width / 35 * enlargeTimes);
	    cPaint.setTypeface(Typeface.MONOSPACE);

		if (enlarge == 0) {
			canvas.drawBitmap(back, null, 
				new Rect(0, 0, this.width, this.width), new Paint()); 
		}
		else {
			// Zoom crops the background rather than scaling the whole canvas: the source starts at
			// enlargeX and enlargeY converted to bitmap pixels. With width 1000, a 500 px image
			// and both offsets 250, the source is 125..375 on each axis, stretched over the full
			// square.
			int imgSize = back.getWidth();
			int enlargedSize = (int)(imgSize / enlargeTimes);
			int imgX,imgY;
			imgX = enlargeX * imgSize / this.width;
			imgY = enlargeY * imgSize / this.width;
			canvas.drawBitmap(back, 
						new Rect(imgX, imgY, imgX + enlargedSize, imgY + enlargedSize), 
						new Rect(0, 0, this.width, this.width), new Paint());
		}

		// Letters run along the bottom edge at 474 units and numbers 15 down to 1 along the left
		// edge at 7 units. Each label is centred on its line by half its measured width, and the
		// width/15*0.08 term raises it slightly.
		if (GlobalValue.showCoordinates)
			for (i = 0; i < 15; i++) {
				String coorString = "" + (char)(i + 65);  //A-O
				if (enlarge == 0)
					canvas.drawText(coorString, (int)((25 + 430.0 / 14 * i) * this.width / 480 - getTextWidth(cPaint, coorString) * 0.5), 
									(int)(474.0 * this.width / 480.0 + cPaint.getTextSize() * 0.5 - this.width / 15.0 * 0.08), cPaint);
				else
					canvas.drawText(coorString, (int)(((25 + 430.0 / 14 * i) * this.width / 480 - enlargeX) * enlargeTimes - getTextWidth(cPaint, coorString) * 0.5), 
							(int)((474.0 * this.width / 480.0 - this.width / 15.0 * 0.08 - enlargeY) * enlargeTimes + cPaint.getTextSize() * 0.5), cPaint);
				coorString = "" + (15 - i); //15-1
				if (enlarge == 0)
					canvas.drawText(coorString, (int)(7.0 * this.width / 480.0 - getTextWidth(cPaint, coorString) * 0.5), 
								(int)((25 + 430.0 / 14 * i) * this.width / 480 + cPaint.getTextSize() * 0.5 - this.width / 15.0 * 0.08), cPaint);
				else
					canvas.drawText(coorString, (int)(((7.0 * this.width / 480.0 - enlargeX) * enlargeTimes) - getTextWidth(cPaint, coorString) * 0.5), 
							(int)(((25 + 430.0 / 14 * i) * this.width / 480 - this.width / 15.0 * 0.08 - enlargeY) * enlargeTimes + cPaint.getTextSize() * 0.5), cPaint);
			}

		// board[i][j] is read as column i, row j, with 1 for black and -1 for white. Each stone
		// covers ±13 design units around its point, and while zoomed both corners are mapped
		// through (p - enlargeX) * enlargeTimes.
		for (i = 0; i < 15; i ++)
			for (j = 0; j < 15; j ++)
				if (GlobalValue.board[i][j] == 1) {
					if (enlarge == 0)
						canvas.drawBitmap(black_back, null, 
							new Rect((int)((25 + 430.0 / 14 * i - 13) * this.width / 480), (int)((25 + 430.0 / 14 * j - 13) * this.width / 480), 
									 (int)((25 + 430.0 / 14 * i + 13) * this.width / 480), (int)((25 + 430.0 / 14 * j + 13) * this.width / 480)), new Paint());
					else
						canvas.drawBitmap(black_back, null,
								new Rect((int)((((25 + 430.0 / 14 * i - 13) * this.width / 480)- enlargeX) * enlargeTimes), 
										 (int)((((25 + 430.0 / 14 * j - 13) * this.width / 480) - enlargeY) * enlargeTimes), 
										 (int)((((25 + 430.0 / 14 * i + 13) * this.width / 480) - enlargeX) * enlargeTimes), 
										 (int)((((25 + 430.0 / 14 * j + 13) * this.width / 480) - enlargeY) * enlargeTimes)), new Paint());
				}
				else if (GlobalValue.board[i][j] == -1) {
					if (enlarge == 0)
						canvas.drawBitmap(white_back, null, 
							new Rect((int)((25 + 430.0 / 14 * i - 13) * this.width / 480), (int)((25 + 430.0 / 14 * j - 13) * this.width / 480), 
									 (int)(((25 + 430.0 / 14 * i + 13) * this.width / 480)), (int)(((25 + 430.0 / 14 * j + 13) * this.width / 480))), new Paint());
					else
						canvas.drawBitmap(white_back, null,
								new Rect((int)((((25 + 430.0 / 14 * i - 13) * this.width / 480)- enlargeX) * enlargeTimes), 
										 (int)((((25 + 430.0 / 14 * j - 13) * this.width / 480) - enlargeY) * enlargeTimes), 
									 (int)(((((25 + 430.0 / 14 * i + 13) * this.width / 480) - enlargeX) * enlargeTimes)), 
									 (int)(((((25 + 430.0 / 14 * j + 13) * this.width / 480) - enlargeY) * enlargeTimes))), new Paint());
				}
		
		// The preview stone appears only when the board is unzoomed and zoom-click mode is off;
		// its colour follows move parity, black when move is even.
		if (tempPiece >= 0) {
			int ccx = tempPiece % 15;
            int ccy = tempPiece / 15;
            if (GlobalValue.move % 2 == 0) {
            	if (enlarge == 0 && !GlobalValue.enlargeClicking)
            		canvas.drawBitmap(black_back, null, 
                    new Rect((int)((25 + 430.0 / 14 * ccx - 13) * this.width / 480), (int)((25 + 430.0 / 14 * ccy - 13) * this.width / 480), 
                             (int)((25 + 430.0 / 14 * ccx + 13) * this.width / 480), (int)((25 + 430.0 / 14 * ccy + 13) * this.width / 480)), new Paint());
            }
            else {
            	if (enlarge == 0 && !GlobalValue.enlargeClicking)
            		canvas.drawBitmap(white_back, null, 
            		new Rect((int)((25 + 430.0 / 14 * ccx - 13) * this.width / 480), (int)((25 + 430.0 / 14 * ccy - 13) * this.width / 480), 
                             (int)((25 + 430.0 / 14 * ccx + 13) * this.width / 480), (int)((25 + 430.0 / 14 * ccy + 13) * this.width / 480)), new Paint());
            }
		}

		// Numbers every move in the order of previous. Even indexes (black's stones) get white
		// text, odd ones black text, and the latest move red, so each number contrasts with its
		// stone. From move 100 on, the smaller three-digit paints are used.
		if (GlobalValue.showNum)
			for (i = 0; i < GlobalValue.move; i ++) {
				int ccx = GlobalValue.previous[i] % 15;
				int ccy = GlobalValue.previous[i] / 15;
				String numString = new Integer(i + 1).toString();
				if (i + 1 < 100) {
					if (i == GlobalValue.move - 1)
						if (enlarge == 0)
							canvas.drawText(numString, (int)((25 + 430.0 / 14 * ccx) * this.width / 480 - getTextWidth(rnPaint, numString) * 0.5), 
								(int)((25 + 430.0 / 14 * ccy) * this.width / 480 + rnPaint.getTextSize() * 0.5 - this.width / 15.0 * 0.08), rnPaint);
						else
							canvas.drawText(numString,
								(int)((((25 + 430.0 / 14 * ccx) * this.width / 480 - enlargeX) * enlargeTimes) - getTextWidth(rnPaint, numString) * 0.5), 
								(int)(((25 + 430.0 / 14 * ccy) * this.width / 480 - this.width / 15.0 * 0.08 - enlargeY) * enlargeTimes + rnPaint.getTextSize() * 0.5), rnPaint);
					else if (i % 2 == 0)
						if (enlarge == 0)
							canvas.drawText(numString, (int)((25 + 430.0 / 14 * ccx) * this.width / 480 - getTextWidth(wnPaint, numString)  * 0.5), 
								(int)((25 + 430.0 / 14 * ccy) * this.width / 480 + wnPaint.getTextSize() * 0.5 - this.width / 15.0 * 0.08), wnPaint);
						else
							canvas.drawText(numString,
								(int)((((25 + 430.0 / 14 * ccx) * this.width / 480 - enlargeX) * enlargeTimes) - getTextWidth(wnPaint, numString) * 0.5), 
								(int)(((25 + 430.0 / 14 * ccy) * this.width / 480 - this.width / 15.0 * 0.08 - enlargeY) * enlargeTimes + wnPaint.getTextSize() * 0.5), wnPaint);
					else
						if (enlarge == 0)
							canvas.drawText(numString, (int)((25 + 430.0 / 14 * ccx) * this.width / 480 - getTextWidth(bnPaint, numString) * 0.5), 
								(int)((25 + 430.0 / 14 * ccy) * this.width / 480 + bnPaint.getTextSize() * 0.5 - this.width / 15.0 * 0.08), bnPaint);
						else
							canvas.drawText(numString,
								(int)((((25 + 430.0 / 14 * ccx) * this.width / 480 - enlargeX) * enlargeTimes) - getTextWidth(bnPaint, numString) * 0.5), 
								(int)(((25 + 430.0 / 14 * ccy) * this.width / 480 - this.width / 15.0 * 0.08 - enlargeY) * enlargeTimes + bnPaint.getTextSize() * 0.5), bnPaint);
				}
				else {
					if (i == GlobalValue.move - 1)
						if (enlarge == 0)
							canvas.drawText(numString, (int)((25 + 430.0 / 14 * ccx) * this.width / 480 - getTextWidth(rn3Paint, numString) * 0.5), 
								(int)((25 + 430.0 / 14 * ccy) * this.width / 480 + rn3Paint.getTextSize() * 0.5 - this.width / 15.0 * 0.08), rn3Paint);
						else
							canvas.drawText(numString,
								(int)((((25 + 430.0 / 14 * ccx) * this.width / 480 - enlargeX) * enlargeTimes) - getTextWidth(rn3Paint, numString) * 0.5), 
								(int)(((25 + 430.0 / 14 * ccy) * this.width / 480 - this.width / 15.0 * 0.08 - enlargeY) * enlargeTimes + rn3Paint.getTextSize() * 0.5), rn3Paint);
					else if (i % 2 == 0)
						if (enlarge == 0)
							canvas.drawText(numString, (int)((25 + 430.0 / 14 * ccx) * this.width / 480 - getTextWidth(wn3Paint, numString) * 0.5), 
							(int)((25 + 430.0 / 14 * ccy) * this.width / 480 + wn3Paint.getTextSize() * 0.5 - this.width / 15.0 * 0.08), wn3Paint);
						else
							canvas.drawText(numString,
								(int)((((25 + 430.0 / 14 * ccx) * this.width / 480 - enlargeX) * enlargeTimes) - getTextWidth(wn3Paint, numString) * 0.5), 
								(int)(((25 + 430.0 / 14 * ccy) * this.width / 480 - this.width / 15.0 * 0.08 - enlargeY) * enlargeTimes + wn3Paint.getTextSize() * 0.5), wn3Paint);
					else
						if (enlarge == 0)
							canvas.drawText(numString, (int)((25 + 430.0 / 14 * ccx) * this.width / 480 - getTextWidth(bn3Paint, numString) * 0.5), 
								(int)((25 + 430.0 / 14 * ccy) * this.width / 480 + bn3Paint.getTextSize() * 0.5 - this.width / 15.0 * 0.08), bn3Paint);
						else
							canvas.drawText(numString,
									(int)((((25 + 430.0 / 14 * ccx) * this.width / 480 - enlargeX) * enlargeTimes) - getTextWidth(bn3Paint, numString) * 0.5), 
									(int)(((25 + 430.0 / 14 * ccy) * this.width / 480 - this.width / 15.0 * 0.08 - enlargeY) * enlargeTimes + bn3Paint.getTextSize() * 0.5), bn3Paint);
				}
			}
		
		// With numbers hidden, only the latest move gets a red dot of radius width/90, doubled
		// while zoomed; the move >= 1 test keeps previous[move - 1] in range.
		if (!GlobalValue.showNum && GlobalValue.move >= 1) {
			Paint paint = new Paint();  
			paint.setColor(Color.RED);  
			paint.setStyle(Paint.Style.FILL);         
			int ccx = GlobalValue.previous[GlobalValue.move - 1] % 15;
			int ccy = GlobalValue.previous[GlobalValue.move - 1] / 15;
			if (enlarge == 0)
				canvas.drawCircle((int)((25 + 430.0 / 14 * ccx) * this.width / 480), (int)((25 + 430.0 / 14 * ccy) * this.width / 480), this.width / 90, paint);
			else
				 canvas.drawCircle((int)((((25 + 430.0 / 14 * ccx) * this.width / 480 - enlargeX) * enlargeTimes)), 
						 (int)((((25 + 430.0 / 14 * ccy) * this.width / 480 - enlargeY) * enlargeTimes)), this.width / 90 * enlargeTimes, paint);
		}
		
		// Dark blue fills the whole area below the board; the blue button rectangles drawn next
		// are inset by 1 px, so it shows between them as borders.
		canvas.drawRect(new Rect(0, this.width, this.width, height), dbPaint);
		for (i = 0; i < 5; i ++)
			canvas.drawRect(new Rect(this.width * i / 5 + 1, this.width + 1, this.width * (i + 1) / 5 - 1, this.width + barHeight - 1), bPaint);
		for (i = 0; i < 10; i ++)
			canvas.drawRect(new Rect(this.width * i / 10 + 1, this.width + barHeight + 1, this.width * (i + 1) / 10 - 1, this.width + barHeight * 2 - 1), bPaint);
		// The third row holds a two-fifths status cell and then three one-fifth buttons, which
		// matches the ax * 5 / width mapping in onTouchEvent, where columns 0 and 1 both fall on
		// the status cell.
		canvas.drawRect(new Rect(1, this.width + barHeight * 2 + 1, this.width * 2 / 5 - 1, this.width + barHeight * 3 - 1), bPaint);
		canvas.drawRect(new Rect(this.width * 2 / 5 + 1, this.width + barHeight * 2 + 1, this.width * 3 / 5 - 1, this.width + barHeight * 3 - 1), bPaint);
		canvas.drawRect(new Rect(this.width * 3 / 5 + 1, this.width + barHeight * 2 + 1, this.width * 4 / 5 - 1, this.width + barHeight * 3 - 1), bPaint);
		canvas.drawRect(new Rect(this.width * 4 / 5 + 1, this.width + barHeight * 2 + 1, this.width - 1, this.width + barHeight * 3 - 1), bPaint);
		
		// Green marks the active settings: the second top button when mode is not 3, the rule
		// button at column 4 - foul (3 for foul 1, 4 for foul 0), and the level button at column
		// level in row 1.
		if (GlobalValue.mode != 3)
			canvas.drawRect(new Rect(this.width * 1 / 5 + 1, this.width + 1, this.width * 2 / 5 - 1, this.width + barHeight - 1), gPaint);		
		canvas.drawRect(new Rect(this.width * (4 - GlobalValue.foul) / 5 + 1, this.width + 1, this.width * (4 - GlobalValue.foul + 1) / 5 - 1, this.width + barHeight - 1), gPaint);		
		canvas.drawRect(new Rect(this.width * GlobalValue.level / 10 + 1, this.width + barHeight + 1, this.width * (GlobalValue.level + 1) / 10 - 1, this.width + barHeight * 2 - 1), gPaint);
		// Highlight for the button pressed in onTouchEvent; row 1 has ten columns and the other
		// rows five.
		if (tempButtonx >= 0 && tempButtony >= 0) {
			if (tempButtony == 1)
				canvas.drawRect(new Rect(this.width * tempButtonx / 10 + 1, this.width + barHeight + 1, this.width * (tempButtonx + 1) / 10 - 1, this.width + barHeight * 2 - 1), rPaint);			
			else
				canvas.drawRect(new Rect(this.width * tempButtonx / 5 + 1, this.width + tempButtony * barHeight + 1, this.width * (tempButtonx + 1) / 5 - 1, this.width + (tempButtony + 1) * barHeight - 1), rPaint);
		}
		
		for (i = 0; i < 5; i ++) {
		    canvas.drawText(s0[i], (float)(this.width * i / 5.0 + this.width / 5.0 * 0.5 - getTextWidth(wPaint, s0[i]) * 0.5), (float)(this.width + barHeight * 0.5 + wPaint.getTextSize() * 0.5), wPaint);
		}
		for (i = 0; i < 10; i ++) {
		    canvas.drawText(s1[i], (float)(this.width * i / 10.0 + this.width / 10.0 * 0.5 - getTextWidth(wPaint, s1[i]) * 0.5), (float)(this.width + barHeight + barHeight * 0.5 + wPaint.getTextSize() * 0.5), wPaint);
		}
		
		// inWait 0 or 1 indexes s2 directly, and 1 also colours the cell red; 2 colours it green
		// and shows s2[2], s2[3] or s2[4] for winPlayer 1, -1 or any other value.
		if (inWait < 2) {
			if (inWait == 1)
				canvas.drawRect(new Rect(1, this.width + barHeight * 2 + 1, this.width * 2 / 5 - 1, this.width + barHeight * 3 - 1), rPaint);
			canvas.drawText(s2[inWait], 20, (float)(this.width + barHeight * 2 + barHeight * 0.5 + wPaint.getTextSize() * 0.5), wPaint);
		}
		else {
			canvas.drawRect(new Rect(1, this.width + barHeight * 2 + 1, this.width * 2 / 5 - 1, this.width + barHeight * 3 - 1), gPaint);
			if (GlobalValue.winPlayer == 1)
				canvas.drawText(s2[2], 20, (float)(this.width + barHeight * 2 + barHeight * 0.5 + wPaint.getTextSize() * 0.5), wPaint);
			else if (GlobalValue.winPlayer == -1)
				canvas.drawText(s2[3], 20, (float)(this.width + barHeight * 2 + barHeight * 0.5 + wPaint.getTextSize() * 0.5), wPaint);
			else
				canvas.drawText(s2[4], 20, (float)(this.width + barHeight * 2 + barHeight * 0.5 + wPaint.getTextSize() * 0.5), wPaint);
		}
		canvas.drawText(s3[0], (float)(this.width * 2 / 5 + this.width / 5.0 * 0.5 - getTextWidth(wPaint, s3[0]) * 0.5), (float)(this.width + barHeight * 2 + barHeight * 0.5 + wPaint.getTextSize() * 0.5), wPaint);
		canvas.drawText(s3[1], (float)(this.width * 3 / 5 + this.width / 5.0 * 0.5 - getTextWidth(wPaint, s3[1]) * 0.5), (float)(this.width + barHeight * 2 + barHeight * 0.5 + wPaint.getTextSize() * 0.5), wPaint);
		canvas.drawText(s3[2], (float)(this.width * 4 / 5 + this.width / 5.0 * 0.5 - getTextWidth(wPaint, s3[2]) * 0.5), (float)(this.width + barHeight * 2 + barHeight * 0.5 + wPaint.getTextSize() * 0.5), wPaint);
	
		// Stone icon at 1.5/5 of the width, in the middle of row 2: the winner's colour after a
		// win, otherwise the side to move (black when move is even). A draw, stored as winPlayer
		// 2, shows no icon.
		if (GlobalValue.winPlayer != 0) {
			if (GlobalValue.winPlayer == 1)
			    canvas.drawBitmap(black_back, null,
				new Rect((int)(this.width * 1.5 / 5.0 - this.width * 13 / 480.0), (int)(this.width + 2.5 * barHeight - this.width * 13 / 480.0), 
						 (int)(this.width * 1.5 / 5.0 + this.width * 13 / 480.0), (int)(this.width + 2.5 * barHeight + this.width * 13 / 480.0)), new Paint());
			else if (GlobalValue.winPlayer == -1)
				canvas.drawBitmap(white_back, null,
					new Rect((int)(this.width * 1.5 / 5.0 - this.width * 13 / 480.0), (int)(this.width + 2.5 * barHeight - this.width * 13 / 480.0), 
							 (int)(this.width * 1.5 / 5.0 + this.width * 13 / 480.0), (int)(this.width + 2.5 * barHeight + this.width * 13 / 480.0)), new Paint());
		}
		else {
			if (GlobalValue.move % 2 == 0)
			    canvas.drawBitmap(black_back, null,
				new Rect((int)(this.width * 1.5 / 5.0 - this.width * 13 / 480.0), (int)(this.width + 2.5 * barHeight - this.width * 13 / 480.0), 
						 (int)(this.width * 1.5 / 5.0 + this.width * 13 / 480.0), (int)(this.width + 2.5 * barHeight + this.width * 13 / 480.0)), new Paint());
			else
				canvas.drawBitmap(white_back, null,
					new Rect((int)(this.width * 1.5 / 5.0 - this.width * 13 / 480.0), (int)(this.width + 2.5 * barHeight - this.width * 13 / 480.0), 
							 (int)(this.width * 1.5 / 5.0 + this.width * 13 / 480.0), (int)(this.width + 2.5 * barHeight + this.width * 13 / 480.0)), new Paint());
		}
		
		// Analysis needs at least eight ';'-separated fields. Fields 6 and 7 are shown as they
		// are, 0 and 1 as "0/1", 0 and 2 give the speed, 3 and 4 are red and green board indices,
		// and 5 is a comma list of grey indices. Fields 0, 2, 3 and 4 and each item of field 5
		// must parse as numbers.
		if (GlobalValue.showAnalysis) {
			String[] sstatus = curstatus.split(";");
			if (sstatus.length >= 8) {
				Paint tPaint = new Paint();
				tPaint.setColor(Color.WHITE);
				tPaint.setTextSize((float)((height - width) / 12.0));
				tPaint.setTypeface(Typeface.MONOSPACE);
				// The four text rows, each (height - width)/8 tall, start at the middle of the
				// area below the board (width plus three bands); labels start at 5% of the width
				// and values are right-aligned to the horizontal centre.
				canvas.drawText(s4[0], (float)(this.width * 0.05), (float)((width + height) * 0.5 + (height - width) / 8.0 * .5 + tPaint.getTextSize() / 2.0), tPaint);
				canvas.drawText(sstatus[6], (float)(this.width * 0.5 - getTextWidth(tPaint, sstatus[6])), (float)((width + height) * 0.5 + (height - width) / 8.0 * .5 + tPaint.getTextSize() / 2.0), tPaint);
				canvas.drawText(s4[1], (float)(this.width * 0.05), (float)((width + height) * 0.5 + (height - width) / 8.0 * 1.5 + tPaint.getTextSize() / 2.0), tPaint);
				canvas.drawText(sstatus[7], (float)(this.width * 0.5 - getTextWidth(tPaint, sstatus[7])), (float)((width + height) * 0.5 + (height - width) / 8.0 * 1.5 + tPaint.getTextSize() / 2.0), tPaint);
				canvas.drawText(s4[3], (float)(this.width * 0.05), (float)((width + height) * 0.5 + (height - width) / 8.0 * 3.5 + tPaint.getTextSize() / 2.0), tPaint);
				// The value is pushed to the right of a fixed label string whenever right-aligning
				// it would overlap that label.
				canvas.drawText(sstatus[0] + "/" + sstatus[1], (float)Math.max(this.width * 0.5 - getTextWidth(tPaint, sstatus[0] + "/" + sstatus[1]), this.width * 0.05 + getTextWidth(tPaint, "进度：　")), (float)((width + height) * 0.5 + (height - width) / 8.0 * 3.5 + tPaint.getTextSize() / 2.0), tPaint);
				String nps;
				// Speed is field 0 * 1000000 / field 2, shown as "0" when field 2 is zero; 5000
				// and 2000000 print 2500. Using long keeps the multiplication from overflowing.
				if (Long.parseLong(sstatus[2]) == 0)
					nps = "0";
				else
					nps = "" + (Long.parseLong(sstatus[0]) * 1000000 / Long.parseLong(sstatus[2]));
				canvas.drawText(s4[2], (float)(this.width * 0.05), (float)((width + height) * 0.5 + (height - width) / 8.0 * 2.5 + tPaint.getTextSize() / 2.0), tPaint);
				canvas.drawText(nps, (float)(this.width * 0.5 - getTextWidth(tPaint, nps)), (float)((width + height) * 0.5 + (height - width) / 8.0 * 2.5 + tPaint.getTextSize() / 2.0), tPaint);
				int red = Integer.parseInt(sstatus[3]);
				int green = Integer.parseInt(sstatus[4]);
				String[] gp = sstatus[5].split(",");
				int[] grey;
				// An empty field 5 is handled separately, because splitting "" gives one empty
				// item that parseInt would reject.
				if (sstatus[5].length() == 0)
					grey = new int[0];
				else {
					grey = new int[gp.length];
					for (i = 0; i < gp.length; i ++)
						grey[i] = Integer.parseInt(gp[i]);
				}
				// Marks use a fixed 8 px radius and unzoomed coordinates. Green wins over red on
				// the same cell, grey skips cells already marked red or green, and indices outside
				// 0..224 are ignored.
				if (red >= 0 && red < 225 && red != green) {
					int ccx = red % 15;
					int ccy = red / 15;
					canvas.drawCircle((float)(((25 + 430.0 / 14 * ccx) * this.width / 480) - 1.5 + 1), (float)(((25 + 430.0 / 14 * ccy) * this.width / 480) - 1.5), 8, rPaint);
				}
				if (green >= 0 && green < 225) {
					int ccx = green % 15;
					int ccy = green / 15;
					canvas.drawCircle((float)(((25 + 430.0 / 14 * ccx) * this.width / 480) - 1.5 + 1), (float)(((25 + 430.0 / 14 * ccy) * this.width / 480) - 1.5), 8, gPaint);
				}
				for (i = 0; i < grey.length; i ++)
					if (grey[i] >= 0 && grey[i] < 225 && grey[i] != red && grey[i] != green) {
						int ccx = grey[i] % 15;
						int ccy = grey[i] / 15;
						canvas.drawCircle((float)(((25 + 430.0 / 14 * ccx) * this.width / 480) - 1.5 + 1), (float)(((25 + 430.0 / 14 * ccy) * this.width / 480) - 1.5), 8, wPaint);
					}
			}
		}
		
	}
	
	/**
	 * ACTION_UP commits the gesture: it ends a pan, zooms or places a stone on a board tap, or
	 * runs a button below the board. ACTION_DOWN and ACTION_MOVE only show feedback (preview
	 * stone, red button) or pan the zoomed board. Every path returns true, so the view keeps
	 * receiving the rest of the gesture.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		this.width = this.getWidth();
		this.height = this.getHeight();
		// Same band height as in onDraw; the band divisions below depend on it being non-zero.
		int barHeight = (height - width) / 6;
		int i,j;
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// A release first clears all press feedback and zoom-drag tracking, then acts.
			tempPiece = -1;
			tempButtonx = -1;
			tempButtony = -1;
			int ay;
			int ax;
			ax = (int)event.getX();
			ay = (int)event.getY();
			enlargeClickX = -1;
			enlargeClickY = -1;
			enlargeClickMenu = 0;
			enlargeCoX = -1;
			enlargeCoY = -1;
			// The release that ends a pan must not also place a stone.
			if (enlargeMoved == 1) {
				enlargeMoved = 0;
			}
			else if (ay <= width) {
				if (inWait > 0)
					return true;
				if (GlobalValue.ter == 0) {
					// In zoom-click mode the first tap only zooms in. Halving the tap point keeps
					// it fixed on screen: a tap at x 600 on a 1000 px view gives enlargeX 300, and
					// (600 - 300) * 2 = 600. Clamping to 0..width/2 keeps the doubled half-board
					// inside the board.
					if (enlarge == 0 && GlobalValue.enlargeClicking) {
						enlarge = 1;
						float enlargeRest = 0.5f;
						enlargeX = (int)(ax * enlargeRest);
						enlargeY = (int)(ay * enlargeRest);
						if (enlargeX < 0) enlargeX = 0;
						if (enlargeY < 0) enlargeY = 0;
						if (enlargeX > width * enlargeRest) enlargeX = (int)(width * enlargeRest);
						if (enlargeY > width * enlargeRest) enlargeY = (int)(width * enlargeRest);
						this.postInvalidate();
					}
					else {
						if (enlarge == 1) {
							// Reverses the zoom drawing: screen pixel / enlargeTimes + enlargeX
							// gives the unzoomed pixel that getLocation expects.
							ax = (int)(ax / enlargeTimes + enlargeX);
							ay = (int)(ay / enlargeTimes + enlargeY);
						}
						int pos = getLocation(ax, ay);
						if (pos >= 0) {
							// Only an empty cell takes a stone; a tap on an occupied cell just
							// closes the zoom and redraws.
							if (GlobalValue.board[pos % 15][pos / 15] == 0) {
								// Modes up to 2 block input until the reply thread resets inWait.
								if (GlobalValue.mode <= 2)
									inWait = 1;
								this.postInvalidate();
								// Parity picks the colour, black (1) on an even move and white
								// (-1) on an odd one, and the index is stored in previous before
								// move advances.
								GlobalValue.board[pos % 15][pos / 15] = (GlobalValue.move % 2 == 0 ? 1 : -1);
								GlobalValue.previous[GlobalValue.move] = pos;
								GlobalValue.move ++;
								enlarge = 0;
								final int dep = 15;
								// testWin receives a flat 225-entry copy in which board[i][j] goes
								// to index i * 15 + j.
								int[] board_ = new int[dep * dep];
								for (i = 0; i < dep; i ++)
									for (j = 0; j < dep; j ++)
										board_[i * dep + j] = GlobalValue.board[i][j];
								int wn = GlobalValue.testWin(board_, GlobalValue.foul, pos);
								// A non-zero result ends the game: 1 or -1 names the winner and
								// any other value is stored as 2, shown as a draw. tackback 1
								// tells undo that the player's stone was the last one played.
								if (wn != 0) {
									GlobalValue.ter = 1;
									if (wn == 1)
										GlobalValue.winPlayer = 1;
									else if (wn == -1)
										GlobalValue.winPlayer = -1;
									else
										GlobalValue.winPlayer = 2;
									inWait = 2;
									GlobalValue.tackback = 1;
									this.postInvalidate();
									GlobalValue.saveBoard();
								}
								// The reply is computed off the UI thread. board__ is a snapshot
								// taken now, after the player's stone, and it is what getPos
								// receives.
								if (GlobalValue.mode != 3 && GlobalValue.ter == 0) {
									int[] board__ = new int[dep * dep];
									for (i = 0; i < dep; i ++)
										for (j = 0; j < dep; j ++)
											board__[i * dep + j] = GlobalValue.board[i][j];
									final int[] board_f = board__;
									final RenjuView view = this;
									Thread th = new Thread() {
										@Override
									    public void run() {
											final int dep = 15;
											int rt;
											int[][] boardm = new int[dep][dep];
											for (int i = 0; i < dep; i ++)
												for (int j = 0; j < dep; j ++)
													boardm[i][j] = GlobalValue.board[i][j];
											// Opening moves and the book come first; only a
											// negative result calls GlobalValue.getPos at the
											// chosen level, after which message 1 refreshes the
											// status readout.
											rt = getFromManual(boardm, GlobalValue.foul, GlobalValue.move);
											if (rt < 0) {
												rt = GlobalValue.getPos(board_f, GlobalValue.foul, GlobalValue.level);
												Message msg = new Message();
												msg.what = 1;
												handler.sendMessage(msg);
											}
											// The reply is placed by the same parity rule and
											// checked with the same flat copy layout; inWait goes
											// back to 0 unless the reply ends the game.
											if (rt >= 0) {
												GlobalValue.board[rt % 15][rt / 15] = (GlobalValue.move % 2 == 0 ? 1 : -1);
												GlobalValue.previous[GlobalValue.move] = rt;
												GlobalValue.move ++;
												int[] board___ = new int[dep * dep];
												for (int i = 0; i < dep; i ++)
													for (int j = 0; j < dep; j ++)
														board___[i * dep + j] = GlobalValue.board[i][j];
												int wn = GlobalValue.testWin(board___, GlobalValue.foul, rt);
												if (wn != 0) {
													GlobalValue.ter = 1;
													if (wn == 1)
														GlobalValue.winPlayer = 1;
													else if (wn == -1)
														GlobalValue.winPlayer = -1;
													else
														GlobalValue.winPlayer = 2;
													inWait = 2;
													view.postInvalidate();
												} else {
													inWait = 0;
													view.postInvalidate();
												}
											}
											else {
												GlobalValue.ter = 1;
												if (GlobalValue.move % 2 == 0) GlobalValue.winPlayer = -1;
												else GlobalValue.winPlayer = 1;
												inWait = 2;
												view.postInvalidate();
											}
											// Every path of the reply thread saves the final
											// position.
											GlobalValue.saveBoard();
										}
										// Returns a board index (row * 15 + column) for the first
										// stones or from the opening book, or -1 to leave the
										// choice to getPos; it returns -1 at once when
										// useOpeningBook is off. boardm is stored on the shared
										// Manual before any lookup.
										private int getFromManual(int[][] boardm, int foul, int move) {
											if (GlobalValue.useOpeningBook == false)
												return -1;
											Manual m = GlobalValue.m;
											m.board = boardm;
											int N = 15;
											// Third stone with black on the centre: draws random
											// cells with column and row in 5..9 until one is empty
											// and lies on the side set by white's neighbouring
											// stone. For example, white at [6][7] requires row >=
											// 7 and white at [8][8] requires row <= column. If
											// white is on none of the eight neighbours, the result
											// is -1.
											if (move == 2) {
												if (boardm[7][7] == 1) {
													while (true) {
														Random random = new Random();
														int cx = (Math.abs(random.nextInt()) % 5) + 5;
														int cy = (Math.abs(random.nextInt()) % 5) + 5;
														if (boardm[cx][cy] != 0) continue;
														if (boardm[6][7] == -1) {
															if (cy < 7) continue;
														} else if (boardm[6][8] == -1) {
															if (cy + cx < 14) continue;
														} else if (boardm[7][8] == -1) {
															if (cx < 7) continue;
														} else if (boardm[8][8] == -1) {
															if (cy > cx) continue;
														} else if (boardm[8][7] == -1) {
															if (cy < 7) continue;
														} else if (boardm[8][6] == -1) {
															if (cy + cx < 14) continue;
														} else if (boardm[7][6] == -1) {
															if (cx < 7) continue;
														} else {
															if (boardm[6][6] != -1) return -1;
															if (cy > cx) continue;
														}
														return cy * N + cx;
													}
												}
											} else if (move == 1) {
												if (boardm[7][7] == 1) {
													Random random = new Random();
													return ((Math.abs(random.nextInt()) % 2 == 0) ? (6 * N + 8) : (6 * N + 7));
												} else {
													int x0 = -1, y0 = -1;
													for (int i = 0; i < N; i ++) {
														for (int j = 0; j < N; j ++)
															if (boardm[i][j] == 1) {
																x0 = i;
																y0 = j;
																break;
															}
														if (x0 >= 0 && y0 >= 0)
															break;
													}
													if (x0 >= 0 && y0 >= 0) {
														Random rand = new Random();
														int heightx = Math.min(x0, 14 - x0);
														int heighty = Math.min(y0, 14 - y0);
														if (heightx > 2 && heighty > 2) {
															boolean ifl = rand.nextBoolean();
															int xd, yd;
															if (ifl) {
																xd = (x0 <= 7 ? 1 : -1);
																yd = (y0 <= 7 ? 1 : -1);
															} else if (heightx >= heighty) {
																xd = 0;
																yd = (y0 <= 7 ? 1 : -1);
															} else {
																yd = 0;
																xd = (x0 <= 7 ? 1 : -1);
															}
															return (y0 + yd) * N + (x0 + xd);
														}
													}
												}
											} else if (move == 0) {
												// The first stone always goes on the centre, 7 * 15
												// + 7 = 112.
												return (7 * N + 7);
											}
											//开局库查询
											if (foul != 0 && move >= 3) {
												int c;
												if (move % 2 != 0) c = -1;
												else c = 1;
												m.e();
												int move_tem = m.output(c);
												if (move_tem < 225 || move_tem >= 65536) {
													return (move_tem % 15 + move_tem / 15 * N);
												} else {
													m.l();
													move_tem = m.output(c);
													if (move_tem < 225 || move_tem >= 65536) {
														return (move_tem % 15 + move_tem / 15 * N);
													} else {
														m.r();
														move_tem = m.output(c);
														if (move_tem < 225 || move_tem >= 65536) {
															return (move_tem % 15 + move_tem / 15 * N);
														} else {
															m.lr();
															move_tem = m.output(c);
															if (move_tem < 225 || move_tem >= 65536) {
																return (move_tem % 15 + move_tem / 15 * N);
															} else {
																m.ud();
																move_tem = m.output(c);
																if (move_tem < 225 || move_tem >= 65536) {
																	return (move_tem % 15 + move_tem / 15 * N);
																} else {
																	m.lrl();
																	move_tem = m.output(c);
																	if (move_tem < 225 || move_tem >= 65536) {
																		return (move_tem % 15 + move_tem / 15 * N);
																	} else {
																		m.lrr();
																		move_tem = m.output(c);
																		if (move_tem < 225 || move_tem >= 65536) {
																			return (move_tem % 15 + move_tem / 15 * N);
																		} else {
																			m.lrud();
																			move_tem = m.output(c);
																			if (move_tem < 225 || move_tem >= 65536) {
																				return (move_tem % 15 + move_tem / 15 * N);
																			}
																		}
																	}
																}
															}
														}
													}
												}
											}
											// Reached when no opening rule and no book result
											// applied.
											return -1;
										}
									};
									th.start();
								}
								else
									GlobalValue.saveBoard();
							}
							enlarge = 0;
							this.postInvalidate();
						}
						else {
							enlarge = 0;
							this.postInvalidate();
						}
					}
				}
			}
			else {
				enlarge = 0;
				int line,pos;
				line = (ay - width) / barHeight;
				pos = 0;
				switch (line) {
				case 0: pos = ax * 5 / width; break;
				case 1: pos = ax * 10 / width; break;
				case 2: pos = ax * 5 / width; break;
				}
				// While a reply is computed, only the stop button (row 2, column 3) acts, by
				// calling GlobalValue.stopThink; every other press is consumed.
				if (inWait == 1) {
					if (line == 2 && pos == 3)
						GlobalValue.stopThink();
					return true;
				}
				if (line == 0) {
					switch (pos) {
					case 0:
						// New game: after clearBoard, modes below 3 alternate the start, and on
						// odd gameCount black is pre-placed on the centre (index 112), so the
						// player takes white.
						GlobalValue.clearBoard();
						if (GlobalValue.mode < 3) {
							gameCount++;
							if (gameCount % 2 == 1) {
								GlobalValue.board[7][7] = 1;
								GlobalValue.previous[GlobalValue.move] = 112;
								GlobalValue.move ++;
							}
						}
						inWait = 0;
						this.postInvalidate();
						GlobalValue.saveBoard();
						break;
					case 1: //自动#player
						// Switches between mode 2 and mode 3, in which no automatic replies are
						// started; any mode other than 3 becomes 3.
						if (GlobalValue.mode == 3) {
							GlobalValue.mode = 2;
						} else {
							GlobalValue.mode = 3;
						}
						inWait = 0;
						this.postInvalidate();
						GlobalValue.saveBoard();
						break;
					case 2: //选项
						GlobalValue.srid.startActivity(new Intent(GlobalValue.srid, ConfigPreferenceActivity.class));
						break;
					case 3: //连珠棋规则
						// The rule flag is saved at once and is passed to testWin, getPos and the
						// book lookup for the following moves.
						GlobalValue.foul = 1;
						GlobalValue.saveBoard();
						break;
					case 4: //五子棋规则
						GlobalValue.foul = 0;
						GlobalValue.saveBoard();
						break;
					}
				}
				else if (line == 1) {
					if (pos >= 0) {
						// The tapped column, 0..9, becomes level, which is passed to getPos for
						// replies and highlighted in row 1.
						GlobalValue.level = pos;
						GlobalValue.saveBoard();
					}
				}
				else if (line == 2) {
					switch (pos) {
					// Asks getPos, with level -1, for a move for the side to move. It runs in a
					// thread like the reply thread but skips the opening book and ignores mode,
					// and it runs only while the game is not over.
					case 2:
						if (GlobalValue.ter == 0) {
							inWait = 1;
							final int dep = 15;
							int[] board_ = new int[dep * dep];
							for (i = 0; i < dep; i ++)
								for (j = 0; j < dep; j ++)
									board_[i * dep + j] = GlobalValue.board[i][j];
							final int[] board_f = board_;
							final RenjuView view = this;
							Thread th = new Thread() {
								@Override
							    public void run() {
									final int dep = 15;
									int rt;
									// rt starts at -1, so getPos is always consulted.
									rt = -1;
									if (rt < 0) {
										rt = GlobalValue.getPos(board_f, GlobalValue.foul, -1);
										Message msg = new Message();
										msg.what = 1;
										handler.sendMessage(msg);
									}
									if (rt >= 0) {
										GlobalValue.board[rt % 15][rt / 15] = (GlobalValue.move % 2 == 0 ? 1 : -1);
										GlobalValue.previous[GlobalValue.move] = rt;
										GlobalValue.move ++;
										int[] board___ = new int[dep * dep];
										for (int i = 0; i < dep; i ++)
											for (int j = 0; j < dep; j ++)
												board___[i * dep + j] = GlobalValue.board[i][j];
										int wn = GlobalValue.testWin(board___, GlobalValue.foul, rt);
										if (wn != 0) {
											GlobalValue.ter = 1;
											if (wn == 1)
												GlobalValue.winPlayer = 1;
											else if (wn == -1)
												GlobalValue.winPlayer = -1;
											else
												GlobalValue.winPlayer = 2;
											inWait = 2;
											view.postInvalidate();
										} else {
											inWait = 0;
											view.postInvalidate();
										}
									}
									else {
										GlobalValue.ter = 1;
										if (GlobalValue.move % 2 == 0) GlobalValue.winPlayer = -1;
										else GlobalValue.winPlayer = 1;
										inWait = 2;
										view.postInvalidate();
									}
									GlobalValue.saveBoard();
								}
							};
							th.start();
						}
						break;
					// Undo. Against the engine (modes 1 and 2), two stones go, the player's and
					// the reply, unless tackback is 1 because the player's own stone ended the
					// game, in which case only that stone goes. Mode 3 removes one stone. Each
					// undo clears the game-over state.
					case 4:
						if (GlobalValue.mode == 1 || GlobalValue.mode == 2) {
							if (GlobalValue.move >= 2) {
								if (GlobalValue.tackback == 0) {
									GlobalValue.board[GlobalValue.previous[GlobalValue.move - 1] % 15][GlobalValue.previous[GlobalValue.move - 1] / 15] = 0;
									GlobalValue.board[GlobalValue.previous[GlobalValue.move - 2] % 15][GlobalValue.previous[GlobalValue.move - 2] / 15] = 0;
									GlobalValue.move -= 2;
								}
								else {
									GlobalValue.board[GlobalValue.previous[GlobalValue.move - 1] % 15][GlobalValue.previous[GlobalValue.move - 1] / 15] = 0;
									GlobalValue.move --;
									GlobalValue.tackback = 0;
								}
								GlobalValue.ter = 0;
								inWait = 0;
								GlobalValue.winPlayer = 0;
								this.postInvalidate();
							}
						} else if (GlobalValue.mode == 3) {
							if (GlobalValue.move >= 1) {
								GlobalValue.board[GlobalValue.previous[GlobalValue.move - 1] % 15][GlobalValue.previous[GlobalValue.move - 1] / 15] = 0;
								GlobalValue.move --;
								GlobalValue.tackback = 0;
								GlobalValue.ter = 0;
								inWait = 0;
								GlobalValue.winPlayer = 0;
								this.postInvalidate();
							}
						}
						// The board is saved even when nothing was removed.
						GlobalValue.saveBoard();
						break;
					}
				}
			}
			this.postInvalidate();
		}
		else if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
			// Press feedback is rebuilt from scratch on every DOWN and MOVE event.
			tempPiece = -1;
			tempButtonx = -1;
			tempButtony = -1;
			int ax,ay;
			ax = (int)event.getX();
			ay = (int)event.getY();
			// Zoom-click mode handles board presses here, as well as any drag that began on a
			// board cell; while unzoomed in this mode, nothing is shown until release.
			if (GlobalValue.enlargeClicking && (ay <= this.width || enlargeClickX >= 0 && enlargeClickY >= 0)) {
				 if (enlarge == 1) {
					// Records the pressed cell and the finger position. When getLocation returns
					// -1, -1 % 15 gives enlargeClickX -1, so that press does not keep panning
					// below the board.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						int curX = (int)(ax / enlargeTimes + enlargeX);
						int curY = (int)(ay / enlargeTimes + enlargeY);
						int pos = getLocation(curX, curY);
						enlargeClickX = pos % 15;
						enlargeClickY = pos / 15;
						enlargeClickMenu = 0;
						enlargeCoX = ax;
						enlargeCoY = ay;
					}
					else if (event.getAction() == MotionEvent.ACTION_MOVE && enlargeClickMenu == 0) {
						// A drag becomes a pan only once the finger reaches a different cell, so
						// jitter within one cell still counts as a tap.
						if (enlargeMoved == 0) {
							int curX = (int)(ax / enlargeTimes + enlargeX);
							int curY = (int)(ay / enlargeTimes + enlargeY);
							int pos = getLocation(curX, curY);
							int curOnX = pos % 15;
							int curOnY = pos / 15;
							if (curOnX != enlargeClickX || curOnY != enlargeClickY) {
								enlargeMoved = 1;
							}
						}
						if (enlargeMoved == 1) {
							// Moves the view against the finger in unzoomed pixels: a finger
							// moving right by 100 px lowers enlargeX by 50, and the clamps used
							// for zooming then apply.
							enlargeX = (int)(enlargeX + (-ax + enlargeCoX) / enlargeTimes);
							enlargeY = (int)(enlargeY + (-ay + enlargeCoY) / enlargeTimes);
							float enlargeRest = 0.5f;
							if (enlargeX < 0) enlargeX = 0;
							if (enlargeY < 0) enlargeY = 0;
							if (enlargeX > width * enlargeRest) enlargeX = (int)(width * enlargeRest);
							if (enlargeY > width * enlargeRest) enlargeY = (int)(width * enlargeRest);
							enlargeCoX = ax;
							enlargeCoY = ay;
						}
					}
				}
			}
			else if (ay <= this.width) {
				// Unzoomed board press: previews a stone on an empty cell, but not while waiting
				// or after the game has ended.
				if (inWait > 0)
					return true;
				if (GlobalValue.ter == 0) {
					int pos = getLocation(ax, ay);
					if (pos >= 0) {
						if (GlobalValue.board[pos % 15][pos / 15] == 0) {
							tempPiece = pos;
							postInvalidate();
						}
					}
				}
			}
			else {
				// A press below the board in zoom-click mode cancels any zoomed drag.
				if (GlobalValue.enlargeClicking) {
					enlargeClickMenu = 1;
					enlargeClickX = -1;
					enlargeClickY = -1;
				}
				int line,pos;
				line = (ay - width) / barHeight;
				pos = 0;
				switch (line) {
				case 0: pos = ax * 5 / width; break;
				case 1: pos = ax * 10 / width; break;
				case 2: pos = ax * 5 / width; break;
				}
				// While waiting, only the stop button can show as pressed.
				if (inWait == 1) {
					if (line == 2 && pos == 3) {
						tempButtony = line;
						tempButtonx = pos;
						postInvalidate();
					}
					return true;
				}
				// Rows 0 and 1, plus the hint and undo buttons of row 2, light up; the status cell
				// and the stop button do not.
				if (line == 0 || line == 1 || line == 2 && (pos == 2 || pos == 4)) {
					tempButtony = line;
					tempButtonx = pos;
					postInvalidate();
				}
			}
			this.postInvalidate();
		}
		return true;
	}
	
	/**
	 * Reverses the drawing grid: converts an unzoomed pixel to design units, then to a line index
	 * rounded to the nearest point, and returns row * 15 + column, or -1 off the grid. With width
	 * 960 and x 500: 250 units, (250 - 25) / 430 * 14 = 7.33, plus 0.5 truncates to column 7. A
	 * raw -1.2 becomes (int)(-0.7) = 0, so taps up to 1.5 spacings before the first line still hit
	 * index 0.
	 */
	public int getLocation(int x, int y) {
		int lx,ly;
		lx = (int)((x * 480.0 / this.width - 25.0) / 430.0 * 14 + 0.5);
		ly = (int)((y * 480.0 / this.width - 25.0) / 430.0 * 14 + 0.5);
		if (lx < 0 || ly < 0 || lx > 14 || ly > 14)
			return -1;
		else
			return ly * 15 + lx;
	}

	/**
	 * Adds each character's advance rounded up, so the sum can exceed the true width by less than
	 * 1 px per character; null or empty strings give 0. Widths 10.2 and 9.8 give 11 + 10 = 21.
	 */
	public static int getTextWidth(Paint paint, String str) {  
		        int iRet = 0;  
		        if (str != null && str.length() > 0) {  
		            int len = str.length();  
		            float[] widths = new float[len];  
		            paint.getTextWidths(str, widths);  
		            for (int j = 0; j < len; j++) {  
		                iRet += (int) Math.ceil(widths[j]);  
		            }  
		        }  
		        return iRet; 
   }
	
	/**
	 * Label tables indexed by onDraw: s0 for the five top-row buttons, s1 for the ten level
	 * buttons, s2 for the status texts chosen by inWait and the result, s3 for the three row-2
	 * buttons and s4 for the analysis labels.
	 */
	static String[] s0 = new String[5];
	static String[] s1 = new String[10];
	static String[] s2 = new String[5];
	static String[] s3 = new String[3];
	static String[] s4 = new String[4];
	/**
	 * Fills the label tables through GlobalValue.srid; the slot order must match the indices used
	 * in onDraw, or a label is drawn on the wrong button.
	 */
	public static void loadString() {
		s0[0] = GlobalValue.srid.getString(R.string.newgame);
		s0[1] = GlobalValue.srid.getString(R.string.ai);
		s0[2] = GlobalValue.srid.getString(R.string.settings);
		s0[3] = GlobalValue.srid.getString(R.string.renju);
		s0[4] = GlobalValue.srid.getString(R.string.gomoku);
		s1[0] = GlobalValue.srid.getString(R.string.l10k);
		s1[1] = GlobalValue.srid.getString(R.string.l9k);
		s1[2] = GlobalValue.srid.getString(R.string.l8k);
		s1[3] = GlobalValue.srid.getString(R.string.l7k);
		s1[4] = GlobalValue.srid.getString(R.string.l6k);
		s1[5] = GlobalValue.srid.getString(R.string.l5k);
		s1[6] = GlobalValue.srid.getString(R.string.l4k);
		s1[7] = GlobalValue.srid.getString(R.string.l3k);
		s1[8] = GlobalValue.srid.getString(R.string.l2k);
		s1[9] = GlobalValue.srid.getString(R.string.l1k);
		s2[0] = GlobalValue.srid.getString(R.string.your_turn);
		s2[1] = GlobalValue.srid.getString(R.string.ai_thinking);
		s2[2] = GlobalValue.srid.getString(R.string.black_wins);
		s2[3] = GlobalValue.srid.getString(R.string.white_wins);
		s2[4] = GlobalValue.srid.getString(R.string.a_draw);
		s3[0] = GlobalValue.srid.getString(R.string.thinking);
		s3[1] = GlobalValue.srid.getString(R.string.stop);
		s3[2] = GlobalValue.srid.getString(R.string.undo);
		s4[0] = GlobalValue.srid.getString(R.string.depth);
		s4[1] = GlobalValue.srid.getString(R.string.evaluation);
		s4[2] = GlobalValue.srid.getString(R.string.speed);
		s4[3] = GlobalValue.srid.getString(R.string.nodes);
	}

}
