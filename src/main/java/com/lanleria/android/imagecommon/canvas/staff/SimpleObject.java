/*
 * Represents one movable image layer on a canvas. It keeps the layer's unscaled pixel size, its
 * centre, a scale for each axis, a rotation, several state flags and its own mutable copy of the
 * bitmap. Edges and an enclosing radius are worked out from centre, scale and size. Every touch
 * test checks whether a point lies strictly inside a circle. The centres of the control buttons
 * are placed around a fixed joystick point, because isOnOnScreen() returns false, and putScale and
 * putRotation turn a drag measured against those centres into new geometry. recycleBitmap frees
 * the owned bitmaps, and reCreateBitmapFromImageUri reloads the main one from imageUri.
 */
package com.lanleria.android.imagecommon.canvas.staff;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.FloatMath;

import com.lanleria.android.imagecommon.R;
import com.lanleria.android.imagecommon.colormatrix.effects.ConvertToSepia;
import com.lanleria.android.imagecommon.colormatrix.effects.IEffect;
import com.lanleria.android.imagecommon.operations.bitmap.BitmapParamHelper;
import com.lanleria.android.imagecommon.operations.bitmap.MemoryHelper;
import com.lanleria.android.imagecommon.operations.bitmap.PaintHelper;

public class SimpleObject {

    public boolean userObject;
    public long id;
    public long dataBaseId;
    public int imgId;
    public int prevId;

    public float scaleX;
    public float scaleY;
    public float rotation;

    public float centerX;
    public float centerY;

    /**
     * Unscaled bitmap width and height, taken from the bitmap passed to the bitmap constructors.
     * All edge and radius math multiplies them by scaleX and scaleY.
     */
    public float lenghX;
    public float lenghY;

    /**
     * Set by calculateButtonRadius to the longer display side divided by defaultScale, truncated
     * to a whole number; a 1920-pixel side gives 1920 / 8 = 240. Touch radii are a third of it, or
     * half of it times a scale factor.
     */
    public float BUTTON_RADIUS;
    /**
     * Joystick centre, BUTTON_RADIUS times CENTER_OF_DJOSTIC_SCALE in most constructors (2.5 in
     * the Uri-only one). With a radius of 240 this puts it at (480, 480), and every button centre
     * is an offset from it.
     */
    protected float CENTER_OF_DJOSTIC_X;
    protected float CENTER_OF_DJOSTIC_Y;
    protected float CENTER_OF_DJOSTIC_SCALE = 2f;
    protected float defaultScale = 8f;

    /**
     * putScaleX and putScaleY only test against this after checking newScale > 0, so with a value
     * of 0 the "below minimum" branch is never taken.
     */
    public final float MIN_ZOOM = 0f;

    public Bitmap bitmap;
    public Uri previewUri;

    public float zoom;
    public float preScaleZoom;
    public boolean IS_IN_CURRENT_AREA;

    public float sizeXofDisplay;
    public float sizeYofDisplay;

    public float mainBitmapWidth;
    public float mainBitmapHeight;

    public boolean IS_CURRENT_OBJECT;

    public boolean UP;
    public boolean DOWN;
    public boolean DELETE;
    public boolean REFLECT;

    public final int REFLECTION_MOD_OFF = 38;
    public final int REFLECTION_MOD_ON = 39;
    public final int DOWN_REFLECTION = REFLECTION_MOD_ON;
    public final int UP_REFLECTION = REFLECTION_MOD_OFF;

    /**
     * Starts at REFLECTION_MOD_OFF; the two named aliases above just map onto the same pair of
     * values.
     */
    public int REFLECTION_MOD = REFLECTION_MOD_OFF;

    public Uri imageUri;

    public int transparencyLevel = 255;
    public int sepiaLevel = 0;

    /**
     * The "Old" copies start equal to the current levels, 255 and 0.
     */
    public int transparencyLevelOld = 255;
    public int sepiaLevelOld = 0;

    /**
     * These four stay null unless the constructor is called with createSepiaBitmapCopy true.
     */
    public Bitmap sepiaBitmap = null;
    public Bitmap shapeBitmap = null;
    public Bitmap basicBitmap = null;
    public Canvas shapeCanvas = null;
    public Canvas basicCanvas = null;

    /**
     * Sets only prevId, to the delete icon resource. BUTTON_RADIUS stays 0, so
     * isRequiredAreaWithRADIUS_BUTTON tests radius 0, and distance < 0 never holds, so no button
     * ever matches.
     */
    public SimpleObject(Context context) {
        super();
        prevId = R.drawable.icon_delete;

    }

    public SimpleObject() {
        super();
    }

    public SimpleObject(long id) {
        super();
        this.id = id;
    }

    /**
     * Sizes the buttons and the joystick and sets zoom and preScaleZoom to 1, with no bitmap.
     * lenghX and lenghY stay 0, so all four edges equal the centre.
     */
    public SimpleObject(Activity context) {
        BUTTON_RADIUS = calculateButtonRadius(context);
        CENTER_OF_DJOSTIC_X = BUTTON_RADIUS * CENTER_OF_DJOSTIC_SCALE;
        CENTER_OF_DJOSTIC_Y = BUTTON_RADIUS * CENTER_OF_DJOSTIC_SCALE;

        zoom = 1;
        rotation = 0f;

        preScaleZoom = 1;

    }

    /**
     * Starts the layer centred on the main bitmap at scale 1/sqrt(2) ≈ 0.7071 on each axis. That
     * pair has length 1, the same length putScale gives at zoom 1.
     */
    public SimpleObject(Activity context, Bitmap bitmap, float preScaleZoom, float sizeXofDisplay, float sizeYofDisplay, long id, float mainBitmapWidth, float mainBitmapHeight) {

        this.lenghX = bitmap.getWidth();
        this.lenghY = bitmap.getHeight();
        this.rotation = 0f;
        this.id = id;
        IS_IN_CURRENT_AREA = false;

        this.preScaleZoom = preScaleZoom;
        this.scaleX = (float) 1 / FloatMath.sqrt(2);
        this.scaleY = (float) 1 / FloatMath.sqrt(2);

        this.sizeXofDisplay = sizeXofDisplay;
        this.sizeYofDisplay = sizeYofDisplay;

        this.centerX = mainBitmapWidth / 2;
        this.centerY = mainBitmapHeight / 2;

        IS_CURRENT_OBJECT = false;

        // Takes a mutable ARGB_8888 copy; recycleBitmap later frees this copy, not the caller's
        // bitmap.
        this.bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

        // Must come after the copy, because the preview is built from this.bitmap.
        this.previewUri = BitmapParamHelper.createPreviewBitmap(context, this.bitmap);

        UP = false;
        DELETE = false;
        DOWN = false;
        BUTTON_RADIUS = calculateButtonRadius(context);
        zoom = 1;

        this.mainBitmapWidth = mainBitmapWidth;
        this.mainBitmapHeight = mainBitmapHeight;

        // Uses BUTTON_RADIUS, so it has to follow calculateButtonRadius above.
        CENTER_OF_DJOSTIC_X = BUTTON_RADIUS * CENTER_OF_DJOSTIC_SCALE;
        CENTER_OF_DJOSTIC_Y = BUTTON_RADIUS * CENTER_OF_DJOSTIC_SCALE;

    }

    /**
     * Same as the previous constructor, but keeps imageUri for reCreateBitmapFromImageUri. The
     * joystick factor here is 2.5, so a radius of 240 puts it at (600, 600).
     */
    public SimpleObject(Activity context, Bitmap bitmap, float preScaleZoom, float sizeXofDisplay, float sizeYofDisplay, long id, float mainBitmapWidth, float mainBitmapHeight, Uri imageUri) {

        this.lenghX = bitmap.getWidth();
        this.lenghY = bitmap.getHeight();
        this.rotation = 0f;
        this.id = id;
        IS_IN_CURRENT_AREA = false;

        this.preScaleZoom = preScaleZoom;
        this.scaleX = (float) 1 / (float) Math.sqrt(2);
        this.scaleY = (float) 1 / (float) Math.sqrt(2);

        this.sizeXofDisplay = sizeXofDisplay;
        this.sizeYofDisplay = sizeYofDisplay;

        this.centerX = mainBitmapWidth / 2;
        this.centerY = mainBitmapHeight / 2;

        IS_CURRENT_OBJECT = false;

        this.bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

        this.previewUri = BitmapParamHelper.createPreviewBitmap(context, this.bitmap);

        UP = false;
        DELETE = false;
        DOWN = false;
        BUTTON_RADIUS = calculateButtonRadius(context);
        zoom = 1;

        this.mainBitmapWidth = mainBitmapWidth;
        this.mainBitmapHeight = mainBitmapHeight;

        CENTER_OF_DJOSTIC_X = BUTTON_RADIUS * 2.5f;
        CENTER_OF_DJOSTIC_Y = BUTTON_RADIUS * 2.5f;

        this.imageUri = imageUri;

    }

    /**
     * Same setup, plus REFLECT false. When the flag is set it also builds the sepia layer and two
     * blank layers the size of the source.
     */
    public SimpleObject(Activity context, Bitmap bitmap, float preScaleZoom, float sizeXofDisplay, float sizeYofDisplay, long id, float mainBitmapWidth, float mainBitmapHeight, boolean createSepiaBitmapCopy) {

        this.lenghX = bitmap.getWidth();
        this.lenghY = bitmap.getHeight();
        this.rotation = 0f;
        this.id = id;
        IS_IN_CURRENT_AREA = false;

        this.preScaleZoom = preScaleZoom;
        this.scaleX = (float) 1 / FloatMath.sqrt(2);
        this.scaleY = (float) 1 / FloatMath.sqrt(2);

        this.sizeXofDisplay = sizeXofDisplay;
        this.sizeYofDisplay = sizeYofDisplay;

        this.centerX = mainBitmapWidth / 2;
        this.centerY = mainBitmapHeight / 2;

        IS_CURRENT_OBJECT = false;

        this.bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

        this.previewUri = BitmapParamHelper.createPreviewBitmap(context, this.bitmap);

        UP = false;
        DELETE = false;
        DOWN = false;
        REFLECT = false;
        BUTTON_RADIUS = calculateButtonRadius(context);
        zoom = 1;

        this.mainBitmapWidth = mainBitmapWidth;
        this.mainBitmapHeight = mainBitmapHeight;

        CENTER_OF_DJOSTIC_X = BUTTON_RADIUS * CENTER_OF_DJOSTIC_SCALE;
        CENTER_OF_DJOSTIC_Y = BUTTON_RADIUS * CENTER_OF_DJOSTIC_SCALE;

        if (createSepiaBitmapCopy) {
            // sepia version of the source plus blank layers for masking and compositing
            IEffect currentEffect = new ConvertToSepia(context, R.drawable.m_1_sepia);
            // Applied to the caller's bitmap rather than the copy; the effect is destroyed right
            // after use.
            this.sepiaBitmap = currentEffect.applyOnBitmap(bitmap, 255f, 1f);
            currentEffect.destroy();

            this.basicBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            this.shapeBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

            this.shapeCanvas = new Canvas(shapeBitmap);
            this.basicCanvas = new Canvas(basicBitmap);

            // The identity Matrix draws the source unscaled at (0, 0), so shapeBitmap starts as a
            // pixel-for-pixel copy. basicBitmap stays blank.
            this.shapeCanvas.drawBitmap(bitmap, new Matrix(), PaintHelper.getOrdinaryPaint());
        }

    }

    /**
     * Same setup, also storing userObject and imageUri.
     */
    public SimpleObject(Activity context, Bitmap bitmap, float preScaleZoom, float sizeXofDisplay, float sizeYofDisplay, long id, float mainBitmapWidth, float mainBitmapHeight, boolean userObject, Uri imageUri) {

        this.lenghX = bitmap.getWidth();
        this.lenghY = bitmap.getHeight();
        this.rotation = 0f;
        this.id = id;
        IS_IN_CURRENT_AREA = false;

        this.preScaleZoom = preScaleZoom;
        this.scaleX = (float) 1 / (float) Math.sqrt(2);
        this.scaleY = (float) 1 / (float) Math.sqrt(2);

        this.sizeXofDisplay = sizeXofDisplay;
        this.sizeYofDisplay = sizeYofDisplay;

        this.centerX = mainBitmapWidth / 2;
        this.centerY = mainBitmapHeight / 2;

        IS_CURRENT_OBJECT = false;

        this.bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

        this.previewUri = BitmapParamHelper.createPreviewBitmap(context, this.bitmap);

        UP = false;
        DELETE = false;
        DOWN = false;
        BUTTON_RADIUS = calculateButtonRadius(context);
        zoom = 1;

        this.mainBitmapWidth = mainBitmapWidth;
        this.mainBitmapHeight = mainBitmapHeight;

        CENTER_OF_DJOSTIC_X = BUTTON_RADIUS * CENTER_OF_DJOSTIC_SCALE;
        CENTER_OF_DJOSTIC_Y = BUTTON_RADIUS * CENTER_OF_DJOSTIC_SCALE;

        this.userObject = userObject;
        this.imageUri = imageUri;

    }

    /**
     * Recycles every owned bitmap first, then reloads only bitmap from imageUri. imageUri is set
     * only by the constructors that take a Uri.
     */
    public void reCreateBitmapFromImageUri(Context context) {

        recycleBitmap();

        this.bitmap = BitmapParamHelper.getBitmap(context,
                imageUri);

    }

    /**
     * Each bitmap is recycled only if non-null. The fields keep their references afterwards.
     */
    public void recycleBitmap() {
        if (this.bitmap != null)
            this.bitmap.recycle();

        if (this.sepiaBitmap != null)
            this.sepiaBitmap.recycle();

        if (this.shapeBitmap != null)
            this.shapeBitmap.recycle();

        if (this.basicBitmap != null)
            this.basicBitmap.recycle();

    }

    /**
     * Copies geometry only: size, rotation, scale and centre. Zoom, ids, flags and bitmaps are
     * left alone.
     */
    public void copyMetrics(SimpleObject sipleObject) {
        this.lenghX = sipleObject.lenghX;
        this.lenghY = sipleObject.lenghY;
        this.rotation = sipleObject.rotation;
        this.scaleX = sipleObject.scaleX;
        this.scaleY = sipleObject.scaleY;
        this.centerX = sipleObject.centerX;
        this.centerY = sipleObject.centerY;

    }

    /**
     * Absolute value; for example, -3 gives 3.
     */
    private float mod(float moved) {
        if (moved > 0) {
            return moved;
        } else {
            return -moved;
        }
    }

    /**
     * Edge of the unrotated, scaled box; rotation is ignored. With centreX 500, scale 0.7071 and
     * width 400, this gives 500 - 141.4 = 358.6.
     */
    public float leftBoardX() {
        return centerX - scaleX * lenghX / 2;
    }

    public float topBoardY() {
        return centerY - scaleY * lenghY / 2;
    }

    public float rightBoardX() {
        return centerX + scaleX * lenghX / 2;
    }

    public float bottomBoardY() {
        return centerY + scaleY * lenghY / 2;
    }

    public void putObjectMetric(float centerX, float centerY, float scaleX, float scaleY, float rotation) {
        this.rotation = rotation;
        this.scaleX = scaleX;
        this.scaleY = scaleY;

        this.centerX = centerX;
        this.centerY = centerY;
    }

    /**
     * Treats the given point as the scaled box's top-left corner and shifts it by half the scaled
     * size. A corner at 100 with width 400 at scale 0.5 gives centre 200.
     */
    public void putObjectMetricFromMovement(float corSuperSaveX, float corSuperSaveY, float scaleX, float scaleY, float rotation) {
        putObjectMetric(corSuperSaveX + lenghX * scaleX / 2, corSuperSaveY + lenghY * scaleY / 2, scaleX, scaleY, rotation);
    }

    /**
     * Euclidean distance with a strict less-than. The locals named scaleX and scaleY shadow the
     * fields and hold the offsets. A point 3 and 4 away is at distance 5: inside radius 6, outside
     * radius 5.
     */
    public boolean isRequiredArea(float corX, float corY, float centerOfRequiredAreaX, float centerOfRequiredAreaY, float RADIUS) {
        float scaleX;
        float scaleY;

        scaleX = centerOfRequiredAreaX - corX;
        scaleY = centerOfRequiredAreaY - corY;

        float mod;

        mod = (float) (Math.sqrt(Math.pow(scaleX, 2) + Math.pow(scaleY, 2)));

        if (mod < RADIUS) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Radius is BUTTON_RADIUS / 3; 240 gives 80.
     */
    public boolean isRequiredAreaWithRADIUS_BUTTON(float corX, float corY, float centerOfRequiredAreaX, float centerOfRequiredAreaY) {
        return isRequiredArea(corX, corY, centerOfRequiredAreaX, centerOfRequiredAreaY, BUTTON_RADIUS / 3);
    }

    /**
     * Radius is BUTTON_RADIUS / 2 * scaleFactor; 240 with a factor of 1.5 gives 180.
     */
    public boolean isRequiredAreaWithRADIUS_BUTTON(float corX, float corY, float centerOfRequiredAreaX, float centerOfRequiredAreaY, float scaleFactor) {
        return isRequiredArea(corX, corY, centerOfRequiredAreaX, centerOfRequiredAreaY, BUTTON_RADIUS / 2 * scaleFactor);
    }

    /**
     * Half the diagonal of the scaled box, which bounds the layer at any rotation. A 400x300
     * bitmap at scale 0.5 gives sqrt(100² + 75²) = 125.
     */
    public float radiusOfCurrentObject() {
        return (float) Math.sqrt(Math.pow(scaleX * lenghX / 2, 2) + Math.pow(scaleY * lenghY / 2, 2));
    }

    /**
     * Uses the circle around the box, so points just outside the box's sides but inside that
     * circle also count as hits.
     */
    public boolean isCurrentObjectArea(float corX, float corY) {
        if (isRequiredArea(corX, corY, centerX, centerY, radiusOfCurrentObject())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Bounds check against the display size, inclusive at both edges.
     */
    public boolean isOnOnScreen(float x, float y) {
        if ((x < 0) || (x > sizeXofDisplay) || (y < 0) || (y > sizeYofDisplay)) {
            return false;
        } else {
            return true;
        }

    }

    // Always false: the control buttons are placed around the joystick centre, never around the object
    public boolean isOnOnScreen() {
        if (!(centerX - radiusOfCurrentObject() < 0) && !(centerX + radiusOfCurrentObject() > mainBitmapWidth) && !(centerY - radiusOfCurrentObject() < BUTTON_RADIUS) && centerY + radiusOfCurrentObject() > mainBitmapHeight - BUTTON_RADIUS) {
        }
        return false;

    }

    /**
     * Scale button, on the joystick path: left by a full radius, up by half. With a joystick at
     * (480, 480) and radius 240, it sits at (240, 360).
     */
    public float centerOfScaleAreaX() {
        if (isOnOnScreen()) {
            return leftBoardX() - BUTTON_RADIUS / 2;
        } else {
            return CENTER_OF_DJOSTIC_X - BUTTON_RADIUS;
        }
    }

    public float centerOfScaleAreaY() {
        if (isOnOnScreen()) {
            return topBoardY() - BUTTON_RADIUS / 2;
        } else {
            return CENTER_OF_DJOSTIC_Y - BUTTON_RADIUS / 2;
        }
    }

    public boolean isScaleArea(float corX, float corY, float scaleFactor) {
        return isRequiredAreaWithRADIUS_BUTTON(corX, corY, centerOfScaleAreaX(), centerOfScaleAreaY(), scaleFactor);
    }

    /**
     * Down button, lower left of the joystick: (240, 600) in the same example.
     */
    public float centerOfDownAreaX() {
        if (isOnOnScreen()) {
            return leftBoardX() - BUTTON_RADIUS / 2;
        } else {
            return CENTER_OF_DJOSTIC_X - BUTTON_RADIUS;
        }
    }

    public float centerOfDownAreaY() {
        if (isOnOnScreen()) {
            return bottomBoardY() + BUTTON_RADIUS / 2;
        } else {
            return CENTER_OF_DJOSTIC_Y + BUTTON_RADIUS / 2;
        }
    }

    public boolean isDownArea(float corX, float corY, float scaleFactor) {
        return isRequiredAreaWithRADIUS_BUTTON(corX, corY, centerOfDownAreaX(), centerOfDownAreaY(), scaleFactor);
    }

    /**
     * Up button, lower right of the joystick: (720, 600).
     */
    public float centerOfUpAreaX() {
        if (isOnOnScreen()) {
            return rightBoardX() + BUTTON_RADIUS / 2;
        } else {
            return CENTER_OF_DJOSTIC_X + BUTTON_RADIUS;
        }
    }

    public float centerOfUpAreaY() {
        if (isOnOnScreen()) {
            return bottomBoardY() + BUTTON_RADIUS / 2;
        } else {
            return CENTER_OF_DJOSTIC_Y + BUTTON_RADIUS / 2;
        }
    }

    public boolean isUpArea(float corX, float corY, float scaleFactor) {
        return isRequiredAreaWithRADIUS_BUTTON(corX, corY, centerOfUpAreaX(), centerOfUpAreaY(), scaleFactor);
    }

    /**
     * Rotation button, upper right of the joystick: (720, 360).
     */
    public float centerOfRotationAreaX() {
        if (isOnOnScreen()) {
            return rightBoardX() + BUTTON_RADIUS / 2;
        } else {
            return CENTER_OF_DJOSTIC_X + BUTTON_RADIUS;
        }
    }

    public float centerOfRotationAreaY() {
        if (isOnOnScreen()) {
            return topBoardY() - BUTTON_RADIUS / 2;
        } else {
            return CENTER_OF_DJOSTIC_Y - BUTTON_RADIUS / 2;
        }
    }

    public boolean isRotationArea(float corX, float corY, float scaleFactor) {
        return isRequiredAreaWithRADIUS_BUTTON(corX, corY, centerOfRotationAreaX(), centerOfRotationAreaY(), scaleFactor);
    }

    /**
     * Reflection button, straight above the joystick: (480, 240).
     */
    public float centerOfReflectionAreaX() {
        if (isOnOnScreen()) {
            return centerX;
        } else {
            return CENTER_OF_DJOSTIC_X;
        }
    }

    public float centerOfReflectionAreaY() {
        if (isOnOnScreen()) {
            return centerY - radiusOfCurrentObject() - (float) Math.sqrt(2) * BUTTON_RADIUS / 2;
        } else {
            return CENTER_OF_DJOSTIC_Y - BUTTON_RADIUS;
        }
    }

    public boolean isReflectionArea(float corX, float corY, float scaleFactor) {
        return isRequiredAreaWithRADIUS_BUTTON(corX, corY, centerOfReflectionAreaX(), centerOfReflectionAreaY(), scaleFactor);
    }

    /**
     * Cancel button, straight below the joystick: (480, 720).
     */
    public float centerOfCanselAreaX() {
        if (isOnOnScreen()) {
            return centerX;
        } else {
            return CENTER_OF_DJOSTIC_X;
        }
    }

    public float centerOfCanselAreaY() {
        if (isOnOnScreen()) {
            return centerY + radiusOfCurrentObject() + (float) Math.sqrt(2) * BUTTON_RADIUS / 2;
        } else {
            return CENTER_OF_DJOSTIC_Y + BUTTON_RADIUS;
        }
    }

    public boolean isCanselArea(float corX, float corY, float scaleFactor) {
        return isRequiredAreaWithRADIUS_BUTTON(corX, corY, centerOfCanselAreaX(), centerOfCanselAreaY(), scaleFactor);
    }

    /**
     * Gives the same positions as centerOfCanselArea. This pair is what iscancelArea reads.
     */
    public float centerOfcancelAreaX() {
        if (isOnOnScreen()) {
            return centerX;
        } else {
            return CENTER_OF_DJOSTIC_X;
        }
    }

    public float centerOfcancelAreaY() {
        if (isOnOnScreen()) {
            return centerY + radiusOfCurrentObject() + (float) Math.sqrt(2) * BUTTON_RADIUS / 2;
        } else {
            return CENTER_OF_DJOSTIC_Y + BUTTON_RADIUS;
        }
    }

    /**
     * These two-argument overloads use the smaller BUTTON_RADIUS / 3 hit radius instead of a scale
     * factor.
     */
    public boolean isScaleArea(float corX, float corY) {
        return isRequiredAreaWithRADIUS_BUTTON(corX, corY, centerOfScaleAreaX(), centerOfScaleAreaY());
    }

    public boolean isRotationArea(float corX, float corY) {
        return isRequiredAreaWithRADIUS_BUTTON(corX, corY, centerOfRotationAreaX(), centerOfRotationAreaY());
    }

    public boolean isReflectionArea(float corX, float corY) {
        return isRequiredAreaWithRADIUS_BUTTON(corX, corY, centerOfReflectionAreaX(), centerOfReflectionAreaY());
    }

    public boolean iscancelArea(float corX, float corY) {
        return isRequiredAreaWithRADIUS_BUTTON(corX, corY, centerOfcancelAreaX(), centerOfcancelAreaY());
    }

    public boolean isUpArea(float corX, float corY) {
        return isRequiredAreaWithRADIUS_BUTTON(corX, corY, centerOfUpAreaX(), centerOfUpAreaY());
    }

    public boolean isDownArea(float corX, float corY) {
        return isRequiredAreaWithRADIUS_BUTTON(corX, corY, centerOfDownAreaX(), centerOfDownAreaY());
    }

    public void putImgId(int imgId) {
        this.imgId = imgId;
    }

    public void putPrevId(int prevId) {
        this.prevId = prevId;
    }

    /**
     * Ratio of the touch's horizontal distance from the centre to the scale button's distance.
     * With centreX 500 and button X 240, the divisor is 260; a touch at 370 gives 130 / 260 = 0.5,
     * so the result is 0.5 * oldScaleX. A zero or negative ratio (touch on the far side) keeps the
     * current scaleX, and so does a NaN from a zero divisor, since it fails the > 0 test.
     */
    public float putScaleX(float currentX, float oldScaleX) {
        float newScale;

        float result = 0;

        float calculatedScaleToButtonX;
        float calculatedScaleXtoCurrentX;

        calculatedScaleToButtonX = centerX - centerOfScaleAreaX();

        calculatedScaleXtoCurrentX = centerX - currentX;

        newScale = calculatedScaleXtoCurrentX / calculatedScaleToButtonX;

        if (newScale > 0) {
            if (mod(newScale) < MIN_ZOOM) {
                result = scaleX;
            } else {
                result = mod(newScale) * oldScaleX;

            }
        } else {
            result = scaleX;
        }

        return result;
    }

    /**
     * Vertical counterpart of putScaleX, measured against the scale button's Y.
     */
    public float putScaleY(float currentY, float oldScaleY) {
        float newScale;

        float result = 0;

        float calculatedScaleToButtonY;
        float calculatedScaleYtoCurrentY;

        calculatedScaleToButtonY = centerY - centerOfScaleAreaY();

        calculatedScaleYtoCurrentY = centerY - currentY;

        newScale = calculatedScaleYtoCurrentY / calculatedScaleToButtonY;

        if (newScale > 0) {
            if (mod(newScale) < MIN_ZOOM) {
                result = scaleY;
            } else {
                result = mod(newScale) * oldScaleY;
            }
        } else {
            result = scaleY;
        }

        return result;
    }

    /**
     * Divides both new scales by their combined length, then multiplies by zoom. A drag therefore
     * changes only the aspect ratio, never the overall size. For example, 0.3 and 0.4 give r =
     * 0.5, so at zoom 1 the scales become 0.6 and 0.8.
     */
    public void putScale(float currentX, float oldScaleX, float currentY, float oldScaleY) {
        float newScaleX = putScaleX(currentX, oldScaleX);
        float newScaleY = putScaleY(currentY, oldScaleY);

        float r = (float) Math.sqrt(newScaleX * newScaleX + newScaleY * newScaleY);

        this.scaleX = this.zoom * newScaleX / r;
        this.scaleY = this.zoom * newScaleY / r;

    }

    /**
     * Adds 45 degrees per centerOfRotationAreaY pixels of summed x and y drag. With the button Y
     * at 360, a drag of (+90, +90) adds 180 * 45 / 360 = 22.5 to oldRotation. Opposite x and y
     * motion cancels out.
     */
    public void putRotation(float currentX, float currentY, float oldRotation, float downCoordinateX, float downCoordinateY) {
        float centerOfRotationAreaY = centerOfRotationAreaY();

        float length_sum;

        length_sum = currentX - downCoordinateX + (currentY - downCoordinateY);

        float result = 45 * length_sum / centerOfRotationAreaY;

        this.rotation = oldRotation + result;
    }


    /**
     * Returns the raw ratio used by putScaleX, with no sign check and no multiplication by an old
     * scale, so it can be negative.
     */
    public float getScaleX(float currentX) {
        float newScale;

        float calculatedScaleToButtonX;
        float calculatedScaleXtoCurrentX;

        calculatedScaleToButtonX = centerX - centerOfScaleAreaX();
        calculatedScaleXtoCurrentX = centerX - currentX;

        newScale = calculatedScaleXtoCurrentX / calculatedScaleToButtonX;
        return newScale;
    }

    public float getScaleY(float currentY) {
        float newScale;

        float calculatedScaleToButtonY;
        float calculatedScaleYtoCurrentY;

        calculatedScaleToButtonY = centerY - centerOfScaleAreaY();
        calculatedScaleYtoCurrentY = centerY - currentY;

        newScale = calculatedScaleYtoCurrentY / calculatedScaleToButtonY;

        return newScale;
    }

    public float getRotation() {
        return this.rotation;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public float getLenghX() {
        return this.lenghX;
    }

    public float getLenghY() {
        return this.lenghY;
    }

    public int getImgId() {
        return imgId;
    }

    public int getPrevId() {
        return prevId;
    }

    public long getDataBaseId() {
        return this.dataBaseId;
    }

    public long getId() {
        return this.id;
    }

    /**
     * Sets the BUTTON_RADIUS field as a side effect and also returns the same truncated value, the
     * longer display dimension divided by defaultScale.
     */
    protected int calculateButtonRadius(Activity context) {
        float buttonRadius;

        float displaySize = Math.max(MemoryHelper.getDisplayWidth(context), MemoryHelper.getDisplayHeight(context));

        buttonRadius = (int) (displaySize / defaultScale);

        BUTTON_RADIUS = buttonRadius;

        return (int) (displaySize / defaultScale);
    }


}
