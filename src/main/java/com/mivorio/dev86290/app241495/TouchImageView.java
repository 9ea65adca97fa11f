/*
 * ImageView that fits its bitmap into the view and lets the user pinch to zoom and drag to pan by
 * editing one Matrix. onMeasure sets the fitted scale, centers the image, records the fitted
 * content size and resets zoom. ScaleListener keeps the zoom within [minScale, maxScale] and
 * updates the pan limits. TouchListener moves the matrix for drags. Both call fixTrans to pull the
 * translation back into range, and the matrix is applied after every touch event.
 */
package com.mivorio.dev86290.app241495;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class TouchImageView extends ImageView {
	
	Matrix matrix = new Matrix();
	/**
	 * Set to 0 on up, 1 on down, 2 when a scale gesture begins, and 3 once a drag passes the
	 * movement threshold. Moves translate the image only in modes 1 and 3.
	 */
	int touchMode = 0;
	Context context;
	
	ScaleGestureDetector scaleDetector;
	
	PointF lastPoint = new PointF();
	PointF startPoint = new PointF();	
	float minScale = 1f;
	float maxScale = 3f;
	/**
	 * Zoom relative to the fitted size. onMeasure resets it to 1.
	 */
	float saveScale = 1f;
	float[] matrixValues;

	float imageWidth, imageHeight, contentWidth, contentHeight;	
	float transX, transY;	
	float maxTransX, maxTransY;
	float viewHeight, viewWidth;
	
	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setClickable(true);
		this.context = context;
		scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		matrix.setTranslate(1f, 1f); 
		matrixValues = new float[9];
		setImageMatrix(matrix);
		setScaleType(ScaleType.MATRIX);
		
		setOnTouchListener(new TouchListener());		
	}
	
	@Override
	public boolean canScrollHorizontally(int direction) {
		matrix.getValues(matrixValues);
		// The absolute offset is used, so the sign of the translation is lost. Example: a view 400
		// wide, content scaled to 800, and an offset of -100 give 100. Direction 1 passes both
		// checks (99 > 0 and 499 < 800), so it can scroll.
		float translationX = Math.abs(matrixValues[Matrix.MTRANS_X]);
				
		float scaledImageWidth = Math.round(contentWidth * saveScale);

		// A scaled image narrower than the view can never scroll sideways.
		if (scaledImageWidth < viewWidth) {
			return false;
		}
		else if ((translationX - direction) <= 0) {
			return false;
		}
		else if ((translationX + viewWidth - direction) >= scaledImageWidth) {
			return false;
		}
        return true;    
	}
	
    
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	
    	viewWidth = MeasureSpec.getSize(widthMeasureSpec);
    	viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        float scale;
       
        // Fit the whole image inside the view.
        scale = Math.min(viewWidth/imageWidth, viewHeight/imageHeight);

        matrix.setScale(scale, scale);
        setImageMatrix(matrix);
        // Every measure pass drops any zoom and pan and refits the image.
        saveScale = 1f;

        // Center the image
        transY = viewHeight - (imageHeight * scale);
        transX = viewWidth - (scale * imageWidth);
                                
        transY /= 2;
        transX /= 2;
        
        matrix.postTranslate(transX,transY);
        
        // Ideal scroll bounds of origin.
        
        contentWidth = viewWidth - 2 * transX;
        // For the example above: contentWidth = 400 and contentHeight = 200, the fitted image size
        // in view pixels. With saveScale 1, maxTransX = 0 and maxTransY = -600.
        contentHeight = viewHeight - 2 * transY;
        maxTransX = (viewWidth * saveScale) - viewWidth - (2 * transX * saveScale);
        maxTransY = (viewHeight * saveScale) - viewHeight - (2 * transY * saveScale);       
        setImageMatrix(matrix);                
	}
	
	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		// The size is kept only from a non-null bitmap. Other drawables leave the previous size,
		// and onMeasure uses it.
		if (bm != null) {
    	    imageWidth = bm.getWidth();
    	    imageHeight = bm.getHeight();
		}
	}
	
	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		if (drawable instanceof BitmapDrawable) {
	        BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
	        if (bitmapDrawable.getBitmap() != null) {
	    	    imageWidth = bitmapDrawable.getBitmap().getWidth();
	    	    imageHeight = bitmapDrawable.getBitmap().getHeight();
	        }
		}
	}	
	
	@Override
	public void setImageResource(int resId) {
		// Resets the zoom cap to 3, then passes the loaded drawable through setImageDrawable so
		// its bitmap size is recorded.
		this.setMaxZoom(3f);
		super.setImageResource(resId);
		this.setImageDrawable(this.getDrawable());
	}
    
	public void setMaxZoom(float max) {
		maxScale = max;
	}

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    	
    	@Override
    	public boolean onScaleBegin(ScaleGestureDetector detector) {
    		touchMode = 2;
    		return true;
    	}

    	@Override
    	public boolean onScale(ScaleGestureDetector detector) {
    		float scaleFactor = detector.getScaleFactor();
    		float origScale = saveScale;
    		// Example: saveScale 2.5 and factor 1.5 give 3.75, which is over 3. saveScale becomes
    		// 3 and the factor becomes 3 / 2.5 = 1.2, so the matrix scales only up to the cap.
    		saveScale *= scaleFactor;
    		if (saveScale > maxScale) {
    			saveScale = maxScale;
    			scaleFactor = maxScale / origScale;
    		} else if (saveScale < minScale) {
    			saveScale = minScale;
    			scaleFactor = minScale / origScale;
    		}
    		
    		// While the scaled image still fits in the view along either axis, zoom centers on the
    		// view. Otherwise it follows the pinch focus point.
    		if (contentWidth * saveScale <= viewWidth || contentHeight * saveScale <= viewHeight)
    			matrix.postScale(scaleFactor, scaleFactor, viewWidth / 2, viewHeight / 2);
    		else
    			matrix.postScale(scaleFactor, scaleFactor,
    					detector.getFocusX(), detector.getFocusY());
    		
            maxTransX = (viewWidth * saveScale) - viewWidth - (2 * transX * saveScale);
            maxTransY = (viewHeight * saveScale) - viewHeight - (2 * transY * saveScale); 
    		
    		fixTrans();
    		return true;
    	}    	
    }

    private class TouchListener implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Every event goes to the scale detector first, so pinches update the matrix before
			// the pan logic runs.
			scaleDetector.onTouchEvent(event);
			PointF curr = new PointF(event.getX(), event.getY());
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastPoint.set(curr);
				startPoint.set(lastPoint);
				touchMode = 1;
				break;
			case MotionEvent.ACTION_MOVE:
	    		if (touchMode == 1 || touchMode == 3) {
	    			float deltaX = curr.x - lastPoint.x;
	    			float deltaY = curr.y - lastPoint.y;

	    			// Movement is measured from the down point as |dx| + |dy|. Within 1 pixel the
	    			// deltas are zeroed, so jitter does not pan.
	    			if (Math.abs(curr.x - startPoint.x) + Math.abs(curr.y - startPoint.y) > 1) {
	    				touchMode = 3;
	    			}
	    			else {
	    				deltaX = deltaY = 0;
	    			}
	    			
	    			matrix.postTranslate(deltaX, deltaY);
	    			fixTrans();
	    			lastPoint.set(curr.x, curr.y);
	    		}			
				break;
			case MotionEvent.ACTION_UP:
			   touchMode = 0;
			   break;
			// getAction() keeps the pointer index bits, so this case matches only when the pointer
			// at index 0 lifts.
			case MotionEvent.ACTION_POINTER_UP:
				 touchMode = 0;
		}
		
		setImageMatrix(matrix);
		invalidate();
			// Returning false leaves the event to the view's own handling.
			return false;
		}
    }

    void fixTrans() {
		matrix.getValues(matrixValues);
		// Absolute offsets are compared with the limits, so the sign of the translation is not
		// used.
		float xTrans = Math.abs(matrixValues[Matrix.MTRANS_X]);
		float yTrans = Math.abs(matrixValues[Matrix.MTRANS_Y]);
		
		if (xTrans < -minScale)
			matrix.postTranslate(-(xTrans + minScale), 0);
		else if (xTrans > maxTransX && saveScale > minScale) {
			// When zoomed in and past the limit, the image is shifted back so the offset equals
			// maxTransX.
			matrix.postTranslate(maxTransX - xTrans, 0);
		}
		else if (contentWidth * saveScale <= viewWidth) {
			// When the scaled content is not wider than the view, it is centered. Example: content
			// 400 at scale 1 in a 400-wide view with an offset of 30 gets postTranslate(0 - 30),
			// which brings the offset to 0.
			matrix.postTranslate((viewWidth - (contentWidth * saveScale)) / 2 - xTrans, 0);
		}
		
		if (yTrans < -minScale)
			matrix.postTranslate(0, -(yTrans + minScale));
		else if (yTrans > maxTransY && saveScale > minScale) {
			// Same vertical rules: pull back to maxTransY when zoomed, otherwise center content
			// that is not taller than the view.
			matrix.postTranslate(0, maxTransY - yTrans);
		}
		else if (contentHeight * saveScale <= viewHeight) {
			matrix.postTranslate(0, (viewHeight - (contentHeight * saveScale)) / 2 - yTrans);
		}
	}
}
