/*
 * Shows a business's details card: its address, today's hours, action rows, a call-to-action and a
 * custom link, inside a host activity that must implement OnDetailFragmentListener. onCreate
 * starts a loader that reads the Business cached in a per-tab BPPViewModel, clearing it first when
 * a download is required. onLoadFinished then notifies the host, starts BPPBgNetworkCalls for
 * extra data and fills the card through setUpBusinessCardDetails. Finished downloads come back
 * through onDownloadSuccessful, which moves to the UI thread to show distance and drive time (type
 * 1) or to ask the host to zoom the map (type 7). Clicks toggle the hours between a one-line and
 * an expanded view, open web pages or expand the map, and every click is logged.
 */
package com.pelnonix.android.gas.bpp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.pelnonix.android.gas.R;
import com.pelnonix.android.gas.data.Business;
import com.pelnonix.android.gas.data.Data;
import com.pelnonix.android.gas.data.DirectionsData;
import com.pelnonix.android.gas.data.Hours;
import com.pelnonix.android.gas.intent.WebViewIntent;
import com.pelnonix.android.gas.log.BPPLogging;
import com.pelnonix.android.gas.util.UIUtil;
import com.pelnonix.android.gas.view.BPPSecondaryActionItem;
import com.pelnonix.android.util.ViewUtil;

/**
 * Acts as its own loader callbacks, as the click listener for every action row, and as the
 * download listener handed to BPPBgNetworkCalls.
 */
public class BPPDetailsFragment extends Fragment
        implements LoaderManager.LoaderCallbacks, View.OnClickListener, BPPDownloadListener {

    /**
     * Created in onCreate with this fragment as its listener; onLoadFinished starts its extra
     * downloads.
     */
    BPPBgNetworkCalls mBgNetworkCalls;
    /**
     * Shared per tab id of the hosting BPPActivity; holds the Business, directions data and
     * network-error flag that the setup methods read.
     */
    private BPPViewModel mBppViewModel;
    /**
     * Hours toggle state: 2 is collapsed to the first line, 1 is expanded with detail rows, and
     * the initial 0 leaves clicks on the hours row doing nothing.
     */
    private int mHoursCollapsed;
    /**
     * Root view from onCreateView; every findViewById goes through it, so the setup methods need
     * the view to exist.
     */
    private View mView;
    /**
     * Host activity, cast in onAttach; receives load, directions, zoom and map-expand
     * notifications.
     */
    OnDetailFragmentListener mCallback;

    public interface OnDetailFragmentListener {
        void onDetailsDownloaded();
        void onMapDirectionsDownloaded();
        void onMapZoomToServingLocation();
        void showMapInExpandState();
    }

    /**
     * Reverses showDetailHours by removing the inflated rows and hiding both the row container and
     * the description-based hours text.
     */
    private void hideDetailHours() {
        ((LinearLayout)mView.findViewById(R.id.business_details_op_hours_container)).removeAllViews();
        (mView.findViewById(R.id.business_details_op_hours_container)).setVisibility(View.GONE);
        (mView.findViewById(R.id.business_details_op_hours)).setVisibility(View.GONE);
    }

    /**
     * The four arguments are copied into the loader bundle in onCreate; download set to true makes
     * the loader clear the cached business.
     */
    public static BPPDetailsFragment newInstance(String businessId, boolean download,
                                                 boolean isYpId, String listingType) {
        BPPDetailsFragment bppDetailsFragment = new BPPDetailsFragment();
        Bundle args = new Bundle();
        args.putString("listingId", businessId);
        args.putBoolean("downloadRequired", download);
        args.putBoolean("isYpId", isYpId);
        args.putString("listingType", listingType);
        bppDetailsFragment.setArguments(args);
        return bppDetailsFragment;
    }

    /**
     * Fills each card section from the business, hides sections whose data is missing and
     * registers this fragment as click listener on the rows it shows; it reads mView, so it has to
     * run after onCreateView.
     */
    private void setUpBusinessCardDetails(Business business) {
        // Address Section
        TextView addy = mView.findViewById(R.id.bpp_business_address);
        addy.setText(UIUtil.formatBusinessAddress(business, true));
        addy.setVisibility(View.VISIBLE);
        mView.findViewById(R.id.bpp_address_layout).setOnClickListener(this);

        ImageView fpp_clock = mView.findViewById(R.id.bpp_hours_image);
        TextView fpp_hours_types = mView.findViewById(R.id.business_mip_hours_types);
        ImageView fpp_hours_chevron = mView.findViewById(R.id.bpp_hours_chevron);
        TextView fpp_hours_hours = mView.findViewById(R.id.business_mip_hours);

        // Display Hours and/or Open Now bit
        String[] displayHours = business.hours != null && business.hours.today != null
            ? UIUtil.formatOpHours(business.hours.today) : null;
        // The structured branch needs both the days text and the hours text from formatOpHours;
        // otherwise the single-line formatHoursToday text is tried.
        if (displayHours != null && displayHours[0] != null && displayHours[1] != null) {
            TextView fpp_open = mView.findViewById(R.id.business_mip_open);
            // openNow is a string: "true" in any case shows open, and any other non-null value
            // shows closed.
            if (business.openNow != null) {
                if (business.openNow.equalsIgnoreCase("true")) {
                    fpp_open.setText("OPEN NOW");
                    fpp_open.setTextColor(0xFF70BE44);
                    fpp_open.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_open_indicator, 0, 0, 0);
                } else {
                    fpp_open.setText("CLOSED NOW");
                    fpp_open.setTextColor(0xFFE87525);
                    fpp_open.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_closed_indicator, 0, 0, 0);
                }
                fpp_open.setVisibility(View.VISIBLE);
            } else {
                // No open now to display, move times left
                RelativeLayout.LayoutParams times = (RelativeLayout.LayoutParams) fpp_hours_types.getLayoutParams();
                // Margins are converted from dp to pixels for the current screen density, since
                // setMargins takes pixels.
                times.setMargins(ViewUtil.convertDp(10, this.getContext()), ViewUtil.convertDp(16, this.getContext()), ViewUtil.convertDp(20, this.getContext()), ViewUtil.convertDp(12, this.getContext()));
                fpp_hours_types.setLayoutParams(times);
                RelativeLayout.LayoutParams hours = (RelativeLayout.LayoutParams) fpp_hours_hours.getLayoutParams();
                hours.setMargins(0, ViewUtil.convertDp(16, this.getContext()), ViewUtil.convertDp(14, this.getContext()), ViewUtil.convertDp(8, this.getContext()));
                fpp_hours_hours.setLayoutParams(hours);
            }

            // The collapsed card shows only the first line of each text, e.g. days "Mon-Fri\nSat"
            // with hours "9-5\n10-2" become "Mon-Fri" and "9-5"; onClick restores the full text on
            // expand.
            String[] dwm = displayHours[0].split("\n");
            String[] hwm = displayHours[1].split("\n");
            // Only the days line count is tested, and the hours are cut to their first line
            // together with the days.
            if (dwm.length > 1) {
                displayHours[0] = dwm[0];
                displayHours[1] = hwm[0];
            }
            fpp_hours_types.setText(displayHours[0]);
            fpp_hours_hours.setText(displayHours[1]);
            fpp_hours_chevron.setVisibility(View.VISIBLE);
            fpp_hours_chevron.setOnClickListener(this);
            // Turns on the expand toggle in onClick, starting in the collapsed state.
            mHoursCollapsed = 2;
            fpp_hours_types.setVisibility(View.VISIBLE);
            fpp_hours_hours.setVisibility(View.VISIBLE);
            fpp_clock.setVisibility(View.VISIBLE);
        } else {
            // Fallback text is shown only when the business is not marked closed; mHoursCollapsed
            // is not set here, so this row gets no toggle.
            Spanned openHours = UIUtil.formatHoursToday(business);
            if (openHours != null && business.closed == 0) {
                fpp_hours_hours.setText(openHours);
                ((RelativeLayout.LayoutParams) fpp_hours_types.getLayoutParams()).rightMargin = 0;
                fpp_hours_types.setVisibility(View.VISIBLE);
                fpp_hours_hours.setVisibility(View.VISIBLE);
                fpp_clock.setVisibility(View.VISIBLE);
            }
        }

        // No Hours to display, remove
        if (fpp_hours_hours.getVisibility() == View.GONE) {
            mView.findViewById(R.id.bpp_hours_layout).setVisibility(View.GONE);
            mView.findViewById(R.id.bpp_business_address_bottom_divider).setVisibility(View.GONE);
        } else {
            mView.findViewById(R.id.bpp_hours_layout).setOnClickListener(this);
        }

        // Menu Action
        BPPSecondaryActionItem view_menu = mView.findViewById(R.id.bpp_view_menu);
        BPPSecondaryActionItem view_products = mView.findViewById(R.id.bpp_view_products);
        BPPSecondaryActionItem view_services = mView.findViewById(R.id.bpp_view_services);

        // Menu rows show only for an open business with a menu; menuCategory picks the row, so at
        // most one of the three is visible and an unknown category hides all of them.
        if (business.hasMenu && business.closed == 0) {
            if (business.menuCategory != null && "menu".equalsIgnoreCase(business.menuCategory)) {
                view_menu.setDrawableAndTitle(R.drawable.ic_bpp_view_menu, "View Menu");
                view_menu.setOnClickListener(this);
                view_menu.setVisibility(View.VISIBLE);
            }
            else  view_menu.setVisibility(View.GONE);
            if (business.menuCategory != null && "products".equalsIgnoreCase(business.menuCategory)) {
                view_products.setDrawableAndTitle(R.drawable.ic_bpp_view_services, "View Products");
                view_products.setOnClickListener(this);
                view_products.setVisibility(View.VISIBLE);
            }
            else  view_products.setVisibility(View.GONE);
            if (business.menuCategory != null && "services".equalsIgnoreCase(business.menuCategory)) {
                view_services.setDrawableAndTitle(R.drawable.ic_bpp_view_services, "View Services");
                view_services.setOnClickListener(this);
                view_services.setVisibility(View.VISIBLE);
            } else  view_services.setVisibility(View.GONE);
        } else {
            view_menu.setVisibility(View.GONE);
            view_products.setVisibility(View.GONE);
            view_services.setVisibility(View.GONE);
        }

        // Reservations Action
        BPPSecondaryActionItem reservations = mView.findViewById(R.id.bpp_book_a_table);
        // Each action row below follows one pattern: icon, title, click listener and VISIBLE when
        // its feature flag is set, otherwise GONE.
        if (business.features != null && business.features.actions.reservations) {
            reservations.setDrawableAndTitle(R.drawable.ic_bpp_book_a_table, "Book a Table");
            reservations.setOnClickListener(this);
            reservations.setVisibility(View.VISIBLE);
        } else {
            reservations.setVisibility(View.GONE);
        }

        // Order Online Action
        BPPSecondaryActionItem orderOnline = mView.findViewById(R.id.bpp_order_online);
        if (business.features != null && business.features.actions.orderOnline) {
            orderOnline.setDrawableAndTitle(R.drawable.ic_bpp_order_online, "Order Online");
            orderOnline.setOnClickListener(this);
            orderOnline.setVisibility(View.VISIBLE);
        } else {
            orderOnline.setVisibility(View.GONE);
        }

        // Show Times Action
        BPPSecondaryActionItem showtimes = mView.findViewById(R.id.bpp_show_times);
        String title = "Show Times";
        if (business.features != null && business.features.actions.hasMovieTimes) {
            // The title gains tickets only when ticketing is offered on top of movie times.
            if (business.features.actions.isMovieTicketing) title = "Showtimes & Tickets";
            showtimes.setDrawableAndTitle(R.drawable.ic_bpp_showtimes_tickets, title);
            showtimes.setOnClickListener(this);
            showtimes.setVisibility(View.VISIBLE);
        } else {
            showtimes.setVisibility(View.GONE);
        }

        // Book an Appointment Action
        BPPSecondaryActionItem appointment = mView.findViewById(R.id.bpp_book_appointment);
        if (business.features != null && business.features.actions.hasScheduling) {
            appointment.setDrawableAndTitle(R.drawable.ic_bpp_make_appointment, getString(R.string.book_appointment_one_line));
            appointment.setOnClickListener(this);
            appointment.setVisibility(View.VISIBLE);
        } else {
            appointment.setVisibility(View.GONE);
        }

        // Call to Action (Profile Plus)
        LinearLayout ctaContainer = mView.findViewById(R.id.bpp_profile_plus_cta_layout);
        // Stays -1 when no entry matches; the first entry with ctaType "Mobile" wins and later
        // ones are ignored.
        int ctaIndex = -1;
        if (business.features != null && business.features.business_cta != null && business.features.business_cta.length > 0) {
            for (int i = 0; i < business.features.business_cta.length ; ++i) {
                if (business.features.business_cta[i].ctaType.equals("Mobile")) {
                    ctaIndex = i;
                    break;
                }
            }
        }
        if (ctaIndex > -1) {
            ctaContainer.setVisibility(View.VISIBLE);
            TextView description = mView.findViewById(R.id.bpp_cta_description);
            description.setText(business.features.business_cta[ctaIndex].description);
            TextView actionText = mView.findViewById(R.id.bpp_cta_text);
            actionText.setText(business.features.business_cta[ctaIndex].text);
            RelativeLayout actionContainer = mView.findViewById(R.id.bpp_cta_action_layout);
            // Minimum width is 75% of the screen width in integer math, e.g. 1080 px gives 1080 *
            // 75 / 100 = 810.
            actionContainer.setMinimumWidth(ViewUtil.getScreenWidth() * 75 / 100);
            actionContainer.setOnClickListener(this);
            // The target URL is kept on the view tag and read back in the bpp_cta_action_layout
            // case of onClick.
            actionContainer.setTag(business.features.business_cta[ctaIndex].url);
            Drawable drawable = actionContainer.getBackground();
            // SRC_ATOP paints the tint only where the existing background is drawn, so the shape
            // stays and only the colour changes.
            drawable.setColorFilter(getResources().getColor(R.color.bpp_cta_background_tint),
                    PorterDuff.Mode.SRC_ATOP);
            actionContainer.setBackgroundDrawable(drawable);
        } else {
            ctaContainer.setVisibility(View.GONE);
        }

        // Custom Link
        BPPSecondaryActionItem customlink = mView.findViewById(R.id.bpp_custom_link);
        // Both label and link are needed; this branch never sets VISIBLE, so the row keeps its
        // layout visibility when shown.
        if (business.customLabel != null && business.customLink != null) {
            customlink.setDrawableAndTitle(R.drawable.ic_bpp_custom_link, business.customLabel);
            customlink.setOnClickListener(this);
        } else customlink.setVisibility(View.GONE);

        // Notes
        mView.findViewById(R.id.bpp_notes).setOnClickListener(this);

        // More Info
        if (BPPUtil.showMoreInfoActionButton(getContext())) {
            BPPSecondaryActionItem moreInfo = mView.findViewById(R.id.bpp_more_info);
            moreInfo.setDrawableAndTitle(R.drawable.ic_bpp_more_info, "More Info");
            moreInfo.setOnClickListener(this);
        } else {
            mView.findViewById(R.id.bpp_more_info).setVisibility(View.GONE);
        }

        // Uber
        BPPSecondaryActionItem uber = mView.findViewById(R.id.bpp_uber);
        // The ride row is hidden whatever the business data holds.
        uber.setVisibility(View.GONE);

        BPPSecondaryActionItem yext = mView.findViewById(R.id.bpp_yext);
        // A non-empty yextMessage becomes the row title; onClick opens yextUrl in a web view.
        if (!TextUtils.isEmpty(business.yextMessage)) {
            yext.setDrawableAndTitle(R.drawable.ic_bpp_yext, business.yextMessage);
            yext.setOnClickListener(this);
            yext.setVisibility(View.VISIBLE);
            yext.showBottomBorderLine();
        } else yext.setVisibility(View.GONE);


        ViewUtil.adjustTextViewMargins(mView);
    }

    /**
     * Runs on the UI thread after a type-1 download; the host is told first, then the distance
     * line is shown only for directions to this business's coordinates under 300.
     */
    private void setupDirectionsContent() {
        // Notify the listener that directions are available
        mCallback.onMapDirectionsDownloaded();

        // Distance/Time Display
        Business business = mBppViewModel.getBusiness();
        DirectionsData data = mBppViewModel.getDirectionsData();
        if (data != null && data.isSameLocation(business.latitude, business.longitude)
                && data.distance < 300.0) {
            TextView dist = mView.findViewById(R.id.bpp_address_distance_time);
            // drivingTime is turned into whole minutes by integer division, e.g. distance 2.34 and
            // drivingTime 725 show "2.3 mi away - 12 min".
            dist.setText(String.format("%.1f mi away - %d min", data.distance,
                    data.drivingTime / 60));
            dist.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Expanded hours: one inflated row per hours.details entry, or the description-based hours
     * text when there are no details.
     */
    private void showDetailHours() {
        Business business = mBppViewModel.getBusiness();
        if (business.hours != null && business.hours.details != null) {
            LinearLayout op_hours_container = mView.findViewById(R.id.business_details_op_hours_container);
            op_hours_container.removeAllViews();

            int numItems = business.hours.details.length;
            View view;
            for (int i = 0; i < numItems; ++i) {
                // Inflated with attachToRoot false and added only after it is filled, so skipped
                // entries leave nothing in the container.
                view = getActivity().getLayoutInflater().inflate(R.layout.view_hours_item, op_hours_container, false);
                Hours details = business.hours.details[i];
                ((TextView) view.findViewById(R.id.hours_label)).setText(details.label);
                if (details.hours != null) {
                    // Null days or hours from formatOpHours leave that row's text empty instead of
                    // failing.
                    String[] hours = UIUtil.formatOpHours(details.hours);
                    ((TextView) view.findViewById(R.id.hours_days)).setText(hours != null ? hours[0] : null);
                    ((TextView) view.findViewById(R.id.hours_hours)).setText(hours != null ? hours[1] : null);
                } else if (details.text != null) {
                    RelativeLayout.LayoutParams days = (RelativeLayout.LayoutParams) view.findViewById(R.id.hours_days).getLayoutParams();
                    days.rightMargin = 0;
                    ((TextView) view.findViewById(R.id.hours_hours)).setText(details.text);
                } else continue;

                op_hours_container.addView(view);
            }

            op_hours_container.setVisibility(View.VISIBLE);
        } else {
            // formatOpHoursDisplay returns either a Spanned or a String, and the instanceof check
            // picks the matching setText overload; an empty result shows nothing.
            Object op_hours = UIUtil.formatOpHoursDisplay(business.description);
            if (op_hours != null && !op_hours.toString().isEmpty()) {
                TextView detail = mView.findViewById(R.id.business_details_op_hours);
                detail.setVisibility(View.VISIBLE);
                detail.setText(op_hours instanceof Spanned ? (Spanned) op_hours : (String) op_hours);
            }
        }
    }

    private void zoomMapToServingLocation() {
        mCallback.onMapZoomToServingLocation();
    }

    public int getAddressViewHeight() {
        // Height in pixels; View.getHeight is 0 until the view has been laid out.
        return mView.findViewById(R.id.bpp_address_layout).getHeight();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 with RESULT_OK only calls getUser on the app session and discards its
        // result.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            Data.appSession().getUser();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Verify the Activity implements this listener
        try {
            // The host must implement the listener; a failed cast is rethrown with a message
            // naming the activity. The cast uses getActivity, not the context argument.
            mCallback = (OnDetailFragmentListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString()
                    + " must implement OnDetailFragmentListener");
        }
    }

    @Override
    public void onClick(final View view) {
        // Read at click time; the hours cases dereference business.hours, which was non-null when
        // mHoursCollapsed was set to 2.
        final Business business = mBppViewModel.getBusiness();
        WebViewIntent intent;

        // Rows with no case here, such as menu, reservations, notes and more info, are only logged
        // below.
        switch (view.getId()) {
            case R.id.bpp_address_layout:
                mCallback.showMapInExpandState();
                break;
            case R.id.bpp_hours_layout:
            case R.id.bpp_hours_chevron: {
                    View hours = mView.findViewById(R.id.business_mip_hours);
                    TextView hours_type = mView.findViewById(R.id.business_mip_hours_types);
                    ImageView expand_hours_chevron = mView.findViewById(R.id.bpp_hours_chevron);
                    // Collapsed to expanded: the full multi-line days and hours text goes back in,
                    // the chevron points up and the detail rows are added.
                    if (mHoursCollapsed == 2) {
                        mHoursCollapsed = 1;
                        String[] displayHours = UIUtil.formatOpHours(business.hours.today);
                        if (displayHours != null && displayHours[0] != null && displayHours[1] != null) {
                            hours_type.setText(displayHours[0]);
                            ((TextView) hours).setText(displayHours[1]);
                            expand_hours_chevron.setImageResource(R.drawable.ic_bpp_hours_chevron_up);
                        }
                        showDetailHours();
                    } else if (mHoursCollapsed == 1) {
                        mHoursCollapsed = 2;
                        String[] displayHours = UIUtil.formatOpHours(business.hours.today);
                        if (displayHours != null && displayHours[0] != null && displayHours[1] != null) {
                            String[] dwm = displayHours[0].split("\n");
                            String[] hwm = displayHours[1].split("\n");
                            hours_type.setText(dwm[0]);
                            ((TextView) hours).setText(hwm[0]);
                            expand_hours_chevron.setImageResource(R.drawable.ic_bpp_hours_chevron_down);
                        }
                        hideDetailHours();
                    }
                }
            break;
            case R.id.bpp_yext: {
                intent = new WebViewIntent(getContext());
                intent.setTitle(business.name);
                intent.setUrl(business.yextUrl);
                startActivity(intent);
            }
            break;
            case R.id.bpp_cta_action_layout: {
                String ctaAction = (String) view.getTag();
                WebViewIntent webIntent = new WebViewIntent(getContext());
                webIntent.setUrl(ctaAction);
                webIntent.setTitle(business.name);
                startActivity(webIntent);
            }
            break;
            case R.id.bpp_custom_link:
                intent = new WebViewIntent(getContext());
                intent.setUrl(business.customLink);
                intent.setTitle(business.name);
                startActivity(intent);
                break;
        }

        // Runs after every case, including ids with no case.
        BPPLogging.getInstance().logClick(getContext(), view.getId(), business);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the loader starts so that onLoadFinished can use it.
        mBgNetworkCalls = new BPPBgNetworkCalls(getContext(), this);
        // getContext is cast to BPPActivity for the tab id that keys the shared view model, so the
        // host must be a BPPActivity.
        mBppViewModel = BPPViewModel.getInstance(((BPPActivity) getContext()).getTabId());
        // The loader is skipped only when the fragment is recreated with a business already
        // cached; onViewCreated rebuilds the card then.
        if (savedInstanceState == null || mBppViewModel.getBusiness() == null) {
            Bundle bundle = new Bundle();
            bundle.putString("listingId", getArguments().getString("listingId"));
            bundle.putBoolean("downloadRequired", getArguments().getBoolean("downloadRequired"));
            bundle.putBoolean("isYpId", getArguments().getBoolean("isYpId"));
            bundle.putString("listingType", getArguments().getString("listingType"));
            // Loader id 1 with the copied arguments; forceLoad runs loadInBackground at once, even
            // when a cached result was already delivered.
            getLoaderManager().initLoader(1, bundle, this).forceLoad();
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // args is the bundle built in onCreate.
        return new BusinessDetailsLoader(getContext(), args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return mView = inflater.inflate(R.layout.fragment_business_details, container, false);
    }

    @Override
    public void onDownloadSuccessful(final int type) {
        // A download may finish after detach; with no activity there is no UI to update.
        if (getActivity() == null) {
            return;
        }
        // runOnUiThread runs the block at once on the main thread and posts it otherwise, so the
        // direct call from onViewCreated is handled too.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Type 1 is directions and type 7 asks for a map zoom; other types are ignored
                // here.
                switch (type) {
                    case 1:
                        setupDirectionsContent();
                        break;
                    case 7:
                        zoomMapToServingLocation();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Notify the listener that details are loaded
        mCallback.onDetailsDownloaded();

        // After a network error the host has still been notified, but no extra downloads start and
        // the card stays unfilled.
        if (mBppViewModel.isNetworkError()) {
            return;
        }
        // Extra downloads start before the card is filled; their results come back through
        // onDownloadSuccessful.
        mBgNetworkCalls.downloadAdditionalDetails(false);
        setUpBusinessCardDetails(mBppViewModel.getBusiness());
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // On recreation with a cached business the view is rebuilt from it, and the directions
        // content is replayed as if type 1 had just downloaded; otherwise onLoadFinished builds it.
        if (savedInstanceState != null && mBppViewModel.getBusiness() != null) {
            setUpBusinessCardDetails(mBppViewModel.getBusiness());
            onDownloadSuccessful(1);
        }
    }

    /**
     * Does no network work itself: it returns the business cached in the tab's view model,
     * clearing it first when a download is required, so the result can be null.
     */
    private static class BusinessDetailsLoader extends AsyncTaskLoader {
        private Context mContext;
        private boolean mDownloadRequired;
        private String mListingId;
        private boolean mIsYpId;
        private String mListingType;

        private BusinessDetailsLoader(Context context, Bundle bundle) {
            super(context);
            mContext = context;
            if (bundle != null) {
                mListingId = bundle.getString("listingId");
                mDownloadRequired = bundle.getBoolean("downloadRequired");
                mIsYpId = bundle.getBoolean("isYpId");
                mListingType = bundle.getString("listingType");
            }
        }

        @Override
        public Business loadInBackground() {
            if (mDownloadRequired) {
                // After this reset the call below returns null, and onLoadFinished receives that
                // null.
                BPPViewModel.getInstance(((BPPActivity) mContext).getTabId()).setBusiness(null);
            }

            return BPPViewModel.getInstance(((BPPActivity) mContext).getTabId()).getBusiness();
        }

        @Override
        public void deliverResult(Object data) {
            // The raw-type override forwards to the typed overload below.
            deliverResult((Business) data);
        }

        public void deliverResult(Business data) {
            // Results after a reset are dropped, and so are results while stopped, since only a
            // started loader delivers.
            if (isReset()) {
                return;
            }

            if (isStarted()) {
                super.deliverResult(data);
            }
        }

        @Override
        protected void onReset() {
            // Reset only cancels a running load; the loader caches nothing of its own to free.
            onStopLoading();
        }

        @Override
        protected void onStartLoading() {
            // Delivers the cached business at once when there is one, then reloads only if content
            // changed while the loader was stopped.
            if (BPPViewModel.getInstance(((BPPActivity) mContext).getTabId()).getBusiness() != null) {
                deliverResult(BPPViewModel.getInstance(((BPPActivity) mContext).getTabId())
                        .getBusiness());
            }

            if (takeContentChanged()) {
                forceLoad();
            }
        }

        @Override
        protected void onStopLoading() {
            // Cancels any background load so that its result is not delivered.
            cancelLoad();
        }
    }
}
