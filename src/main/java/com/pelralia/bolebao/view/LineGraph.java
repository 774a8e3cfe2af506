/*
 * Plots one or more lines of LinePoint values on one shared scale, with dots, bottom labels and a
 * tip bubble for the selected point, and reports touched points to a listener. addLine, addLine2
 * and setLineToFill set shouldUpdate and post a redraw. onDraw scales every point against the min
 * and max over all lines, and raises the top of the scale to twice the average of non-zero values
 * when that average reaches half the max. Drawing also stores each point's hit path and region,
 * which onTouchEvent then tests, so only points that have been drawn can be touched. The selection
 * is one index counted across all lines whose points are shown.
 */
package com.pelralia.bolebao.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.utils.DensityUtils;

import java.util.ArrayList;

public class LineGraph extends View {
	
	private String TAG = LineGraph.class.getSimpleName();
	
	
	
	/**
	 * Called on a touch release inside a drawn point, with the line's index in lines, the point's
	 * index within that line, the point's name and its Y value.
	 */
	public interface OnPointClickedListener {
		
		void onClick(int lineIndex, int pointIndex, String time, float lowest);
		
	}

	private ArrayList<Line> lines = new ArrayList<Line>();
	
	private Paint paint = new Paint();
	
	private float minY = 0; //default = min of all data
	private float maxY = 0; //default = max of all data
	private float maxX = 0;
	
	/**
	 * Once setRangeY sets this, getMinY and getMaxY return the stored range instead of scanning
	 * the data.
	 */
	private boolean isMaxYUserSet = false;
	
	private int padding;
	
	private int lineWidth;
	
	private int pointRadius;

	/**
	 * Loaded from R.array.line_colors. Line i can use index i or index length/2+i, so only lines
	 * below half the array length take a colour from it.
	 */
	private int[] mColors;
	
	
	
	private Drawable mdrawable;
	private Drawable mdrawable2;
	
	private int textSize;
	
	private int lineToFill = -1;
	
	
	/**
	 * Position of the selected point, counted over the points of every line that shows points, in
	 * line order; -1 means nothing is selected. onDraw and onTouchEvent must count in the same
	 * order.
	 */
	private int indexSelected = -1;
	
	/**
	 * Set by the mutators and by touches; onDraw repaints when this is set or fullImage is null,
	 * then clears it.
	 */
	private boolean shouldUpdate = false;
	
	/**
	 * Point index at which colouring switches to R.color.bule. The default Integer.MAX_VALUE keeps
	 * every point on the other side of the switch.
	 */
	private int mSubValue = Integer.MAX_VALUE ;
	
	public void setSubValue(int subValue) {
		mSubValue = subValue;
	}
	
	
	private  int  selectRadius;
	private  String unit;
	
	/**
	 * Read from the first two LineGraph styled attributes: whether a touch shows a tip bubble, and
	 * whether the bubble also shows the line's device name.
	 */
	private  boolean mShowTip ;
	private  boolean mShowName;

	public void setUnit(String unit) {
		this.unit = unit;
	}

	private OnPointClickedListener listener;
	
	private Bitmap fullImage;

	public LineGraph(Context context) {
		super(context);
		init(context, null);
	}
	
	public LineGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	private void init(Context context, AttributeSet attrs) {
		
		TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.LineGraph);

		mShowTip = false;
		mShowName = false;
		// Attributes that are not present leave both flags false.
		if (attributes.hasValue(0)) {
			mShowTip = attributes.getBoolean(0, false);
		}
		if (attributes.hasValue(1)) {
			mShowName = attributes.getBoolean(1, false);
		}
		attributes.recycle();

		mdrawable = context.getResources().getDrawable(R.drawable.chart_topmessage);
		mdrawable2 = context.getResources().getDrawable(R.drawable.chart_buttommessage);
		mColors = getResources().getIntArray(R.array.line_colors);
		float density = context.getResources().getDisplayMetrics().density;
		// Converts dp to px with rounding. At density 2 this gives padding 60, lineWidth 4,
		// pointRadius 8, textSize 30 and selectRadius 20 px.
		padding = (int)(30*density+0.5f); //30dp padding
		lineWidth = (int)(2*density+0.5f); //2dp
		pointRadius = (int)(4*density+0.5f); //4dp
		textSize = (int)(15*density+0.5f); //15dp
		selectRadius = (int)(10*density+0.5f);
		
	}
	
	public void removeAllLines() {
		// The selection index refers to the old points, so it is reset together with the list.
		indexSelected = -1;
		while(lines.size() > 0) {
			lines.remove(0);
		}
		shouldUpdate = true;
		postInvalidate();
	}
	
	public void addLine(Line l) {
		// Replaces every existing line with l; addLine2 appends instead.
		removeAllLines();
		lines.add(l);
		shouldUpdate = true;
		postInvalidate();
	}

	public void addLine2(Line l) {
		lines.add(l);
		shouldUpdate = true;
		postInvalidate();
	}
	
	/**
	 * Returns the live list, not a copy.
	 */
	public ArrayList<Line> getLines() {
		return lines;
	}
	
	public void setLineToFill(int indexOfLine) {
		lineToFill = indexOfLine;
		shouldUpdate = true;
		postInvalidate();
	}
	
	public int getLineToFill() {
		return lineToFill;
	}
	
	public void setLines(ArrayList<Line> lines) {
		// Keeps a reference to the caller's list. It neither resets the selection nor requests a
		// redraw.
		this.lines = lines;
	}

	public Line getLine(int index){
		return lines.get(index);
	}
	
	public int getSize() {
		return lines.size();
	}
	
	/**
	 * Clears the selected point and redraws.
	 */
	public void init() {
		indexSelected = -1;
		postInvalidate();
	}
	
	/**
	 * set the range of the y axis.
	 * Default it set to max and min of the data.
	 * @param min the minimum Y value for the graph
	 * @param max the maximum Y value for the graph
	 */
	public void setRangeY(float min, float max) {
		// Fixes both ends of the Y scale. Unlike the line setters, this does not post a redraw.
		minY = min;
		maxY = max;
		isMaxYUserSet = true;
	}
	
	public float getMaxY() {
		if(!isMaxYUserSet) {
			// Seeds the scan from the first point of the first line, so at least one line is
			// needed; lines.get(0) throws on an empty list. The scan result is also written to
			// maxY.
			maxY = lines.get(0).getPoint(0).getY();
			for(Line line : lines) {
				for(LinePoint linePoint : line.getPoints()) {
					if(linePoint.getY() > maxY) {
						maxY = linePoint.getY();
					}
				}
			}
			return maxY;
		}
		
		return maxY;
	}

	/**
	 * Averages Y over all lines and skips zero values, which are also left undrawn. For Y values
	 * 0, 10 and 20 the result is 15. Returns 0 when there are no points or every value is zero.
	 */
	public float getAvu(){
		float avau = 0;
		int usey = 0;
		for (Line line : lines) {
			for (LinePoint linePoint : line.getPoints()) {
				if(linePoint.getY() != 0){
					avau += linePoint.getY();
					usey ++;
				}
			}
		}
		if(usey!=0){
			Log.d(TAG,"average:" + avau/(float)usey);
			return avau/(float)usey;
		}else{
			return 0;
		}
	}
	
	public float getMinY() {
		if(!isMaxYUserSet) {
			float min = lines.get(0).getPoint(0).getY();
			for(Line line : lines) {
				for(LinePoint linePoint : line.getPoints()) {
					if(linePoint.getY() < min) {
						min = linePoint.getY();
					}
				}
			}
			minY = min;
			return minY;
		}
		return minY;
	}
	
	public float getMaxX() {
		// Seeds from the first point of the first line, then raises the value to the largest X
		// found in any line.
		float max = lines.get(0).getPoint(0).getX();
		for(Line line : lines) {
			for(LinePoint linePoint : line.getPoints()) {
				if(linePoint.getX() > max) {
					max = linePoint.getX();
				}
			}
		}
		maxX = max;
		return maxX;
	}
	
	public float getMinX() {
		// Seeds from the first point of the first line and lowers the value to the smallest X
		// found in any line; the result is both stored and returned.
		float max = lines.get(0).getPoint(0).getX();
		for(Line line : lines) {
			for(LinePoint linePoint : line.getPoints()) {
				if(linePoint.getX() < max) {
					max = linePoint.getX();
				}
			}
		}
		maxX = max;
		return maxX;
	}
	
	
	@Override
	public void onDraw(Canvas canvas) {
		if(fullImage == null || shouldUpdate) {
			
			paint.reset();
			// Plot area: a 30dp margin at the bottom for labels, 30dp+5px on the left and right,
			// and 10px at the top. At density 1 on a 400px-tall view, gHeight is 400-30-10 = 360.
			float bottomPadding = padding;
			float leftPadding = padding+5;
			float topPadding = 10;
			float rightPadding = leftPadding;
			float gWidth = getWidth() - leftPadding - rightPadding;
			float gHeight = getHeight() - bottomPadding - topPadding;
			
			//Draw the lines
			for(int i=0; i < lines.size(); i++) {
				Line line = lines.get(i);
	
				float point1X = 0;
				float point1Y = 0;
				
				// The scale is shared by all lines but recomputed for each line. If the max is at
				// most twice the average, the top becomes twice the average, so the average sits
				// at mid-height. For example, max 100 and average 60 give 50 <= 60, so axisY =
				// 120.
				float axisY = getMaxY();
				if(axisY/2 <= getAvu()){
					axisY = getAvu()*2;
				}
				Log.d(TAG, "maxY:"+axisY);
				float axisX = getMaxX();
				float indexY = getMinY();
				float indexX = getMinX();
				
				paint.setStrokeWidth((float) 1);
				paint.setTextSize(textSize);
				paint.setColor(Color.parseColor("#20DBC3"));
				
				
				paint.reset();
				paint.setColor(getResources().getColor(R.color.bule));
				paint.setStrokeWidth(lineWidth);
				
				//Draw the line graph
				for(int k = 0; k < line.getPoints().size(); k++) {
					
					LinePoint p = line.getPoints().get(k);
					
					// Normalises the point to 0..1 against the shared scale, then maps it to
					// pixels with Y flipped, because canvas Y grows downward. With minY 0, axisY
					// 120 and y 60, the norm is 0.5 and the screen Y is 400-30-180 = 190.
					float point2Y = (p.getY() - indexY) / (axisY - indexY);
					
					float point2X = (p.getX() - indexX) / (axisX - indexX);
					if(Float.isNaN(point2Y)) {
						point2Y = 0; //if only 1 point, it can cause divide by NaN
					}
					
					// Each segment takes the colour chosen for its end point k. Points after
					// mSubValue end in R.color.bule. Other points take the second half of mColors
					// for lines below half its length. With the default mSubValue, every point
					// takes the second branch.
					if(k > mSubValue) {
						if(i < mColors.length/2) 
							paint.setColor(mColors[i]);
						paint.setColor(getResources().getColor(R.color.bule));
					} else{
						if(i < mColors.length/2) 
							paint.setColor(mColors[mColors.length/2+ i]);
					}
					
					// The first point only seeds the previous position, so a line with one point
					// draws no segment.
					if(k == 0) {
						point1X = leftPadding + point2X*gWidth;
						point1Y = getHeight() - bottomPadding - gHeight*point2Y;
					} else {
						float newPoint1X = leftPadding + point2X*gWidth;
						float newPoint1Y = getHeight() - bottomPadding - gHeight*point2Y;
						canvas.drawLine(point1X, point1Y, newPoint1X, newPoint1Y, paint);
						
						point1X = newPoint1X;
						point1Y = newPoint1Y;
					}
				
					
				}
			}
			
			//Draw the dots, labels and the tip of the selected point
			String tip = "";
			LinePoint branchPoint = null;
			// Running index over the drawn points of every line, matched against indexSelected. It
			// must advance exactly as the count in onTouchEvent does.
			int count = 0;
	
			// Second pass: draws dots, hit areas, bottom labels and the tip on top of all the
			// segments.
			for(int i1=0; i1 < lines.size(); i1++) {
				Line line = lines.get(i1);
				float axisY = getMaxY();
				float indexY = getMinY();
				float axisX = getMaxX();
				float indexX = getMinX();
				
				if(axisY/2 < getAvu()){
					axisY = getAvu()*2;
				}
				Log.d(TAG, "maxY:"+axisY);
				
				
				paint.setColor(line.getColor());
				paint.setStrokeWidth((float) 6);
				paint.setStrokeCap(Paint.Cap.ROUND);
			
				//Draw the dots for the line
				if(line.isShowingPoints()) {
				
					for(int k = 0; k < line.getPoints().size(); k++) {
						
						LinePoint p = line.getPoints().get(k);
						
						float point2Y = (p.getY() - indexY) / (axisY - indexY);
						float point2X = (p.getX() - indexX) / (axisX - indexX);
						if(Float.isNaN(point2X)) {
							point2X = .5f;  //If there is only one point, puts the point in the middle.
						}
						if(Float.isNaN(point2Y)) {
							point2Y = 0;    //If number is divided by zero, it will blow up, this prevents for dots on the 0 line.
						}
						float point1X = leftPadding + point2X*gWidth;
						float point1Y = getHeight() - bottomPadding - gHeight*point2Y;
						
						
						// This switch uses >= mSubValue, so the dot at index mSubValue is already
						// R.color.bule, while its incoming segment used > and kept the other
						// colour.
						if(k >= mSubValue) {
							if(i1 < mColors.length/2) 
								paint.setColor(getResources().getColor(R.color.bule));
						}else{
							if(i1 < mColors.length/2) 
								paint.setColor(mColors[mColors.length/2+ i1]);
						}
						
						// Zero values get no dot. onTouchEvent skips them too, so they cannot be
						// selected.
						if(p.getY() != 0) 
							canvas.drawCircle(point1X, point1Y, pointRadius, paint);

						
						
						// Hit area for onTouchEvent: a circle of selectRadius, clipped to a 60px
						// square around the point when Region.setPath combines the two.
						Path path2 = new Path();
						path2.addCircle(point1X, point1Y, selectRadius, Path.Direction.CW);
						p.setPath(path2);
						Region region = new Region((int) (point1X-30), (int) (point1Y-30), (int) (point1X+30), (int) (point1Y+30));
						p.setRegion(region);
						
						if(k >= mSubValue) {
							paint.setColor(getResources().getColor(R.color.bule));
						}else{
							paint.setColor(Color.parseColor("#20DBC3"));
						}
						paint.setTextSize(textSize);
						// Each point's name is centred under it, 5px above the bottom edge.
						canvas.drawText(p.getName(), point1X-paint.measureText(p.getName())/2,
								getHeight()-5, paint);
						

						// With tips enabled, the selected point is kept for the bubble, and its
						// hit circle is painted translucent over the dot.
						if(indexSelected == count && mShowTip){
							branchPoint = p;
							tip = line.getDeviceName();
							paint.setAlpha(100);
							canvas.drawPath(p.getPath(), paint);
						}else if(indexSelected == count && !mShowTip){
							if(k > mSubValue) {
								if(i1 < mColors.length/2) 
									paint.setColor(getResources().getColor(R.color.bule));
							}else{
								if(i1 < mColors.length/2) 
									paint.setColor(mColors[mColors.length/2+ i1]);
							}
							paint.setAlpha(150);
						}
						
						count ++;
					}
				}
				
				// Once branchPoint is set it stays set, so the bubble is drawn again after each
				// later line's dots as well. It uses the same scaling as the dot.
				if(branchPoint != null) {
					float point2Y = (branchPoint.getY() - indexY) / (axisY - indexY);
					float point2X = (branchPoint.getX() - indexX) / (axisX - indexX);
					if(Float.isNaN(point2X)) {
						point2X = .5f;  //If there is only one point, puts the point in the middle.
					}
					if(Float.isNaN(point2Y)) {
						point2Y = 0;    //If number is divided by zero, it will blow up, this prevents for dots on the 0 line.
					}

					float point1X = leftPadding + point2X*gWidth;
					float point1Y = getHeight() - bottomPadding - gHeight*point2Y;
					
					//Draw the tip
					paint.setColor(Color.parseColor("#20DBC3"));
					
					// Bubble text is 80% of textSize. small is the number of text rows: 2 when a
					// non-empty device name is shown, otherwise 1.
					float baseSize = (float) (textSize*0.8);
					paint.setTextSize(baseSize);
					Log.i("tag1", String.valueOf(baseSize));
					
					int small = 1;
					
					if(mShowName && !tip.equals("")){
						small = 2;
					}
					
					// The bubble is as wide as the wider of the name and the value with its unit.
					float tipWidth=0;
					if(mShowName){
						tipWidth = Math.max(paint.measureText(tip), paint.measureText(Float.toString(branchPoint.getY())+" "+unit));
					}else{
						tipWidth = paint.measureText(Float.toString(branchPoint.getY())+" "+unit);
					}
					
					// Values at or below the average get mdrawable above the dot; higher values
					// get mdrawable2 below it. The height is baseSize*(rows+0.5), with
					// 0.2*baseSize margins at the sides. For example, baseSize 12 with one row
					// gives a bubble 18px tall.
					if(branchPoint.getY() <= getAvu()){
						mdrawable.setBounds((int) (point1X-tipWidth/2-baseSize*0.2),(int) (point1Y-pointRadius-baseSize*(small+0.5)),
								(int) (tipWidth/2+point1X+baseSize*0.2),(int) (point1Y-pointRadius));
						mdrawable.draw(canvas);
						
						if(mShowName && !tip.equals("")){
							
							canvas.drawText(tip,
									point1X-tipWidth/4,(float) (point1Y-pointRadius-baseSize*1.6), paint);
							
							
							canvas.drawText(Float.toString(branchPoint.getY())+" ",
									point1X-tipWidth/4, (float) (point1Y-pointRadius-baseSize*0.6),paint);
							
						}else{
							canvas.drawText(Float.toString(branchPoint.getY())+" ",
									point1X-tipWidth/4, (float) (point1Y-pointRadius-baseSize*0.6),paint);
							Log.i(TAG, Float.toString(branchPoint.getY()));
						}
						
					}else{
						// Below the dot, the bubble ends 4*pointRadius under the point and extends
						// upward by baseSize*(rows+0.5).
						mdrawable2.setBounds((int) (point1X-tipWidth/2-baseSize*0.2),(int) (pointRadius*4+point1Y-baseSize*(small+0.5)),
								(int) (tipWidth/2+point1X+baseSize*0.2),(int) (point1Y+pointRadius*4));
						mdrawable2.draw(canvas);
						
						if(mShowName && !tip.equals("")){
							
							canvas.drawText(tip,
									point1X-tipWidth/4, (float) (pointRadius*5+point1Y-baseSize*1.6), paint);
							
							canvas.drawText(Float.toString(branchPoint.getY())+" ",
									point1X-tipWidth/4,(float) ( point1Y-baseSize*0.6),paint);
						}else{
							canvas.drawText(Float.toString(branchPoint.getY())+" ",
									point1X-tipWidth/4, (float) (pointRadius*5+point1Y-baseSize*0.6),paint);
						}
						
					}
				}
			
			}
			
			shouldUpdate = false;
			
		
			paint.setStrokeWidth(DensityUtils.dp2px(getContext(), 2f));
			
			
			Paint lPaint = new Paint();
			lPaint.setColor(Color.parseColor("#98e4df"));
			lPaint.setStrokeWidth(DensityUtils.dp2px(getContext(), 1f));
			// Guide line at the vertical middle of the plot area, where a normalised value of 0.5
			// lands. When minY is 0 and axisY was raised to twice the average, this line marks the
			// average.
			canvas.drawLine(0, (getHeight()-bottomPadding+10)/2, getWidth(), (getHeight()-bottomPadding+10)/2, lPaint);
			
		}
		
	}
	
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		Point point = new Point();
		point.x = (int) event.getX();
		point.y = (int) event.getY();
		
		// count must follow onDraw: it advances only for lines whose points are shown. i2 counts
		// every point, for the listener.
		int count = 0;
		int i1 = 0;
		Region clip = new Region();
		for(Line line : lines) {
			int i2 = 0;
			for(LinePoint linePoint : line.getPoints()) {
				// Paths and regions exist only after onDraw has run. Zero values are skipped here
				// just as in drawing.
				if(linePoint.getY() != 0 && linePoint.getPath()!=null && linePoint.getRegion()!=null){
					clip.setPath(linePoint.getPath(), linePoint.getRegion());
					//Select the point if this region contains the point (x,y)
					if(clip.contains(point.x, point.y) && event.getAction() == MotionEvent.ACTION_DOWN ) {
						indexSelected = count ;
					} else if(event.getAction() == MotionEvent.ACTION_UP && clip.contains(point.x, point.y) && listener != null) {
						listener.onClick(i1, i2, linePoint.getName(), linePoint.getY());
					}
				}
				
				i2++;
				if(line.isShowingPoints()) {
					count ++;
				}
			}
			i1++;
		}
		
		// Redraws so the selection and the tip follow the touch.
		if(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP) {
			shouldUpdate = true;
			postInvalidate();
		}
		
		
		// Consuming every event, including ACTION_DOWN, is what lets the view receive the later
		// ACTION_UP.
		return true;
		
	}
	
	public void setOnPointClickedListener(OnPointClickedListener l) {
		this.listener = l;
	}

}
