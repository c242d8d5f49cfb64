/*
 * Builds the analytics bundles for the business detail page and hands them to Log. Each event
 * becomes one bundle for admsClick or admsPageView and a second for the matching ypcst call. A
 * single, lazily created instance holds the page name. setBppPageName has to set it before
 * logging, or prop8, eVar8 and pageName stay null. logClick maps a view id to a numeric link code
 * that both bundles share, and logPageView derives two comma-separated feature lists from the
 * Business fields, one for the page view and one for the impression.
 */
package com.pelnonix.android.gas.log;

import android.content.Context;
import android.os.Bundle;

import com.pelnonix.android.gas.R;
import com.pelnonix.android.gas.data.Business;
import com.pelnonix.android.gas.data.BusinessFeatures;
import com.pelnonix.android.gas.data.BusinessPhoto;
import com.pelnonix.android.gas.util.LogUtil;
import com.pelnonix.android.gas.util.UIUtil;

/**
 * Class to handle all logging for the BPP
 */
public class BPPLogging {
    /**
     * Created by getInstance on its first call; every later call returns the same object.
     */
    private static BPPLogging loggingInstance = null;
    /**
     * Holds the last name passed to setBppPageName; every later log call uses it until it is
     * replaced.
     */
    private String mAdmsBppPageName;
    private BPPLogging() {}

    /**
     * prop6 and eVar6 both get the link code, and prop8 and eVar8 both get the current page name.
     */
    private Bundle getADMSBundle(String linkName) {
        Bundle bundle = new Bundle();
        bundle.putString("prop6", linkName);
        bundle.putString("eVar6", linkName);
        bundle.putString("prop8", mAdmsBppPageName);
        bundle.putString("eVar8", mAdmsBppPageName);
        return bundle;
    }

    public static BPPLogging getInstance() {
        if (loggingInstance == null) {
            loggingInstance = new BPPLogging();
        }
        return loggingInstance;
    }

    /**
     * The second bundle starts with only the click code under linkType; callers add the business
     * parcelable when they have one.
     */
    private Bundle getYPCSTBundle(String clickCode) {
        Bundle bundle = new Bundle();
        bundle.putString("linkType", clickCode);
        return bundle;
    }

    /**
     * Writes "city, state" into prop56; without a city it starts with ", ". A null business adds
     * nothing; otherwise its impression must not be null.
     */
    private void logGeoYPID(Bundle bundle, Business business) {
        if (business == null) {
            return;
        }
        StringBuilder stringBuilder = new StringBuilder();
        if (business.city != null) {
            stringBuilder.append(business.city);
        }

        if (business.state != null) {
            stringBuilder.append(", ").append(business.state);
        }

        // With neither city nor state the value is the empty string; with only a city it is just
        // the city.
        bundle.putString("prop56", stringBuilder.toString());
        bundle.putString("prop75", business.impression.ypId);
    }

    /**
     * A view id not listed in the switch leaves both bundles null, so nothing is logged. The
     * custom-link, menu and notes cases read business fields without a check, so those ids need a
     * non-null business.
     */
    public void logClick(Context context, int viewId, Business business) {
        Bundle admsLog = null;
        Bundle ypcstLog = null;
        String linkName = "";
        switch (viewId) {
            case R.id.bpp_call_map:
            case R.id.bpp_call_button_layout:
                linkName = "82";
                admsLog = getADMSBundle(linkName);
                ypcstLog = getYPCSTBundle(linkName);
                break;
            case R.id.bpp_custom_link:
                linkName = "18";
                admsLog = getADMSBundle(linkName);
                admsLog.putString("prop23", business.customLabel);
                ypcstLog = getYPCSTBundle(linkName);
                break;
            case R.id.bpp_directions_map:
            case R.id.bpp_directions_button_layout:
                linkName = "14";
                admsLog = getADMSBundle(linkName);
                ypcstLog = getYPCSTBundle(linkName);
                break;
            case R.id.toolbar_search_field:
            case R.id.toolbar_location_icon:
                linkName = "101";
                admsLog = getADMSBundle(linkName);
                ypcstLog = getYPCSTBundle(linkName);
                break;
            case R.id.bpp_yext:
                linkName = "54";
                admsLog = getADMSBundle(linkName);
                ypcstLog = getYPCSTBundle(linkName);
                break;
            case R.id.bpp_more_info:
                linkName = "1952";
                admsLog = getADMSBundle(linkName);
                ypcstLog = getYPCSTBundle(linkName);
                break;
            case R.id.bpp_view_menu:
            case R.id.bpp_view_products:
            case R.id.bpp_view_services:
                // The initial "1614" is replaced by the first match in this order: a restaurant
                // menu keeps 1614, then services give 2099, then products give 2010. A business
                // with both services and products logs 2099; one with none of the three keeps
                // 1614.
                linkName = "1614";

                if (UIUtil.hasRestaurantMenu(business)) {
                    linkName = "1614";
                } else if (UIUtil.hasServices(business)) {
                    linkName = "2099";
                } else if (UIUtil.hasProducts(business)) {
                    linkName = "2010";
                }

                admsLog = getADMSBundle(linkName);
                if (business.hasNote) {
                    admsLog.putString("prop60", "note");
                }

                ypcstLog = getYPCSTBundle(linkName);
                ypcstLog.putParcelable("business", business);
                break;
            case R.id.bpp_hours_chevron:
            case R.id.bpp_hours_layout:
                linkName = "123";
                admsLog = getADMSBundle(linkName);
                ypcstLog = getYPCSTBundle(linkName);
                break;
            case R.id.bpp_notes:
                if (business.hasNote) {
                    linkName = "512";
                } else {
                    linkName = "511";
                }
                admsLog = getADMSBundle(linkName);
                ypcstLog = getYPCSTBundle(linkName);
                break;
            case R.id.review_tab_yp:
                linkName = "69";
                admsLog = getADMSBundle(linkName);
                ypcstLog = getYPCSTBundle(linkName);
                break;
            case R.id.review_tab_tripadvisor:
                linkName = "2397";
                admsLog = getADMSBundle(linkName);
                ypcstLog = getYPCSTBundle(linkName);
                break;
            case R.id.bpp_cta_action_layout:
                linkName = "607";
                admsLog = getADMSBundle(linkName);
                if (business != null) {
                    admsLog.putString("events", LogUtil.getClickEvents(business));
                }
                ypcstLog = getYPCSTBundle(linkName);
                break;
            case R.id.business_mip_checkin:
                linkName = "2439";
                admsLog = getADMSBundle(linkName);
                ypcstLog = getYPCSTBundle(linkName);
                break;
            case R.id.griditem_photo:
                linkName = "1499";
                admsLog = getADMSBundle(linkName);
                ypcstLog = getYPCSTBundle(linkName);
                break;
            case R.id.griditem_photo_360:
                linkName = "1335";
                admsLog = getADMSBundle(linkName);
                ypcstLog = getYPCSTBundle(linkName);
                break;
            case R.id.griditem_photo_video:
                linkName = "40";
                admsLog = getADMSBundle(linkName);
                ypcstLog = getYPCSTBundle(linkName);
                break;
            case R.id.bpp_coupon_list_item:
                linkName = "4";
                admsLog = getADMSBundle(linkName);
                ypcstLog = getYPCSTBundle(linkName);
                break;
            case R.id.bpp_uber:
                linkName = "2217";
                admsLog = getADMSBundle(linkName);
                // This case and the price-submit, visual-reader and read-prices cases also send
                // pageName alongside prop8/eVar8.
                admsLog.putString("pageName", mAdmsBppPageName);
                ypcstLog = getYPCSTBundle(linkName);
                break;
            case R.id.gas_report_prices:
                linkName = "2658";
                admsLog = getADMSBundle(linkName);
                ypcstLog = getYPCSTBundle(linkName);
                break;
            case R.id.gas_price_submit:
                linkName = "494";
                admsLog = getADMSBundle(linkName);
                admsLog.putString("pageName", mAdmsBppPageName);
                ypcstLog = getYPCSTBundle(linkName);
                break;
            case R.id.gas_visual_reader:
                linkName = "2659";
                admsLog = getADMSBundle(linkName);
                admsLog.putString("pageName", mAdmsBppPageName);
                ypcstLog = getYPCSTBundle(linkName);
                break;
            case R.id.container_read_prices:
                linkName = "2225";
                admsLog = getADMSBundle(linkName);
                admsLog.putString("pageName", mAdmsBppPageName);
                ypcstLog = getYPCSTBundle(linkName);
                break;
            // Biz Logo Clicks on BPP
            case R.id.griditem_photo_profile:
                linkName = "2224";
                admsLog = getADMSBundle(linkName);
                ypcstLog = getYPCSTBundle(linkName);
                break;
            // Biz Cover Photo Clicks on BPP
            case R.id.griditem_photo_cover:
                linkName = "2223";
                admsLog = getADMSBundle(linkName);
                ypcstLog = getYPCSTBundle(linkName);
                break;
        }

        // Location and listing id are added only to the first bundle; for a null business
        // logGeoYPID adds nothing.
        if (admsLog != null) {
            logGeoYPID(admsLog, business);

            Log.admsClick(context, admsLog);
        }

        // Hours and more-info clicks never get the business parcelable. The menu cases already
        // added it, so this put stores it again for them.
        if (business != null && ypcstLog != null && viewId != R.id.bpp_hours_chevron &&
                viewId != R.id.bpp_hours_layout && viewId != R.id.bpp_more_info) {
            ypcstLog.putParcelable("business", business);
        }

        if (ypcstLog != null) {
            Log.ypcstClick(context, ypcstLog);
        }
    }

    /**
     * Sends two page views: the named one, with the video marker in prop56 for video businesses,
     * and page id 646 for the second call. It does not use the stored page name.
     */
    public void logGasPageView(Context context, boolean isVideoBusiness) {
        Bundle bundle = new Bundle();
        bundle.putString("pageName", "MIP_gas_detail");
        if (isVideoBusiness) {
            bundle.putString("prop56", "google_video");
        }
        Log.admsPageView(context, bundle);

        bundle = new Bundle();
        bundle.putString("pageId", "646");
        Log.ypcstPageView(context, bundle);
    }

    /**
     * Map clicks use code 13 in both bundles. A non-null business adds its click events and, when
     * present, its heading code as prop65; its impression must not be null.
     */
    public void logMapClick(Context context, Business business) {
        Bundle bundle = getADMSBundle("13");
        if (business != null && bundle != null) {
            bundle.putString("events", LogUtil.getClickEvents(business));
            String hc = business.impression.headingCode;
            if (hc != null) {
                bundle.putString("prop65", hc);
            }
        }
        logGeoYPID(bundle, business);
        Log.admsClick(context, bundle);

        bundle = getYPCSTBundle("13");
        if (business != null) {
            bundle.putParcelable("business", business);
        }
        Log.ypcstClick(context, bundle);
    }

    /**
     * Builds prop56 as logGeoYPID does but always ends it with ", " and the video marker, so a
     * business with neither city nor state gets a value that starts with ", ". A null business
     * sets neither prop56 nor prop75.
     */
    public void logNativeVideoAdClick(Context context, Business business) {
        Bundle bundle = getADMSBundle("2671");
        StringBuilder stringBuilder = new StringBuilder();
        if (business != null) {
            if (business.city != null) {
                stringBuilder.append(business.city);
            }

            if (business.state != null) {
                stringBuilder.append(", ").append(business.state);
            }

            stringBuilder.append(", ").append("google_video");
            bundle.putString("prop56", stringBuilder.toString());
            bundle.putString("prop75", business.impression.ypId);
        }

        Log.admsClick(context, bundle);

        bundle = getYPCSTBundle("2671");
        if (business != null) {
            bundle.putParcelable("business", business);
        }
        Log.ypcstClick(context, bundle);
    }

    /**
     * business must be non-null and have a non-null impression and description, since these are
     * read without checks. The first bundle is a page view carrying event5; one second bundle is
     * then used for both page id 120 and the feature impression.
     */
    public void logPageView(Context context, Business business) {
        Bundle bundle = new Bundle();
        bundle.putString("pageName", mAdmsBppPageName);
        bundle.putString("events", "event5");
        logGeoYPID(bundle, business);
        String hc = business.impression.headingCode;
        if (hc != null) {
            bundle.putString("prop62", hc);
        }

        String listingType = business.listingType;
        // prop61 is "free" for "free" in any letter case (for example "FREE"), "advertiser" for
        // any other value, and absent when listingType is null.
        if (listingType != null) {
            if (listingType.equalsIgnoreCase("free")) {
                bundle.putString("prop61", "free");
            } else {
                bundle.putString("prop61", "advertiser");
            }
        }

        // The first list goes to prop60 and the second to pf on the impression, often with
        // different labels, such as "service_menu" versus "service-menu". Every entry ends with a
        // comma, so a restaurant menu, coupons and a phone give prop60 "menu,coupon,phone," and pf
        // "menu,coupon,".
        StringBuilder stringBuilder = new StringBuilder();
        StringBuilder mimpStringBuilder = new StringBuilder();

        // Only one of menu, services or products is listed, in the same priority that logClick
        // uses for its link code.
        if (UIUtil.hasRestaurantMenu(business)) {
            stringBuilder.append("menu").append(",");
            mimpStringBuilder.append("menu").append(",");
        } else if (UIUtil.hasServices(business)) {
            stringBuilder.append("service_menu").append(",");
            mimpStringBuilder.append("service-menu").append(",");
        } else if (UIUtil.hasProducts(business)) {
            stringBuilder.append("product_menu").append(",");
            mimpStringBuilder.append("product-menu").append(",");
        }

        BusinessFeatures businessFeatures = business.features;
        // When features is non-null, its actions must be non-null too; each action entry appends
        // the source code, for example "reservation-" followed by the code.
        if (businessFeatures != null && businessFeatures.actions.reservations) {
            stringBuilder.append("reservation-").append(business.features.actions.sourceCode).append(",");
            mimpStringBuilder.append("booktable-").append(business.features.actions.sourceCode).append(",");
        }

        businessFeatures = business.features;
        if (businessFeatures != null && businessFeatures.actions.orderOnline) {
            stringBuilder.append("grubhub-").append(business.features.actions.sourceCode).append(",");
            mimpStringBuilder.append("grub_hub-").append(business.features.actions.sourceCode).append(",");
        }

        businessFeatures = business.features;
        if (businessFeatures != null && businessFeatures.actions.hasScheduling) {
            stringBuilder.append("scheduling-").append(business.features.actions.sourceCode).append(",");
            mimpStringBuilder.append("scheduling-").append(business.features.actions.sourceCode).append(",");
        }
        businessFeatures = business.features;
        // Movie times are listed only in prop60, as "showtimes-tickets-" when ticketing is
        // offered.
        if (businessFeatures != null && businessFeatures.actions.hasMovieTimes) {
            String featureName = businessFeatures.actions.isMovieTicketing ? "showtimes-tickets-" : "showtimes-";
            stringBuilder.append(featureName).append(business.features.actions.sourceCode).append(",");
        }


        if (business.coupons != null && business.coupons.length > 0 ) {
            stringBuilder.append("coupon").append(",");
            mimpStringBuilder.append("coupon").append(",");
        }

        if (business.photosDisplayAllowed) {
            stringBuilder.append("photo").append(",");
            mimpStringBuilder.append("photo-gallery").append(",");
        }

        if (business.videoId != null) {
            stringBuilder.append("video").append(",");
            mimpStringBuilder.append("video").append(",");
        }

        // The 360 entry, phone, profile photo, cover photo and call-to-action link appear only in
        // prop60, while email and website appear only in pf.
        if (business.yp360Id != null) {
            stringBuilder.append("yp360").append(",");
        }

        if (business.rateable && business.ratingCount > 0) {
            stringBuilder.append("ratings").append(",");
            mimpStringBuilder.append("reviews").append(",");
        }

        if (business.description.email != null) {
            mimpStringBuilder.append("email-business").append(",");
        }

        if (business.description.website != null) {
            mimpStringBuilder.append("visit-website").append(",");
        }

        if (business.phone != null) {
            stringBuilder.append("phone").append(",");
        }

        if (business.mediaData != null && business.mediaData.mdPhotos != null) {
            BusinessPhoto[] businessPhotos = business.mediaData.mdPhotos;
            if (businessPhotos.length > 0) {
                // Only the first media photo is checked, and its tags must equal "profile"
                // exactly.
                if ("profile".equals(businessPhotos[0].tags)) {
                    stringBuilder.append("profile-photo").append(",");
                }
            }
        }
        if (business.coverPhoto != null && business.coverPhoto.mdPhotos != null) {
            BusinessPhoto[] businessPhotos = business.coverPhoto.mdPhotos;
            if (businessPhotos.length > 0) {
                stringBuilder.append("cover-photo").append(",");
            }
        }
        // cta_link feature
        businessFeatures = business.features;
        if (businessFeatures != null && businessFeatures.business_cta != null) {
            stringBuilder.append("mip_cta_link").append(",");
        }

        // Requires both label and link; the label is also sent as prop23.
        if (business.customLabel != null && business.customLink != null) {
            stringBuilder.append("custom-link").append(",");
            bundle.putString("prop23", business.customLabel);
            mimpStringBuilder.append("custom-link").append(",");
        }

        bundle.putString("prop60", stringBuilder.toString());
        Log.admsPageView(context, bundle);

        // This bundle is later extended with moi, pf and the business and sent as the impression,
        // so the impression also carries pageId 120.
        bundle = new Bundle();
        bundle.putString("pageId", "120");
        Log.ypcstPageView(context, bundle);

        // Impression with the profile features
        bundle.putString("moi", "8");
        bundle.putString("pf", mimpStringBuilder.toString());
        bundle.putParcelable("business", business);
        Log.ypcstImpression(context, bundle);

    }

    /**
     * Because the instance is shared, the value set here is used by every later log call, on any
     * screen, until it is replaced.
     */
    public void setBppPageName(String admsPageName) {
        mAdmsBppPageName = admsPageName;
    }
}
