/*
 * Lists the images in the app's media folder in a grid, each opening a share screen after an
 * interstitial ad. onCreate binds the views and calls loadCreations, which fills the shared
 * creations list on an io thread and, on the main thread, hides the spinner and either shows an
 * adapter over that list or shows the empty image. A banner ad is loaded under the grid only when
 * images exist, consent allows ads, a network is available and the ad manager has a size; in every
 * other case the container is hidden. When the share screen returns RESULT_OK, the tapped entry is
 * removed and the grid refreshes.
 */
package galsavio.photo_effects_pip.activity;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import galsavio.photo_effects_pip.AppPaths;
import galsavio.photo_effects_pip.PhotoEffectsPipApplication;
import galsavio.photo_effects_pip.R;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import adapter.CreationsAdapter;

import java.util.ArrayList;
import java.util.Collections;

import util.NetworkUtils;

import r1.ShareMedia;

import ads.BannerListener;
import ads.BannerRequest;
import ads.BannerSize;
import ads.BannerView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class MyCreationsActivity extends Activity {

    /**
     * Holds the album scan subscription so onDestroy can stop it before it reaches views that are
     * gone.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Filled on an io thread by scanCreations and then given to CreationsAdapter on the main
     * thread. Removing an entry here and calling notifyDataSetChanged updates the grid.
     */
    private final ArrayList<ShareMedia> creations = new ArrayList<ShareMedia>();
    GridView creationsGrid;
    private DisplayMetrics displayMetrics;
    private CreationsAdapter creationsAdapter;
    private ImageButton emptyImage;
    private ProgressBar progressBar;

    // Banner ad
    private FrameLayout adContainer;
    private BannerView bannerAd;

    /**
     * Grid position of the last tapped image, kept until the share screen returns. It is set back
     * to -1 after the removal it drives.
     */
    private int selectedPosition;

    private static Observable<String> emptyStringSource() {
        return Observable.just("");
    }

    /**
     * Scans the album off the main thread, then builds the grid, click handling and banner on the
     * main thread. Any exception, whether from subscribing or inside onNext, is only logged, and
     * the spinner stays visible if the scan errors.
     */
    private void loadCreations() {

        try {

            disposables.add(emptyStringSource()
                    .map(this::scanCreations)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableObserver<Boolean>() {

                        @Override
                        public void onComplete() {

                        }

                        // onStart runs when subscribeWith is called from onCreate on the main
                        // thread, before the scan starts, so the spinner shows while it runs.
                        @Override
                        protected void onStart() {
                            super.onStart();
                            try {
                                if (progressBar.getVisibility() == View.GONE) {
                                    progressBar.setVisibility(View.VISIBLE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(Boolean b) {

                            try {

                                progressBar.setVisibility(View.GONE);

                                // The ad container is looked up only here, so it stays null until
                                // a scan finishes; onDestroy checks for null for this reason.
                                adContainer = findViewById(R.id.adContainerView);

                                if (creations.size() > 0) {
                                    emptyImage.setVisibility(View.GONE);

                                    creationsAdapter = new CreationsAdapter(getApplicationContext(), creations, displayMetrics);
                                    creationsGrid.setAdapter(creationsAdapter);
                                    creationsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                        private void openShare(int position) {
                                            try {
                                                selectedPosition = position;
                                                Intent intent = new Intent(getApplicationContext(), MyShareActivity.class);
                                                Bundle bundle = new Bundle();
                                                // The chosen item goes in as a Parcelable under
                                                // "media_object", together with an "isfrom" flag set
                                                // to true.
                                                bundle.putParcelable(
                                                        "media_object",
                                                        creations.get(position));
                                                intent.putExtras(bundle);
                                                intent.putExtra("isfrom", true);
                                                // Request code 400 matches the check in
                                                // onActivityResult.
                                                startActivityForResult(intent, 400);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onItemClick(
                                                AdapterView<?> parent,
                                                View view,
                                                int position,
                                                long id) {

                                            // Each tap first goes through the ad manager, and the
                                            // share screen opens only when it runs the callback.
                                            PhotoEffectsPipApplication.getInstance().getAdManager().showInterstitial(() -> {
                                                openShare(position);
                                            }, 1);
                                        }
                                    });

                                    if (PhotoEffectsPipApplication.getInstance().getConsentManager().canRequestAds()) {
                                        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                                            // Banner Ad Code Starts

                                            adContainer.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (PhotoEffectsPipApplication.getInstance().getAdManager().getAdSize() != null) {

                                                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) adContainer.getLayoutParams();

                                                        BannerSize adSize = PhotoEffectsPipApplication.getInstance().getAdManager().getAdSize();

                                                        // Space for the banner is reserved at its pixel
                                                        // height before the ad loads, so the grid does not
                                                        // move when the banner arrives.
                                                        layoutParams.height = adSize.heightInPixels(getApplicationContext());

                                                        adContainer.setLayoutParams(layoutParams);

                                                        adContainer.setBackgroundColor(getResources().getColor(R.color.banner_ad_bg_2));

                                                        bannerAd = new BannerView(getApplicationContext());

                                                        bannerAd.setAdUnitId(getString(R.string.banner_id));

                                                        BannerRequest adRequest = new BannerRequest.Builder().build();

                                                        bannerAd.setAdSize(PhotoEffectsPipApplication.getInstance().getAdManager().getAdSize());
                                                        bannerAd.loadAd(adRequest);
                                                        bannerAd.setAdListener(new BannerListener() {

                                                            @Override
                                                            public void onLoaded() {
                                                                super.onLoaded();
                                                                // The load can finish after the user has left, so
                                                                // the view is added only while the activity is still
                                                                // alive and not being recreated.
                                                                if (!isFinishing() && !isChangingConfigurations() && !isDestroyed()) {
                                                                    adContainer.removeAllViews();
                                                                    // Hiding the banner before adding it, then making it
                                                                    // visible with the slide-in animation, keeps it from
                                                                    // showing in place for a frame before the animation
                                                                    // starts.
                                                                    bannerAd.setVisibility(View.GONE);
                                                                    adContainer.addView(bannerAd);
                                                                    Animation animFadein = AnimationUtils.loadAnimation(getBaseContext(), R.anim.slide_bottom_in);
                                                                    animFadein.setStartOffset(0);

                                                                    bannerAd.startAnimation(animFadein);
                                                                    bannerAd.setVisibility(View.VISIBLE);
                                                                }
                                                            }
                                                        });
                                                    } else {
                                                        adContainer.setVisibility(View.GONE);
                                                    }
                                                }
                                            });

                                            // Banner Ad Code Ends

                                        } else {
                                            adContainer.setVisibility(View.GONE);
                                        }
                                    } else {
                                        adContainer.setVisibility(View.GONE);
                                    }
                                } else {
                                    // With no images, both the banner area and the grid are
                                    // replaced by the empty image.
                                    adContainer.setVisibility(View.GONE);
                                    emptyImage.setVisibility(View.VISIBLE);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on an io thread. It rebuilds creations from the MediaStore rows whose bucket name
     * equals AppPaths.folderName, newest first by date taken, storing each row's id and its
     * content URI. On API 30 and above the list is then reversed. Exceptions are logged and leave
     * whatever was added so far. The returned false is ignored by onNext.
     */
    private Boolean scanCreations(String ignored) {
        try {

            // The list is cleared so a repeated scan does not add its rows twice.
            creations.clear();
            String cols[] = {
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.WIDTH,
                    MediaStore.Images.Media.HEIGHT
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

                creations.clear();
                for (int i = 0; i < images.getCount(); i++) {
                    images.moveToPosition(i);
                    long id = images.getLong(images.getColumnIndex(MediaStore.Images.Media._ID));
                    // The content URI is built from the row id, so for example id 42 becomes the
                    // images collection URI followed by /42.
                    Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                    ShareMedia mediaObject = new ShareMedia();
                    mediaObject.setUri(uri.toString());
                    mediaObject.setId(id);
                    creations.add(mediaObject);
                }

                images.close();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // API 30 and over
                    Collections.reverse(creations);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // 400 is the request code used by the grid's share launch. Only RESULT_OK removes the
        // entry at selectedPosition, which shifts later items down one place.
        if (requestCode == 400) {
            if (resultCode == RESULT_OK) {

                try {
                    creations.remove(selectedPosition);
                    selectedPosition = -1;
                    creationsAdapter.notifyDataSetChanged();

                    // When the last image is removed, the empty image is shown over the now empty
                    // grid.
                    if (creationsAdapter.getCount() == 0) {
                        emptyImage.setVisibility(View.VISIBLE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {

        // The zoom transition is applied right after back closes the screen, so leaving uses the
        // same animation as entering.
        super.onBackPressed();

        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_my_creations);

        // The display metrics are handed to CreationsAdapter when the grid is built.
        displayMetrics = this.getResources().getDisplayMetrics();

        creationsGrid = findViewById(R.id.creations_gridview);
        emptyImage = findViewById(R.id.noImage);

        progressBar = findViewById(R.id.progress_bar);

        // The views above must be bound first, since the scan's callbacks use the progress bar,
        // grid and empty image.
        loadCreations();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // An album scan still running must not reach this screen once it is gone.
        disposables.dispose();

        // The banner is taken out of its container and destroyed. Both are null-checked because
        // the banner exists only if a scan finished and an ad was requested.
        try {
            if (adContainer != null) {
                adContainer.removeAllViews();
            }
            if (bannerAd != null) {
                bannerAd.destroy();
                bannerAd = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The home item goes through onBackPressed, so it plays the same transition as the back
        // key.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
