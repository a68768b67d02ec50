package com.android.letv.browser.view;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

import com.android.letv.browser.R;

/**
 * Coverflow-style Gallery. Each child is shifted and pushed back according to its distance from
 * the centre, and the selected child is drawn last so that it overlaps its neighbours.
 */
public class CustomGallery extends Gallery {
    
    private View.OnKeyListener keyListener;

    // The maximum angle the Child ImageView will be rotated by
    private int maxRotation = 30;

    // Base Z translation of the camera
    private int baseZ = -180;

    // The camera that will provide the 3D transformation matrix
    private Camera camera;

    // Horizontal center of the Gallery
    private int centerX;

    public CustomGallery(Context context) {
	super(context);
	initCamera();
    }

    public CustomGallery(Context context, AttributeSet attrs) {
	super(context, attrs);
	initCamera();
    }

    public CustomGallery(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
	initCamera();
    }

    private void initCamera() {
	this.camera = new Camera();

	// We want the Transformation applied to the Gallery's children
	setStaticTransformationsEnabled(true);
    }

    private int getCenterOfCoverflow() {
	return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2
		+ getPaddingLeft();
    }

    private static int getViewCenter(View view) {
	// Invalidating here makes each child recompute its transform on the next frame.
	view.invalidate();
	return view.getLeft() + view.getWidth() / 2;
    }

    // This handles the Transformation of the Gallery's children
    // Apply the Transformation of the matrix to the View
    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {

	final int childCenter = getViewCenter(child);
	final int childWidth = child.getWidth();

	t.clear();

	// Apply transformations to the View
	t.setTransformationType(Transformation.TYPE_MATRIX);

	// The angle is the distance from the centre measured in child widths, times maxRotation. A
	// child one width left of centre gives 30, two widths give 60; there is no clamp.
	float rotationAngle = (float) (centerX - childCenter)
		/ childWidth * maxRotation;
	transformImageBitmap(child, t, rotationAngle);

	return true;
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
	// centerX changes only here, so it is 0 until the first size change.
	centerX = getCenterOfCoverflow();
	super.onSizeChanged(width, height, oldWidth, oldHeight);
    }

    /**
     * This is called during drawChild
     * 
     * Here the offset and Z are set depending on the rotation
     */
    private void transformImageBitmap(View child, Transformation t,
	    float rotationAngle) {
	camera.save();
	final Matrix imageMatrix = t.getMatrix();
	final int imageHeight = child.getLayoutParams().height;
	final int imageWidth = child.getLayoutParams().width;
	final float rotation = Math.abs(rotationAngle);
	// Farther from centre means a larger z: an angle of 30 gives -180 + 60 = -120.
	float z = baseZ + (rotation * 2);
	// The resource holds tenths; the cast comes before the division, so 15 gives 1.5.
	float scale = (float) getContext().getResources().getInteger(
		R.integer.gallery_scale) / 10;
	// The horizontal shift keeps the angle's sign, so children on opposite sides move opposite
	// ways. The vertical shift uses the absolute value.
	camera.translate((float) (rotationAngle * 2.8 * scale), (float) (rotation * 0.1), z);
	camera.getMatrix(imageMatrix);
	// The pre- and post-translate move the pivot to the child's middle, so the camera matrix acts
	// around its centre rather than its top-left corner.
	imageMatrix.preTranslate(-(imageWidth / 2), -(imageHeight / 2));
	imageMatrix.postTranslate(imageWidth / 2, imageHeight / 2);
	camera.restore();
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
	// Children before the selected one draw in order, the rest in reverse, and the selected one
	// draws last. With 5 children and selection at 2 the order is 0, 1, 4, 3, 2.
	int position = getSelectedItemPosition() - getFirstVisiblePosition();
	// A negative position means the selection is not among the visible children, so natural order
	// is used.
	if (position < 0 || i < position) {
	    return i;
	}

	if (i == childCount - 1) {
	    return position;
	} else {
	    return childCount - 1 - i + position;
	}
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
	// When keyListener is set and returns true, it consumes the key before Gallery sees it.
	if ((this.keyListener != null
		&& this.keyListener.onKey(this, event.getKeyCode(), event))) {
	    return true;
	}
	
	return super.dispatchKeyEvent(event);
    }
    
}
