/*
 * Shows a two-column grid of the frame images in MaskResources.iconIds, with up to three
 * full-width native ad rows spliced into the list, and turns a tapped frame into a picked and
 * cropped photo for PipActivity. The items list is shared by onCreate, the adapter and the ad
 * callbacks, and holds Integer frame ids plus ad slots that contain -1, null or a NativeAd. Ad
 * slots are inserted in onCreate when a cached ad or a network is available, or otherwise later
 * from getItemViewType. Tapping a frame sets PipActivity.initialFrame and opens GalleryActivity.
 * The picked image is copied into tempFile and sent to CropImage, and a successful crop opens
 * PipActivity with tempFile's path.
 */
package galsavio.photo_effects_pip.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ads.NativeAdCache;
import galsavio.photo_effects_pip.AppPaths;
import galsavio.photo_effects_pip.MaskResources;
import galsavio.photo_effects_pip.PhotoEffectsPipApplication;
import galsavio.photo_effects_pip.R;
import galsavio.photo_effects_pip.crop.CropImage;
import galsavio.photo_effects_pip.custom_gallery.GalleryActivity;

import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.ads.nativead.NativeAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;

import util.NetworkUtils;

import com.bumptech.glide.Glide;

public class Frames_Activity extends androidx.appcompat.app.AppCompatActivity {

    /**
     * onActivityResult also handles the literal request codes 40 and 1, besides these two.
     */
    private int requestPick = 100;
    private int requestCrop = 101;

    private File tempFile;

    private Integer[] frameIds;

    private int outputSize;

    private ArrayList<Object> items = new ArrayList<Object>();

    private FrameAdapter adapter;

    private NativeAd nativeAd;

    private int cellWidth;
    private int cellHeight;

    private RelativeLayout.LayoutParams cellParams;

    /**
     * These are positions after insertion in this order. Inserting at 8, then 17, then 26 leaves
     * eight frames before each ad row, e.g. positions 9 to 16 hold frames 8 to 15. The third
     * insert needs at least 24 frame ids, or ArrayList.add throws IndexOutOfBoundsException.
     */
    private int firstAdIndex = 8;
    private int secondAdIndex = 17;
    private int thirdAdIndex = 26;
    private NativeAdCache nativeAdCache;

    private final ArrayList<NativeAd> loadedAds = new ArrayList<>();

    /**
     * The copy runs in 1024-byte chunks until read returns -1; neither stream is closed here, so
     * the caller owns both.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];
        int bytesRead;

        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    private void openGallery() {
        try {
            startActivityForResult(new Intent(Frames_Activity.this.getApplicationContext(), GalleryActivity.class), requestPick);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs as the loadNativeAd callback. Each stored ad is kept in loadedAds so that onDestroy can
     * destroy it.
     */
    private void storeAd(int index, NativeAd ad) {
        try {
            // An ad that arrives after the screen is going away is not stored; destroy() is called on it
            // instead.
            if (isDestroyed() || isFinishing() || isChangingConfigurations()) {
                ad.destroy();
                return;
            }

            loadedAds.add(ad);

            // Replaces the placeholder at index, put there by onCreate or getItemViewType(), with the freshly
            // loaded ad.
            items.set(index, loadedAds.get(loadedAds.size() - 1));
            adapter.notifyItemChanged(index);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadAdAt(int index) {
        PhotoEffectsPipApplication.getInstance().getAdManager().loadNativeAd(getString(R.string.native_ad_unit), ad -> storeAd(index, ad));
    }

    /**
     * Puts the one cached ad into the slot, so all three slots show the same ad until storeAd
     * replaces each one with its own load.
     */
    private void showAdAt(int index) {
        if (nativeAd != null) {
            items.set(index, nativeAd);
            adapter.notifyItemChanged(index);
        }
    }

    /**
     * CropImage reads the source from tempFile's path and is given a 2:3 aspect, with outputX and
     * outputY both set to outputSize.
     */
    private void startCrop() {
        Intent intent = new Intent(getApplicationContext(), CropImage.class);

        intent.putExtra("image-path", tempFile.getPath());
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 2);
        intent.putExtra("aspectY", 3);
        intent.putExtra("outputX", outputSize);
        intent.putExtra("outputY", outputSize);

        startActivityForResult(intent, requestCrop);
    }

    /**
     * densityDpi / 160 is the scale from dp to pixels; e.g. 250 dp at 480 dpi gives 250 × 3 = 750
     * px, and the cast truncates any fraction.
     */
    public int dpToPx(float value, Context context) {
        return (int) (value * (context.getResources().getDisplayMetrics().densityDpi / 160f));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful result for request 40 closes this screen without any other handling.
        if (resultCode == RESULT_OK && requestCode == 40) {
            finish();
            return;
        }

        if (requestCode == requestPick && resultCode == RESULT_OK && data != null) {
            try {
                Uri photoUri = data.getData();

                // try-with-resources closes both streams. Any failure, including a null Uri, is
                // swallowed and crop is not started.
                try (InputStream input = getContentResolver().openInputStream(photoUri);
                     FileOutputStream fos = new FileOutputStream(tempFile)) {
                    copyStream(input, fos);
                }

                startCrop();

            } catch (Exception ignored) {
			
			}

            return;
        }

        // tempFile first becomes the source directory and is then narrowed to temp.jpg inside it;
        // if no such file exists, it stays the directory.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            tempFile = new File(AppPaths.getAppDirectory(getApplicationContext()) + "/Photo Effects Pip/source file/");

            for (File file : tempFile.listFiles()) {
                if (file.getName().equals("temp.jpg")) {
                    tempFile = file;
                    break;
                }
            }

            startCrop();

        } else if (requestCode == requestCrop && resultCode == RESULT_OK) {
            // This activity stays open beneath PipActivity.
            Intent intent = new Intent(getApplicationContext(), PipActivity.class);
            intent.putExtra("path", tempFile.getPath());

            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity; overridePendingTransition then
        // replaces the exit animation with the zoom pair.
        super.onBackPressed();
        finish();

        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.sample);

        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            this.setTitle("Select Photo Effects Pip");
        }

        nativeAdCache = PhotoEffectsPipApplication.getInstance().getAdManager().getNativeAdCache();
        if (nativeAdCache != null) {
            nativeAd = nativeAdCache.getAd();
        }

        // These params are applied only to ad containers: full width, 250 dp tall, with 30 px
        // margins on every side.
        cellParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dpToPx(250f, getApplicationContext()));
        cellParams.setMargins(30, 30, 30, 30);

        // Frame cells are half the screen's width and half its height in pixels, whatever the
        // orientation.
        cellWidth = getResources().getDisplayMetrics().widthPixels / 2;
        cellHeight = getResources().getDisplayMetrics().heightPixels / 2;

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            tempFile = new File(AppPaths.getAppDirectory(getApplicationContext()), "temp_photo.jpg");
        } else {
            tempFile = new File(getFilesDir(), "temp_photo.jpg");
        }

        PackageManager pm = getApplicationContext().getPackageManager();

        pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
        pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);

        frameIds = MaskResources.iconIds;

        // Before any ad slot is added, items holds exactly frameIds.length entries, and
        // getItemViewType relies on that to detect missing slots.
        Collections.addAll(items, frameIds);

        RecyclerView listView = findViewById(R.id.oneframe);
        listView.setHasFixedSize(true);

        int gridColumns = 2;
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(Frames_Activity.this, gridColumns);
        // Frame rows take one of the two columns and ad rows span both; any other type returns -1.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch (adapter.getItemViewType(position)) {
                    case 0: {
                        return 1;
                    }
                    case 1: {
                        return gridColumns;
                    }
                }

                return -1;
            }
        });

        listView.setLayoutManager(gridLayoutManager);

        adapter = new FrameAdapter();
        listView.setAdapter(adapter);

        // With a cached ad, the -1 placeholders are at once replaced by that ad, and fresh loads
        // are requested to replace them through storeAd.
        if (nativeAd != null) {
            items.add(firstAdIndex, -1);
            items.add(secondAdIndex, -1);
            items.add(thirdAdIndex, -1);

            showAdAt(firstAdIndex);
            showAdAt(secondAdIndex);
            showAdAt(thirdAdIndex);

            loadAdAt(firstAdIndex);
            loadAdAt(secondAdIndex);
            loadAdAt(thirdAdIndex);

        } else {
            // With no cached ad, null placeholders go in only when online; offline, the grid holds
            // frames alone until getItemViewType adds slots.
            if (NetworkUtils.isNetworkAvailable(Frames_Activity.this)) {
                items.add(firstAdIndex, null);
                items.add(secondAdIndex, null);
                items.add(thirdAdIndex, null);

                loadAdAt(firstAdIndex);
                loadAdAt(secondAdIndex);
                loadAdAt(thirdAdIndex);
            }
        }

        listView.scrollToPosition(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Only references are dropped for the cached ad; destroy() is called only on ads kept in
        // loadedAds.
        try {
            if (nativeAdCache != null) {
                nativeAdCache = null;
            }

            if (nativeAd != null) {
                nativeAd = null;
            }

            for (NativeAd ad : loadedAds) {
                ad.destroy();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private class FrameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        FrameAdapter() {
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            // Once nativeAd is set, the three slot positions are typed as ads whatever they
            // currently hold.
            if (nativeAd != null) {
                return position == firstAdIndex || position == secondAdIndex || position == thirdAdIndex ? 1 : 0;
            }

            if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                return 0;
            }

            // Ad slots not inserted yet: add placeholders and request ads for them
            if (getItemCount() == frameIds.length) {
                // Checking getItemCount() against frameIds.length means the slots are inserted only once.
                items.add(firstAdIndex, null);
                items.add(secondAdIndex, null);
                items.add(thirdAdIndex, null);

                loadAdAt(firstAdIndex);
                loadAdAt(secondAdIndex);
                loadAdAt(thirdAdIndex);
                // This runs during layout, when the list can't be notified, so it is notified on
                // the next pass that the items moved.
                getWindow().getDecorView().post(this::notifyDataSetChanged);
            }

            // Slot positions that still hold null are typed as ads, and onBindViewHolder leaves
            // their container empty until storeAd fills them.
            return position == firstAdIndex || position == secondAdIndex || position == thirdAdIndex ? 1 : 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // A view type other than 0 or 1 returns null.
            RecyclerView.ViewHolder holder = null;

            switch (viewType) {
                case 0: {
                    // The row is inflated without a parent, so the explicit cell-sized
                    // LayoutParams set its size.
                    View view = LayoutInflater.from(Frames_Activity.this).inflate(R.layout.gridview_row, null);
                    view.setLayoutParams(new ViewGroup.LayoutParams(cellWidth, cellHeight));

                    holder = new FrameViewHolder(view);
                    break;
                }

                case 1: {
                    View view = LayoutInflater.from(Frames_Activity.this).inflate(R.layout.grid_ad_view, null);
                    holder = new AdViewHolder(view);
                    break;
                }
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // A fresh ad_unified view is inflated on every bind and swapped into the container,
            // replacing whatever it held.
            if (getItemViewType(position) == 1) {
                AdViewHolder adHolder = (AdViewHolder) holder;
                View view = getLayoutInflater().inflate(R.layout.ad_unified, null);
                NativeAdView adView = view.findViewById(R.id.ad);

                if (items.get(position) != null) {
                    // The bound ad becomes nativeAd, so from then on getItemViewType() treats the three slot
                    // positions as ads.
                    nativeAd = (NativeAd) items.get(position);

                    if (nativeAd != null) {
                        PhotoEffectsPipApplication.getInstance().getAdManager().populateNativeAdView(nativeAd, adView, false);

                        adHolder.adContainer.removeAllViews();

                        adHolder.adContainer.addView(view);
                        adHolder.adContainer.setLayoutParams(cellParams);
                        adHolder.adContainer.invalidate();
                    }
                }

            } else {
                try {
                    FrameViewHolder fHolder = (FrameViewHolder) holder;

                    // Glide loads the boxed resource id straight from items, with a 10% thumbnail
                    // shown first.
                    Glide.with(getApplicationContext()).load(items.get(position)).thumbnail(0.1f).into(fHolder.frameImage);

                    // The listener keeps the bound position. With ads inserted, position 20 is
                    // neither below 8 nor below 17 but is below 26, so frame 20 − 2 = 18 is
                    // chosen, matching positions 18 to 25 holding frames 16 to 23.
                    fHolder.frameImage.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            // Map the list position back to the frame index, skipping ad slots
                            PipActivity.initialFrame = adapter.getItemCount() == frameIds.length | position < firstAdIndex ? position : position < secondAdIndex ? position - 1 : position < thirdAdIndex ? position - 2 : position - 3;
                            openGallery();
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Holds the FrameLayout into which each bind places a newly populated ad view.
     */
    private class AdViewHolder extends RecyclerView.ViewHolder {

        private FrameLayout adContainer;

        AdViewHolder(View itemView) {
            super(itemView);
            adContainer = itemView.findViewById(R.id.popup_adplaceholder);
        }
    }

    /**
     * Holds the ImageView that shows a frame's thumbnail and takes the tap.
     */
    private class FrameViewHolder extends RecyclerView.ViewHolder {

        ImageView frameImage;

        FrameViewHolder(View itemView) {
            super(itemView);
            this.frameImage = itemView.findViewById(R.id.newtag);
        }
    }
}
