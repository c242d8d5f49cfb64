/*
 * Maps each toolbar screen constant to the screen name that its toString returns. Several
 * constants carry an empty name, so toString gives an empty string for them, unlike the enum's
 * default, which returns the constant's own name.
 */
package com.pelnonix.android.gas.enums;

public enum ToolbarLogScreen {
    MENULOGGING(""),
    HOMELOGGING(""),
    COUPON_SRP_RESULTS("search_results_deals"),
    SRP_RESULTS("search_results"),
    GAS_SRP_RESULTS("search_results_gas"),
    MIPLOGGING(""),
    MYBOOKLOGGING(""),
    MYHISTORYLOGGING(""),
    SEARCHLOGGING(""),
    EDITPROFILELOGGING(""),
    MIPMAPLOGGING(""),
    OOBELOGGING(""),
    JOIN_YP_LOGGING("sign_up"),
    SIGN_IN_LOGGING("sign_in"),
    MORE_NEARBY("more_nearby"),
    EDIT_HOME_CATEGORY("edit_home_category"),
    PHOTO_UPLOAD_ACTIVITY_SCREEN(""),
    PROFILE_PHOTO_DETAIL("account_profile_photo_detail"),
    PROFILE_REVIEW_DETAIL("account_profile_review_detail"),
    PROFILE_EDIT("account_profile_edit"),
    PROFILE(""),
    RESTAURANT_WIZARD("restaurant_wizard"),
    MENU_WIZARD("menu_wizard"),
    SEARCH_INTERFACE("search_interface"),
    MIP_BUSINESS_DETAIL("MIP_business_detail"),
    MIP_BUSINESS_DETAIL_MORE("MIP_business_detail_more"),
    MIP_BUSINESS_MAP("MIP_business_detail_map"),
    MIP_BUSINESS_MENU("MIP_menu"),
    MIP_PHOTO_VIDEO_GALLERY("MIP_photo_video_gallery"),
    MIP_WRITE_REVIEWS("MIP_write_reviews"),
    MIP_READ_REVIEWS("MIP_read_reviews"),
    MIP_COUPON_DETAIL("MIP_coupon_detail"),
    MIP_GAS_DETAIL("MIP_gas_detail"),
    MIP_GAS_MAP("MIP_gas_detail_map"),
    MIP_SHOWTIMES("MIP_showtimes"),
    MYBOOK_SHARED_COLLECTIONS("mybook_shared_collection"),
    /**
     * The returned name differs from the constant here: PTA_DASHBOARD yields "off_canvas_menu".
     */
    PTA_DASHBOARD("off_canvas_menu"),
    SETTINGS("settings"),
    PROFILELOGGING("");

    /**
     * Set once by the constructor and never changed afterwards.
     */
    private String screenName;

    private ToolbarLogScreen(String screenName) {
        this.screenName = screenName;
    }

    /**
     * Returns the mapped name rather than the constant name, so SRP_RESULTS prints as
     * "search_results" and MENULOGGING prints as an empty string.
     */
    public String toString() {
        return screenName;
    }
}
