/*
 * Screen where the user reports credit gas prices for a station passed in the "biz" intent extra,
 * either by typing them into four price rows or by photographing a price sign. A camera photo is
 * written to a FileProvider URI, shown as a preview and read with ML Kit text recognition. Numeric
 * tokens become price strings that fill the regular, midgrade, premium and diesel rows in that
 * order. Submitting copies each row's Double tag into fields, starts task id 1, whose branch in
 * runTask sends the report, and finishes with RESULT_OK. Hardware back and the toolbar arrow both
 * go through setupClosingDialog.
 */
package com.pelnonix.android.gas.gas;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;
import com.pelnonix.android.gas.R;
import com.pelnonix.android.gas.YPContainerActivity;
import com.pelnonix.android.gas.data.Data;
import com.pelnonix.android.gas.data.GasStation;
import com.pelnonix.android.gas.enums.ToolbarLogScreen;
import com.pelnonix.android.gas.log.BPPLogging;
import com.pelnonix.android.gas.task.ReportPriceTask;
import com.pelnonix.android.gas.util.PhotoUtil;
import com.pelnonix.android.gas.view.GasPriceReportingListItem;
import com.pelnonix.android.gas.view.StickyBottomView;
import com.pelnonix.android.util.AppUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/* Allow the user to report the price to the backend */
public class ReportPriceActivity extends YPContainerActivity implements StickyBottomView.ScrollViewKeyboardListener,
                                                                 View.OnClickListener {

    private GasStation mStation;
    /**
     * Each field stays 0.0 when its row's tag is null at submit time, and that zero is passed to
     * the task as is.
     */
    private double mReportedPremiumPrice, mReportedMidPrice, mReportedRegularPrice, mReportedDieselPrice;
    /**
     * Raw list of recognized price strings such as "3.49". onResume resets it, and so does every
     * assignGasPrices call, so each photo starts from an empty list.
     */
    private ArrayList mKeyGasPrices;
    /**
     * Set when the activity object is constructed, not in onResume, so the elapsed time sent with
     * the report counts from construction.
     */
    private long mDisplayStartTime = System.currentTimeMillis();

    /**
     * Output location for the camera photo. onSaveInstanceState keeps it so the capture callback
     * can still read the file if the screen is recreated.
     */
    private Uri mImageUri;
    /**
     * Lets the toolbar back arrow take the same confirm-or-leave path as the hardware back key.
     */
    private final View.OnClickListener onBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setupClosingDialog();
        }

    };
    /**
     * Registered as a field initializer, so registration happens before the activity is started,
     * which the Activity Result API requires. The callback acts only on RESULT_OK.
     */
    ActivityResultLauncher startActivityResultForCameraCapture =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(), result -> {
                            if (result.getResultCode() == RESULT_OK) {
                                // The page name is switched only for this click log, then set back
                                // so later logs use the screen's usual name.
                                BPPLogging.getInstance().setBppPageName("use_photo");
                                BPPLogging.getInstance().logClick(this, findViewById(R.id.container_read_prices).getId(), mStation);
                                BPPLogging.getInstance().setBppPageName("report_prices");
                                findViewById(R.id.surfaceView).setVisibility(View.VISIBLE);
                                try {
                                    final Bitmap incomingBitmap;
                                    // Decodes the photo at mImageUri with sampling and rotation.
                                    // On IOException both the preview and text recognition are
                                    // skipped, while the focus clearing below still runs.
                                    incomingBitmap = PhotoUtil.handleSamplingAndRotationBitmap(this, mImageUri);
                                    ((ImageView)findViewById(R.id.surfaceView)).setImageBitmap(incomingBitmap);
                                    runTextRecognition();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                ((GasPriceReportingListItem)findViewById(R.id.gas_mip_regular)).mEditText.clearFocus();
                                ((GasPriceReportingListItem)findViewById(R.id.gas_mip_midgrade)).mEditText.clearFocus();
                                ((GasPriceReportingListItem)findViewById(R.id.gas_mip_premium)).mEditText.clearFocus();
                                ((GasPriceReportingListItem)findViewById(R.id.gas_mip_diesel)).mEditText.clearFocus();
                            }
                    });

    /**
     * Fills rows by list position: index 0 goes to regular, 1 to midgrade, 2 to premium and 3 to
     * diesel. For example ["3.49","3.89","4.19"] fills the first three rows and leaves diesel
     * untouched.
     */
    private void assignGasPrices(){
        if(mKeyGasPrices.size()>0)
            ((GasPriceReportingListItem) findViewById(R.id.gas_mip_regular)).setCapturedGasPrice(Double.parseDouble((String) mKeyGasPrices.get(0)));
        if(mKeyGasPrices.size()>1)
            ((GasPriceReportingListItem) findViewById(R.id.gas_mip_midgrade)).setCapturedGasPrice(Double.parseDouble((String) mKeyGasPrices.get(1)));
        if(mKeyGasPrices.size()>2)
            ((GasPriceReportingListItem) findViewById(R.id.gas_mip_premium)).setCapturedGasPrice(Double.parseDouble((String) mKeyGasPrices.get(2)));
        if(mKeyGasPrices.size()>3)
            ((GasPriceReportingListItem) findViewById(R.id.gas_mip_diesel)).setCapturedGasPrice(Double.parseDouble((String) mKeyGasPrices.get(3)));
        // Discarded after use, so a later photo never reuses these values.
        mKeyGasPrices = new ArrayList();
    }

    private void openCamera(){
        // The authority below must match the FileProvider declared in the manifest, or
        // getUriForFile throws.
        File photoFile = PhotoUtil.createImageFile(this,"GasHours.jpg");
        mImageUri = FileProvider.getUriForFile(this ,getPackageName() + ".provider", photoFile);
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,mImageUri);
        // The result arrives in the launcher callback declared above.
        startActivityResultForCameraCapture.launch(cameraIntent);
    }

    /**
     * Walks every block, then every line, then every element of the recognized text and collects
     * price-like tokens in reading order.
     */
    private void processTextRecognitionResult(Text texts) {
        List<Text.TextBlock> blocks = texts.getTextBlocks();
        if (blocks.size() == 0) {
            // With no blocks, the method returns before assignGasPrices, so no row changes.
            return;
        }
        // get each value
        for (int i = 0; i < blocks.size(); i++) {
            List<Text.Line> lines = blocks.get(i).getLines();
            for (int j = 0; j < lines.size(); j++) {
                List<Text.Element> elements = lines.get(j).getElements();
                for (int k = 0; k < elements.size(); k++) {
                    // Accepts optional digits, an optional dot, at least one digit and any
                    // trailing percent signs, so "3.49" and "349%" both match while "$3.49" does
                    // not.
                    if (elements.get(k).getText().matches("\\d*\\.?\\d+%*")) {
                        String gasPrice = elements.get(k).getText().replace("%", "");
                        // Strips every dot, so "3.49" and "349" both become "349".
                        gasPrice = gasPrice.replace(".","");
                        // No dot is left after the line above, so only the length decides the
                        // branch. "349" becomes "3.49", "3499" becomes "3.499", and "3" becomes
                        // "3.0".
                        if (!gasPrice.contains(".") && (gasPrice.length()>1)) {  // Gas price read by camera without "." is under 10
                            gasPrice = gasPrice.substring(0,1)+"."+gasPrice.substring(1);
                        } else if (!gasPrice.contains(".") && (gasPrice.length()==1)) {
                            gasPrice = gasPrice.substring(0,1)+".0";
                        }
                        // Keeps only strings longer than three characters, so "3.0" and "3.4" are
                        // dropped. A repeated price is added once, which shifts later prices onto
                        // earlier rows.
                        if (!mKeyGasPrices.contains(gasPrice) && gasPrice.length() > 3 ) {
                            mKeyGasPrices.add(gasPrice);
                        }
                    }
                }
            }
        }
        // Runs even when nothing was collected; with an empty list, no row is set.
        assignGasPrices();
    }


    /**
     * Reads the photo again from mImageUri and runs recognition asynchronously. On success the
     * rows are filled; on failure the error is only printed.
     */
    private void runTextRecognition() {
        InputImage image;
        try {
            image = InputImage.fromFilePath(getApplicationContext(), mImageUri);
        } catch (IOException e) {
            e.printStackTrace();
            image = null;
        }
        TextRecognizer recognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS);
                recognizer.process(image)
                .addOnSuccessListener(
                        texts ->processTextRecognitionResult(texts))
                .addOnFailureListener(
                        Throwable::printStackTrace);

    }


    /* checking if the user has entered a price */
    private void setupClosingDialog () {
        // A null tag on a row means no price was entered there. If all four are null, the screen
        // closes with no prompt.
        if(findViewById(R.id.gas_mip_regular).getTag() == null &&
                findViewById(R.id.gas_mip_midgrade).getTag() == null &&
                findViewById(R.id.gas_mip_premium).getTag() == null &&
                findViewById(R.id.gas_mip_diesel).getTag() == null){
            finish();
        }
        else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("You have not submitted a gas price yet.")
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        // Leaving discards the entries: the result is RESULT_CANCELED, then
                        // onSoftBackPressed runs before finish.
                        public void onClick(DialogInterface dialog, int id) {
                            Intent iData = new Intent();
                            setResult(RESULT_CANCELED, iData);
                            onSoftBackPressed();
                            finish();
                        }
                    })
                    .setNegativeButton("Go back", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Closes only the dialog, so the user stays on the screen with the
                            // entries intact.
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.setTitle("Do you want to leave?");
            alert.show();
        }
    }

    /**
     * Called from onResume, so the station header, the four rows and the button listeners are set
     * up again on every resume.
     */
    private void setupGasBusinessCard() {
        ((TextView)findViewById(R.id.bpp_business_title)).setText(mStation.name);

        // The chain logo loads only when a non-empty image path exists; otherwise the logo view
        // keeps its layout default.
        if(!TextUtils.isEmpty(mStation.chainImagePath)) {
            Glide.with(this).load(mStation.chainImagePath).into(((ImageView) findViewById(R.id.bpp_gas_station_logo)));
        }

        ((TextView)findViewById(R.id.gas_mip_report_price_label)).setText(Html.fromHtml("Please report <b>credit</b> prices."));
        ((GasPriceReportingListItem)findViewById(R.id.gas_mip_regular)).setData(mStation, "regular", this);
        ((GasPriceReportingListItem)findViewById(R.id.gas_mip_midgrade)).setData(mStation, "midgrade", this);
        ((GasPriceReportingListItem)findViewById(R.id.gas_mip_premium)).setData(mStation, "premium", this);
        ((GasPriceReportingListItem)findViewById(R.id.gas_mip_diesel)).setData(mStation, "diesel", this);

        // Clicks on submit and on the camera button both reach onClick in this activity.
        findViewById(R.id.gas_price_submit).setOnClickListener(this);
        findViewById(R.id.gas_visual_reader).setOnClickListener(this);
    }

    /**
     * Reports true while any of the four price fields has focus. It answers the sticky bottom
     * view's keyboard listener query.
     */
    @Override
    public boolean isEditTextFocused() {
         return ((GasPriceReportingListItem)findViewById(R.id.gas_mip_regular)).mEditText.isFocused()
         ||((GasPriceReportingListItem)findViewById(R.id.gas_mip_midgrade)).mEditText.isFocused()
         ||((GasPriceReportingListItem)findViewById(R.id.gas_mip_premium)).mEditText.isFocused()
         ||((GasPriceReportingListItem)findViewById(R.id.gas_mip_diesel)).mEditText.isFocused();
    }

    @Override
    public void onBackPressed() { setupClosingDialog(); }

    /**
     * Dispatches on the clicked view's id. The report-correct view only enables submit; the other
     * two ids send the report or open the camera.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.gas_price_report_correct)
            findViewById(R.id.gas_price_submit).setEnabled(true);
        else if(v.getId() == R.id.gas_price_submit){
            // Each row's tag is a Double. A row without a tag leaves its field at its earlier
            // value, which is 0.0 unless an earlier submit set it.
            if (findViewById(R.id.gas_mip_regular).getTag() != null)
                mReportedRegularPrice = (Double) findViewById(R.id.gas_mip_regular).getTag();
            if (findViewById(R.id.gas_mip_midgrade).getTag() != null)
                mReportedMidPrice = (Double) findViewById(R.id.gas_mip_midgrade).getTag();
            if (findViewById(R.id.gas_mip_premium).getTag() != null)
                mReportedPremiumPrice = (Double) findViewById(R.id.gas_mip_premium).getTag();
            if (findViewById(R.id.gas_mip_diesel).getTag() != null)
                mReportedDieselPrice = (Double) findViewById(R.id.gas_mip_diesel).getTag();

            BPPLogging.getInstance().logClick(this, v.getId(), mStation);
            // Task id 1 matches the only branch in runTask. The activity sets RESULT_OK and
            // finishes right after, without waiting for the task to complete.
            execBG(1);
            Intent iData = new Intent();
            setResult(Activity.RESULT_OK, iData);
            finish();
        }
        else if(v.getId() == R.id.gas_visual_reader) {
            BPPLogging.getInstance().logClick(this, v.getId(), mStation);
            // On Android M and above, a missing camera or storage permission triggers a request,
            // with code 1000, for the camera permission alone. Otherwise the camera opens at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED
                    || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED)) {
                String[] requestPermissionCodes = {Manifest.permission.CAMERA};
                requestPermissions(requestPermissionCodes, 1000);
            }
            else
                openCamera();

        }
}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_gas_price);

        // The station from "biz" is required later for the header, the logging and the report's
        // id.
        mStation = getIntent().getParcelableExtra("biz");
        BPPLogging.getInstance().setBppPageName("report_prices");
        // A screen recreated while the camera was open reads the photo back from the same URI.
        if (savedInstanceState != null) {
            // Restores the photo URI so a capture that finished during recreation can still be
            // decoded.
            mImageUri = savedInstanceState.getParcelable("imageUri");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("imageUri", mImageUri);
    }

    @Override
    protected void onPause () {
        super.onPause();
        // Hides the soft keyboard so it does not stay open while the screen is in the background.
        AppUtil.hideVirtualKeyboard(this, findViewById(R.id.bpp_main_page_scroll_view));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Opens the camera only for request 1000 when the first result, the camera permission, was
        // granted.
        if(requestCode == 1000 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
               openCamera();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Toolbar actionBarToolbar = getActionBarToolbar();
        showToolbarDefaultItems(false);
        // Tags the toolbar with MIP_BUSINESS_DETAIL, whose toString is "MIP_business_detail".
        actionBarToolbar.setTag(R.id.toolbar_log_screen_enum, ToolbarLogScreen.MIP_BUSINESS_DETAIL);
        enableToolbarWhiteBackButton(true, onBackClickListener);
        Toolbar.LayoutParams toolbarLayoutParams = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.WRAP_CONTENT);
        int leftRightMargin = (int) getResources().getDimension(R.dimen.search_box_left_right_margin);
        toolbarLayoutParams.setMarginEnd(leftRightMargin);
        actionBarToolbar.setTitle("Report Prices");
        actionBarToolbar.setTitleTextColor(Color.WHITE);
        setupGasBusinessCard();
        // Starts each resume with an empty list of recognized prices.
        mKeyGasPrices = new ArrayList();
    }

    @Override
    public void runTask(final int taskId, final Object... args) {
        // Builds and runs the report for task id 1; any other id does nothing.
        if(taskId == 1) {
            ReportPriceTask task = new ReportPriceTask(this);
            // Sends the "credit" price type, matching the on-screen label. Grades that were not
            // entered go out as 0.0.
            task.setPrices("credit", mReportedRegularPrice, mReportedMidPrice, mReportedPremiumPrice, mReportedDieselPrice);
            // The device location is attached only when the session has one.
            if (Data.appSession().getLastDeviceLocation() != null)
                task.setDeviceLocation(Data.appSession().getLastDeviceLocation().getLatitude(), Data.appSession().getLastDeviceLocation().getLongitude());
            task.setYPId(mStation.impression.ypId);
            // Milliseconds from activity construction to submit. For example, a start at 10,000
            // and a submit at 55,000 sends 45,000.
            task.setTimeFromViewToSubmit(System.currentTimeMillis() - mDisplayStartTime);
            try {
                task.execute();
            } catch (Exception e) {
            }
        }
    }

}
