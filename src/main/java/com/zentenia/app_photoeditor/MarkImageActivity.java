/*
 * Lets the user mark regions on a downscaled copy of a chosen photo, stretch or squeeze those
 * regions, and save the result as a PNG for ChooseProcessingActivity. Both stages share one
 * screen. MarkImageView collects the marks, and the first press of next turns them into percent
 * points in the static points field. That press then swaps in StretchView with the same mBitmap,
 * and the seek bar drives its factor. When StretchView is already visible, next runs SaveTask
 * instead. The photo path comes from the intent's uris extra, or else from the path stored earlier
 * in the Warp preferences.
 */
package com.zentenia.app_photoeditor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.flurry.android.FlurryAgent;
import com.milavia.photo.apps.plasticsurgeryfacewarp.R;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zentenia.ad.Banner;
import com.zentenia.core.Utils;
import com.zentenia.lib.ExceptionHandler;
import com.zentenia.lib.MarketingHelper;
import com.zentenia.lib.SettingsHelper;
import com.zentenia.ui.BaseActivity;
import com.zentenia.util.Consent;
import com.zentenia.views.MarkImageView;
import com.zentenia.views.StretchView;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class MarkImageActivity extends BaseActivity {

    /**
     * Extra key for a Parcelable array of Uris; SaveTask sends its output to the next activity
     * under the same key string.
     */
    public static final String INTENT_PARAM_URIS = "uris";

    /**
     * Local paths resolved from the incoming Uris, in order; only the first entry is ever shown or
     * stored, and initData clears the list for each intent.
     */
    private ArrayList<String> originalFileNames = new ArrayList<String>();

    /**
     * True until the first window focus builds the preview; after that, onNewIntent and
     * onBackPressed rebuild it themselves.
     */
    private boolean firstStart = true;

    /**
     * Downscaled preview owned here: createAndConfigurePreview recycles the previous one before
     * loading, and next hands this same object to StretchView.
     */
    public Bitmap mBitmap;

    private ImageView back;

    private ImageView next;

    private ImageView toolSqueeze;

    private ImageView toolStretch;

    private ImageView imgLockScreen;

    private ProgressBar bar;

    private MarkImageView markImageView;

    private StretchView stretchView;

    private SeekBar scaleFactor;

    // Squeeze marks in MarkImageView's horizontal mode, stretch in its vertical one.
    public static int mode = MarkImageView.DIRECTION_MODE_HORIZONTAL;

    /**
     * Container of the tool buttons, hidden during the stretch stage and shown again when back
     * returns to marking.
     */
    private View buttons;

    /**
     * Set from the start_from_camera extra on each intent; decides where back from the marking
     * stage goes.
     */
    private boolean returnToCameraActivity = false;

    /**
     * Marks as percentages of the image, refreshed on each press of next and read by the seek bar
     * listener on every change.
     */
    public static List<Float> points;

    private AdView adView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views and listeners are set up before initData, but the preview is not built here;
        // onWindowFocusChanged builds it on first focus.
        initViews();
        initData(getIntent());

        if (!IsAdsHidden()) {
            Banner.show(this);
            Banner.loadBanner(this,
                    1,
                    getString(R.string.adUnitIdInterstitial),
                    false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only redraws the marker view on return to the foreground; no bitmap is reloaded.
        markImageView.invalidate();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // firstStart is already false, so the preview of the new photo is rebuilt here: by leaving
        // the stretch stage as back does, or in place with the selected tool kept.
        initData(intent);
        if (stretchView.getVisibility() == View.VISIBLE) {
            onBackPressed();
        } else {
            int m = markImageView.getMode();
            createAndConfigurePreview(originalFileNames.get(0));
            markImageView.setMode(m);
        }
        // The base call comes after the preview work; it does not replace getIntent, which still
        // returns the intent that created the activity.
        super.onNewIntent(intent);
    }

    /**
     * Looks up every view, requests the banner ad, and installs listeners for back, next, the seek
     * bar and both tools, ending with squeeze selected.
     */
    private void initViews() {
        back = (ImageView) findViewById(R.id.activity_document_touch_back);
        next = (ImageView) findViewById(R.id.activity_document_touch_next);
        toolSqueeze = (ImageView) findViewById(R.id.toolSqueeze);
        toolStretch = (ImageView) findViewById(R.id.toolStretch);
        imgLockScreen = (ImageView) findViewById(R.id.imgLockScreen);
        bar = (ProgressBar) findViewById(R.id.activity_document_touch_bar);
        markImageView = (MarkImageView) findViewById(R.id.markImageView);
        stretchView = (StretchView) findViewById(R.id.stretchView);
        scaleFactor = (SeekBar) findViewById(R.id.scaleFactor);
        buttons = findViewById(R.id.buttons);

        // app ads
        adView = (AdView) findViewById(R.id.adView);
        if (!IsAdsHidden()) {
            adView.setVisibility(View.VISIBLE);
            // AdMob network extras: a G content rating is requested when the use_ads_rating_g
            // resource is true.
            final Bundle extras = new Bundle();
            if (getResources().getBoolean(R.bool.use_ads_rating_g)) {
                extras.putString("max_ad_content_rating", "G");
            }
            int consentType = Consent.getConsentType(this);
            // Consent to non-personalized ads only adds npa=1.
            if (Consent.CONSENT_TYPE_ACCEPTED_ONLY_NPA == consentType) {
                extras.putString("npa", "1");
            }
            // The request carries the extras for AdMobAdapter, and addTestDevice registers one
            // device to receive test ads.
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("DC4AB5AE136856FEB875540DC4B53B8C")
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
            adView.loadAd(adRequest);
        }

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On every press, in either stage, points is refreshed from the marker and its
                // bitmaps are disposed before the stage is chosen.
                points = markImageView.getPercentPoints();
                markImageView.disposeBitmaps();
                // An invisible StretchView means the marking stage, so this press switches to
                // stretching; otherwise the result is saved.
                if (stretchView.getVisibility() == View.INVISIBLE) {
                    markImageView.setVisibility(View.INVISIBLE);
                    stretchView.setVisibility(View.VISIBLE);
                    stretchView.setBitmap(mBitmap);
                    scaleFactor.setVisibility(View.VISIBLE);
                    // Progress 50 maps to a factor of 50 / 100 + 0.5 = 1.0 in the listener below.
                    scaleFactor.setProgress(50);
                    buttons.setVisibility(View.INVISIBLE);
                } else {
                    new SaveTask().execute();
                }
            }
        });

        scaleFactor.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Factor = progress / 100 + 0.5, so progress 0 gives 0.5, 50 gives 1.0 and 100
                // gives 1.5; the boolean is true while the squeeze tool (horizontal mode) is
                // selected.
                stretchView.setStretchFactor(points, mode == MarkImageView.DIRECTION_MODE_HORIZONTAL, (progress / 100f) + 0.5f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // The mode is static and would keep the value of an earlier instance, so it is reset to
        // horizontal on each creation.
        mode = MarkImageView.DIRECTION_MODE_HORIZONTAL;

        toolSqueeze.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mode = MarkImageView.DIRECTION_MODE_HORIZONTAL;
                toolSqueeze.setBackgroundResource(R.drawable.thin_on);
                toolStretch.setBackgroundResource(R.drawable.tall_off);
                markImageView.setMode(mode);
            }
        });

        toolStretch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mode = MarkImageView.DIRECTION_MODE_VERTICAL;
                toolSqueeze.setBackgroundResource(R.drawable.thin_off);
                toolStretch.setBackgroundResource(R.drawable.tall_on);
                markImageView.setMode(mode);
            }
        });

        // The starting highlight matches the horizontal mode set above.
        toolSqueeze.setBackgroundResource(R.drawable.thin_on);
        toolStretch.setBackgroundResource(R.drawable.tall_off);
    }

    /**
     * Resolves each Uri to a file path through MediaStore's DATA column, using Uri.getPath when
     * the query returns no cursor. It then stores the first path in the Warp preferences. Without
     * the extra, that stored path is read back, so the activity reopens the last photo.
     */
    private void initData(Intent intent) {
        originalFileNames.clear();
        Parcelable[] arrUri = intent.getParcelableArrayExtra(INTENT_PARAM_URIS);
        returnToCameraActivity = intent.getBooleanExtra("start_from_camera", false);
        if (arrUri != null) {
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            for (Parcelable uriParcelable : arrUri) {
                Uri uri = (Uri) uriParcelable;
                Cursor cursor = managedQuery(uri, filePathColumn, null, null, null);
                if (cursor != null) {
                    int column_index = cursor
                            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    // Only the first row is read, giving one path per Uri.
                    cursor.moveToFirst();
                    originalFileNames.add(cursor.getString(column_index));
                } else {
                    originalFileNames.add(uri.getPath());
                }
            }

            SharedPreferences shp = getSharedPreferences("Warp", MODE_PRIVATE);
            SharedPreferences.Editor ed = shp.edit();
            // Only the first path is stored, under the key originalFileNames.
            ed.putString("originalFileNames", originalFileNames.get(0));
            ed.commit();
        } else {
            SharedPreferences shp = getSharedPreferences("Warp", MODE_PRIVATE);
            originalFileNames.add(shp.getString("originalFileNames", ""));
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // This callback runs on every focus change, but the flag limits the preview build to the
        // first one.
        if (firstStart) {
            createAndConfigurePreview(originalFileNames.get(0));
            firstStart = false;
        }
    }

    @Override
    public void onBackPressed() {
        // From the stretch stage, back returns to marking and rebuilds the preview, because next
        // disposed the marker's bitmaps. From the marking stage it leaves the activity.
        if (stretchView.getVisibility() == View.VISIBLE) {
            markImageView.setVisibility(View.VISIBLE);
            // The tool mode is read before the preview is rebuilt and applied again afterwards.
            int m = markImageView.getMode();
            stretchView.setVisibility(View.INVISIBLE);
            scaleFactor.setVisibility(View.INVISIBLE);
            createAndConfigurePreview(originalFileNames.get(0));
            buttons.setVisibility(View.VISIBLE);
            markImageView.setMode(m);
        } else {
            if (returnToCameraActivity) {
                // Goes back to the camera preview when started from there, otherwise to the home
                // screen class that SplashActivity reports; finish ends this activity either way.
                startActivity(new Intent(this, CameraPreviewActivity.class));
            } else {
                startActivity(new Intent(this, SplashActivity.getHomeScreenClass(getApplicationContext())));
            }
            finish();
        }
    }

    /**
     * Ads are hidden when the show_ads resource is false. Otherwise they are hidden when the
     * package name contains full, the remove_ads setting is on, or MarketingHelper reports a trial
     * period.
     */
    public boolean IsAdsHidden() {
        if (!getResources().getBoolean(R.bool.show_ads)) {
            return true;
        }
        boolean result = false;
        if (isFullVersion() || SettingsHelper.getBoolean(this, "remove_ads", false)
                || MarketingHelper.isTrialPeriod(this)) {
            result = true;
        }
        return result;
    }

    @Override
    protected boolean isFullVersion() {
        // Any package name containing the substring full counts as the full version.
        return getPackageName().contains("full");
    }

    /**
     * Display height in pixels; createAndConfigurePreview falls back to it while markImageView
     * still measures 0.
     */
    public int getProcImageViewHeight() {
        return getWindowManager().getDefaultDisplay().getHeight();
    }

    public int getProcImageViewWidth() {
        return getWindowManager().getDefaultDisplay().getWidth();
    }

    /**
     * Decodes fileName as a thumbnail sized to markImageView and installs it as the warp bitmap.
     * Any exception is printed, logged as a CreateAndConfigurePreviewError event and passed to
     * ExceptionHandler.
     */
    private void createAndConfigurePreview(String fileName) {
        try {
            // The previous preview is recycled before the new one is decoded; the isRecycled check
            // stops a repeat call from recycling it twice.
            if (mBitmap != null && !mBitmap.isRecycled()) {
                mBitmap.recycle();
            }
            int w = markImageView.getWidth();
            int h = markImageView.getHeight();
            // Each side falls back separately: a 1080 by 0 view on a 1080 by 1920 display asks for
            // 1080 by 1920.
            mBitmap = Utils.getThumbnailFromPath(fileName, w > 0 ? w : getProcImageViewWidth(), h > 0 ? h
                    : getProcImageViewHeight());
            markImageView.setWarpBitmap(mBitmap);
        } catch (Exception e) {
            e.printStackTrace();
            FlurryAgent.logEvent("CreateAndConfigurePreviewError");
            new ExceptionHandler(e, "CreateAndConfigurePreviewError");
        }
    }

    @Override
    protected String getFlurryKey() {
        return getString(R.string.flurryApiKey);
    }

    @Override
    protected void onDestroy() {
        // Any Throwable from disposing the marker's bitmaps is swallowed, so teardown goes on.
        super.onDestroy();
        try {
            markImageView.disposeBitmaps();
        } catch (Throwable ex) {

        }
    }

    /**
     * All three layout hooks return activity_markimage, so the screen is the same in either
     * orientation.
     */
    @Override
    protected int getLandscapeLayout() {
        return R.layout.activity_markimage;
    }

    @Override
    protected int getPortraitLayout() {
        return R.layout.activity_markimage;
    }

    @Override
    protected int getRootLayout() {
        return R.layout.activity_markimage;
    }

    /**
     * Writes StretchView's stretched bitmap to a new PNG in the photoFolder directory off the main
     * thread. It then opens ChooseProcessingActivity with that file and finishes this activity.
     */
    public class SaveTask extends AsyncTask<Void, Integer, Void> {

        /**
         * The path is fixed when the task is constructed, so doInBackground and onPostExecute use
         * the same file name.
         */
        String outputPath = Utils.getFullFileName(getApplicationContext().getString(R.string.photoFolder), "png");

        @Override
        protected Void doInBackground(Void... params) {

            try {

                OutputStream outputStream = new FileOutputStream(outputPath);
                // PNG is lossless, so compress ignores the quality value of 100.
                stretchView.getStretchBitmap().compress(Bitmap.CompressFormat.PNG, 100, outputStream);

                try {
                    outputStream.flush();
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } catch (FileNotFoundException e) {
                // A failed write cancels the task, so onCancelled runs in place of onPostExecute
                // and the stretch stage stays.
                e.printStackTrace();
                cancel(false);
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // self() supplies the activity as Context, because inside the task this names the
            // AsyncTask.
            Intent chooseProcessing = new Intent(self(), ChooseProcessingActivity.class);
            List<Uri> uris = new ArrayList<Uri>();
            // The plain file path becomes a Uri with no scheme, sent as a one-element array under
            // the uris key.
            uris.add(Uri.parse(outputPath));
            chooseProcessing.putExtra("uris", uris.toArray(new Uri[uris.size()]));
            chooseProcessing.putExtra("start_markimage_activity", true);
            startActivity(chooseProcessing);
            // Finishing removes this screen from the back stack, so back from the next screen does
            // not return here.
            finish();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {

        }
    }

    /**
     * Returns the activity itself, for inner classes where this refers to the inner object.
     */
    private Context self() {
        return this;
    }
}
