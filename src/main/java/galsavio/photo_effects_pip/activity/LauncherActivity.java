/*
 * Shows the app's start screen, where four buttons each record a pending action and play one
 * shared press animation, and the animation's end listener carries out that action. On creation
 * the screen sets the banner ad size, asks for consent behind a blocking overlay when ads may not
 * yet be requested, and turns on ads the first time consent allows them. The creations action
 * counts images in the app's media folder on a background thread, then on the main thread opens
 * the creations screen, with an interstitial ad first if images exist. Permission results and the
 * back button also lead into the same actions, through pendingAction and the exit screen's result.
 */
package galsavio.photo_effects_pip.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.cardview.widget.CardView;

import galsavio.photo_effects_pip.AppPaths;
import galsavio.photo_effects_pip.PhotoEffectsPipApplication;
import galsavio.photo_effects_pip.R;
import galsavio.photo_effects_pip.exitpage.ExitActivity;

import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import consent.ConsentError;

import ads.BannerSize;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.observers.DisposableObserver;
import permission.PermissionHelper;
import android.preference.PreferenceManager;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class LauncherActivity extends Activity {

    /**
     * Holds the background image-count subscription started by openCreations, so onDestroy can
     * cancel it along with its main-thread callbacks.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private CardView startButton;
    private CardView creationsButton;
    private CardView rateButton;
    private CardView moreButton;
    private Animation buttonAnimation;
    /**
     * Action chosen by the last button press: 1 opens frames, 2 opens creations, 3 and 4 open
     * store pages. The press animation's end listener and the permission result listener both read
     * it; before any press it is 0, so neither does anything.
     */
    private int pendingAction;

    private FrameLayout blockerLayout;

    /**
     * Emits a single item whose value is never read; it only starts the map step that does the
     * real work on the io scheduler.
     */
    private static Observable<String> emptyStringSource() {
        return Observable.just("");
    }

    /**
     * Converts the screen width to density-independent units and hands the ad manager an adaptive
     * banner size, which MyCreationsActivity later reads to size its banner. onCreate calls this
     * first, before anything asks for that size.
     */
    private void updateAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        // The cast truncates: a 1080 px wide screen at density 2.625 gives 411.43, so the banner
        // is asked for at 411.
        int adWidth = (int) (widthPixels / density);

        BannerSize adaptiveAdSize = BannerSize.adaptiveSize(getApplicationContext(), adWidth);
        PhotoEffectsPipApplication.getInstance().getAdManager().setAdSize(adaptiveAdSize);
    }

    /**
     * Consent callback passed to gatherConsent. The blocker is hidden whatever consentError holds,
     * so the screen is never left locked once gathering ends.
     */
    private void onConsentUpdated(ConsentError consentError) {

        blockerLayout.setVisibility(View.GONE);
        if (PhotoEffectsPipApplication.getInstance().getConsentManager().canRequestAds()) {
            // Remember the first time ads may be requested and initialize them then.
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

            // The flag is false until ads are first allowed, so initializeAds runs here only once
            // across launches; after that the stored true value skips it.
            boolean canRequestAds = sharedPreferences.getBoolean("can_request_ads", false);
            if (!canRequestAds) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("can_request_ads", true);
                editor.apply();
                PhotoEffectsPipApplication.getInstance().getAdManager().initializeAds();
            }
        }

    }

    /**
     * Runs on an io thread through map. It counts MediaStore images whose bucket name equals
     * AppPaths.folderName and returns true only for a count above zero. A null cursor or any
     * exception gives false. The argument is the placeholder item and is not used.
     */
    private Boolean hasCreations(String ignored) {
        try {
            String cols[] = {
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DISPLAY_NAME
            };
            String selection = MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + "=? ";
            String[] selectionArgs = new String[]{AppPaths.folderName};
            // Sorting in descending order
            String sortOrder = MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC";

            Cursor images = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    cols,       // Which columns to return
                    selection,       // Which rows to return
                    selectionArgs,       // Selection arguments
                    sortOrder);        // Ordering
            if (images != null) {
                try {
                    // The count is read before close, because a closed cursor can no longer report
                    // it.
                    int cnt = images.getCount();
                    images.close();
                    if (cnt > 0) {
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Runs the image count off the main thread and picks how to open the creations screen from its
     * result on the main thread. The subscription goes into disposables so it stops if this screen
     * is destroyed.
     */
    private void openCreations() {
        try {
            disposables.add(emptyStringSource()
                    .map(this::hasCreations)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableObserver<Boolean>() {

                        @Override
                        public void onComplete() {

                        }

                        @Override
                        protected void onStart() {
                            super.onStart();
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(Boolean b) {

                            // When images exist the creations screen opens only after an
                            // interstitial ad. With none it opens straight away, with no ad. Both
                            // branches ask for permissions again first.
                            if (b) {
                                PermissionHelper.checkPermissions(LauncherActivity.this, new PermissionHelper.PermissionCallback() {
                                    @Override
                                    public void onPermissionGranted() {
                                        showAdThenLaunch();
                                    }
                                });

                            } else {
                                PermissionHelper.checkPermissions(LauncherActivity.this, new PermissionHelper.PermissionCallback() {
                                    @Override
                                    public void onPermissionGranted() {
                                        launchCreationsDirect();
                                    }
                                });
                            }
                        }

                        private void launchCreations() {
                            try {
                                Intent intent = new Intent(LauncherActivity.this, MyCreationsActivity.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        private void showAdThenLaunch() {
                            // The ad manager is handed a Runnable, and the creations screen opens
                            // only when the manager runs it.
                            PhotoEffectsPipApplication.getInstance().getAdManager().showInterstitial(new Runnable() {
                                @Override
                                public void run() {
                                    launchCreations();
                                }
                            }, 1);
                        }

                        private void launchCreationsDirect() {
                            try {
                                Intent intent = new Intent(LauncherActivity.this, MyCreationsActivity.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openFrames() {
        Intent intent = new Intent(LauncherActivity.this, Frames_Activity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
    }

    /**
     * Called at the end of onCreate. If ads cannot be requested yet, the blocker covers the
     * buttons and consent is gathered, and onConsentUpdated hides it again. Otherwise the blocker
     * is hidden at once. Any failure is only logged.
     */
    private void requestConsent() {
        try {
            if (!PhotoEffectsPipApplication.getInstance().getConsentManager().canRequestAds()) {
                // Block the screen while consent is gathered.
                blockerLayout.setVisibility(View.VISIBLE);
                ProgressBar progressBar = findViewById(R.id.block_progress_bar);

                // The spinner's drawable is tinted white so it shows on the blocker layer.
                progressBar.getIndeterminateDrawable().setTint(getResources().getColor(R.color.White));
                PhotoEffectsPipApplication.getInstance().getConsentManager().gatherConsent(this, this::onConsentUpdated);

            } else {
                blockerLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 40 is the request code onBackPressed uses for the exit screen. RESULT_OK from that
        // screen closes this launcher too; any other result leaves it open.
        if (requestCode == 40) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {

        // Back does not close this screen directly. It opens the exit screen for a result, and
        // onActivityResult decides whether to finish.
        try {
            Intent i = new Intent(this, ExitActivity.class);
            startActivityForResult(i, 40);

            // Tells the ad manager that the exit screen is now showing.
            PhotoEffectsPipApplication.getInstance().getAdManager().setShowingExit(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The permission helper is set up here, before any button can call checkPermissions.
        PermissionHelper.init(this, getString(R.string.app_name1));

        // Done before the layout is set so the ad size is ready for later screens.
        updateAdSize();

        // The no-title window feature has to be requested before setContentView; Android rejects
        // it after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.launch);

        // requestConsent uses this reference, so it must be looked up before requestConsent runs
        // at the end of onCreate.
        blockerLayout = findViewById(R.id.blocker_layout);
        buttonAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_anim);

        startButton = findViewById(R.id.start);
        creationsButton = findViewById(R.id.creations);
        rateButton = findViewById(R.id.rateus);
        moreButton = findViewById(R.id.more);

        Animation animShow = AnimationUtils.loadAnimation(this, R.anim.exit_anim1);
        animShow.setDuration(500);

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A press only records the action and starts the animation; the action runs once
                // the animation ends.
                pendingAction = 1;

                startButton.startAnimation(buttonAnimation);
            }
        });
        creationsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                pendingAction = 2;

                creationsButton.startAnimation(buttonAnimation);
            }
        });
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                pendingAction = 3;

                rateButton.startAnimation(buttonAnimation);
            }
        });
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                pendingAction = 4;

                moreButton.startAnimation(buttonAnimation);
            }
        });

        // All four buttons share one animation, so a single listener serves them all and reads
        // pendingAction to know which button was pressed. A second press before the animation ends
        // overwrites the action.
        buttonAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                switch (pendingAction) {
                    case 1:

                        // Frames opens only after permissions are granted and the ad manager runs
                        // the Runnable. A failure to open is logged, not thrown.
                        PermissionHelper.checkPermissions(LauncherActivity.this, new PermissionHelper.PermissionCallback() {
                            @Override
                            public void onPermissionGranted() {
                                PhotoEffectsPipApplication.getInstance().getAdManager().showInterstitial(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            openFrames();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, 1);
                            }
                        });

                        break;
                    case 2:
                        // openCreations asks for permissions again and then chooses between the ad
                        // path and the direct path.
                        PermissionHelper.checkPermissions(LauncherActivity.this, new PermissionHelper.PermissionCallback() {
                            @Override
                            public void onPermissionGranted() {
                                openCreations();
                            }
                        });
                        break;
                    case 3:
                        // The rating and more-apps actions just open store pages with ACTION_VIEW,
                        // with no permission check and no ad.
                        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=galsavio.photo_effects_pip");
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(it);
                        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                        break;
                    case 4:
                        Uri uri1 = Uri.parse("https://play.google.com/store/apps/developer?id=Sample%20Apps&hl=en");
                        Intent it1 = new Intent(Intent.ACTION_VIEW, uri1);
                        startActivity(it1);
                        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                        break;
                }

            }
        });

        // Runs last, once blockerLayout and the buttons exist, so the overlay can cover a screen
        // that is already built.
        requestConsent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A media query still running must not reach this screen once it is gone.
        disposables.dispose();
        // Ad manager resources are released together with the launcher.
        PhotoEffectsPipApplication.getInstance().getAdManager().destroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes the system result to PermissionHelper. When it reports a grant, the action stored
        // in pendingAction is resumed: 1 shows an interstitial then opens frames, 2 restarts
        // openCreations. onGranted and onAllGranted do the same thing, and denials do nothing.
        PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults, new PermissionHelper.PermissionResultListener() {
            @Override
            public void onResult(PermissionHelper.PermissionStatus status) {

            }

            @Override
            public void onGranted() {

                if (pendingAction == 1) {

                    PhotoEffectsPipApplication.getInstance().getAdManager().showInterstitial(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                openFrames();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 1);

                } else if (pendingAction == 2) {
                    openCreations();
                }
            }

            @Override
            public void onAllGranted() {

                if (pendingAction == 1) {

                    PhotoEffectsPipApplication.getInstance().getAdManager().showInterstitial(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                openFrames();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 1);

                } else if (pendingAction == 2) {
                    openCreations();
                }
            }

            @Override
            public void onDenied() {

            }

            @Override
            public void onPermanentlyDenied() {

            }
        });
    }
}
