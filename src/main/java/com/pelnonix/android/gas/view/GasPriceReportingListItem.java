/*
 * Shows one fuel grade's current price for a station and lets the user either confirm it or type a
 * replacement, keeping the result in the view's tag. The tag holds the station's own price after a
 * confirm, the typed price plus 0.009 while a nonzero price is entered, and null otherwise.
 * setData must run first, because it stores the station, the grade and the outer click listener,
 * and wires the edit text that onClick, onTextChanged and setCapturedGasPrice all use. Each
 * handled click, and each automatic confirm, is passed on to that outer listener; for a confirm,
 * the confirm button is the view it receives.
 */
package com.pelnonix.android.gas.view;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnonix.android.gas.R;
import com.pelnonix.android.gas.data.GasStation;
import com.pelnonix.android.gas.gas.GasPriceView;
import com.pelnonix.android.gas.util.UIUtil;

public class GasPriceReportingListItem extends RelativeLayout implements View.OnClickListener, TextWatcher, TextView.OnEditorActionListener {

    private Context mContext;
    private GasStation mStation;
    public EditText mEditText;
    private OnClickListener clickListener;
    private String mGrade;

    public GasPriceReportingListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        inflate(context, R.layout.listitem_gas_price_report, this);
    }

    public void setData(GasStation gasStation, String grade, OnClickListener clickListener) {
        this.clickListener = clickListener;
        mStation = gasStation;
        mGrade = grade;
        findViewById(R.id.gas_price_report_inaccurate).setOnClickListener(this);
        findViewById(R.id.gas_price_report_correct).setOnClickListener(this);
        findViewById(R.id.gas_price_layout).setOnClickListener(this);

        TextView gasGradeView = (TextView) findViewById(R.id.mip_gas_grade);
        gasGradeView.setText(UIUtil.capitalize(grade));

        GasPriceView gasPriceIndicatorView = (GasPriceView) findViewById(R.id.mip_gas_price);
        // Maps the station's indicator for this grade to the second setPrice argument: Best or
        // Great give 3, Good gives 2, Bad or Worst give 1, and any other text gives 4, with case
        // ignored.
        if(gasStation.getPriceIndicator(grade).equalsIgnoreCase("Best") ||
                gasStation.getPriceIndicator(grade).equalsIgnoreCase("Great")) {
            gasPriceIndicatorView.setPrice(gasStation.getPrice(grade), 3);
        } else if(gasStation.getPriceIndicator(grade).equalsIgnoreCase("Good")) {
            gasPriceIndicatorView.setPrice(gasStation.getPrice(grade), 2);
        } else if(gasStation.getPriceIndicator(grade).equalsIgnoreCase("Bad") ||
                gasStation.getPriceIndicator(grade).equalsIgnoreCase("Worst")) {
            gasPriceIndicatorView.setPrice(gasStation.getPrice(grade), 1);
        } else
            gasPriceIndicatorView.setPrice(gasStation.getPrice(grade), 4);

        mEditText = findViewById(R.id.newly_reported_gas_price_edit_text);
        mEditText.addTextChangedListener(this);
        mEditText.setOnEditorActionListener(this);

        mEditText.setImeOptions(EditorInfo.IME_ACTION_NONE);
        // Every key event first moves the cursor to the end, and returning false lets the edit
        // text still handle the key, so new digits are appended at the right, where
        // onTextChanged's shift-in formatting expects them.
        mEditText.setOnKeyListener((v, keyCode, event) -> {
            mEditText.setSelection(mEditText.getText().length());
            return false;
        });
        // On losing focus, an empty or zero amount puts the row back to the old price with both
        // buttons and hides the edit text, while a nonzero amount keeps the edit text and shows
        // the fraction and check mark.
        mEditText.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus) {
                if (mEditText.getText().toString().isEmpty()
                    || Double.parseDouble(mEditText.getText().toString()) == 0) {
                    findViewById(R.id.gas_price_report_inaccurate).setVisibility(VISIBLE);
                    findViewById(R.id.gas_price_report_correct).setVisibility(VISIBLE);
                    findViewById(R.id.mip_gas_price).setVisibility(VISIBLE);
                    findViewById(R.id.gas_report_fraction).setVisibility(GONE);
                    findViewById(R.id.gas_price_correct_check_mark).setVisibility(GONE);
                    mEditText.setVisibility(GONE);
                } else {
                    findViewById(R.id.gas_report_fraction).setVisibility(VISIBLE);
                    findViewById(R.id.gas_price_correct_check_mark).setVisibility(VISIBLE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Tapping the inaccurate button or the price area hides the price and both buttons and
        // opens the edit text for a new price.
        if(v.getId() == R.id.gas_price_report_inaccurate || v.getId() == R.id.gas_price_layout) {
            findViewById(R.id.gas_price_report_inaccurate).setVisibility(View.GONE);
            findViewById(R.id.gas_price_report_correct).setVisibility(View.GONE);
            findViewById(R.id.mip_gas_price).setVisibility(View.GONE);
            findViewById(R.id.gas_price_correct_check_mark).setVisibility(View.GONE);
            mEditText.setVisibility(VISIBLE);
            mEditText.requestFocus();
            // Setting "0" passes through onTextChanged, which rewrites it as "0.00", hides the
            // check mark and fraction and leaves a null tag; the setTag(null) below also drops a
            // price stored by an earlier confirm.
            mEditText.setText("0");
            setTag(null);
            showKeyboard();
        } else if (v.getId() == R.id.gas_price_report_correct) {
            findViewById(R.id.gas_price_report_inaccurate).setVisibility(View.GONE);
            findViewById(R.id.gas_price_report_correct).setVisibility(View.GONE);
            findViewById(R.id.gas_price_correct_check_mark).setVisibility(View.VISIBLE);
            // Confirming stores the station's current price unchanged, without the 0.009 that is
            // added to typed prices.
            setTag(mStation.getPrice(mGrade));
        }
        clickListener.onClick(v);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Text that already has exactly two decimals, such as "3.45" or "1,234.56", is left alone;
        // this also stops the recursion, because the setText calls below fire this method again
        // with text that now matches.
        if(!s.toString().matches("^(\\d{1,3}(\\,\\d{3})*|(\\d+))(\\.\\d{2})")) {
            // Otherwise the digits are shifted in from the right: typing 4 after "0.03" gives
            // "0.034", digits "0034", leading zeros trimmed to "034", then a point after the first
            // digit gives "0.34"; deleting from "3.45" gives "34", padded to "034", then "0.34".
            String userInput = "" + s.toString().replaceAll("[^\\d]", "");
            StringBuilder cashAmountBuilder = new StringBuilder(userInput);

            while ((cashAmountBuilder.length() > 3 && (cashAmountBuilder.charAt(0) == '0'))) {
                cashAmountBuilder.deleteCharAt(0);
            }

            while(cashAmountBuilder.length() < 3) {
                cashAmountBuilder.insert(0, '0');
            }

            cashAmountBuilder.insert(1, '.');

            Double amt = Double.parseDouble(cashAmountBuilder.toString());
            // Under 1.0 the whole formatted text is kept; from 0.10 up the check mark shows and
            // the outer listener is told of a confirm, below that the check mark is hidden.
            if(amt < 1.0){
                View checkmarkView = findViewById(R.id.gas_price_correct_check_mark);
                if (amt >= .1){
                    checkmarkView.setVisibility(VISIBLE);
                    clickListener.onClick(findViewById(R.id.gas_price_report_correct));
                } else
                    checkmarkView.setVisibility(GONE);


                mEditText.setText(cashAmountBuilder.toString());
                Selection.setSelection(mEditText.getText(), cashAmountBuilder.toString().length());
                findViewById(R.id.gas_report_fraction).setVisibility(GONE);
            } else {
                // Since the point is always inserted after the first digit, amounts of 1.0 or more
                // are cut to four characters: typing 9 after "3.45" gives "3.459", which becomes
                // "3.45".
                mEditText.setText(cashAmountBuilder.toString().substring(0,4));
                Selection.setSelection(mEditText.getText(), 4);
                findViewById(R.id.gas_report_fraction).setVisibility(VISIBLE);
                findViewById(R.id.gas_price_correct_check_mark).setVisibility(VISIBLE);
            }

            // Parses the text as shown, so a digit cut off above is not reported either.
            double price = Double.parseDouble(mEditText.getText().toString());
            // A positive price is stored as price plus 0.009, so "3.45" gives a tag of 3.459; zero
            // stores null.
            setTag(price > 0 ? price + 0.009 : null);

        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        return false;
    }

    public void showKeyboard(){
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Fills in a price captured elsewhere, only when it is positive, and needs setData to have
     * run. The listener hears a confirm directly, so this class's onClick and its station-price
     * tag are skipped.
     */
    public void setCapturedGasPrice(double gasPrice) {
        if(gasPrice > 0) {
            findViewById(R.id.gas_price_report_inaccurate).setVisibility(GONE);
            findViewById(R.id.gas_price_report_correct).setVisibility(GONE);
            findViewById(R.id.mip_gas_price).setVisibility(GONE);
            findViewById(R.id.gas_price_correct_check_mark).setVisibility(VISIBLE);
            mEditText.setVisibility(VISIBLE);
            clickListener.onClick(findViewById(R.id.gas_price_report_correct));
            // %s prints the double as Double.toString, and padding to four characters turns 3.5
            // into "3.50"; a longer value such as 3.459 fails the two-decimal pattern and is
            // reformatted by onTextChanged.
            StringBuilder sb = new StringBuilder(String.format("%s", gasPrice));
            while(sb.length() < 4) {
                sb.append('0');
            }
            mEditText.setText(sb.toString());
            // Text already shaped like a price is not reformatted by onTextChanged, so the tag is
            // set from the text as shown, as typed prices are.
            setTag(Double.parseDouble(mEditText.getText().toString()) + 0.009);
            findViewById(R.id.gas_report_fraction).setVisibility(VISIBLE);
        }
    }
}
