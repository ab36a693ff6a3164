/*
 * Lets the user paint textured strokes over an image loaded by the base class. A touch gesture
 * builds a smoothed path. On release, the path is mapped through bitmap_matrix and drawn onto
 * rezultCanvas using a paint from the current paint mode. That paint gets a small bitmap shader
 * scaled by brush size, a colour filter built from the chosen colour, and the selected
 * ShaderObject's adjustments. Shader choices come from database rows whose parent id is
 * CONTENT_CONST. List dialogs switch the paint mode or shader, and other dialogs edit brush and
 * shader settings. onCreateImageCommon fixes the setup order: bitmaps before views that draw
 * previews, and modes before the first stroke.
 */
package com.lanleria.android.imagecommon.brush.activity;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lanleria.android.common.version.VersionAnalyzerFactory;
import com.lanleria.android.imagecommon.R;
import com.lanleria.android.imagecommon.adapter.ImageListAdapterPaintMode;
import com.lanleria.android.imagecommon.adapter.ImageListAdapterShader;
import com.lanleria.android.imagecommon.brush.paintmod.BlurMod;
import com.lanleria.android.imagecommon.brush.paintmod.EmbossMod;
import com.lanleria.android.imagecommon.brush.paintmod.EraseBlurMod;
import com.lanleria.android.imagecommon.brush.paintmod.EraseMod;
import com.lanleria.android.imagecommon.brush.paintmod.NormalMod;
import com.lanleria.android.imagecommon.brush.paintmod.PaintModeObject;
import com.lanleria.android.imagecommon.brush.paintmod.SrcATopBlurMod;
import com.lanleria.android.imagecommon.brush.paintmod.SrcATopMod;
import com.lanleria.android.imagecommon.brush.stuff.ShaderObject;
import com.lanleria.android.imagecommon.brush.stuff.ShaderObject_Pro;
import com.lanleria.android.imagecommon.database.IMagicDbAdapter;
import com.lanleria.android.imagecommon.graphics.dialog.BrushSettingsDialog;
import com.lanleria.android.imagecommon.graphics.panel.AnimationHelper;
import com.lanleria.android.imagecommon.operations.bitmap.PaintHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.margaritov.preference.colorpicker.ColorPickerDialog;

public class TextureBrushActivity extends PaintBrushActivity implements ColorPickerDialog.OnColorChangedListener {
    
    /**
     * Second settings dialog, used only for the shader size; showShaderSettings enables just the
     * size field.
     */
    protected BrushSettingsDialog shaderSettingsDialog_ArtBrush;
    
    /**
     * Starting shader size handed to the shader dialog; setShaderSettings overwrites it from the
     * dialog at every touch start and release.
     */
    protected int settingsShader_size = 10;
    /**
     * Passed to the shader dialog as the upper bound of its size setting.
     */
    protected int settingsBrush_size_max = 30;
    
    
    /**
     * Currently selected shader. It starts as a copy of the first database row and is later
     * replaced by the list element picked in showdShaderDialog; touch_up and setShaderButtonImage
     * both apply it to the stroke paint.
     */
    protected  ShaderObject ShaderMode;
    protected  Bitmap shaderButtonImageBitmap;
    
    
    /**
     * Order of entries here is the order the mode dialog shows, and the click handler matches by
     * that position.
     */
    List<PaintModeObject> PaintModeObjectList;
    List<ShaderObject> ShaderObjectList;
    /**
     * Visibility flag that windows() reads to decide whether to hide or show the panels.
     */
    public boolean SHOW_CONTROL_PANEL = false;
    
    /**
     * Parent id used to fetch the shader rows from the database.
     */
    protected  int CONTENT_CONST = 500000;
    
    @Override
    protected void initStrings(){
        // Fills inherited resource-id fields before the base class needs them; onCreateImageCommon
        // calls this first.
        stepAdd = R.string.stepTextureBrush;
        stepAddDescription = R.string.stepTextureBrushDescription;
        mainlayout = R.layout.texturebrushmain; 
        historicalBrushShowHelp_Title = R.string.historicalBrushShowHelpTitle;
        historicalBrushShowHelp_Text = R.string.historicalBrushShowHelpText;
    }
    
    @Override
    public void changeZoomMod(View v){
        sampleView.changeCanvasMovementAndZoomWithIcon((ImageView)findViewById(R.id.fpBtnZoom));
    }
    
    
    @Override
    protected void onCreateImageCommon(Bundle savedInstanceState ){
        // The isFinishing check stops setup if the activity was finished while the first bitmap
        // loaded. initScreenView must precede initMods, because initMods draws button previews
        // with findViewById. initCanvasBitmap must also precede initMods, since the shader preview
        // uses mShader1. onColorChanged(Color.BLACK) sets the starting colour and redraws the
        // colour button.
        initStrings();
        initfirstBitmap();
        if (isFinishing()) return;
        initPaints();
        initScreenView();
        initCanvasBitmap();
        initMods();
        showControlPanel();
        setCurrentCollorOnColorButton();
        onColorChanged(Color.BLACK);
        initMatrix();
        
    }

    
    protected Bitmap bitmap;
    
    protected  Shader mShader1;
    
    @Override
    protected   void initMods(){
        
        PaintModeObjectList = new ArrayList<PaintModeObject>();
        PaintModeObjectList.add(new BlurMod());
        PaintModeObjectList.add(new NormalMod());
        PaintModeObjectList.add(new EraseMod());
        PaintModeObjectList.add(new EraseBlurMod());
        PaintModeObjectList.add(new EmbossMod());
        PaintModeObjectList.add(new SrcATopMod());
        PaintModeObjectList.add(new SrcATopBlurMod());
       
        
        // The starting mode is a separate NormalMod instance, not the list entry, so the list's
        // own NormalMod is only used once picked in the dialog.
        currentPaintMode = new NormalMod();
        setPaintModeButtonImage();
        
        brushSettingsDialog_ArtBrush = new BrushSettingsDialog(this,
                settingsBrush_size,settingsBrush_frequency,settingsBrush_spread,
                settingsBrush_transparency,"Brush Properties");
        
        
        // The three 1 arguments fill the frequency, spread and transparency slots, which the
        // shader dialog never enables.
        shaderSettingsDialog_ArtBrush = new BrushSettingsDialog(this,
                settingsShader_size, 1, 1, 1, "Shader Properties");
        
        shaderSettingsDialog_ArtBrush.setSettingsBrush_size_max(settingsBrush_size_max);
        
        // Shaders are loaded before the shader button is drawn, because setShaderButtonImage calls
        // ShaderMode.getPaint.
        initShaders();
        setShaderButtonImage();
        
        
        
        
    }
    
    protected void initShaders(){
        
        IMagicDbAdapter mDbHelper = null;
        Cursor todosCursor = null;
        
        // The list is rebuilt on each call. If a database error stops the loop, it keeps only the
        // rows read before the failure.
        ShaderObjectList = new ArrayList<ShaderObject>();
        
        try {
            mDbHelper = new IMagicDbAdapter(this);
            mDbHelper.open();
            todosCursor = mDbHelper.fetchAllTodosWithCurrentParentId(CONTENT_CONST);
            // On an empty cursor isAfterLast is already true, so the loop is skipped and
            // ShaderMode stays unassigned.
            todosCursor.moveToFirst();
            int Id = todosCursor.getColumnIndexOrThrow("prevId");
            int Tittle = todosCursor.getColumnIndexOrThrow("name");
            int IsFree = todosCursor.getColumnIndexOrThrow("isFree");
            
          
            
            boolean isProVersionBoll = VersionAnalyzerFactory.createVersionAnalizer(this).isProVersion();
            boolean firstObject = true;
            while (todosCursor.isAfterLast() == false) {
                String iamgeName = todosCursor.getString(Id);
                String TittleText = todosCursor.getString(Tittle);
                
                // The prevId column holds a drawable name, resolved here to a resource id;
                // getIdentifier returns 0 when no such drawable exists. The row is still added
                // with id 0 after logging.
                int resId =  getResources().getIdentifier(iamgeName, "drawable", getPackageName());
                if (resId==0){
                     Log.i("!!!!!!!!!!!!!!!!!", "Resource not found: "+iamgeName);
                 }
                
                // isFree equal to 1 marks a free shader; any other value marks it pro-only.
                boolean IsShaderProVersionOnly = false;
                if(    todosCursor.getInt(IsFree) == 1) IsShaderProVersionOnly = false;
                else IsShaderProVersionOnly = true;
                
                // A non-pro user gets a ShaderObject_Pro entry for each pro-only shader; every
                // other case gets a plain ShaderObject.
                if(isProVersionBoll == false && IsShaderProVersionOnly == true ){
                    ShaderObjectList.add(new ShaderObject_Pro(resId,TittleText));
                }else {
                    ShaderObjectList.add(new ShaderObject(resId,TittleText));
                }
                
                // Only the first row sets the starting shader, as a new object separate from the
                // list element.
                if(firstObject){
                    ShaderMode = new ShaderObject(resId,TittleText);
                    firstObject = false;
                }
                todosCursor.moveToNext();
            }
                                
        } catch (Exception e) {
            // Any exception while opening or reading is only logged; the finally block below still
            // closes whichever of cursor and adapter were created.
            Log.e(getPackageName(), "DB Error: " + e);
        }finally{
            if (todosCursor != null) {
                todosCursor.close();
            }
            if (mDbHelper != null) {
                mDbHelper.close();
            }
                
        }
        
    }
    
    
    /**
     * Asociacja wewnętrznych obrazów buforujących
     */
    @Override
    protected   void initCanvasBitmap(){ 
        
        // rezultBitmap starts fully transparent and receives the strokes, while mBitmap receives a
        // copy of the loaded image. firstBitmap is recycled right after copying, so afterwards
        // mBitmap holds those pixels.
        rezultBitmap = Bitmap.createBitmap(firstBitmap.getWidth(), firstBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        rezultCanvas = new Canvas(rezultBitmap);
        mBitmap = Bitmap.createBitmap(firstBitmap.getWidth(), firstBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
        mCanvas.drawBitmap(firstBitmap, 0, 0, PaintHelper.getOrdinaryPaint());
        if(firstBitmap!=null) firstBitmap.recycle();
        
        
        
        // A 40x40 bitmap, created without any drawing, backs the stroke shader. CLAMP repeats its
        // edge pixels beyond the tile, and touch_up scales it by brush size.
        bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        
        mShader1 = new BitmapShader(bitmap, Shader.TileMode.CLAMP,
        Shader.TileMode.CLAMP);
        
        
    }
    
    
    
    /**
     * Inicjalizacja pędzla.
     */
    @Override
    protected void initPaints(){
        // Placeholder paint; each touch replaces it with the paint returned by the current mode.
        extraPaint = new Paint();
    }
    
    
    
    
    /**
     * Funkcja(obsługi ruchu) kiedy zaczyna się oddziaływanie ze ekranem.
     */
    @Override
    protected   void touch_start(float x, float y){
        
        // Starts a new path at the touch point and records it as the last accepted point. The
        // brush, shader and colour settings are then pushed before the mode's paint is fetched.
        mPath.reset();
        mPath.moveTo(x, y);
        mX = x;
        mY = y;
        
        getBrushSettings();
        setPaint_BrushSettings();
        setShaderSettings();
        setPaint_BrushColor();
        extraPaint = currentPaintMode.getPaint();

    }
    
    
    
    /**
     * Funkcja(obsługi ruchu) w czasie kiedy trwają oddziaływanie ze ekranem.
     */
    @Override
    protected   void touch_move(float x, float y) {
        
        
        // The path is only extended when the finger moved at least TOUCH_TOLERANCE along either
        // axis. mX and mY advance only when a segment is added. For example, from (10,10) to
        // (20,30) the quad ends at the midpoint (15,20), using (10,10) as control point.
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) { 
            // smooth the stroke with a quadratic segment through the midpoint
            mPath.quadTo(mX, mY, (x + mX)/2, (y + mY)/2); 
            mX = x;
            mY = y;
        }
        
    }
    
    
    
    /**
     * Funkcja(obsługi ruchu) kiedy kończy się oddziaływanie ze ekranem.
     */
    @Override
    protected   void touch_up() {
    
        
        // Same refresh as touch_start, except setPaint_BrushSettingsScale replaces
        // setPaint_BrushSettings.
        getBrushSettings();
        setPaint_BrushSettingsScale();
        setShaderSettings();
        setPaint_BrushColor();
        extraPaint = currentPaintMode.getPaint();
       
        
        
        // Extends the path to the last accepted point, since quadTo segments stop at midpoints.
        mPath.lineTo(mX, mY);
             
        
        // The path is built in touch coordinates and mapped through bitmap_matrix, which
        // initMatrix sets, before it is drawn on rezultCanvas.
        mPath.transform(bitmap_matrix);
        
        
        
        // Shader tile scale is brush size over 20. Size 30 gives 1.5, so the 40 px tile covers 60
        // px, while size 10 gives 0.5 and 20 px.
        Matrix m = new Matrix();
        m.setScale(settingsBrush_size/20f, settingsBrush_size/20f);
        mShader1.setLocalMatrix(m);
        
        extraPaint.setShader(mShader1);
        
        
        
        // LightingColorFilter multiplies each channel by the white multiplier, leaving it
        // unchanged, then adds the current colour with clamping. Black therefore leaves the
        // texture as is, and other colours shift it toward that colour.
        ColorFilter filter = new LightingColorFilter(Color.WHITE, currentFirstColor);
        extraPaint.setColorFilter(filter);
        
        ShaderMode.getPaint(this,extraPaint);
        rezultCanvas.drawPath(mPath, ShaderMode.getPaint(this,extraPaint));
        // Clears the path so the next touch_start begins an empty stroke.
        mPath.reset();
        
        
        mCanvas.save();
        // Marks unsaved work so back() asks before discarding it.
        THERE_IS_SOME_CHANGEST = true;
        SAVED = true;
        
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        
        // The menu key is consumed without action, back is routed to back(null), and every other
        // key goes to the base class.
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                break;         
                
            case KeyEvent.KEYCODE_BACK:
                back(null);
                break;
            default:
                result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
    
    
    /**
     * Reads the shader size from the settings dialog and applies it to the current shader.
     */
    @Override
    protected   void setShaderSettings(){
        // Runs at both touch start and release, so a size changed in the shader dialog applies
        // from the next stroke.
        settingsShader_size = shaderSettingsDialog_ArtBrush.getSettingsBrush_size();        
        ShaderMode.setShaderParametrs(settingsShader_size);
    }
    
    
    
    
    
    
    
    /**
     * Metoda zwalniająca zassobiony przez aplikacje element.
     */
    @Override
    protected   void onDestroyBitmaps(){
        
        // Frees every bitmap this activity created, plus the current shader's resources; back()
        // calls it before finish when there are no changes.
        if(rezultBitmap   != null)                          rezultBitmap.recycle();
        if(firstBitmap != null)                          firstBitmap.recycle();
        if(mBitmap != null) mBitmap.recycle();
        if(bitmap != null) bitmap.recycle();
        if(paintModeButtonImageBitmap != null) paintModeButtonImageBitmap.recycle();
        if(shaderButtonImageBitmap != null) shaderButtonImageBitmap.recycle();
        ShaderMode.recycle();
        
    }
    
    
    
    @Override
    public void back(View v){
        
        // With changes pending, the popup decides what happens; otherwise bitmaps are freed and
        // the activity closes.
        if(THERE_IS_SOME_CHANGEST) showPopUpDialogToAbAdonallChanges();
        else {
            onDestroyBitmaps();
            finish();
        }
 
    }
    
    
    @Override
    protected void setCurrentCollorOnColorButton(){
        ImageButton settingsView = (ImageButton) findViewById(R.id.chooseColorButton);
        
        // Falls back to 50 px when the button has no width yet, as in onCreate before layout.
        int resolution = 50;
        if(settingsView.getWidth()>0 ) resolution = settingsView.getWidth();
        Bitmap bitmap = Bitmap.createBitmap(resolution, resolution, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        
        
        Paint circlepaint = new Paint();
        circlepaint.setAntiAlias(true);
        
        circlepaint.setColor(android.graphics.Color.WHITE);
        // A white disc of radius r is covered by a disc of the current colour at 0.76r, leaving a
        // white ring. With 50 px that is radii 25 and 19.
        c.drawCircle(resolution/2, resolution/2, resolution/2, circlepaint);
        
        circlepaint.setColor(currentFirstColor);
        
        c.drawCircle(resolution/2, resolution/2, (resolution/2)*0.76f, circlepaint);
        
        
        Drawable newViewDrawable = new BitmapDrawable(bitmap);
        Drawable viewDrawable = settingsView.getBackground();
        // The previous background bitmap is recycled before the new one replaces it.
        if (viewDrawable instanceof BitmapDrawable) ((BitmapDrawable) viewDrawable).getBitmap().recycle();
        
        settingsView.setBackgroundDrawable(newViewDrawable);
    }
    
    
    
    
    
    
    @Override
    public void chooseColor(View v){
        // The picker opens at the current colour and reports the choice back through
        // onColorChanged.
        new ColorPickerDialog(this, currentFirstColor, this).show();
    }
    
    
    @Override
    public void onColorChanged(int color) {
        currentFirstColor = color;
        setCurrentCollorOnColorButton();
    }
    
    
    
    
    
    @Override
    public void showBrushSettings(View v){
         // Only the settings the current paint mode reports as available are enabled in the
         // dialog.
         brushSettingsDialog_ArtBrush.showCustomSettings(                    
         currentPaintMode.getSettingsBrush_size_availability(), 
         currentPaintMode.getSettingsBrush_spread_availability(), 
         currentPaintMode.getSettingsBrush_transparency_availability(), 
         currentPaintMode.getSettingsBrush_frequency_availability());
    }
    
    @Override
    public void showShaderSettings(View v){
         shaderSettingsDialog_ArtBrush.showCustomSettings(true, false, false, false);
    }
    
    
    
    @Override
    public void showdialog(View v){
        final Dialog listDialog = new Dialog(this);
        listDialog.setTitle("Select Mode");
        
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View listLayout = li.inflate(R.layout.list, null, false);
        listDialog.setContentView(listLayout);
        listDialog.setCancelable(true);

        ListView lictView = (ListView) listDialog.findViewById(R.id.listview);
        ImageListAdapterPaintMode adapter = new ImageListAdapterPaintMode(this,PaintModeObjectList);
        
        lictView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                    int position, long id) {
                
                // Walks the list to the clicked position. A pro user, or a mode not marked
                // pro-only, becomes current; otherwise the pro-only dialog is shown and the mode
                // stays. The dialog is dismissed in both cases.
                int count = 0;
                Iterator<PaintModeObject> i = PaintModeObjectList.iterator();
                while (i.hasNext()) {
                    PaintModeObject listObject = i.next();
                    if(    count == position){
                        
                        boolean isProVersionBoll = VersionAnalyzerFactory.createVersionAnalizer(TextureBrushActivity.this).isProVersion();
                        if(isProVersionBoll || !listObject.isAvailableInProVersionOnly()  ){
                            currentPaintMode = listObject;
                            setPaintModeButtonImage();
                        }else {
                            availableInProVersionOnlyDialog();
                        }
                        listDialog.dismiss();
                        ImageListAdapterPaintMode.recycle();
                        break;
                      }
                    count++;
                }
                
            }

        });
        lictView.setAdapter(adapter);
        listDialog.show();
    }
    
    
    @Override
    public void showdShaderDialog(View v){
        final Dialog listDialog = new Dialog(this);
        listDialog.setTitle("Select Shader");
        
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View listLayout = li.inflate(R.layout.list, null, false);
        listDialog.setContentView(listLayout);
        listDialog.setCancelable(true);

        ListView lictView = (ListView) listDialog.findViewById(R.id.listview);
        ImageListAdapterShader adapter = new ImageListAdapterShader(this,ShaderObjectList);
        
        lictView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                    int position, long id) {
                
                // Same position walk as the mode dialog. On acceptance the old shader's resources
                // are recycled before the clicked list element replaces it, and the button preview
                // is redrawn.
                int count = 0;
                Iterator<ShaderObject> i = ShaderObjectList.iterator();
                while (i.hasNext()) {
                    ShaderObject listObject = i.next();
                    if(    count == position){
                        
                        boolean isProVersionBoll = VersionAnalyzerFactory.createVersionAnalizer(TextureBrushActivity.this).isProVersion();
                        if(isProVersionBoll || !listObject.isAvailableInProVersionOnly()  ){
                            ShaderMode.recycle();
                            ShaderMode = listObject;
                            setShaderButtonImage();
                        }else {
                            availableInProVersionOnlyDialog();
                        }
                        listDialog.dismiss();
                        ImageListAdapterShader.recycle();
                      }
                    count++;
                }
            }

        });
        lictView.setAdapter(adapter);
        listDialog.show();
    }
    
    
    @Override
    public void windows(View v){
        // Toggles both panels based on SHOW_CONTROL_PANEL, which each branch flips.
        if(SHOW_CONTROL_PANEL){
            hideControlPanel();
        }else{
            showControlPanel();
        }
    }
    
    
    
    
    @Override
    protected void hideControlPanel(){
        RelativeLayout topPanel = (RelativeLayout) findViewById(R.id.PaintBrushTopPanel);
        RelativeLayout bottomPanel = (RelativeLayout) findViewById(R.id.PaintBrushBottomPanel);
        
        // The slide-out animation is set before the panels become invisible, and the flag is
        // cleared.
        AnimationHelper.setLayoutAnim_slideDownToTop(topPanel,this);
        AnimationHelper.setLayoutAnim_slideDownToBotton(bottomPanel,this);
        topPanel.setVisibility(View.INVISIBLE);
        bottomPanel.setVisibility(View.INVISIBLE);
        SHOW_CONTROL_PANEL = false;
    }
    
    
    
    @Override
    protected void showControlPanel(){
        RelativeLayout topPanel = (RelativeLayout) findViewById(R.id.PaintBrushTopPanel);
        RelativeLayout bottomPanel = (RelativeLayout) findViewById(R.id.PaintBrushBottomPanel);
        // Panels are made visible before the slide-in animation is attached, and the flag is set.
        topPanel.setVisibility(View.VISIBLE);
        bottomPanel.setVisibility(View.VISIBLE);
        AnimationHelper.setLayoutAnim_slideDownFromTop(topPanel,this);
        AnimationHelper.setLayoutAnim_slideDownFromBotton(bottomPanel,this);
        SHOW_CONTROL_PANEL = true;
    }
    
    
    @Override
    protected void setShaderButtonImage(){
        ImageButton settingsView = (ImageButton) findViewById(R.id.ShaderButton);
        
        // The preview draws a white disc on one canvas. On a second canvas it draws a white inner
        // circle at 0.76 of the diameter, then paints over it with a SrcATopBlurMod paint carrying
        // the same shader scale, colour filter and ShaderMode adjustments as touch_up. The second
        // canvas is then composited onto the first.
        int resolution = 50;
        if(settingsView.getWidth()>0 ) resolution = settingsView.getWidth();
        Bitmap bitmap = Bitmap.createBitmap(resolution, resolution, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        
        Bitmap bitmap2 = Bitmap.createBitmap(resolution, resolution, Bitmap.Config.ARGB_8888);
        Canvas c2 = new Canvas(bitmap2);
        
        Paint circlepaint = new Paint();
        circlepaint.setAntiAlias(true);
        
        circlepaint.setColor(android.graphics.Color.WHITE);
        c.drawCircle(resolution/2, resolution/2, resolution/2, circlepaint);
        //border
        
        c2.drawCircle(resolution/2, resolution/2, ((resolution*0.76f)/2), circlepaint);
        
        
        
        // Uses settingsBrush_size, like touch_up, so the preview texture scale matches the next
        // stroke.
        Matrix m = new Matrix();
        m.setScale(settingsBrush_size/20f, settingsBrush_size/20f);
        mShader1.setLocalMatrix(m);
               
        SrcATopBlurMod srcATopBlurMod = new SrcATopBlurMod();
        Paint mPaint = srcATopBlurMod.getPaint();    
        
        mPaint.setShader(mShader1);
       
        ColorFilter filter = new LightingColorFilter(Color.WHITE, currentFirstColor);
        mPaint.setColorFilter(filter);
        
        ShaderMode.getPaint(this,mPaint);
        c2.drawCircle(resolution/2, resolution/2, ((resolution*0.76f)/2), ShaderMode.getPaint(this,mPaint));
        
        c.drawBitmap(bitmap2, 0, 0, PaintHelper.getOrdinaryPaint());
        
       
        Drawable newViewDrawable = new BitmapDrawable(bitmap);
        Drawable viewDrawable = settingsView.getDrawable();
        
        if (viewDrawable instanceof BitmapDrawable) ((BitmapDrawable) viewDrawable).getBitmap().recycle();
        settingsView.setBackgroundDrawable(newViewDrawable);
        // bitmap2 is only needed for compositing and is recycled once drawn into the preview.
        bitmap2.recycle();
    }
    
    
    @Override
    protected void onDestroyViewCash(){
        
        // Recycles any drawing-cache bitmaps held by the canvas view, the three buttons and both
        // panels, skipping each view that has none.
        ImageView PaintModButton = (ImageView) findViewById(R.id.PaintModButton);
        ImageView ShaderButton = (ImageView) findViewById(R.id.ShaderButton);
        ImageButton chooseColorButton = (ImageButton) findViewById(R.id.chooseColorButton);
        
        RelativeLayout topPanel = (RelativeLayout) findViewById(R.id.PaintBrushTopPanel);
        RelativeLayout bottomPanel = (RelativeLayout) findViewById(R.id.PaintBrushBottomPanel);
        
        
        if(sampleView.getDrawingCache() != null) sampleView.getDrawingCache().recycle();
        if(PaintModButton.getDrawingCache() != null) PaintModButton.getDrawingCache().recycle();
        if(ShaderButton.getDrawingCache() != null) ShaderButton.getDrawingCache().recycle();
        if(chooseColorButton.getDrawingCache() != null) chooseColorButton.getDrawingCache().recycle();
        if(topPanel.getDrawingCache() != null) topPanel.getDrawingCache().recycle();
        if(bottomPanel.getDrawingCache() != null) bottomPanel.getDrawingCache().recycle();
        
        
    }
    
}
