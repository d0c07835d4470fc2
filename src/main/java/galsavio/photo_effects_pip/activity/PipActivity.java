/*
 * Builds a picture-in-picture photo: a masked copy of the photo sits in blurImage under a frame
 * overlay in frontImage, with the full photo behind it in photoImage. onCreate decodes the image
 * named by the "path" extra, blurs and masks the foreground, and starts a worker thread that
 * renders a 60x90 thumbnail for each of the 24 effects through applyEffectByIndex. A tapped
 * thumbnail reaches onEffectSelected, which sets effectMode and runs updatePreview, possibly after
 * confirmEffectChange. updatePreview calls buildForegroundEffect or buildBackgroundEffect, chosen
 * by the useForeground and useBackground flags that the two layer buttons set. The gallery and
 * crop activities return a new photo through onActivityResult, which resets the layer state and
 * rebuilds the thumbnails. The done button captures mainLayout, saves it and opens the share
 * screen, and panelState records the open panel so onBackPressed can close it.
 */
package galsavio.photo_effects_pip.activity;

import static java.lang.Math.abs;
import static java.lang.Math.max;
import static java.lang.Math.min;

import a6.BlurEffect;
import a6.ColorFilterEffect;
import a6.ImageEffect;
import a6.ImageFilter;
import a6.PixelEffect;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import galsavio.photo_effects_pip.AppPaths;
import galsavio.photo_effects_pip.ColorPickerDialog;
import galsavio.photo_effects_pip.ImageSaver;
import galsavio.photo_effects_pip.MaskResources;
import galsavio.photo_effects_pip.PhotoEffectsPipApplication;
import galsavio.photo_effects_pip.R;
import galsavio.photo_effects_pip.crop.CropImage;
import galsavio.photo_effects_pip.custom_gallery.GalleryActivity;

import c6.BitmapPixels;

import j1.EffectAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import p1.BrightnessEffect;
import p1.ColorMatrixEffect;
import p1.ContrastEffect;
import p1.Effect;
import p1.EffectImage;
import p1.ExposureEffect;
import p1.GrayscaleEffect;
import p1.InvertEffect;
import p1.SepiaEffect;
import p1.SharpenEffect;
import p1.SplitToneEffect;
import p1.ToneCurveEffect;
import p1.VignetteEffect;

import r1.ShareMedia;

import t1.PhotoTouchListener;

import cn.pedant.SweetAlert.SweetAlertDialog;

public class PipActivity extends Activity implements EffectAdapter.OnFrameListener, EffectAdapter.OnEffectListener {
    /**
     * Request code for GalleryActivity; onActivityResult matches it to copy the picked content
     * into tempFile before cropping.
     */
    private int galleryRequestCode=100;
    /**
     * Request code for the crop screen; onActivityResult matches it to decode the cropped file at
     * tempFile's path and reset every layer.
     */
    private int cropRequestCode =101;

    /**
     * Static loop counters written by the per-pixel loops in buildForegroundEffect and
     * buildBackgroundEffect; applyEffectByIndex declares locals with the same names that hide
     * these.
     */
    public static int  columnIndex;
    public static int rowIndex;
    /**
     * Holds the picked image before cropping; the crop screen receives its path and
     * onActivityResult decodes the cropped result from that same path.
     */
    private File tempFile;
    /**
     * Index into MaskResources.maskIds and frontLayerIds that onCreate uses for the first mask and
     * the first front overlay.
     */
    public static int initialFrame;
    /**
     * True once the foreground layer has an effect other than mode 1; onFrameSelected reads this
     * flag and backgroundFlag to choose which bitmap to mask again, and a new crop clears both.
     */
    private boolean foregroundFlag;
    /**
     * True once the background layer has an effect other than mode 1; with it set, onFrameSelected
     * also puts backgroundBitmap back into photoImage.
     */
    private boolean backgroundFlag;
    /**
     * Toggled on each release of the border button; while true, borderImage is shown and a color
     * picker opens.
     */
    boolean borderOn;
    private boolean framesVisible;
    /**
     * Holds one of the panel constants below, or 0 when no panel is recorded; onBackPressed closes
     * the panel it names.
     */
    public int panelState=0;
    /**
     * Panel codes stored in panelState: 1 frames list, 2 buttonLayout, 3 effect list, 4 gallery, 5
     * blur seek bar.
     */
    public int framesPanel=1;
    public int effectsPanel=2;
    private int galleryPanel=4;
    private int effectListPanel=3;
    private int blurPanel=5;
    /**
     * Result of buildBackgroundEffect, shown unmasked in photoImage; onCreate and each new crop
     * reset it to null.
     */
    private static Bitmap backgroundBitmap;
    /**
     * Decoded from tempFile after a crop; from then on it is the base image for both layers.
     */
    private static Bitmap croppedBitmap;
    /**
     * Decoded from the "path" extra in onCreate; the thumbnail thread of a new crop sets it to
     * null, so the fallbacks in onFrameSelected and updatePreview move on to croppedBitmap.
     */
    private static Bitmap sourcePhoto;
    /**
     * Last result of buildForegroundEffect; where set it takes priority over originalBitmap as
     * currentBitmap.
     */
    private Bitmap foregroundBitmap;
    /**
     * Starts as black in onCreate and is replaced by the color picked in the border dialog;
     * drawBorder strokes with it.
     */
    private int borderColor;
    private ImageView borderImage;
    /**
     * Mask of the selected frame; applyMask scales each layer to this bitmap's size and cuts out
     * its opaque areas.
     */
    private static Bitmap maskBitmap;
    /**
     * View-sized bitmap that drawBorder rebuilds on every color pick.
     */
    private static Bitmap borderBitmap;
    private ImageButton borderButton;
    private boolean blurVisible;
    /**
     * Seek bar progress times 2 divided by 20 in integer math, so progress 0..100 maps to 0..10;
     * progress 20 gives 2 and progress 9 gives 0.
     */
    private int blurRadius;
    private ImageView blurImage;
    private LinearLayout blurLayout;
    private ImageButton addPhotoButton;
    private TextView borderText;
    private ImageButton blurButton;
    private ImageButton framesButton;
    private ImageButton effectsButton;
    private ImageButton doneButton;
    private ImageView photoImage;
    private ImageView frontImage;
    private ImageView previewImage;
    private Animation slideInAnimation;
    private Animation slideOutAnimation;
    private RelativeLayout buttonLayout;



    private RecyclerView framesList;
    private SeekBar blurSeekBar;
    private RelativeLayout mainLayout;
    /**
     * Passed as both outputX and outputY to the crop screen.
     */
    private int outputSize;
    private boolean effectsVisible;




     /**
      * When true, onEffectSelected asks for confirmation before updatePreview runs; onCreate, the
      * foreground button and each blur change set it, while the background button and a confirmed
      * change clear it.
      */
     boolean previewDirty;

    /**
     * Output of blurBitmap at 0.4 scale; onCreate and each new crop mask it into blurImage.
     */
    private Bitmap blurredBitmap;
    /**
     * Full-size, unfiltered image that buildForegroundEffect reads; onCreate sets it from a second
     * decode of the path, and a new crop sets it to croppedBitmap.
     */
    private Bitmap originalBitmap;
    private Bitmap decodedBitmap;
    private RecyclerView effectsList;
    private EffectAdapter effectAdapter;

    /**
     * The two layer buttons set exactly one of these; when neither is true, updatePreview builds
     * nothing.
     */
    boolean useForeground;
    boolean useBackground;

    private Button backgroundLayerButton;


    /**
     * Bitmap that BlurTask blurs; most handlers reset it to foregroundBitmap when that exists,
     * otherwise to originalBitmap.
     */
    private Bitmap currentBitmap;
    /**
     * Input of buildBackgroundEffect: sourcePhoto after onCreate, croppedBitmap after a crop.
     */
    private Bitmap baseBitmap;
    /**
     * 1-based effect number that selects a case in the build methods; onEffectSelected sets it to
     * the adapter position plus one.
     */
    private int effectMode;


    /**
     * Five stop colors for the vertical gradient of effect 8; LinearGradient needs this array and
     * gradientPositions to be the same length.
     */
    static int[] gradientColors = new int[]{

            Color.parseColor("#FFD900"),
            Color.parseColor("#FF5300"),
            Color.parseColor("#FF0D00"),
            Color.parseColor("#AD009F"),
            Color.parseColor("#1924B1")
    };

    /**
     * Stop offsets as fractions of the height; above the first stop at 0.2 the gradient shows the
     * first color unchanged.
     */
    float [] gradientPositions=new float [] { 0.2F, 0.4F, 0.6F, 0.8F ,1.0F};


/**
 * Last Effect object built by buildForegroundEffect or buildBackgroundEffect.
 */
Effect currentEffect;
    private boolean effectsListVisible;
    /**
     * 60x90 scaled copy of sourcePhoto that the onCreate thumbnail thread feeds to
     * applyEffectByIndex.
     */
    private Bitmap thumbSource;
    private Bitmap croppedThumbSource;
    boolean effectSelected;
    /**
     * Thumbnails for a cropped photo, filled in effect order by a worker thread; the adapter shows
     * them only after the refresh posted at the end.
     */
    ArrayList<Bitmap> croppedEffectThumbs;
    ArrayList<Bitmap> effectThumbs;
       /**
        * Number of effect cases, 1 through 24, that the thumbnail loops render; it must match the
        * switch cases in applyEffectByIndex.
        */
       private int effectCount=24;

    /**
     * Copies in 1024-byte chunks until read returns -1 and closes neither stream, so the caller
     * owns both; onActivityResult wraps them in try-with-resources.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }
    /**
     * Rebuilds borderBitmap at mainLayout's current size and strokes its outer edge with
     * borderColor. The path runs along the bitmap's edge, so only the inner half of each 80-pixel
     * stroke, 40 pixels, falls inside the bitmap. It needs a laid-out mainLayout, because
     * Bitmap.createBitmap throws for a zero width or height.
     */
    private void drawBorder() {
        // Frees the previous border's pixels before a new view-sized bitmap is allocated, so two
        // full-screen border bitmaps are not kept at once.
        if (borderBitmap != null) {
            try {
                borderBitmap.recycle();
                borderBitmap = null;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        borderBitmap = Bitmap.createBitmap(mainLayout.getWidth(), mainLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Canvas canvas = new Canvas(borderBitmap);
        // Clears the new bitmap to fully transparent, so only the stroke covers the layers beneath
        // borderImage.
        canvas.drawARGB(0, 0, 0, 0);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(80.0F);
        // An OUTER blur draws a 50-pixel glow only outside the stroke's shape; paint2 below uses
        // INNER, so together the edge fades on both sides of the line.
        paint.setMaskFilter(new BlurMaskFilter(50.0F, BlurMaskFilter.Blur.OUTER));
        paint.setColor(this.borderColor);

        Path outerRect = new Path();
        outerRect.moveTo(0.0F, 0.0F);
        outerRect.lineTo(0.0F, borderBitmap.getHeight());
        outerRect.lineTo(borderBitmap.getWidth(), borderBitmap.getHeight());
        outerRect.lineTo(borderBitmap.getWidth(), 0.0F);
        outerRect.close();

        Path innerRect = new Path();
        innerRect.moveTo(0.0F, 0.0F);
        innerRect.lineTo(0.0F, borderBitmap.getHeight());
        innerRect.lineTo(borderBitmap.getWidth(), borderBitmap.getHeight());
        innerRect.lineTo(borderBitmap.getWidth(), 0.0F);
        innerRect.close();

        Paint paint2 = new Paint();
        paint2.setAntiAlias(true);
        paint2.setStyle(Paint.Style.STROKE);
        paint2.setStrokeWidth(80.0F);
        paint2.setColor(this.borderColor);
        paint2.setMaskFilter(new BlurMaskFilter(50.0F, BlurMaskFilter.Blur.INNER));

        canvas.drawBitmap(borderBitmap, 0.0F, 0.0F, null);
        canvas.drawPath(outerRect, paint);
        canvas.drawPath(innerRect, paint2);

        // Shows the new bitmap in borderImage; the border button decides whether that view is
        // visible.
        borderImage.setImageBitmap(borderBitmap);
        borderImage.invalidate();
    }

    /**
     * Wraps the bitmap in an EffectImage, lets the effect return a transformed EffectImage,
     * renders it and returns getResult. With a null effect the wrapped image's result is returned
     * without any effect. Any exception leaves result null, and applyEffectByIndex then falls back
     * to its input.
     */
    private Bitmap applyEffect(Effect effect, Bitmap bitmap) {
        EffectImage image = null;
        Bitmap result = null;

        try {

            image = new EffectImage(bitmap);
            if (effect != null) {
                image = effect.apply(image);
                image.render();
            }

            result = image.getResult();
        } catch (Exception ex) {
            if (image != null && image.workBitmap.isRecycled()) {
                image.workBitmap.recycle();
                image.workBitmap = null;
                System.gc();
            }
        } finally {
            if (image != null && image.sourceBitmap.isRecycled()) {
                image.sourceBitmap.recycle();
                image.sourceBitmap = null;
                System.gc();
            }

        }
        return result;
    }



    private void saveAndShare() {
        // Captures mainLayout as drawn, so the saved image contains every visible layer: photo,
        // masked foreground, frame overlay and border.
        Bitmap bitmapOut = captureView(mainLayout);
        // A millisecond timestamp followed by "image.jpg" keeps successive saves from sharing a
        // name.
        String fileName = System.currentTimeMillis() + "image.jpg";
        Uri selectedUri = ImageSaver.saveBitmap(getApplicationContext(), bitmapOut, fileName);
        // The share screen opens only from the interstitial's callback, with the Uri captured by
        // the lambda.
        PhotoEffectsPipApplication.getInstance().getAdManager().showInterstitial(() -> launchShare(selectedUri),1);

    }

    /**
     * Hands the saved image to MyShareActivity as a ShareMedia parcelable under "media_object".
     * The receiving activity must read that same key. The id is the MediaStore row id from the Uri.
     */
    private void launchShare(Uri selectedUri) {
        // ContentUris.parseId throws when the Uri has no numeric last segment, and a null Uri
        // fails at toString; both are caught here and the share screen is not opened.
        try {
            ShareMedia shareMedia=new ShareMedia();
            shareMedia.setUri(selectedUri.toString());
            // The shared name takes a fresh timestamp, so it can differ from the timestamp prefix
            // of the saved file.
            shareMedia.setName(System.currentTimeMillis()+".jpg");
            shareMedia.setId(ContentUris.parseId(selectedUri));
            Intent i=new Intent(this.getApplicationContext(),MyShareActivity.class);
            Bundle b=new Bundle();
            b.putParcelable("media_object",shareMedia);
            i.putExtras(b);
            startActivity(i);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openGallery() {

        try {
            // Returns through onActivityResult with galleryRequestCode; a failure to start the
            // activity is only printed.
            Intent i= new Intent(this.getApplicationContext(),GalleryActivity.class);
            startActivityForResult(i,galleryRequestCode);


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the chosen layer's effect on a worker thread and updates the image views in
     * onPostExecute on the UI thread, with the spinner shown in between. effectMode, useForeground
     * and useBackground must be set before it runs. doInBackground returns null in every branch,
     * so the String result carries nothing.
     */
    private void updatePreview() {
        new AsyncTask<String, Void, String>() {
           private SpinnerDialog dialog;
            @Override
            protected void onPreExecute() {
                dialog= new SpinnerDialog(PipActivity.this, R.drawable.spinner);
                dialog.show();
            }

            @Override
            protected String doInBackground(String... params) {
                // For the foreground layer, mode 1 (original) clears foregroundFlag and any other
                // mode sets it, so onFrameSelected knows whether to mask a filtered foreground.
                if (useForeground) {
                    if (effectMode == 1) {
                        foregroundFlag = false;
                    }else{
                        foregroundFlag = true;
                    }
                    // Runs on the worker thread with the full-size originalBitmap; per-pixel modes
                    // touch every pixel, which is why this stays off the UI thread.
                    foregroundBitmap = buildForegroundEffect(effectMode);
                    // A null result comes from a failed applyEffect; currentBitmap then falls back
                    // to originalBitmap, and the task stops early if that is null too.
                    if (foregroundBitmap == null) {
                        if (originalBitmap == null) return null;
                        currentBitmap = originalBitmap;
                    } else
                        currentBitmap = foregroundBitmap;
                } else if (useBackground) {
                    // For the background layer, backgroundFlag follows the same rule as
                    // foregroundFlag.
                    if (effectMode == 1) {
                        backgroundFlag = false;
                    }else{
                        backgroundFlag = true;
                    }
                    // The background result replaces backgroundBitmap; currentBitmap keeps
                    // following the foreground layer, since BlurTask blurs that layer.
                    backgroundBitmap = buildBackgroundEffect(effectMode);
                    if (foregroundBitmap == null) {
                        if (originalBitmap == null) return null;
                        currentBitmap = originalBitmap;
                    }
                    else
                        currentBitmap = foregroundBitmap;
                } else {
                    return null;
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    // The early returns in this try block still reach finally, so the spinner is
                    // dismissed when there is nothing to show.
                    if (useForeground) {
                        if (foregroundBitmap == null) return;
                        // The foreground result is cut to the current frame's mask before it goes
                        // into blurImage.
                        blurImage.setImageBitmap(applyMask(foregroundBitmap,maskBitmap));
                        mainLayout.invalidate();
                        if (foregroundBitmap != null) currentBitmap = foregroundBitmap;
                        else if (originalBitmap != null) currentBitmap = originalBitmap;
                    } else if (useBackground) {
                         if (foregroundBitmap != null) {
                             currentBitmap = foregroundBitmap;
                         } else if (originalBitmap != null) currentBitmap = originalBitmap;

                         // The background result is shown in photoImage at full size, with no mask
                         // applied.
                         if (backgroundBitmap == null) return;

                         if (backgroundBitmap != null) photoImage.setImageBitmap(backgroundBitmap);
                         else if (sourcePhoto != null) photoImage.setImageBitmap(sourcePhoto);
                         else photoImage.setImageBitmap(croppedBitmap);
                    }
                    mainLayout.invalidate();
                    previewImage.invalidate();
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    // Dismissing in finally closes the non-cancelable spinner even if a view
                    // update throws.
                    dialog.dismiss();
                }
            }
        }.execute();

    }

    /**
     * Needs tempFile to already hold the picked image; the crop screen gets a 2:3 aspect ratio
     * with scaling on and returns through onActivityResult with cropRequestCode.
     */
    private void openCrop() {
        Intent i = new Intent(this.getApplicationContext(), CropImage.class);
        i.putExtra("image-path", this.tempFile.getPath());
        i.putExtra("scale", true);
        i.putExtra("aspectX", 2);
        i.putExtra("aspectY", 3);
        i.putExtra("outputX", outputSize);
        i.putExtra("outputY", outputSize);
        startActivityForResult(i,cropRequestCode);

    }
    @Override
    public void onFrameSelected(int index) {
        // Loads the mask for the tapped frame; the index must be within MaskResources.maskIds and
        // frontLayerIds, which are read with the same index.
        maskBitmap = BitmapFactory.decodeResource(getResources(),
                MaskResources.maskIds[index]);
        frontImage.setImageResource(MaskResources.frontLayerIds[index]);


                // With both layers filtered, only the foreground is masked again; photoImage keeps
                // its current background.
                if (foregroundFlag && backgroundFlag) {
                    blurImage.setImageBitmap(applyMask(foregroundBitmap, maskBitmap));
                } else if (foregroundFlag) {
                    // Мы на форграунде
                    blurImage.setImageBitmap(applyMask(foregroundBitmap, maskBitmap));
                } else if (backgroundFlag) {
                    // Мы на фоне
                    blurImage.setImageBitmap(applyMask(sourcePhoto != null ? sourcePhoto : croppedBitmap, maskBitmap));
                    // Puts the filtered background back in photoImage, while the foreground is
                    // masked from the unfiltered photo.
                    photoImage.setImageBitmap(backgroundBitmap);
                } else {
                    // Никакого эффекта ещё не выбрано — используем исходное изображение
                    if (sourcePhoto != null) {
                        // With no effect on either layer, the unfiltered photo is masked:
                        // sourcePhoto before any crop, croppedBitmap after one.
                        blurImage.setImageBitmap(applyMask(sourcePhoto, maskBitmap));
                    } else if (croppedBitmap != null) {
                        blurImage.setImageBitmap(applyMask(croppedBitmap, maskBitmap));
                    }
                }

    }
    @Override
    public void onEffectSelected(int position) {
        // Adapter positions start at 0 and effects at 1; for example the third thumbnail, position
        // 2, selects effect 3, the red tint.
        effectMode = position + 1;
        // While previewDirty is true the warning dialog runs first, and updatePreview runs only if
        // the user confirms.
        if (previewDirty) {
            confirmEffectChange();
        }else{
            updatePreview();

        }
        // updatePreview is asynchronous, so this runs before its result exists and picks up the
        // previous foreground bitmap.
        if (foregroundBitmap != null) currentBitmap = foregroundBitmap;
        else if (originalBitmap != null) currentBitmap = originalBitmap;
    }



    /**
     * Renders the view into a new ARGB_8888 bitmap of its current size. A null view returns null,
     * and a failure, such as a zero-sized view making createBitmap throw, is logged and also
     * returns null.
     */
    public Bitmap captureView(View view) {
        Bitmap bitmap = null;
        try {
            if (view != null) {
                bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                view.draw(canvas);
            }
        } catch (Exception ex) {
            Log.d("ScreenShotActivity", "Failed to capture screenshot because:" + ex.getMessage());
        }
        System.gc();

        return bitmap;
    }

    /**
     * Renders effect number index on the given bitmap, with the same effects as the build methods;
     * the thumbnail threads call it with 60x90 inputs. An exception or an index outside 1..24
     * returns the input bitmap itself, not a copy. Working only on locals keeps it independent of
     * the layer fields that updatePreview writes.
     */
    public Bitmap applyEffectByIndex(int index, Bitmap originalBitmap) {
        int x;
        int y;
        int pass;
        int rowIndex;
        int columnIndex;
        Effect currentEffect;
        Bitmap outputBitmap = null;

        try {
            switch (index) {
                case 1:  // No filter - original
                    // Effect 1 returns a mutable copy, so a thumbnail never shares pixels with its
                    // source.
                    outputBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true );
                    break;

                case 2: // PixelEffect
                    // Effects 2 and 3 write every pixel into a blank bitmap with the input's
                    // config, while 4 and 5 overwrite a copy; each result pixel depends only on x,
                    // y and the source pixel.
                    outputBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), originalBitmap.getConfig());
                    PixelEffect pixelEffect = new PixelEffect();

                    // rowIndex, columnIndex and currentEffect are local, so thumbnail threads and
                    // the preview task never share them.
                    for (rowIndex = 0; rowIndex < originalBitmap.getHeight(); ++rowIndex) {
                        for (columnIndex = 0; columnIndex < originalBitmap.getWidth(); ++columnIndex) {
                            x = columnIndex;
                            y = rowIndex;
                            // Pixel-by-pixel get and set calls scale with area: a 60x90 thumbnail
                            // is 5,400 pairs, so this path suits small inputs.
                            outputBitmap.setPixel(x, y, pixelEffect.apply(x, y, originalBitmap.getPixel(x, y)));
                        }
                    }
                    break;

                case 3:  // filter - red tint
                    outputBitmap = Bitmap.createBitmap
                            (originalBitmap.getWidth(), originalBitmap.getHeight(), originalBitmap.getConfig());
                    ColorFilterEffect colorFilterEffect1 = new ColorFilterEffect();
                    // Only the red tint is set, to 127, and the other five channels are 0; cases 4
                    // and 5 move the same 127 to green and blue.
                    colorFilterEffect1.setRedTint(127);
                    colorFilterEffect1.setGreenTint(0);
                    colorFilterEffect1.setBlueTint(0);
                    colorFilterEffect1.setCyanTint(0);
                    colorFilterEffect1.setMagentaTint(0);
                    colorFilterEffect1.setYellowTint(0);

                    for (rowIndex = 0; rowIndex < originalBitmap.getHeight(); ++rowIndex) {
                        for (columnIndex = 0; columnIndex < originalBitmap.getWidth(); ++columnIndex) {
                            x = columnIndex;
                            y = rowIndex;
                            outputBitmap.setPixel(x, y, colorFilterEffect1.apply(x, y, originalBitmap.getPixel(x, y)));
                        }
                    }
                    break;

                case 4:  // filter - green tint
                    outputBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true );
                    ColorFilterEffect colorFilterEffect2 = new ColorFilterEffect();
                    colorFilterEffect2.setRedTint(0);
                    colorFilterEffect2.setGreenTint(127);
                    colorFilterEffect2.setBlueTint(0);
                    colorFilterEffect2.setCyanTint(0);
                    colorFilterEffect2.setMagentaTint(0);
                    colorFilterEffect2.setYellowTint(0);

                    for (rowIndex = 0; rowIndex < originalBitmap.getHeight(); ++rowIndex) {
                        for (columnIndex = 0; columnIndex < originalBitmap.getWidth(); ++columnIndex) {
                            x = columnIndex;
                            y = rowIndex;
                            outputBitmap.setPixel(x, y, colorFilterEffect2.apply(x, y, originalBitmap.getPixel(x, y)));
                        }
                    }
                    break;

                case 5:  // filter - blue tint
                    outputBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true );

                    ColorFilterEffect colorFilterEffect3 = new ColorFilterEffect();
                    colorFilterEffect3.setRedTint(0);
                    colorFilterEffect3.setGreenTint(0);
                    colorFilterEffect3.setBlueTint(127);
                    colorFilterEffect3.setCyanTint(0);
                    colorFilterEffect3.setMagentaTint(0);
                    colorFilterEffect3.setYellowTint(0);

                    for (rowIndex = 0; rowIndex < originalBitmap.getHeight(); ++rowIndex) {
                        for (columnIndex = 0; columnIndex < originalBitmap.getWidth(); ++columnIndex) {
                            x = columnIndex;
                            y = rowIndex;
                            outputBitmap.setPixel(x, y, colorFilterEffect3.apply(x, y, originalBitmap.getPixel(x, y)));
                        }
                    }

                    break;

                case 6:  // Blur
                    ImageEffect imageEffect = new BlurEffect();
                    // The blur works on a packed int array of the input's pixels and not on the
                    // bitmap itself.
                    int[] blurPixels = BitmapPixels.getPixels(originalBitmap);

                    // Each of the three passes reads the previous pass's output, so the blur
                    // compounds.
                    for (pass = 0; pass < 3; ++pass) {
                        blurPixels = imageEffect.process(blurPixels, originalBitmap.getWidth(), originalBitmap.getHeight());
                    }

                    // Builds the result from the array with the input's width and height, in
                    // ARGB_8888 whatever the input config.
                    outputBitmap = Bitmap.createBitmap(blurPixels, originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    break;

                case 7:
                    ImageFilter imageFilter = new ImageFilter();
                    int[] filterPixels = BitmapPixels.getPixels(originalBitmap);
                    filterPixels = imageFilter.apply(filterPixels, originalBitmap.getWidth(),
                            originalBitmap.getHeight());
                    outputBitmap = Bitmap.createBitmap(filterPixels, originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    break;

                case 8:   // Gradient effect
                    outputBitmap =originalBitmap.copy(Bitmap.Config.ARGB_8888, true );

                    Canvas bufferCanvas = new Canvas(outputBitmap);
                    // The gradient runs from y=0 to the canvas height, and CLAMP keeps the end
                    // colors past the ends.
                    Shader gradient = new LinearGradient(0, 0, 0, bufferCanvas.getHeight(),
                            gradientColors,
                            gradientPositions,
                            Shader.TileMode.CLAMP);

                    Paint finalPaint = new Paint();
                    finalPaint.setStyle(Paint.Style.FILL);
                    // With a shader set, the paint's alpha of 110 out of 255 scales the gradient
                    // to about 43 percent opacity, so the photo shows through the tint.
                    finalPaint.setAlpha(110);
                    finalPaint.setShader(gradient);

                    // Paints over the whole copy in place; the rectangle matches the input's size
                    // because the canvas wraps its copy.
                    bufferCanvas.drawRect(0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), finalPaint);
                    break;

                case 9:
                    // Cases 9 to 24 build a p1 Effect and run it through applyEffect; a null from
                    // applyEffect is replaced by the input at the end of this method.
                    currentEffect = new ToneCurveEffect(5.0f, ColorMatrixEffect.defaultMatrix());
                    outputBitmap = applyEffect(currentEffect,originalBitmap);

                    break;

                case 10:
                    currentEffect = new SplitToneEffect(new SplitToneEffect.Tone(-0.3F, 0.3F));
                    outputBitmap = applyEffect(currentEffect,originalBitmap);
                    break;

                case 11:
                    currentEffect = new SplitToneEffect(new SplitToneEffect.Tone(-0.276F, 0.163F),
                            new SplitToneEffect.Tone(-0.202F, 0.5F));
                    outputBitmap = applyEffect(currentEffect,
                            originalBitmap);
                    break;
                case 12:
                    // Cases 12 to 17 differ only in the value passed to ExposureEffect: 40, 60,
                    // 80, 100, 200 and 250.
                    currentEffect = new ExposureEffect(40.0F);
                    outputBitmap = applyEffect(currentEffect,originalBitmap);
                    break;

                case 13:
                    currentEffect = new ExposureEffect(60.0F);
                    outputBitmap = applyEffect(currentEffect,originalBitmap);
                    break;

                case 14:
                    currentEffect = new ExposureEffect(80.0F);
                    outputBitmap = applyEffect(currentEffect, originalBitmap);
                    break;

                case 15:
                    currentEffect = new ExposureEffect(100.0F);
                    outputBitmap = applyEffect(currentEffect,originalBitmap);
                    break;

                case 16:
                    currentEffect = new ExposureEffect(200.0F);
                    outputBitmap = applyEffect(currentEffect,originalBitmap);
                    break;

                case 17:
                    currentEffect = new ExposureEffect(250.0F);
                    outputBitmap = applyEffect(currentEffect,originalBitmap);
                    break;

                case 18:
                    currentEffect = new GrayscaleEffect();
                    outputBitmap = applyEffect(currentEffect,originalBitmap);
                    break;

                case 19:
                    currentEffect = new ContrastEffect();
                    outputBitmap = applyEffect(currentEffect,originalBitmap);
                    break;

                case 20:
                    currentEffect = new SepiaEffect();
                    outputBitmap = applyEffect(currentEffect,originalBitmap);
                    break;

                case 21:
                    currentEffect = new InvertEffect();
                    outputBitmap = applyEffect(currentEffect,originalBitmap);
                    break;

                case 22:
                    currentEffect = new VignetteEffect();
                    outputBitmap = applyEffect(currentEffect,originalBitmap);
                    break;

                case 23:
                    currentEffect = new SharpenEffect();
                    outputBitmap = applyEffect(currentEffect,originalBitmap);
                    break;
                case 24:
                    currentEffect = new BrightnessEffect();
                    outputBitmap = applyEffect(currentEffect,originalBitmap);
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Any failure or unknown index lands here and returns the input bitmap unchanged.
        if (outputBitmap == null) {
            outputBitmap = originalBitmap;
        }

        System.gc();
        return outputBitmap;
    }
    public void confirmEffectChange() {
        // Asks before replacing the current preview. Cancel and confirm both turn the dialog into
        // a result message and dismiss it 700 milliseconds later through a Handler on the thread
        // that ran the click.
        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("Are you sure?")
                .setContentText("Changing The Efeect Will Lose Your Current Drawing Progress!")
                .setCancelText("No,cancel !")
                .setConfirmText("Yes,change it!").showCancelButton(true)
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(final SweetAlertDialog dialog) {
                        //edit the dialog
                                dialog.setTitleText("Cancelled!")
                                        .setContentText("Your image is safe :)")
                                        .setConfirmText("OK")
                                        .showCancelButton(false).setCancelClickListener(null).setConfirmClickListener(null)
                                        .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        dialog.dismiss();
                                        // On cancel, currentBitmap is set from the layer bitmaps
                                        // again and no preview is built.
                                        if (foregroundBitmap != null) currentBitmap = foregroundBitmap;
                                        else if (originalBitmap != null) currentBitmap = originalBitmap;
                                        else return;
                                    }
                                }, 700);

                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(final SweetAlertDialog dialog) {
                        dialog.setTitleText("Channged!")
                                .setContentText("Your image has been changed!")
                                .setConfirmText("OK")
                                .showCancelButton(false).setCancelClickListener(null).setConfirmClickListener(null)
                                .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);

                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                dialog.dismiss();
                                // The confirmed change rebuilds the preview for the effectMode
                                // that onEffectSelected stored before showing the dialog.
                                updatePreview();

                                // Clearing previewDirty lets the next effect choice apply without
                                // this dialog, until the foreground button or a blur change sets
                                // it again.
                                previewDirty = false;

                                // Setting the progress from code does not call
                                // onStopTrackingTouch, so no BlurTask runs and blurRadius keeps
                                // its value.
                                blurSeekBar.setProgress(1);
                            }
                        }, 700);

                    }
                }).show();



    }
    /**
     * Stack blur: the source is scaled by scale, then a horizontal pass averages each row into r,
     * g and b arrays and a vertical pass averages those columns back into pix. Inside a window of
     * div pixels, a neighbor at distance d weighs radius + 1 - d. For radius 2 the weights are 1,
     * 2, 3, 2, 1, summing to 9. The input bitmap is not changed; a radius below 1 returns null.
     */
    public Bitmap blurBitmap(Bitmap sourceBitmap,float scale,int radius) {


        // Scales with filtering off and rounds each side; for example 1000x1500 at 0.4 becomes
        // 400x600, so the blur works on 240,000 pixels instead of 1.5 million.
        Bitmap bitmap = Bitmap.createScaledBitmap(
                sourceBitmap, Math.round(sourceBitmap.getWidth() * scale), Math.round(sourceBitmap.getHeight() * scale), false);
        // Takes a mutable copy so setPixels at the end can write the result into it.
        Bitmap originalBitmap=bitmap.copy(bitmap.getConfig(),true);
        if (radius < 1) {
            return null;
        }
        int w = originalBitmap.getWidth();
        int h = originalBitmap.getHeight();
        int wh = w * h;
        int[] pix = new int[wh];
        Log.e("pix", w + " " + h + " " + pix.length);
        originalBitmap.getPixels(pix, 0, w, 0, 0, w, h);

        int wm = w - 1;
        int hm = h - 1;
        // Width of the sliding window, two radius plus the center; radius 2 gives 5.
        int div = radius + radius + 1;

        int r[] = new int[wh];
        int g[] = new int[wh];
        int b[] = new int[wh];
        int rsum, gsum, bsum, p, yi, yw;
        int vmin[] = new int[Math.max(w, h)];

        // Total weight of the window, (radius + 1) squared: for radius 2, (6 >> 1) squared is 9,
        // which equals 1 + 2 + 3 + 2 + 1.
        int divsum = (div + 1) >> 1;
        divsum *= divsum;
        // Lookup table that turns a weighted sum into an average by integer division; its 256
        // times divsum entries cover the largest sum, 255 times divsum.
        int dv[] = new int[256 * divsum];
        for (int i = 0; i < dv.length; i++) {
            dv[i] = (i / divsum);
        }

        // Circular buffer holding the RGB values of the pixels now in the window; stackpointer
        // marks the center entry.
        int[][] stack = new int[div][3];
        int stackpointer;
        int stackstart;
        int[] sir;
        int rbs;
        int r1 = radius + 1;
        int rout;
        int gout;
        int bout;
        int rin;
        int gin;
        int bin;
        yi = 0;
        yw = 0;

        // Horizontal pass, one row at a time; yi walks every pixel in row order and yw is the
        // index of the row's first pixel.
        for (int y = 0; y < h; y++) {
            rin = gin = bin = rout = gout = bout = rsum = gsum = bsum = 0;
            for (int i = -radius; i <= radius; i++) {
                // Primes the window around x = 0; the index is clamped to 0..wm, so positions left
                // of the image repeat the first pixel.
                p = pix[yi + (min(wm, max(i, 0)))];
                sir = stack[i + radius];
                sir[0] = (p & 0xff0000) >> 16;
                sir[1] = (p & 0x00ff00) >> 8;
                sir[2] = (p & 0x0000ff);
                rbs = r1 - abs(i);
                rsum += sir[0] * rbs;
                gsum += sir[1] * rbs;
                bsum += sir[2] * rbs;
                // The window splits into two halves: rin sums the incoming right half, and rout
                // sums the left half and center. Subtracting rout and adding rin moves every
                // triangle weight by one step without summing the window again.
                if (i > 0) {
                    rin += sir[0];
                    gin += sir[1];
                    bin += sir[2];
                } else {
                    rout += sir[0];
                    gout += sir[1];
                    bout += sir[2];
                }
            }
            stackpointer = radius;
            for (int x = 0; x < w; x++) {
                // Stores the average for this pixel before the window slides right by one.
                r[yi] = dv[rsum];
                g[yi] = dv[gsum];
                b[yi] = dv[bsum];
                rsum -= rout;
                gsum -= gout;
                bsum -= bout;
                // Finds the buffer slot of the pixel that leaves the window on the left, so its
                // values can be taken out of rout and the slot reused.
                stackstart = stackpointer - radius + div;
                sir = stack[stackstart % div];
                rout -= sir[0];
                gout -= sir[1];
                bout -= sir[2];
                // The column of the incoming pixel, x + radius + 1 clamped to the last column, is
                // the same in every row, so it is computed on row 0 and reused.
                if (y == 0) {
                    vmin[x] = min(x + radius + 1, wm);
                }
                p = pix[yw + vmin[x]];

                sir[0] = (p & 0xff0000) >> 16;
                sir[1] = (p & 0x00ff00) >> 8;
                sir[2] = (p & 0x0000ff);
                rin += sir[0];
                gin += sir[1];
                bin += sir[2];

                rsum += rin;
                gsum += gin;
                bsum += bin;
                // After adding the new pixel, the new center moves from the incoming half to the
                // outgoing half, which keeps both sums in step for the next x.
                stackpointer = (stackpointer + 1) % div;
                sir = stack[(stackpointer) % div];
                rout += sir[0];
                gout += sir[1];
                bout += sir[2];
                rin -= sir[0];
                gin -= sir[1];
                bin -= sir[2];
                yi++;
            }
            yw += w;
        }
        // Vertical pass, one column at a time, reading the row-blurred r, g and b values; yi
        // starts radius rows above the top.
        for (int x = 0; x < w; x++) {
            int ryi;
            bin = gin = rin = bout = gout = rout = bsum = gsum = rsum = 0;
            yi = -radius * w;
            for (int i = -radius; i <= radius; i++) {

                // max(0, yi) clamps rows above the image to row 0, so the top edge repeats the
                // first row's values.
                ryi = max(0, yi) + x;
                sir = stack[i + radius];
                sir[0] = r[ryi];
                sir[1] = g[ryi];
                sir[2] = b[ryi];
                rbs = r1 - Math.abs(i);
                rsum += r[ryi] * rbs;
                gsum += g[ryi] * rbs;
                bsum += b[ryi] * rbs;
                if (i > 0) {
                    rin += sir[0];
                    gin += sir[1];
                    bin += sir[2];
                } else {
                    rout += sir[0];
                    gout += sir[1];
                    bout += sir[2];
                }
                // Stops advancing the row once i reaches the last row index, limiting how far down
                // the priming reads go in short images.
                if (i < hm) {
                    yi += w;
                }
            }
            yi = x;
            stackpointer = radius;
            for (int y = 0; y < h; y++) {
                // Keeps the original alpha byte and replaces only the RGB channels with the
                // averages.
                pix[yi] = (0xff000000 & pix[yi]) | (dv[rsum] << 16) | (dv[gsum] << 8) | dv[bsum];
                rsum -= rout;
                gsum -= gout;
                bsum -= bout;
                stackstart = stackpointer - radius + div;
                sir = stack[stackstart % div];

                rout -= sir[0];
                gout -= sir[1];
                bout -= sir[2];
                if (x == 0) {
                    // On column 0 this stores, for each y, the offset of the row that enters the
                    // window, clamped to the last row and premultiplied by w; later columns add x
                    // to it.
                    vmin[y] = min(y + r1, hm) * w;
                }
                p = x + vmin[y];
                sir[0] = r[p];
                sir[1] = g[p];
                sir[2] = b[p];
                rin += sir[0];
                gin += sir[1];
                bin += sir[2];
                rsum += rin;
                gsum += gin;
                bsum += bin;
                stackpointer = (stackpointer + 1) % div;
                sir = stack[stackpointer];
                rout += sir[0];
                gout += sir[1];
                bout += sir[2];
                rin -= sir[0];
                gin -= sir[1];
                bin -= sir[2];
                yi += w;
            }
        }
        Log.e("pix", w + " " + h + " " + pix.length);
        // Writes the blurred pixels into the scaled copy, which is returned.
        originalBitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return originalBitmap;
    }
    /**
     * Runs a blur with the spinner shown. doInBackground only posts a Runnable to the UI thread
     * and returns null, so the blur and masking themselves run on the UI thread and onPostExecute
     * dismisses the spinner.
     */
    class BlurTask extends AsyncTask<String, String, Bitmap>{
        /**
         * Created when the task is constructed, which is why the task must be built on the UI
         * thread.
         */
        final SpinnerDialog dialog=new SpinnerDialog(PipActivity.this, R.drawable.spinner);
        private final int radius;


        BlurTask(int blurRadius) {
            // The radius is copied at construction, so later seek bar moves do not change a task
            // already started.
            radius=blurRadius;
        }

        @Override
        protected  Bitmap doInBackground(String... args) {

            PipActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Radius 0 skips blurring and masks the unblurred current bitmap; progress 0
                    // to 9 on the seek bar lands here.
                    if (radius == 0) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 2;
                        if (foregroundBitmap != null) currentBitmap = foregroundBitmap;
                        else if (originalBitmap != null) currentBitmap = originalBitmap;
                        blurImage.setImageBitmap(applyMask(currentBitmap,maskBitmap));
                        return;
                    }



                    // Raises the activity's blurRadius from 0 to 1, while the blur itself uses
                    // this task's own radius.
                    if (blurRadius == 0) {
                        blurRadius = 1;
                    }

                    if (foregroundBitmap != null) currentBitmap = foregroundBitmap;
                    else if (originalBitmap != null) currentBitmap = originalBitmap;


                    if (blurRadius < 1 || currentBitmap == null) {
                        return;
                    }

                    // Blurs at 30 percent size, for example 1000x1500 down to 300x450; applyMask
                    // then scales the result up to the mask's size, which adds more softening.
                    blurImage.setImageBitmap(applyMask(blurBitmap(currentBitmap, 0.3f, radius),maskBitmap));
                }
            });
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
        }

        @Override
        protected void onPreExecute() {
            dialog.show();
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            dialog.dismiss();

        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result carrying request code 40 finishes this activity.
        if(resultCode == RESULT_OK&& requestCode==40){
            finish();
        }
        if(requestCode==galleryRequestCode){

            // A cancelled pick or a missing intent leaves the current photo in place.
            if (resultCode == RESULT_OK && null != data) {
                try {
                    Uri selectedImage = data.getData();

                    // Copies the picked content into tempFile so the crop screen can read it from
                    // a file path; try-with-resources closes both streams even if the copy fails.
                    try (InputStream is=getContentResolver().openInputStream(selectedImage);
                         OutputStream os=new FileOutputStream(tempFile)) {
                        copyStream(is,os);
                    }

                    // Any failure while copying is swallowed and the crop screen is not opened.
                    openCrop();
                } catch (Exception e) {

                }
            }
        }
        // For request code 1, tempFile points at the app's "source file" folder and then at the
        // temp.jpg inside it when that file is listed, before the crop opens.
        if (resultCode== Activity.RESULT_OK && requestCode==1) {

            tempFile=new File(AppPaths.getAppDirectory(getApplicationContext())+"/Photo Effects Pip/source file/");
            File[] files=tempFile.listFiles();
            for(File f:files)
                if(f.getName().equals("temp.jpg")) {
                    tempFile=f;
                    break;
                }
            openCrop();

        }

        // A finished crop starts a new photo: every layer bitmap and flag is cleared first, so
        // effects chosen for the old photo are not applied to the new one.
        if(resultCode==RESULT_OK&&requestCode==cropRequestCode){
            sourcePhoto=null;
            backgroundBitmap=null;
            foregroundBitmap=null;
            foregroundFlag=false;
            backgroundFlag=false;
            decodedBitmap=null;
            croppedBitmap= BitmapFactory.decodeFile(tempFile.getPath());
            // Reads the radius from the seek bar before the bar is reset to 20.
            blurRadius=blurSeekBar.getProgress()*2/ 20;
            blurSeekBar.setProgress(20);
            // The new photo gets a fixed radius of 2 at 0.4 scale, whatever the seek bar showed.
            blurredBitmap=blurBitmap(croppedBitmap, 0.4F, 2);
            // From here on the foreground layer works from the cropped image.
            originalBitmap=croppedBitmap;
            blurImage.setImageBitmap(applyMask(blurredBitmap,maskBitmap));
            if (foregroundBitmap != null) currentBitmap = foregroundBitmap;
            else if (originalBitmap != null) currentBitmap = originalBitmap;
            photoImage.setImageBitmap(croppedBitmap);
            // A new list and a new adapter give the thread an empty list to fill, replacing the
            // thumbnails of the previous photo.
            croppedEffectThumbs=new ArrayList<Bitmap>();
            effectAdapter=new EffectAdapter(this,croppedEffectThumbs,AppPaths.AdapterType.OVERLAY);
            effectsList.setAdapter(effectAdapter);
            mainLayout.invalidate();


            // This background thread pre-generates smaller version of effects
            Thread croppedThumbThread = new Thread(new Runnable() {
                public void run() {
                    // Clears sourcePhoto on the worker thread, so the later fallbacks pick
                    // croppedBitmap.
                    sourcePhoto=null;

                    thumbSource= null;

                    if (croppedBitmap != null)
                        croppedThumbSource = Bitmap.createScaledBitmap(croppedBitmap, 60, 90, true);

                    // Adds thumbnails in effect order 1..24, so list position p holds effect p +
                    // 1, matching onEffectSelected.
                    for (int i = 1; i <= effectCount; ++i) {
                        croppedEffectThumbs.add(applyEffectByIndex(i, croppedThumbSource));

                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The adapter is refreshed on the UI thread once all thumbnails have
                            // been added.
                            effectAdapter.refresh();
                        }
                    });
                }
            });
            croppedThumbThread.start();
            // Background effects now read the cropped image.
            baseBitmap=croppedBitmap;

        }


    }

    @Override
    public void onBackPressed()
    {
        // Closes the panel named by panelState; frames, effects and blur then fall through to
        // panelState = 0, so the next press leaves the activity.
        if(panelState==framesPanel){
            framesList.startAnimation(slideOutAnimation);
            framesList.setVisibility(View.INVISIBLE);
            framesList.setAlpha(0.5f);
            framesVisible=false;
        }else if(panelState==effectsPanel){
            buttonLayout.setVisibility(View.INVISIBLE);
            buttonLayout.startAnimation(slideOutAnimation);
            buttonLayout.setAlpha(0.5f);
            effectsVisible=false;
        }else if(panelState==blurPanel){
            blurLayout.startAnimation(slideOutAnimation);
            blurLayout.setVisibility(View.INVISIBLE);
            blurLayout.setAlpha(0.5f);
            blurVisible=false;
        }else if(panelState==effectListPanel){
            // Closing the effect list brings back buttonLayout and re-enables the effects button,
            // leaving panelState at effectsPanel so a further press closes that panel.
            effectsList.startAnimation(slideOutAnimation);
            effectsList.setVisibility(View.INVISIBLE);
            effectsList.startAnimation(slideOutAnimation);
            effectsList.setAlpha(0.5f);
            effectsListVisible=false;
            if(buttonLayout.getVisibility()==View.INVISIBLE){
                buttonLayout.setVisibility(View.VISIBLE);
                buttonLayout.startAnimation(slideInAnimation);
                buttonLayout.setAlpha(1.0f);
                effectsButton.setEnabled(true);
            }
            panelState=effectsPanel;
            return;
        }else {
            // With no panel recorded, including after the gallery panel, the default back action
            // runs with a zoom transition.
            super.onBackPressed();
            overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
            return;

        }
    panelState=0;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Expects the launching intent to carry the image path under "path".
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Requests the no-title feature before setContentView, because the window features must be
        // set before content is added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.pip_shape_layout);
        String imagePath= getIntent().getExtras().getString("path");

        backgroundBitmap = null;

        frontImage=findViewById(R.id.front_image1);
        PackageManager pm=getApplicationContext().getPackageManager();
        pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
        pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);

        // Puts the temporary file in the app directory when external storage is mounted, and in
        // internal files otherwise.
        String status = Environment.getExternalStorageState();
        if(status.equals(Environment.MEDIA_MOUNTED)){
                tempFile=new File(AppPaths.getAppDirectory(getApplicationContext()),"temp_photo.jpg");
            }else{
                tempFile=new File(getFilesDir(),"temp_photo.jpg");
            }

        // The first effect choice asks for confirmation, unless the background button is pressed
        // first.
        previewDirty = true;
        addPhotoButton=findViewById(R.id.addphoto);
        framesButton = findViewById(R.id.frames_Button);
        effectsButton = findViewById(R.id.effects_button);
        borderButton = findViewById(R.id.boarder_Button);
        blurButton = findViewById(R.id.blur_button);
        doneButton= findViewById(R.id.done);
        borderText=findViewById(R.id.bordertext);
        borderImage=findViewById(R.id.bordereffect);
        // The view with id backbutton drives the foreground layer and the view with id
        // foregroundbutton drives the background layer.
        Button foregroundLayerButton=findViewById(R.id.backbutton);
        backgroundLayerButton=findViewById(R.id.foregroundbutton);
        frontImage.setImageResource(MaskResources.frontLayerIds[initialFrame]);

        framesList=findViewById(R.id.frames_recylerView);
         // Loads the mask for initialFrame; onFrameSelected replaces it when a frame is tapped.
         maskBitmap = BitmapFactory.decodeResource(getResources(), MaskResources.maskIds[initialFrame]);
        slideInAnimation = AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.slide_left_in);
        slideOutAnimation = AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.slide_right_out);
        buttonLayout=findViewById(R.id.buttonlay);
        this.borderColor = Color.rgb(0, 0, 0);
        mainLayout=findViewById(R.id.main_layout);
        blurLayout=findViewById(R.id.blurSeekBarLayout);
        blurSeekBar=findViewById(R.id.blurSeekBar);

        // Computed before setMax and setProgress below, so it uses the progress the layout starts
        // with.
        blurRadius = blurSeekBar.getProgress() * 2 / 20;
        Integer[] ids=MaskResources.iconIds;
        // The frames list shows frame icons, and a tap on one reaches onFrameSelected with its
        // index.
        framesList.setAdapter(new EffectAdapter(this,ids,AppPaths.AdapterType.PIPFRAMES));
        framesList.setLayoutManager(new LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false));


        effectsList=findViewById(R.id.effects_recyler);
        effectsList.setLayoutManager(new LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false));

        effectThumbs=new ArrayList<Bitmap>();

        // The effect list starts with an empty list that the worker thread below fills.
        effectAdapter=new EffectAdapter(this,effectThumbs,AppPaths.AdapterType.OVERLAY);
        effectsList.setAdapter(effectAdapter);
        sourcePhoto= BitmapFactory.decodeFile(imagePath);
        sourcePhoto=Bitmap.createScaledBitmap(sourcePhoto, sourcePhoto.getWidth(), sourcePhoto.getHeight(), false);
        // A second decode of the same path keeps originalBitmap apart from sourcePhoto, which the
        // background layer uses.
        blurredBitmap=blurBitmap(decodedBitmap= BitmapFactory.decodeFile(imagePath),0.4F,blurRadius);
        originalBitmap=decodedBitmap;

        photoImage=findViewById(R.id.photo);
        blurImage=findViewById(R.id.blur1);
        blurImage.setImageBitmap(applyMask(blurredBitmap,maskBitmap));
        currentBitmap=originalBitmap;
        mainLayout.invalidate();

        // The full photo fills photoImage, with the masked blurred copy in blurImage above it.
        photoImage.setImageBitmap(sourcePhoto);
        photoImage.setOnTouchListener(new PhotoTouchListener());
        baseBitmap=sourcePhoto;
        mainLayout.getViewTreeObserver();

           // Renders all 24 effect thumbnails from a 60x90 copy of sourcePhoto off the UI thread;
           // position p holds effect p + 1.
           Thread effectThumbThread = new Thread(new Runnable() {
                public void run() {
                    if (sourcePhoto != null)
                        thumbSource = Bitmap.createScaledBitmap(sourcePhoto, 60, 90, true);

                    for (int i = 1; i <= effectCount; ++i) {
                        effectThumbs.add(applyEffectByIndex(i, thumbSource));
                    }



                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The adapter sees the thumbnails only after this refresh on the UI
                            // thread.
                            effectAdapter.refresh();
                        }
                    });
                }
            });
            effectThumbThread.start();

        blurSeekBar.setProgress(AppPaths.defaultBlur);
        blurSeekBar.setMax(100);
        // The final progress of 20 on a 0..100 scale matches a radius of 2 from the progress * 2 /
        // 20 formula.
        blurSeekBar.setProgress(20);
       blurSeekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // A blur change marks the preview dirty, so the next effect choice asks
                        // first.
                        previewDirty = true;
                        // Reads the progress only when the drag ends; for example 50 gives 100 /
                        // 20 = 5, and 9 gives 18 / 20 = 0, which BlurTask shows unblurred.
                        blurRadius = seekBar.getProgress() * 2 / 20;
                        new BlurTask(blurRadius).execute();


                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)  {
                    }
                });

        // Darkens the icon on press, and on release closes every open panel and opens the gallery;
        // returning true consumes the whole gesture.
        addPhotoButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Tints the icon while the finger is down; ACTION_UP and ACTION_CANCEL
                        // clear the tint.
                        addPhotoButton.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);

                        break;
                    case MotionEvent.ACTION_UP:
                        effectsButton.setEnabled(true);
                        if(framesList.getVisibility()==View.VISIBLE){
                            framesList.setVisibility(View.INVISIBLE);
                            framesList.startAnimation(slideOutAnimation);
                            framesList.setAlpha(0.5f);
                            framesVisible=false;
                        }
                        if(effectsList.getVisibility()==View.VISIBLE){
                            effectsList.setVisibility(View.INVISIBLE);
                            effectsList.startAnimation(slideOutAnimation);
                            effectsList.setAlpha(0.5f);
                            effectsListVisible=false;
                        }
                        if(buttonLayout.getVisibility()==View.VISIBLE){
                            buttonLayout.setVisibility(View.INVISIBLE);
                            buttonLayout.startAnimation(slideOutAnimation);
                            buttonLayout.setAlpha(0.5f);
                            effectsVisible=false;
                        }
                        if(blurLayout.getVisibility()==View.VISIBLE){
                            blurLayout.startAnimation(slideOutAnimation);
                            blurLayout.setVisibility(View.INVISIBLE);
                            blurLayout.setAlpha(0.5f);
                            blurVisible=false;
                        }
                        // The gallery result returns through onActivityResult.
                        openGallery();
                        mainLayout.invalidate();
                        // Records the gallery panel, which onBackPressed treats like no panel.
                        panelState=galleryPanel;
                        // falls through to clear the pressed tint
                    case MotionEvent.ACTION_CANCEL: {
                        addPhotoButton.getDrawable().clearColorFilter();
                        addPhotoButton.invalidate();
                        break;
                    }
                }
                return true;
            }
        });
        borderButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        borderButton.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);

                        break;
                    case MotionEvent.ACTION_UP:
                        // Each release flips the border on or off and first closes every other
                        // panel.
                        borderOn=! borderOn;
                        effectsButton.setEnabled(true);
                        if(framesList.getVisibility()==View.VISIBLE){
                            framesList.setVisibility(View.INVISIBLE);
                            framesList.startAnimation(slideOutAnimation);
                            framesList.setAlpha(0.5f);
                            framesVisible=false;
                        }
                        if(blurLayout.getVisibility()==View.VISIBLE){
                            blurLayout.startAnimation(slideOutAnimation);
                            blurLayout.setVisibility(View.INVISIBLE);
                            blurLayout.setAlpha(0.5f);
                            blurVisible=false;
                        }
                        if(effectsList.getVisibility()==View.VISIBLE){
                            effectsList.setVisibility(View.INVISIBLE);
                            effectsList.startAnimation(slideOutAnimation);
                            effectsList.setAlpha(0.5f);
                            effectsListVisible=false;
                        }
                        if(buttonLayout.getVisibility()==View.VISIBLE){
                            buttonLayout.setVisibility(View.INVISIBLE);
                            buttonLayout.startAnimation(slideOutAnimation);
                            buttonLayout.setAlpha(0.5f);
                            effectsVisible=false;
                        }

                        if(borderOn){
                            borderButton.setBackgroundResource(R.drawable.ic_border);
                            borderText.setText("BORDER OFF");
                            borderImage.setVisibility(View.VISIBLE);
                            // The border is redrawn only when a color is picked, with drawBorder
                            // using the new borderColor.
                            new ColorPickerDialog(PipActivity.this, getApplicationContext(), borderColor, true, new ColorPickerDialog.OnColorPickedListener() {
                                @Override
                                public void onColorPicked(ColorPickerDialog dialog, int color) {
                                    borderColor = color;
                                    drawBorder();
                                    mainLayout.invalidate();


                                }
                            }).show();

                        }else{
                            // Turning the border off only hides borderImage; borderBitmap is kept.
                            borderButton.setBackgroundResource(R.drawable.ic_border_clear);
                            borderText.setText("BORDER ON");

                            borderImage.setVisibility(View.INVISIBLE);
                            mainLayout.invalidate();

                        }
                        // falls through to clear the pressed tint
                    case MotionEvent.ACTION_CANCEL: {
                        borderButton.getDrawable().clearColorFilter();
                        borderButton.invalidate();
                        break;
                    }
                }
                return true;
            }
        });
        doneButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        doneButton.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);

                        break;
                    case MotionEvent.ACTION_UP:
                         // Saves and shares on release, then falls through to clear the pressed
                         // tint.
                         saveAndShare();
                        // falls through to clear the pressed tint
                    case MotionEvent.ACTION_CANCEL: {
                        doneButton.getDrawable().clearColorFilter();
                        doneButton.invalidate();
                        break;
                    }
                }
                return true;
            }
        });
        // This button sends effect choices to the foreground layer (useForeground). It also opens
        // or closes the effect list.
        foregroundLayerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                useForeground=true;
                useBackground=false;
                panelState=effectListPanel;

                previewDirty=true;
                // The effects button stays disabled while a layer's effect list is open; other
                // panel buttons and back re-enable it.
                effectsButton.setEnabled(false);
                // Pressing the same layer button again flips this flag, so a second press hides
                // the list.
                effectsListVisible=! effectsListVisible;
                if(framesList.getVisibility()==View.VISIBLE){
                    framesVisible=false;
                    framesList.setVisibility(View.INVISIBLE);
                    framesList.startAnimation(slideOutAnimation);
                    framesList.setAlpha(0.5f);
                }
                if(buttonLayout.getVisibility()==View.VISIBLE){
                    buttonLayout.setVisibility(View.INVISIBLE);
                    buttonLayout.startAnimation(slideOutAnimation);
                    buttonLayout.setAlpha(0.5f);
                    effectsVisible=false;
                }

                if(blurLayout.getVisibility()==View.VISIBLE){
                    blurLayout.startAnimation(slideOutAnimation);
                    blurLayout.setVisibility(View.INVISIBLE);
                    blurLayout.setAlpha(0.5f);
                    blurVisible=false;
                }
                if(effectsListVisible){
                    effectsList.setVisibility(View.VISIBLE);
                    effectsList.startAnimation(slideInAnimation);
                    effectsList.setAlpha(1.0f);
                }else{
                    effectsList.startAnimation(slideOutAnimation);
                    effectsList.setVisibility(View.INVISIBLE);
                    effectsList.setAlpha(0.5f);
                    effectsListVisible=false;
                }
            }
        });
        // This button sends effect choices to the background layer (useBackground), and it clears
        // previewDirty so the next choice applies without confirmation.
        backgroundLayerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                useForeground=false;
                useBackground=true;
                previewDirty=false;
                effectSelected=false;
                effectsButton.setEnabled(false);
                effectsListVisible=! effectsListVisible;
                panelState=effectListPanel;

                if(framesList.getVisibility()==View.VISIBLE){
                    framesVisible=false;
                    framesList.setVisibility(View.INVISIBLE);
                    framesList.startAnimation(slideOutAnimation);
                    framesList.setAlpha(0.5f);
                }
                if(buttonLayout.getVisibility()==View.VISIBLE){
                    buttonLayout.setVisibility(View.INVISIBLE);
                    buttonLayout.startAnimation(slideOutAnimation);
                    buttonLayout.setAlpha(0.5f);
                    effectsVisible=false;
                }

                if(blurLayout.getVisibility()==View.VISIBLE){
                    blurLayout.startAnimation(slideOutAnimation);
                    blurLayout.setVisibility(View.INVISIBLE);
                    blurLayout.setAlpha(0.5f);
                    blurVisible=false;
                }
                if(effectsListVisible){
                    effectsList.setVisibility(View.VISIBLE);
                    effectsList.startAnimation(slideInAnimation);
                    effectsList.setAlpha(1.0f);
                }else{
                    effectsList.startAnimation(slideOutAnimation);
                    effectsList.setVisibility(View.INVISIBLE);
                    effectsList.setAlpha(0.5f);
                    effectsListVisible=false;
                }
            }
        });

        // Toggles the frames list on release and closes every other panel.
        framesButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        framesButton.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);

                        break;
                    case MotionEvent.ACTION_UP:
                        // Records the frames panel so back closes it.
                        panelState=framesPanel;
                        framesVisible=! framesVisible;
                        effectsButton.setEnabled(true);
                        if(framesVisible){
                            framesList.setVisibility(View.VISIBLE);
                            framesList.startAnimation(slideInAnimation);
                            framesList.setAlpha(1.0f);
                        }else{
                            framesList.startAnimation(slideOutAnimation);
                            framesList.setVisibility(View.INVISIBLE);
                            framesList.setAlpha(0.5f);
                            framesVisible=false;
                        }
                        if(effectsList.getVisibility()==View.VISIBLE){
                            effectsList.setVisibility(View.INVISIBLE);
                            effectsList.startAnimation(slideOutAnimation);
                            effectsList.setAlpha(0.5f);
                            effectsListVisible=false;
                        }
                        if(buttonLayout.getVisibility()==View.VISIBLE){
                            buttonLayout.setVisibility(View.INVISIBLE);
                            buttonLayout.startAnimation(slideOutAnimation);
                            buttonLayout.setAlpha(0.5f);
                            effectsVisible=false;
                        }
                        if(blurLayout.getVisibility()==View.VISIBLE){
                            blurLayout.startAnimation(slideOutAnimation);
                            blurLayout.setVisibility(View.INVISIBLE);
                            blurLayout.setAlpha(0.5f);
                            blurVisible=false;
                        }
                    // ACTION_UP falls through to here, clearing the pressed tint.
                    case MotionEvent.ACTION_CANCEL: {
                        framesButton.getDrawable().clearColorFilter();
                        framesButton.invalidate();
                        break;
                    }
                }
                return true;
            }
        });
        // Toggles the blur seek bar panel on release and closes every other panel; the blur runs
        // only when a drag on the bar ends.
        blurButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        blurButton.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);

                        break;
                    case MotionEvent.ACTION_UP:
                        panelState=blurPanel;
                        effectsButton.setEnabled(true);
                        blurVisible=! blurVisible;
                        if(framesList.getVisibility()==View.VISIBLE){

                            framesList.startAnimation(slideOutAnimation);
                            framesList.setVisibility(View.INVISIBLE);
                            framesList.setAlpha(0.5f);
                            framesVisible=false;
                        }

                        if(effectsList.getVisibility()==View.VISIBLE){
                            effectsList.setVisibility(View.INVISIBLE);
                            effectsList.startAnimation(slideOutAnimation);
                            effectsListVisible=false;

                            effectsList.setAlpha(0.5f);
                        }

                        if(buttonLayout.getVisibility()==View.VISIBLE){
                            buttonLayout.setVisibility(View.INVISIBLE);
                            buttonLayout.startAnimation(slideOutAnimation);
                            buttonLayout.setAlpha(0.5f);
                            effectsVisible=false;

                        }

                        if(blurVisible){
                            blurLayout.setVisibility(View.VISIBLE);
                            blurLayout.startAnimation(slideInAnimation);
                            blurLayout.setAlpha(1.0f);
                        }else{
                            blurLayout.startAnimation(slideOutAnimation);
                            blurLayout.setVisibility(View.INVISIBLE);
                            blurLayout.setAlpha(0.5f);
                            blurVisible=false;

                        }
                    // ACTION_UP falls through to here, clearing the pressed tint.
                    case MotionEvent.ACTION_CANCEL: {
                        blurButton.getDrawable().clearColorFilter();
                        blurButton.invalidate();
                        break;
                    }
                }
                return true;
            }
        });

        // Toggles buttonLayout on release and disables this button until another panel button or
        // back re-enables it.
        effectsButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        effectsButton.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);

                        break;

                    case MotionEvent.ACTION_UP:
                        effectSelected=true;
                        effectsVisible=! effectsVisible;
                        effectsButton.setEnabled(false);
                        panelState=effectsPanel;
                        if(effectsVisible){
                            buttonLayout.setVisibility(View.VISIBLE);
                            buttonLayout.startAnimation(slideInAnimation);
                            buttonLayout.setAlpha(1.0f);
                        }else{
                            buttonLayout.setVisibility(View.INVISIBLE);
                            buttonLayout.startAnimation(slideOutAnimation);
                            buttonLayout.setAlpha(0.5f);
                            effectsVisible=false;
                        }
                        if(framesList.getVisibility()==View.VISIBLE){
                            framesList.startAnimation(slideOutAnimation);
                            framesList.setAlpha(0.5f);
                            framesList.setVisibility(View.INVISIBLE);
                            framesVisible=false;
                        }

                        if(blurLayout.getVisibility()==View.VISIBLE){
                            blurLayout.startAnimation(slideOutAnimation);
                            blurLayout.setVisibility(View.INVISIBLE);
                            blurLayout.setAlpha(0.5f);
                            blurVisible=false;
                        }
                    // ACTION_UP falls through to here, clearing the pressed tint.
                    case MotionEvent.ACTION_CANCEL: {
                        effectsButton.getDrawable().clearColorFilter();
                        effectsButton.invalidate();
                        break;
                    }
                }
                return true;
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    /**
     * Cuts maskImage's shape out of image: the image is scaled to the mask's size and drawn, then
     * the mask is drawn with DST_OUT, which keeps the image's alpha times one minus the mask's
     * alpha. A fully opaque mask pixel leaves a transparent hole, a transparent one leaves the
     * image unchanged, and alpha 128 leaves about half. Neither input is modified; the result is a
     * new ARGB_8888 bitmap.
     */
    public Bitmap applyMask(Bitmap image,Bitmap maskImage )   {
        // Scaling with filtering on stretches the layer to exactly the mask's size, so a 300x450
        // blurred image grows to fit.
        Bitmap source=Bitmap.createScaledBitmap(image, maskImage.getWidth(), maskImage.getHeight(), true);

        Bitmap  resultBitmap = Bitmap.createBitmap(maskImage.getWidth(),
                maskImage.getHeight(), Bitmap.Config.ARGB_8888);


        Canvas c = new Canvas(resultBitmap);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        // Draw source image.
        c.drawBitmap(source, 0, 0, null);


        // Draw mask
        c.drawBitmap(maskImage, 0, 0, paint);

        // With the xfermode removed, the next draw is a plain copy into a second bitmap.
        paint.setXfermode(null);

        // Draw result after performing masking
        Bitmap resultBitmap1 = Bitmap.createBitmap(maskImage.getWidth(),
                maskImage.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas bufferCanvas = new Canvas(resultBitmap1);
        bufferCanvas.drawBitmap(resultBitmap, 0, 0, paint);

        return resultBitmap1;

    }

    /**
     * Applies effect number mode to the full-size originalBitmap and returns a new bitmap, except
     * that mode 1 returns originalBitmap itself. updatePreview calls it on a worker thread, and
     * originalBitmap must not be null. The effect list matches applyEffectByIndex, but there is no
     * catch here, so an exception reaches updatePreview's task.
     */
    Bitmap buildForegroundEffect(int mode) {
        int w = originalBitmap.getWidth();
        int h = originalBitmap.getHeight();
        // Blank bitmap used only by modes outside 1..24; every listed mode builds or returns its
        // own bitmap.
        Bitmap outBitmap = Bitmap.createBitmap(w, h, originalBitmap.getConfig());
        switch (mode) {
            case 1: // original (none)
                return originalBitmap;

            case 2: // per-pixel effect
            {
                outBitmap =originalBitmap.copy(Bitmap.Config.ARGB_8888, true);

                PixelEffect pixelEffect = new PixelEffect();
                // Runs getPixel and setPixel once for each pixel; a 1000x1500 image takes 1.5
                // million pairs.
                for (rowIndex = 0; rowIndex < h; rowIndex++) {
                    for (columnIndex = 0; columnIndex < w; columnIndex++) {
                        int x = columnIndex;
                        int y = rowIndex;
                        outBitmap.setPixel(x, y, pixelEffect.apply(x, y, originalBitmap.getPixel(x, y)));
                    }
                }
                return outBitmap;
            }

            case 3: // filter red tint
            {

                outBitmap =originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
                ColorFilterEffect colorFilterEffect = new ColorFilterEffect();
                colorFilterEffect.setRedTint(127);
                colorFilterEffect.setGreenTint(0);
                colorFilterEffect.setBlueTint(0);
                colorFilterEffect.setCyanTint(0);
                colorFilterEffect.setMagentaTint(0);
                colorFilterEffect.setYellowTint(0);
                for (rowIndex = 0; rowIndex < h; rowIndex++) {
                    for (columnIndex = 0; columnIndex < w; columnIndex++) {
                        int x = columnIndex;
                        int y = rowIndex;
                        outBitmap.setPixel(x, y, colorFilterEffect.apply(x, y, originalBitmap.getPixel(x, y)));
                    }
                }
                return outBitmap;
            }

            case 4: // filter green tint
            {
                outBitmap =originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
                ColorFilterEffect colorFilterEffect1 = new ColorFilterEffect();
                colorFilterEffect1.setRedTint(0);
                colorFilterEffect1.setGreenTint(127);
                colorFilterEffect1.setBlueTint(0);
                colorFilterEffect1.setCyanTint(0);
                colorFilterEffect1.setMagentaTint(0);
                colorFilterEffect1.setYellowTint(0);
                for (rowIndex = 0; rowIndex < h; rowIndex++) {
                    for (columnIndex = 0; columnIndex < w; columnIndex++) {
                        int x = columnIndex;
                        int y = rowIndex;
                        outBitmap.setPixel(x, y, colorFilterEffect1.apply(x, y, originalBitmap.getPixel(x, y)));
                    }
                }
                return outBitmap;
            }

            case 5: // filter blue tint
            {
                outBitmap =originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
                ColorFilterEffect colorFilterEffect2 = new ColorFilterEffect();
                colorFilterEffect2.setRedTint(0);
                colorFilterEffect2.setGreenTint(0);
                colorFilterEffect2.setBlueTint(127);
                colorFilterEffect2.setCyanTint(0);
                colorFilterEffect2.setMagentaTint(0);
                colorFilterEffect2.setYellowTint(0);
                for (rowIndex = 0; rowIndex < h; rowIndex++) {
                    for (columnIndex = 0; columnIndex < w; columnIndex++) {
                        int x = columnIndex;
                        int y = rowIndex;
                        outBitmap.setPixel(x, y, colorFilterEffect2.apply(x, y, originalBitmap.getPixel(x, y)));
                    }
                }
                return outBitmap;
            }

            case 6: // blur, three passes
            {
                ImageEffect blur = new BlurEffect();
                int[] pixels = BitmapPixels.getPixels(originalBitmap);
                // run blur 3 times for a stronger effect
                for (int i = 0; i < 3; i++) pixels = blur.process(pixels, w, h);
                return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
            }

            case 7: // "special" filter
            {
                ImageFilter filter = new ImageFilter();
                int[] pixels = BitmapPixels.getPixels(originalBitmap);
                pixels = filter.apply(pixels, w, h);
                return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
            }

            case 8: // special "Gradient" effect
            {
                outBitmap =originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
                Canvas bufferCanvas = new Canvas(outBitmap);
                Shader gradient = new LinearGradient(0, 0, 0, bufferCanvas.getHeight(),
                        gradientColors,
                        gradientPositions,
                        Shader.TileMode.CLAMP);

                Paint finalPaint = new Paint();
                finalPaint.setStyle(Paint.Style.FILL);
                // Alpha 110 of 255 scales the gradient to about 43 percent opacity over the copy.
                finalPaint.setAlpha(110);
                finalPaint.setShader(gradient);
                bufferCanvas.drawRect(0, 0, w, h, finalPaint);
                return outBitmap;
            }

            case 9: {
                // Cases 9 to 24 return whatever applyEffect gives, which is null on failure;
                // updatePreview then falls back to originalBitmap.
                currentEffect = new ToneCurveEffect(5.0f, ColorMatrixEffect.defaultMatrix());

                return applyEffect(currentEffect,originalBitmap);
            }

            case 10: {
                currentEffect= new SplitToneEffect(new SplitToneEffect.Tone(-0.3F, 0.3F));

                return applyEffect(currentEffect,originalBitmap);
            }

            case 11: {
                currentEffect = new SplitToneEffect(new SplitToneEffect.Tone(-0.276F, 0.163F), new SplitToneEffect.Tone(-0.202F, 0.5F));
                return applyEffect(currentEffect,originalBitmap);
            }

            case 12: {
                currentEffect = new ExposureEffect(40.0F);
                return applyEffect(currentEffect,originalBitmap);
            }

            case 13: {
                currentEffect = new ExposureEffect(60.0F);
                return applyEffect(currentEffect,originalBitmap);
            }

            case 14: {
                currentEffect = new ExposureEffect(80.0F);
                return applyEffect(currentEffect,originalBitmap);
            }

            case 15: {
                currentEffect = new ExposureEffect(100.0F);
                outBitmap = applyEffect(currentEffect,originalBitmap);
                return outBitmap;
            }

            case 16: {
                currentEffect = new ExposureEffect(200.0F);
                outBitmap = applyEffect(currentEffect,originalBitmap);
                return outBitmap;
            }

            case 17: {
                currentEffect = new ExposureEffect(250.0F);
                outBitmap=applyEffect(currentEffect,originalBitmap);
                return outBitmap;
            }

            case 18: {
                currentEffect = new GrayscaleEffect();
                outBitmap = applyEffect(currentEffect,originalBitmap);
                return outBitmap;
            }

            case 19: {
                currentEffect = new ContrastEffect();
                outBitmap = applyEffect(currentEffect,originalBitmap);
                return outBitmap;
            }

            case 20: {
                currentEffect = new SepiaEffect();
                outBitmap = applyEffect(currentEffect,originalBitmap);
                return outBitmap;
            }

            case 21: {
                currentEffect = new InvertEffect();
                outBitmap = applyEffect(currentEffect,originalBitmap);
                return outBitmap;
            }

            case 22: {
                currentEffect = new VignetteEffect();
                outBitmap = applyEffect(currentEffect,originalBitmap);
                return outBitmap;
            }

            case 23: {
                currentEffect = new SharpenEffect();
                outBitmap = applyEffect(currentEffect,originalBitmap);
                return outBitmap;
            }

            case 24: {
                currentEffect = new BrightnessEffect();
                outBitmap = applyEffect(currentEffect,originalBitmap);
                return outBitmap;
            }
            default:
                // unknown mode -> blank bitmap of the same size
                return outBitmap;
        }
    }

    /**
     * Same effect table as buildForegroundEffect, applied to baseBitmap; mode 1 returns baseBitmap
     * itself. updatePreview shows the result unmasked in photoImage, and baseBitmap must not be
     * null.
     */
    Bitmap buildBackgroundEffect(int mode) {
        int w = baseBitmap.getWidth();
        int h = baseBitmap.getHeight();
        // Blank bitmap of baseBitmap's size, returned only for modes outside 1..24.
        Bitmap outBitmap = Bitmap.createBitmap(w, h, baseBitmap.getConfig());
        switch (mode) {
            case 1: // original (none)
                return baseBitmap;

            case 2: // per-pixel effect
            {
                outBitmap =baseBitmap.copy(Bitmap.Config.ARGB_8888, true);

                PixelEffect pixelEffect = new PixelEffect();
                // Uses the same static counters as buildForegroundEffect and reads every pixel of
                // baseBitmap once.
                for (rowIndex = 0; rowIndex < h; rowIndex++) {
                    for (columnIndex = 0; columnIndex < w; columnIndex++) {
                        int x = columnIndex;
                        int y = rowIndex;
                        outBitmap.setPixel(x, y, pixelEffect.apply(x, y, baseBitmap.getPixel(x, y)));
                    }
                }
                return outBitmap;
            }

            case 3: // filter red tint
            {

                outBitmap =baseBitmap.copy(Bitmap.Config.ARGB_8888, true);
                ColorFilterEffect colorFilterEffect = new ColorFilterEffect();
                colorFilterEffect.setRedTint(127);
                colorFilterEffect.setGreenTint(0);
                colorFilterEffect.setBlueTint(0);
                colorFilterEffect.setCyanTint(0);
                colorFilterEffect.setMagentaTint(0);
                colorFilterEffect.setYellowTint(0);
                for (rowIndex = 0; rowIndex < h; rowIndex++) {
                    for (columnIndex = 0; columnIndex < w; columnIndex++) {
                        int x = columnIndex;
                        int y = rowIndex;
                        outBitmap.setPixel(x, y, colorFilterEffect.apply(x, y, baseBitmap.getPixel(x, y)));
                    }
                }
                return outBitmap;
            }

            case 4: // filter green tint
            {
                outBitmap =baseBitmap.copy(Bitmap.Config.ARGB_8888, true);
                ColorFilterEffect colorFilterEffect1 = new ColorFilterEffect();
                colorFilterEffect1.setRedTint(0);
                colorFilterEffect1.setGreenTint(127);
                colorFilterEffect1.setBlueTint(0);
                colorFilterEffect1.setCyanTint(0);
                colorFilterEffect1.setMagentaTint(0);
                colorFilterEffect1.setYellowTint(0);
                for (rowIndex = 0; rowIndex < h; rowIndex++) {
                    for (columnIndex = 0; columnIndex < w; columnIndex++) {
                        int x = columnIndex;
                        int y = rowIndex;
                        outBitmap.setPixel(x, y, colorFilterEffect1.apply(x, y, baseBitmap.getPixel(x, y)));
                    }
                }
                return outBitmap;
            }

            case 5: // filter blue tint
            {
                outBitmap =baseBitmap.copy(Bitmap.Config.ARGB_8888, true);
                ColorFilterEffect colorFilterEffect2 = new ColorFilterEffect();
                colorFilterEffect2.setRedTint(0);
                colorFilterEffect2.setGreenTint(0);
                colorFilterEffect2.setBlueTint(127);
                colorFilterEffect2.setCyanTint(0);
                colorFilterEffect2.setMagentaTint(0);
                colorFilterEffect2.setYellowTint(0);
                for (rowIndex = 0; rowIndex < h; rowIndex++) {
                    for (columnIndex = 0; columnIndex < w; columnIndex++) {
                        int x = columnIndex;
                        int y = rowIndex;
                        outBitmap.setPixel(x, y, colorFilterEffect2.apply(x, y, baseBitmap.getPixel(x, y)));
                    }
                }
                return outBitmap;
            }

            case 6: // blur, three passes
            {
                ImageEffect blur = new BlurEffect();
                int[] pixels = BitmapPixels.getPixels(baseBitmap);
                // run blur 3 times for a stronger effect
                for (int i = 0; i < 3; i++) pixels = blur.process(pixels, w, h);
                return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
            }

            case 7: // "special" filter
            {
                ImageFilter filter = new ImageFilter();
                int[] pixels = BitmapPixels.getPixels(baseBitmap);
                pixels = filter.apply(pixels, w, h);
                return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
            }

            case 8: // special "Gradient" effect
            {
                outBitmap =baseBitmap.copy(Bitmap.Config.ARGB_8888, true);
                Canvas bufferCanvas = new Canvas(outBitmap);
                Shader gradient = new LinearGradient(0, 0, 0, bufferCanvas.getHeight(),
                        gradientColors,
                        gradientPositions,
                        Shader.TileMode.CLAMP);

                Paint finalPaint = new Paint();
                finalPaint.setStyle(Paint.Style.FILL);
                finalPaint.setAlpha(110);
                finalPaint.setShader(gradient);
                bufferCanvas.drawRect(0, 0, w, h, finalPaint);
                return outBitmap;
            }

            case 9: {
                // As in the foreground builder, cases 9 to 24 return applyEffect's result
                // directly, which is null on failure.
                currentEffect = new ToneCurveEffect(5.0f, ColorMatrixEffect.defaultMatrix());

                return applyEffect(currentEffect,baseBitmap);
            }

            case 10: {
                currentEffect= new SplitToneEffect(new SplitToneEffect.Tone(-0.3F, 0.3F));

                return applyEffect(currentEffect, baseBitmap);
            }

            case 11: {
                currentEffect = new SplitToneEffect(new SplitToneEffect.Tone(-0.276F, 0.163F), new SplitToneEffect.Tone(-0.202F, 0.5F));
                return applyEffect(currentEffect,baseBitmap);
            }

            case 12: {
                currentEffect = new ExposureEffect(40.0F);
                return applyEffect(currentEffect,baseBitmap);
            }

            case 13: {
                currentEffect = new ExposureEffect(60.0F);
                return applyEffect(currentEffect,baseBitmap);
            }

            case 14: {
                currentEffect = new ExposureEffect(80.0F);
                return applyEffect(currentEffect,baseBitmap);
            }

            case 15: {
                currentEffect = new ExposureEffect(100.0F);
                outBitmap = applyEffect(currentEffect,baseBitmap);
                return outBitmap;
            }

            case 16: {
                currentEffect = new ExposureEffect(200.0F);
                outBitmap = applyEffect(currentEffect,baseBitmap);
                return outBitmap;
            }

            case 17: {
                currentEffect = new ExposureEffect(250.0F);
                outBitmap=applyEffect(currentEffect,baseBitmap);
                return outBitmap;
            }

            case 18: {
                currentEffect = new GrayscaleEffect();
                outBitmap = applyEffect(currentEffect,baseBitmap);
                return outBitmap;
            }

            case 19: {
                currentEffect = new ContrastEffect();
                outBitmap = applyEffect(currentEffect,baseBitmap);
                return outBitmap;
            }

            case 20: {
                currentEffect = new SepiaEffect();
                outBitmap = applyEffect(currentEffect,baseBitmap);
                return outBitmap;
            }

            case 21: {
                currentEffect = new InvertEffect();
                outBitmap = applyEffect(currentEffect,baseBitmap);
                return outBitmap;
            }

            case 22: {
                currentEffect = new VignetteEffect();
                outBitmap = applyEffect(currentEffect,baseBitmap);
                return outBitmap;
            }

            case 23: {
                currentEffect = new SharpenEffect();
                outBitmap = applyEffect(currentEffect,baseBitmap);
                return outBitmap;
            }

            case 24: {
                currentEffect = new BrightnessEffect();
                outBitmap = applyEffect(currentEffect,baseBitmap);
                return outBitmap;
            }
            default:
                // unknown mode -> blank bitmap of the same size
                return outBitmap;
        }
    }

    // Non-cancelable dialog showing a spinning image while work is in progress
    private class SpinnerDialog extends Dialog {
        /**
         * Image that show() spins.
         */
        private ImageView spinnerImage;

        /**
         * Centered horizontally on a transparent dialog style; it cannot be cancelled, so back
         * does not close it and the owner must call dismiss.
         */
        SpinnerDialog(Context context, int imageResId) {
            super(context, R.style.TransparentProgressDialog);
            if (getWindow() != null) {
                WindowManager.LayoutParams attributes = getWindow().getAttributes();
                attributes.gravity = Gravity.CENTER_HORIZONTAL;
                getWindow().setAttributes(attributes);
            }
            setTitle(null);
            setCancelable(false);
            setOnCancelListener(null);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            spinnerImage = new ImageView(context);
            spinnerImage.setImageResource(imageResId);
            layout.addView(spinnerImage, params);
            // A vertical layout wraps the image at full width and its own height, added as the
            // dialog's content.
            addContentView(layout, params);
        }

        @Override
        public void show() {
            super.show();
            // Starts the rotation after super.show(), once the view is attached: a full turn about
            // the image's center every 1000 milliseconds, repeated without end.
            RotateAnimation animation = new RotateAnimation(0.0F, 360.0F,
                    Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
            // A linear interpolator keeps the speed constant, with no easing at the start or end
            // of each turn.
            animation.setInterpolator(new LinearInterpolator());
            animation.setRepeatCount(Animation.INFINITE);
            animation.setDuration(1000L);
            spinnerImage.setAnimation(animation);
            spinnerImage.startAnimation(animation);
        }
    }


}
