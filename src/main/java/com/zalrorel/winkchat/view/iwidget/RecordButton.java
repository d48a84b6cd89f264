/*
 * Draws a circular record button and times a recording: a long press starts it, and lifting the
 * finger or reaching maxLength seconds stops it, with RecordCallback told of both. Idle, it shows
 * a background disc and a centre disc at their normal sizes. While recording, the background fills
 * the view, the centre shrinks and an arc sweeps clockwise from 12 o'clock in step with elapsed
 * time. A CountDownTimer drives the redraws and the automatic stop.
 */
package com.zalrorel.winkchat.view.iwidget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zalrorel.winkchat.R;

public class RecordButton extends View implements View.OnLongClickListener, View.OnTouchListener {

	private Paint linePaint;  //外侧弧线画笔
	private int lineColor;
	private float lineWidth;
	
	private Paint bgPaint;    //背景画笔
	private int bgColor;
	
	private Paint centerPaint;   //中心圆画笔
	private int centerColor;
	private float centerSizeNormal;    //不录制时中心圆的大小
	private float centerSizeStart;      //录制时中心原的大小
	private float bgNormalSize;     //不录制时背景的大小
	private boolean recording;    //是否录制
	private long startTime;     //开始录制时间
	private int maxLength;      //最大录制时长(秒)
	
	private CountDownTimer countDownTimer;
	
	private RectF drawRect;
	private RectF arcRect;
	private RecordCallback recordCallback;
	
	public RecordButton(Context context) {
		this(context,null);
	}
	
	public RecordButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public RecordButton(Context context, AttributeSet attrs, int defStyleAttr){
		super(context, attrs, defStyleAttr);
		// The defaults are raw pixel values, not dp, because getDimensionPixelSize returns its
		// default unchanged.
		TypedArray t = context.obtainStyledAttributes(attrs,R.styleable.RecordButton);
		lineWidth = t.getDimensionPixelSize(R.styleable.RecordButton_lineWidth, 2);
		lineColor = t.getColor(R.styleable.RecordButton_lineColor, Color.parseColor("#0BB6F7"));
		bgColor = t.getColor(R.styleable.RecordButton_bgColor, Color.parseColor("#6A6970"));
		centerColor = t.getColor(R.styleable.RecordButton_centerCircleColor, Color.WHITE);
		centerSizeNormal = t.getDimensionPixelSize(R.styleable.RecordButton_centerCircleSelSize, 50);
		centerSizeStart = t.getDimensionPixelSize(R.styleable.RecordButton_centerCircleSize, 18);
		bgNormalSize = t.getDimensionPixelSize(R.styleable.RecordButton_bgSize, 60);
		t.recycle();
		init();
	}
	
	private void init(){
		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setColor(lineColor);
		linePaint.setStrokeWidth(lineWidth);
		linePaint.setStyle(Paint.Style.STROKE);
		
		bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		bgPaint.setColor(bgColor);
		
		centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		centerPaint.setColor(centerColor);
		
		// The view listens to itself: the long press starts recording, and the touch listener
		// watches for the finger lifting to stop it.
		setOnLongClickListener(this);
		setOnTouchListener(this);
		
		//默认15秒
		setMaxLength(15);
	}
	
	public void setMaxLength(int length){
		// Lengths under 3 seconds are ignored, and the previous value, 15 by default, stays in
		// force.
		if(length < 3){
			return;
		}
		maxLength = length;
	}
	
	public void setRecordCallback(RecordCallback callback){
		recordCallback = callback;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		
		// The spec modes are ignored, and the smaller size makes the view square, so 300x200 gives
		// 200x200.
		int l = Math.min(width, height);
		drawRect =  new RectF(0,0,l,l);
		float lbasem = lineWidth / 2;
		// The arc bounds are inset by half the stroke so the stroke stays inside the view; l=200
		// and lineWidth=4 give (2,2,198,198).
		arcRect = new RectF(lbasem,lbasem,drawRect.right - lbasem, drawRect.bottom - lbasem);
		setMeasuredDimension(l, l);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if(drawRect == null){
			super.onDraw(canvas);
			return;
		}
		// Rotating -90 degrees about the centre makes angle 0 point to 12 o'clock, so the arc
		// grows clockwise from the top.
		canvas.rotate(-90, drawRect.right *1.0f/2, drawRect.right *1.0f/2);
		canvas.translate(drawRect.right / 2, drawRect.bottom / 2);
		if(recording){
			canvas.drawCircle(0, 0, drawRect.right / 2, bgPaint);
			canvas.drawCircle(0, 0, centerSizeStart / 2, centerPaint);
			
			// Elapsed seconds as a share of maxLength, scaled to a full turn: 7.5 s of 15 gives
			// 180 degrees.
			float angle = (System.currentTimeMillis() - startTime) / 1000f / maxLength * 360;
			
			// The origin moves back to the corner because arcRect is in view coordinates; the
			// rotation stays.
			canvas.translate(-drawRect.right / 2, -drawRect.bottom / 2);
			canvas.drawArc(arcRect, 0, angle, false, linePaint);
		}else{
			canvas.drawCircle(0, 0, bgNormalSize / 2, bgPaint);
			canvas.drawCircle(0, 0, centerSizeNormal / 2, centerPaint);
		}
		super.onDraw(canvas);
	}

	@Override
	public boolean onLongClick(View v) {
		startRecord();
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(recording && event.getAction() == MotionEvent.ACTION_UP){
			stopRecord();
		}
		// Returning false lets the view's own touch handling run, and that handling is what
		// detects the long press.
		return false;
	}
	
	private void startCountTime() {
		// Each recording gets a new timer lasting maxLength seconds that redraws every 100 ms so
		// the arc advances.
		countDownTimer = new CountDownTimer(maxLength * 1000, 100) {
			
			@Override
			public void onTick(long millisUntilFinished) {
				postInvalidate();
			}
			
			@Override
			public void onFinish() {
				if(recording){
					stopRecord();
				}
			}
		};
		countDownTimer.start();
	}

	private void startRecord(){
		recording = true;
		// startTime is set before the timer and the first redraw, because onDraw measures the arc
		// from it.
		startTime = System.currentTimeMillis();
		startCountTime();
		postInvalidate();
		if(recordCallback != null){
			recordCallback.onStart(startTime);
		}
	}
	
	private void stopRecord(){
		long endTime = System.currentTimeMillis();
		// Whole seconds, truncated, so 4.9 s reports 4.
		int duration = (int) ((endTime - startTime) /1000);
		recording = false;
		// Cancelling keeps onFinish from firing after the finger has already ended the recording.
		if(countDownTimer != null){
			countDownTimer.cancel();
		}
		postInvalidate();
		if(recordCallback != null){
			recordCallback.onStop(endTime, duration);
		}
	}
	
	public static interface RecordCallback{
		public void onStart(long startTime);
		public void onStop(long endTime, int duration);
	}
}
