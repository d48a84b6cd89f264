/*
 * Draws a wheel split into equal sectors, one per text, with colours cycled from the colour array,
 * each text laid along its sector's arc, and spokes and a rim drawn on top. startRotate spins the
 * whole view through its rotation property so that a chosen sector ends at 12 o'clock, then calls
 * back. setShowTexts must come first: without texts nothing is drawn and spin requests are
 * dropped. The rotateing flag blocks a spin from starting while another is running.
 */
package com.zalrorel.winkchat.view.iwidget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.utils.LogUtil;

public class RotatePlateView extends View {

	
	private RectF drawRect;
	private Paint mArcPaint;
	private Paint mTextPaint;
	private Paint mLinePaint;
	
	private String[] showTexts;
	private int[] colors;
	
	private int mTextColor;
	private float mTextSize;
	private int lineWidth;
	private int lineColor;
	
	private boolean rotateing;
	
	public RotatePlateView(Context context) {
		this(context,null);
	}
	
	public RotatePlateView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public RotatePlateView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		TypedArray t = context.obtainStyledAttributes(attrs,R.styleable.RotatePlateView);
		mTextColor = t.getColor(R.styleable.RotatePlateView_textColor, 0);
		mTextSize = t.getDimensionPixelSize(R.styleable.RotatePlateView_textSize, 48);
		lineWidth = t.getDimensionPixelSize(R.styleable.RotatePlateView_lineWidth, 2);
		lineColor = t.getInt(R.styleable.RotatePlateView_lineColor, 0);
		t.recycle();
		init();
	}
	
	private void init(){
		mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setTextSize(mTextSize);
		mTextPaint.setColor(mTextColor);
		Typeface typeface=Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
		mTextPaint.setTypeface(typeface);
		
		mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mLinePaint.setColor(lineColor);
		mLinePaint.setStrokeWidth(lineWidth);
		mLinePaint.setStyle(Paint.Style.STROKE);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		
		// The spec modes are ignored, and the smaller size makes the view square.
		int l = Math.min(width, height);
		drawRect =  new RectF(0,0,l,l);
		setMeasuredDimension(l, l);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Once texts are present, colors is never null, because setShowTexts supplies a default.
		if(showTexts == null || showTexts.length == 0){
			return;
		}
		// Each sector gets an equal sweep: 6 texts give 60 degrees each.
		float angle = 360f / showTexts.length;
		float startAngle = 0;
		
		//先旋转360-90度的位置，就是12点钟位置，下面坐标系计算都逆时针顺时针转90度
		canvas.rotate(-90,drawRect.right *1.0f/2,drawRect.right *1.0f/2);
		for(int i=0;i<showTexts.length; i++){
			// Colours repeat by index modulo: 5 texts and 2 colours give 0,1,0,1,0.
			mArcPaint.setColor(colors[i%colors.length]);
			canvas.drawArc(drawRect, startAngle, angle, true, mArcPaint);
			drawText(canvas,showTexts[i],startAngle,angle);
			startAngle += angle;
		}
		canvas.translate(drawRect.right / 2, drawRect.bottom / 2);
		float radius = drawRect.right / 2;
		float angle2 = 0f;
		// Spokes use the same rotated frame from the centre, so spoke k lies on the boundary at
		// k*angle from 12 o'clock.
		for(int i=0;i<showTexts.length; i++){
			canvas.drawLine(0, 0, (float)(radius*Math.cos(Math.PI*angle2/180)),
					(float)(radius * Math.sin(angle2 * Math.PI / 180)), mLinePaint);
			angle2 += angle;
		}
		canvas.translate(0, 0);
		// The radius shrinks by half the stroke so the rim stays inside the view; lineWidth/2 is
		// integer division, so 3 gives 1.
		canvas.drawCircle(0, 0, radius - lineWidth / 2, mLinePaint);
		super.onDraw(canvas);
	}
	
	private void drawText(Canvas canvas, String text, float startAngle, float sweepAngle){
		Path path = new Path();
		// The text follows the sector's outer arc, running clockwise.
		path.addArc(drawRect, startAngle, sweepAngle);
		float textWidth = mTextPaint.measureText(text);
		// Half the sector's arc length minus half the text width centres the text: diameter 400
		// and 4 texts give about 157, and a 60 px text starts at 127.
		int hOffset = (int) (Math.PI*drawRect.right/showTexts.length/2-textWidth/2);// 水平偏移
		// A quarter of the diameter moves the baseline from the rim toward the centre.
		float vOffset = drawRect.right / 4;// 垂直偏移
		canvas.drawTextOnPath(text, path, hOffset, vOffset, mTextPaint);
	}
	
	public void setShowTexts(String[] showTexts){
		if(showTexts == null || showTexts.length == 0){
			return;
		}
		this.showTexts = showTexts;
		// The default colour pair is used only when no colours have been set.
		if(colors == null){
			colors = new int[]{0xffff0000,0xff0000ff};
		}
		invalidate();
	}
	
	public void setColors(int[] colors){
		if(colors == null || colors.length == 0){
			return;
		}
		this.colors = colors;
		// The view redraws only when there is something to draw.
		if(showTexts != null && showTexts.length > 0){
			invalidate();
		}
	}
	
	public void startRotate(int time,int pos,final RotateCallback callback){
		if(getRotation() > 0f){
			setRotation(0f);
		}
		// Requests made while spinning, without texts or with a negative pos are dropped without a
		// callback.
		if(rotateing){
			return;
		}
		if(showTexts == null || showTexts.length == 0 || pos < 0){
			return;
		}
		// pos wraps around, so 7 with 6 sectors becomes 1.
		pos = pos % showTexts.length;
		rotateing = true;
		float total = 360f / showTexts.length;
		
		// Each second adds 240 degrees of spin, and the extra pos*total + total/2 brings sector
		// pos's centre to 12 o'clock. That alignment holds only when time*240 is a whole number of
		// turns. For example, time=3, pos=1 and 6 sectors give -(720+60+30) = -810.
		float antiT = -(time * 360f / 1.5f + pos * total + total / 2);
		
		// The negative end value spins the view counter-clockwise over time seconds, slowing
		// toward the end.
		ObjectAnimator animator = ObjectAnimator.ofFloat(this, "rotation", 0f,antiT);
        animator.setDuration(time * 1000);
        animator.setRepeatCount(0);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                LogUtil.e("test","start:" + System.currentTimeMillis());
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                LogUtil.e("test","end:" + System.currentTimeMillis());
                // The flag is cleared only here, so the next spin can start once this one has
                // finished.
                rotateing = false;
                if(callback != null){
                	callback.onEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        animator.start();
	}
	
	public int getShowTextLength(){
		return showTexts!=null?showTexts.length:0;
	}
	
	public static interface RotateCallback{
		public void onEnd();
	}

}
