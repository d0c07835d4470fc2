/*
 * Shows a saved image and lets the user share it, set it as a live wallpaper, delete it or go
 * home, with a native ad placed beside it. onCreate reads the parcelled media object from the
 * launching intent, turns its Uri string into imageUri and wires the buttons. The share icons only
 * record a target number and start one shared scale animation, and that animation's end callback
 * sends the intent. Deletion runs through showDeleteDialog and, when the system must confirm it,
 * continues in onActivityResult; both paths return RESULT_OK and finish. The ad comes from the
 * application's shared cache or from a fresh load, and onDestroy releases it.
 */
package galsavio.photo_effects_pip.activity;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import galsavio.photo_effects_pip.PhotoEffectsPipApplication;
import galsavio.photo_effects_pip.R;
import galsavio.photo_effects_pip.SunsetClock;
import galsavio.photo_effects_pip.ImageSaver;
import galsavio.photo_effects_pip.MediaScanNotifier;
import galsavio.photo_effects_pip.UriPathHelper;

import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.ads.nativead.NativeAd;

import java.util.Objects;

import util.NetworkUtils;

import r1.ShareMedia;
import ads.NativeAdCache;
import cn.pedant.SweetAlert.SweetAlertDialog;

public class MyShareActivity extends AppCompatActivity {

    /**
     * Kept as a field because its touch listener changes its own drawable's colour filter on press
     * and release.
     */
    private ImageButton deleteButton;
    /**
     * The five share icons all start the same myAnim, so they share one animation listener and are
     * told apart only through shareTarget.
     */
    ImageView facebookIcon,whatsappIcon,twitterIcon,instagramIcon,moreIcon;
    private Animation myAnim;
    /**
     * Holds 1 to 5 for the last icon tapped and is read when myAnim ends. With the default 0, no
     * case in onAnimationEnd matches, so nothing is sent.
     */
    private int shareTarget;
    /**
     * Stays null if the intent carried no media object. The wallpaper handler checks for that
     * before resolving a path.
     */
    private Uri imageUri;
    private String mimeType;
    /**
     * The dialog is kept across the system's delete confirmation so that onActivityResult can
     * switch it to the success state.
     */
    private SweetAlertDialog deleteDialog;
    /**
     * Read from the "isfrom" extra. It only decides whether the save layout is visible.
     */
    private boolean isFromSource = false;
    private ShareMedia mediaObject;
    /**
     * nativeAd is an ad taken from the shared cache, and pendingNativeAd is one loaded just for
     * this screen. showNativeAd prefers the first, and onDestroy destroys only the second.
     */
    private NativeAd nativeAd,pendingNativeAd;
    private View adContainer;
    private NativeAdView nativeAdView;
    private NativeAdCache nativeAdCache;

    /**
     * The lookup throws NameNotFoundException for a package that is not installed, and that
     * exception is the false result. GET_ACTIVITIES only asks for extra detail that is never read.
     */
    private boolean isPackageInstalled(String packagename) {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    /**
     * This is the callback for a freshly loaded ad, so it may arrive after the user has left. In
     * that case the ad is destroyed right away, because nothing else would ever release it.
     */
    private void onNativeAdLoaded(final FrameLayout frameLayout, NativeAd nativeAd) {
        try{
            if (isDestroyed() || isFinishing() || isChangingConfigurations()) {
                nativeAd.destroy();
                return;
            }
            // The ad is stored as pending rather than in nativeAd. That way onDestroy knows this
            // screen owns it and must destroy it.
            pendingNativeAd = nativeAd;
            // The ad layout is inflated without a parent, and showNativeAd attaches it to the
            // placeholder frame.
            adContainer = getLayoutInflater().inflate(R.layout.ad_unified, null);
            nativeAdView = adContainer.findViewById(R.id.ad);
            showNativeAd(adContainer,frameLayout);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * The application's ad manager fills nativeAdView from the cached ad if there is one,
     * otherwise from the pending one. Then the frame's old children are replaced with the filled
     * layout. Failures are only printed, so a broken ad leaves the placeholder as it was.
     */
    private void showNativeAd(View adLayout,FrameLayout frameLayout) {
        try{
            PhotoEffectsPipApplication
                    .getInstance()
                    .getAdManager()
                    .populateNativeAdView((nativeAd != null) ?nativeAd :pendingNativeAd,
                            nativeAdView,
                            false);
            // The frame is cleared first so that a repeated call never stacks two ad layouts.
            frameLayout.removeAllViews();
            frameLayout.addView(adLayout);
            frameLayout.invalidate();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Builds a warning dialog with cancel and confirm buttons. Each button reuses the same dialog
     * object by changing its text and type in place, instead of opening a second dialog.
     */
    public void showDeleteDialog(){
        SweetAlertDialog dialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
        dialog.setTitleText( "Are you sure?");
        dialog.setContentText("You want to delete this!");
        dialog.setCancelText("No,cancel !");
        dialog.setConfirmText("Yes,delete it!");
        dialog.showCancelButton(true);

        dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(final SweetAlertDialog alertDialog) {
                // The listeners are cleared so that further taps on the reused dialog do nothing
                // while it waits to close.
                alertDialog.setTitleText("Cancelled!")
                        .setContentText("Your image is safe :)")
                        .setConfirmText("OK")
                        .showCancelButton(false)
                        .setCancelClickListener(null)
                        .setConfirmClickListener(null)
                        .changeAlertType(SweetAlertDialog.ERROR_TYPE);

                // The cancelled state is shown for 700 ms and then the dialog is dismissed,
                // leaving the user on this screen.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        alertDialog.dismiss();
                    }
                }, 700);
            }
        });
        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(final SweetAlertDialog alertDialog) {
                // The first delete attempt. A null sender is taken to mean the file is already
                // gone. A non-null sender has to be launched before deletion can go ahead.
                IntentSender intentSender= ImageSaver.deleteImage(getApplicationContext(),mediaObject);
                if(intentSender==null) {
                    try {
                        alertDialog.setTitleText("Deleted!")
                                .setContentText("Your image has been deleted!")
                                .setConfirmText("OK")
                                .showCancelButton(false)
                                .setCancelClickListener(null)
                                .setConfirmClickListener(null)
                                .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                        // After 700 ms of showing success, the media store is notified about the
                        // removed Uri and RESULT_OK is handed back, so the caller can tell the
                        // image was deleted. Then the screen finishes.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                alertDialog.dismiss();
                                new MediaScanNotifier(getApplicationContext(), mediaObject.getUri());
                                Toast.makeText(getApplicationContext(),"Deleted successfully",Toast.LENGTH_SHORT).show();
                                Intent data = new Intent();
                                setResult(Activity.RESULT_OK, data);
                                finish();
                            }
                        }, 700);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else{
                    // The system has to confirm the deletion first; the result arrives in onActivityResult
                    deleteDialog = alertDialog;
                    try {
                        // Request code 40045 must match the check in onActivityResult, or the
                        // confirmed deletion would never be finished.
                        startIntentSenderForResult(intentSender, 40045, null, 0, 0, 0, null);
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Only the delete confirmation with RESULT_OK is handled. A refused confirmation, and the
        // wallpaper request started with code 0, both fall through and change nothing.
        if(requestCode==40045 && resultCode==RESULT_OK){
            try{
                // Deletion is attempted again now that the system has allowed it. If a sender
                // still comes back, nothing else happens and the screen stays open.
                IntentSender intentSender= ImageSaver.deleteImage(getApplicationContext(),mediaObject);
                if(intentSender==null) {
                    try {
                        // deleteDialog is null when this screen was recreated while the system asked.
                        if (deleteDialog != null) deleteDialog.setTitleText("Deleted!")
                                .setContentText("Your image has been deleted!")
                                .setConfirmText("OK")
                                .showCancelButton(false)
                                .setCancelClickListener(null)
                                .setConfirmClickListener(null)
                                .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                        // Same 700 ms success sequence as the direct path, except that the dialog
                        // may be absent.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (deleteDialog != null) deleteDialog.dismiss();
                                new MediaScanNotifier(getApplicationContext(),mediaObject.getUri());
                                Toast.makeText(getApplicationContext(),"Deleted successfully",Toast.LENGTH_SHORT).show();
                                Intent data = new Intent();
                                setResult(Activity.RESULT_OK, data);
                                finish();
                            }
                        }, 700);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed(){
        // The zoom transition is applied after super so that it replaces the default animation of
        // the closing screen.
        super.onBackPressed();
        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, or the window rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.share1);
        myAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale);
        // The zoom transition is applied to the opening of this screen.
        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
        final Animation animAlpha = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.my_new_alpha);
        // Not read here. The wallpaper handler fetches its own preferences editor.
        final SharedPreferences prefs  = PreferenceManager.getDefaultSharedPreferences(this);
        // The "isfrom" extra defaults to false, which hides the save layout.
        isFromSource = getIntent().getExtras().getBoolean("isfrom",false);
        mediaObject = Objects.requireNonNull(getIntent().getExtras())
                .getParcelable("media_object");
        if(mediaObject!=null) {
            // The stored content Uri string is used directly as the Uri for display, sharing and
            // deletion.
            imageUri = Uri.parse(mediaObject.getUri());
        }
        else{
            Toast.makeText(getApplicationContext(),"File not created successfully.Please try to create agian.",Toast.LENGTH_SHORT).show();
            finish();
        }
        deleteButton = findViewById(R.id.delete);

        final View saveLay = findViewById(R.id.save_lay);

        // INVISIBLE rather than GONE keeps the space of the save layout, so the other views do not
        // shift.
        if(!isFromSource){
            saveLay.setVisibility(View.INVISIBLE);
        }
        else{
            saveLay.setVisibility(View.VISIBLE);
        }
        FrameLayout frameLayout = findViewById(R.id.popup_adplaceholder);
        final RelativeLayout adplaceholder = findViewById(R.id.ad_lay);
        final TextView loading = findViewById(R.id.loading);
        // An ad from the cache is shown at once. Otherwise one is loaded only when a network is
        // available, and with no network the ad area is hidden entirely.
        nativeAdCache = PhotoEffectsPipApplication.getInstance().getAdManager().getNativeAdCache();
        if(nativeAdCache!=null){
            nativeAd = nativeAdCache.getAd();
        }
        if (nativeAd != null) {
            // The ad area may start as GONE in the layout, so it is made visible before the cached
            // ad is added.
            if (adplaceholder.getVisibility() == View.GONE)
                adplaceholder.setVisibility(View.VISIBLE);
            adContainer = getLayoutInflater().inflate(R.layout.ad_unified, null);
            nativeAdView = adContainer.findViewById(R.id.ad);
            showNativeAd(adContainer,frameLayout);
        }
        else if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            // The load is asynchronous. The lambda hands the result to onNativeAdLoaded, which
            // checks whether the screen is still alive.
            PhotoEffectsPipApplication
                    .getInstance()
                    .getAdManager()
                    .loadNativeAd(MyShareActivity.this.getString(R.string.native_ad_unit),
                            nativeAd -> onNativeAdLoaded(frameLayout, nativeAd));
        }
        else{
            adplaceholder.setVisibility(View.GONE);
        }

        final ImageView iv = findViewById(R.id.image_content);
        // Reads the content straight from the Uri. If imageUri is null, the view is left empty.
        iv.setImageURI(imageUri);

        // Every share intent below uses this fixed type.
        mimeType = "image/png";
        final ImageButton home = findViewById(R.id.home);
        final ImageButton setWallButton = findViewById(R.id.setwall);
        // The listener returns true for every event, so it consumes the whole gesture. The work
        // happens on ACTION_UP, wherever the finger is released.
        setWallButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The colour filter on press gives touch feedback. It is removed again on
                        // release or cancel.
                        setWallButton.getDrawable().setColorFilter(0x77000000,android.graphics.PorterDuff.Mode.SRC_ATOP);
                        break;
                    case MotionEvent.ACTION_UP:
                        if(imageUri!=null) {
                            // The file path found for the Uri is stored under "bgImagePref".
                            // Whatever reads that preference gets the current image path before
                            // the wallpaper screen opens.
                            String wallImagPathName = UriPathHelper.getPath(getApplicationContext(), imageUri);
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MyShareActivity.this).edit();
                            editor.putString("bgImagePref", wallImagPathName);
                            editor.apply();
                            Intent intent = new Intent();
                            // On API 16 and above, the change-live-wallpaper screen is opened with
                            // the component built from SunsetClock's package and canonical name.
                            // Older versions fall back to the general chooser and show a custom
                            // toast.
                            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                                intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                                String pkg = SunsetClock.class.getPackage().getName();
                                String cls = SunsetClock.class.getCanonicalName();
                                intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(pkg, cls));
                            } else {
                                intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                                LayoutInflater inflater = getLayoutInflater();
                                View view = inflater.inflate(R.layout.my_toast,
                                        findViewById(R.id.custom_toast_layout));
                                Toast toast = new Toast(getApplicationContext());
                                toast.setDuration(Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                                toast.setView(view);
                                toast.show();
                            }
                            // Request code 0 is not handled in onActivityResult, so whatever the
                            // wallpaper screen returns is ignored.
                            startActivityForResult(intent, 0);
                        }
                        setWallButton.getDrawable().clearColorFilter();
                        setWallButton.invalidate();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        setWallButton.getDrawable().clearColorFilter();
                        setWallButton.invalidate();
                        break;
                }
                return true;
            }
        }
        );

        // Shows the confirmation dialog on release. Deletion itself only starts from the dialog's
        // confirm button.
        deleteButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        deleteButton.getDrawable().setColorFilter(0x77000000,android.graphics.PorterDuff.Mode.SRC_ATOP);
                        break;
                    case MotionEvent.ACTION_UP:
                        showDeleteDialog();
                        deleteButton.getDrawable().clearColorFilter();
                        deleteButton.invalidate();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        deleteButton.getDrawable().clearColorFilter();
                        deleteButton.invalidate();
                        break;
                }
                return true;
            }
        }
        );

        home.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        home.getDrawable().setColorFilter(0x77000000,android.graphics.PorterDuff.Mode.SRC_ATOP);
                        break;
                    case MotionEvent.ACTION_UP:
                        // CLEAR_TOP with SINGLE_TOP goes back to an existing launcher screen and
                        // removes everything above it, instead of stacking a new copy.
                        Intent intent = new Intent(getApplicationContext(), LauncherActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        // Calling finish before clearing the filter is harmless, because finish
                        // only schedules the close.
                        finish();
                        home.getDrawable().clearColorFilter();
                        home.invalidate();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        home.getDrawable().clearColorFilter();
                        home.invalidate();
                        break;
                }
                return true;
            }
        }
        );

        facebookIcon = findViewById(R.id.facebook);
        whatsappIcon = findViewById(R.id.whatsapp);
        twitterIcon = findViewById(R.id.twitter);
        instagramIcon = findViewById(R.id.instagram);
        moreIcon = findViewById(R.id.more);

        facebookIcon.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Only the target is recorded here. Sending waits until the scale animation ends,
                // so the tap animation plays fully first.
                shareTarget = 1;
                facebookIcon.startAnimation(myAnim);
            }           
        });
        whatsappIcon.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                shareTarget = 2;
                whatsappIcon.startAnimation(myAnim);
            }           
        });
        twitterIcon.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                shareTarget = 3;
                twitterIcon.startAnimation(myAnim);
            }            
        });
        instagramIcon.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                shareTarget = 4;
                instagramIcon.startAnimation(myAnim);
            }            
        });
        moreIcon.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                shareTarget = 5;
                moreIcon.startAnimation(myAnim);
            }  
        });
        // A single listener serves all five icons. For example, a whatsapp tap sets shareTarget to
        // 2, and when myAnim ends case 2 sends an ACTION_SEND with imageUri.
        myAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Intent shareIntent = null;
                switch (shareTarget){
                    case 1:
                        // Sends straight to the fixed package when it is installed. Otherwise a
                        // long toast says the app is missing.
                        if (isPackageInstalled("com.facebook.katana")) {
                            try {
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                                shareIntent.setType(mimeType);
                                shareIntent.setPackage("com.facebook.katana");
                                MyShareActivity.this.startActivity(shareIntent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            Toast.makeText(getApplicationContext(), "Facebook is not currently installed on your phone", Toast.LENGTH_LONG).show();
                        }
                        break;
                    case 2:
                        // Besides the target package, this intent adds
                        // FLAG_GRANT_READ_URI_PERMISSION so the receiving app can open the content
                        // Uri.
                        if (isPackageInstalled("com.whatsapp")) {
                            try{
                                Intent share = new Intent();
                                share.setAction(Intent.ACTION_SEND);
                                share.setPackage("com.whatsapp");
                                share.putExtra(Intent.EXTRA_STREAM, imageUri);
                                share.setType(mimeType);
                                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                MyShareActivity.this.startActivity(share);
                            }
                            catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                        else {
                            Toast.makeText(getApplicationContext(),"WhatsApp is not currently installed on your phone", Toast.LENGTH_LONG).show();
                        }
                        break;
                    case 3:
                        // Same direct send as case 1. This branch has no try, so an exception from
                        // startActivity is not caught here.
                        if (isPackageInstalled("com.twitter.android")) {
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                            shareIntent.setType(mimeType);
                            shareIntent.setPackage("com.twitter.android");
                            MyShareActivity.this.startActivity(shareIntent);
                        } else {
                            Toast.makeText(getApplicationContext(),"Twitter is not currently installed on your phone", Toast.LENGTH_LONG).show();
                        }
                        break;
                    case 4:
                        // Like case 2, this grants read access to imageUri and limits the intent
                        // to one package.
                        if (isPackageInstalled("com.instagram.android")) {
                            try {
                                shareIntent = new Intent();
                                shareIntent.setAction(Intent.ACTION_SEND);
                                shareIntent.setPackage("com.instagram.android");
                                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                                shareIntent.setType(mimeType);
                                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                MyShareActivity.this.startActivity(shareIntent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "Instagram is not currently installed on your phone", Toast.LENGTH_LONG).show();
                        }
                        break;
                    case 5:
                        // No package is set, so the chooser lists every app that accepts the image
                        // type.
                        shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                        shareIntent.setType(mimeType);
                        // setFlags replaces any flags on the inner intent instead of adding to
                        // them.
                        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(Intent.createChooser(shareIntent, "Sending email..."));
                        break;
                }                
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            
        });
    }
    @Override
    protected void onDestroy() {
        // The ad view is destroyed before the references are dropped, so the view stops using the
        // ad it was showing.
        super.onDestroy();
        try{
            if(nativeAdView!=null){
                nativeAdView.destroy();
                nativeAdView=null;
            }
            // The ad taken from the shared cache is only released here, not destroyed, because
            // the cache handed it out; only the ad loaded for this screen is destroyed.
            if(nativeAd!=null)
                nativeAd = null;
            // Only the ad loaded for this screen is destroyed here.
            if(pendingNativeAd!=null) {
                pendingNativeAd.destroy();
                pendingNativeAd = null;
            }
            // This only drops this screen's reference to the shared cache. The cache itself is
            // left as it is.
            if(nativeAdCache!=null)
                nativeAdCache = null;

        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
