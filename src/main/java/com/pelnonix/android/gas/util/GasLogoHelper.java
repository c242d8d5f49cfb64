/*
 * Maps gas station brand names and ad category names to drawable resource ids, through one shared
 * instance built on first use. The constructor fills a name-to-drawable table and then a
 * positional logo list, and neither changes afterwards. getResource picks an icon for a GasStation
 * by matching its name against the table and falls back to a generic station icon. Entries that
 * are not stations take the icon of the session's suggested ad category, or else a business icon.
 * getGasLogoResource instead returns a logo by its position in the list.
 */
package com.pelnonix.android.gas.util;

import android.os.Build;
import android.text.TextUtils;

import com.pelnonix.android.gas.R;
import com.pelnonix.android.gas.data.Data;
import com.pelnonix.android.gas.data.GasStation;

import java.util.ArrayList;
import java.util.HashMap;

public class GasLogoHelper {
    /**
     * Logo drawables by position, filled once by brandImageLoad; entries are boxed Integers,
     * unboxed by the cast in getGasLogoResource.
     */
    private ArrayList logoImages;

    /**
     * Created by the first getInstance call; both tables are built only then, in the constructor.
     */
    private static GasLogoHelper INSTANCE;

    /**
     * Lowercase name to drawable id. Every lookup lowercases the name first, so a key with any
     * capital letter could never match. Several spellings share one drawable, e.g. "circlek" and
     * "circle k", or "mobil" and "mobile".
     */
    private HashMap gasStationLogoMap = new HashMap();

    private GasLogoHelper() {
        gasStationLogoMap.put("7-eleven", R.drawable.ic_station_logo_7_eleven);
        gasStationLogoMap.put("76", R.drawable.ic_station_logo_76);
        gasStationLogoMap.put("alon", R.drawable.ic_station_logo_alon);
        gasStationLogoMap.put("arco", R.drawable.ic_station_logo_arco);
        gasStationLogoMap.put("bjs", R.drawable.ic_station_logo_bjs);
        gasStationLogoMap.put("bp", R.drawable.ic_station_logo_bp);
        gasStationLogoMap.put("cenex", R.drawable.ic_station_logo_cenex);
        gasStationLogoMap.put("chevron", R.drawable.ic_station_logo_chevron);
        gasStationLogoMap.put("circlek", R.drawable.ic_station_logo_circlek);
        gasStationLogoMap.put("circle k", R.drawable.ic_station_logo_circlek);
        gasStationLogoMap.put("citgo", R.drawable.ic_station_logo_citgo);
        gasStationLogoMap.put("clark", R.drawable.ic_station_logo_clark);
        gasStationLogoMap.put("conoco", R.drawable.ic_station_logo_conoco);
        gasStationLogoMap.put("costco", R.drawable.ic_station_logo_costco);
        gasStationLogoMap.put("delta-fuel", R.drawable.ic_station_logo_delta_fuel);
        gasStationLogoMap.put("exxon", R.drawable.ic_station_logo_exxon);
        gasStationLogoMap.put("exxon-mobile", R.drawable.ic_station_logo_exxon_mobile);
        gasStationLogoMap.put("ez-mart", R.drawable.ic_station_logo_ez_mart);
        gasStationLogoMap.put("e-z mart", R.drawable.ic_station_logo_ez_mart);
        gasStationLogoMap.put("family-fare", R.drawable.ic_station_logo_family_fare);
        gasStationLogoMap.put("fas-fuel", R.drawable.ic_station_logo_fas_fuel);
        gasStationLogoMap.put("grandm", R.drawable.ic_station_logo_gandm);
        gasStationLogoMap.put("getgo", R.drawable.ic_station_logo_getgo);
        gasStationLogoMap.put("gulf", R.drawable.ic_station_logo_gulf);
        gasStationLogoMap.put("hyvee", R.drawable.ic_station_logo_hyvee);
        gasStationLogoMap.put("irving", R.drawable.ic_station_logo_irving);
        gasStationLogoMap.put("jet-pep", R.drawable.ic_station_logo_jet_pep);
        gasStationLogoMap.put("kroger", R.drawable.ic_station_logo_kroger);
        gasStationLogoMap.put("liberty", R.drawable.ic_station_logo_liberty);
        gasStationLogoMap.put("lukoil", R.drawable.ic_station_logo_lukoil);
        gasStationLogoMap.put("marathon", R.drawable.ic_station_logo_marathon);
        gasStationLogoMap.put("mfa-oil", R.drawable.ic_station_logo_mfa_oil);
        gasStationLogoMap.put("mobil", R.drawable.ic_station_logo_mobil);
        gasStationLogoMap.put("mobile", R.drawable.ic_station_logo_mobil);
        gasStationLogoMap.put("ontherun", R.drawable.ic_station_logo_ontherun);
        gasStationLogoMap.put("pacific-pride", R.drawable.ic_station_logo_pacific_pride);
        gasStationLogoMap.put("phillips", R.drawable.ic_station_logo_phillips);
        gasStationLogoMap.put("pure-oil", R.drawable.ic_station_logo_pure_oil);
        gasStationLogoMap.put("safeway", R.drawable.ic_station_logo_safeway);
        gasStationLogoMap.put("sam's club", R.drawable.ic_station_logo_sams_club);
        gasStationLogoMap.put("shell", R.drawable.ic_station_logo_shell);
        gasStationLogoMap.put("sinclair", R.drawable.ic_station_logo_sinclair);
        gasStationLogoMap.put("sunoco", R.drawable.ic_station_logo_sunoco);
        // Below Android N (API 24) the Tesoro entry uses its PNG drawable; the list repeats the
        // same choice so both tables agree.
        gasStationLogoMap.put("tesoro", Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? R.drawable.ic_station_logo_tesoro_png : R.drawable.ic_station_logo_tesoro);
        gasStationLogoMap.put("texaco", R.drawable.ic_station_logo_texaco);
        gasStationLogoMap.put("travel-centers-of-america", R.drawable.ic_station_logo_travel_centers_of_america);
        gasStationLogoMap.put("travelcenters", R.drawable.ic_station_logo_travel_centers_of_america);
        gasStationLogoMap.put("valero", R.drawable.ic_station_logo_valero);
        gasStationLogoMap.put("walmart", R.drawable.ic_station_logo_walmart);
        // adding ad category logo
        gasStationLogoMap.put("business", R.drawable.ic_ad_category_business);
        gasStationLogoMap.put("lodging", R.drawable.ic_ad_category_lodging);
        gasStationLogoMap.put("restaurants", R.drawable.ic_ad_category_restaurants);
        gasStationLogoMap.put("auto repair & service", R.drawable.ic_ad_category_auto_repair);
        gasStationLogoMap.put("automobile parts & supplies", R.drawable.ic_ad_category_auto_parts);
        gasStationLogoMap.put("coffee & tea restaurants", R.drawable.ic_ad_category_coffee);
        gasStationLogoMap.put("atm location", R.drawable.ic_ad_category_atm);
        gasStationLogoMap.put("grocery stores", R.drawable.ic_ad_category_grocery_store);
        gasStationLogoMap.put("pharmacies", R.drawable.ic_ad_category_pharmacy);
        gasStationLogoMap.put("towing", R.drawable.ic_ad_category_towing);
        gasStationLogoMap.put("home & garden", R.drawable.ic_ad_category_home_garden);
        gasStationLogoMap.put("florists", R.drawable.ic_ad_category_florists);
        gasStationLogoMap.put("hardware stores", R.drawable.ic_ad_category_hardware_stores);
        gasStationLogoMap.put("consumer electronics", R.drawable.ic_ad_category_consumer_electronics);
        gasStationLogoMap.put("sporting goods", R.drawable.ic_ad_category_sporting_goods);
        gasStationLogoMap.put("furniture stores", R.drawable.ic_ad_category_furniture_stores);
        gasStationLogoMap.put("beauty services", R.drawable.ic_ad_category_pharmacy);
        brandImageLoad();
    }

    private void brandImageLoad() {
        logoImages = new ArrayList();
        // Indices 0 and 1 both give the generic station icon, so brand logos start at index 2 (2
        // is 7-eleven, 3 is 76) and follow the table's brand order up to index 46, walmart. Each
        // brand appears once, with no alias spellings and no ad categories.
        logoImages.add(R.drawable.ic_generic_gas_station);
        logoImages.add(R.drawable.ic_generic_gas_station);
        logoImages.add(R.drawable.ic_station_logo_7_eleven);
        logoImages.add(R.drawable.ic_station_logo_76);
        logoImages.add(R.drawable.ic_station_logo_alon);
        logoImages.add(R.drawable.ic_station_logo_arco);
        logoImages.add(R.drawable.ic_station_logo_bjs);
        logoImages.add(R.drawable.ic_station_logo_bp);
        logoImages.add(R.drawable.ic_station_logo_cenex);
        logoImages.add(R.drawable.ic_station_logo_chevron);
        logoImages.add(R.drawable.ic_station_logo_circlek);
        logoImages.add(R.drawable.ic_station_logo_citgo);
        logoImages.add(R.drawable.ic_station_logo_clark);
        logoImages.add(R.drawable.ic_station_logo_conoco);
        logoImages.add(R.drawable.ic_station_logo_costco);
        logoImages.add(R.drawable.ic_station_logo_delta_fuel);
        logoImages.add(R.drawable.ic_station_logo_exxon);
        logoImages.add(R.drawable.ic_station_logo_exxon_mobile);
        logoImages.add(R.drawable.ic_station_logo_ez_mart);
        logoImages.add(R.drawable.ic_station_logo_family_fare);
        logoImages.add(R.drawable.ic_station_logo_fas_fuel);
        logoImages.add(R.drawable.ic_station_logo_gandm);
        logoImages.add(R.drawable.ic_station_logo_getgo);
        logoImages.add(R.drawable.ic_station_logo_gulf);
        logoImages.add(R.drawable.ic_station_logo_hyvee);
        logoImages.add(R.drawable.ic_station_logo_irving);
        logoImages.add(R.drawable.ic_station_logo_jet_pep);
        logoImages.add(R.drawable.ic_station_logo_kroger);
        logoImages.add(R.drawable.ic_station_logo_liberty);
        logoImages.add(R.drawable.ic_station_logo_lukoil);
        logoImages.add(R.drawable.ic_station_logo_marathon);
        logoImages.add(R.drawable.ic_station_logo_mfa_oil);
        logoImages.add(R.drawable.ic_station_logo_mobil);
        logoImages.add(R.drawable.ic_station_logo_ontherun);
        logoImages.add(R.drawable.ic_station_logo_pacific_pride);
        logoImages.add(R.drawable.ic_station_logo_phillips);
        logoImages.add(R.drawable.ic_station_logo_pure_oil);
        logoImages.add(R.drawable.ic_station_logo_safeway);
        logoImages.add(R.drawable.ic_station_logo_sams_club);
        logoImages.add(R.drawable.ic_station_logo_shell);
        logoImages.add(R.drawable.ic_station_logo_sinclair);
        logoImages.add(R.drawable.ic_station_logo_sunoco);
        logoImages.add(Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? R.drawable.ic_station_logo_tesoro_png : R.drawable.ic_station_logo_tesoro);
        logoImages.add(R.drawable.ic_station_logo_texaco);
        logoImages.add(R.drawable.ic_station_logo_travel_centers_of_america);
        logoImages.add(R.drawable.ic_station_logo_valero);
        logoImages.add(R.drawable.ic_station_logo_walmart);
    }

    /**
     * Creates the single instance on the first call; later calls return that same object, with no
     * locking around the null check.
     */
    public static GasLogoHelper getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new GasLogoHelper();
        }
        return INSTANCE;
    }

    /**
     * Positional lookup only; an index outside 0 to 46 makes ArrayList.get throw
     * IndexOutOfBoundsException.
     */
    public int getGasLogoResource(int index) {
        return (int) logoImages.get(index);
    }

    public int getResource(GasStation gasStation) {
        // Returned only on the ad-category path when no suggested category matches; every branch
        // of the station path returns a brand or generic station icon instead.
        int resId = R.drawable.ic_ad_category_business;
        // An empty or null name sends even a gas station down the ad-category path below.
        if (!TextUtils.isEmpty(gasStation.name) && gasStation.isGasStation) {
            // These brands contain a space, so they must be matched whole before the word-by-word
            // search. The endsWith checks are case-sensitive; a name ending in such a brand is
            // looked up by that brand.
            if (gasStation.name.equalsIgnoreCase("circle k") || gasStation.name.endsWith("circle k")
                    || gasStation.name.equalsIgnoreCase("e-z mart") || gasStation.name.endsWith("e-z mart")
                    || gasStation.name.equalsIgnoreCase("sam's club") || gasStation.name.endsWith("sam's club")) {
                // Lowercasing lets an equalsIgnoreCase match such as "CIRCLE K" resolve to the
                // same key as "Main St circle k"; the chosen key is always one of three present in
                // the table, so the unboxing cast never sees null.
                String name = gasStation.name.toLowerCase();
                return (int) gasStationLogoMap.get(name.endsWith("circle k") ? "circle k" : name.endsWith("e-z mart") ? "e-z mart" : "sam's club");
            } else {
                // Checked before the word split, because "G & M" would split into "g", "&" and
                // "m", none of which is a key; e.g. "G & M Oil" maps to the "grandm" entry.
                if (gasStation.name.toLowerCase().contains("g & m") || gasStation.name.endsWith("g & m")) {
                    return (int) gasStationLogoMap.get("grandm");
                } else if (gasStation.name.split(" ").length > 1) {
                    String [] words = gasStation.name.split(" ");
                    for (String word : words) {
                        // Ad-category keys share the table, so a word such as "towing" in a
                        // station name returns that category's icon.
                        if (gasStationLogoMap.keySet().contains(word.toLowerCase())) {
                            return (int) gasStationLogoMap.get(word.toLowerCase());
                        }
                    }
                    return R.drawable.ic_generic_gas_station;
                } else if (gasStation.name.split(" ").length == 1
                        && gasStationLogoMap.containsKey(gasStation.name.toLowerCase())) {
                    return (int) gasStationLogoMap.get(gasStation.name.toLowerCase());
                }
                // A one-word name with no table entry, e.g. "Quickstop", gets the generic station
                // icon.
                return R.drawable.ic_generic_gas_station;
            }
        } else {
            // All non-station entries share the suggested ad category of the current gas search
            // session, read on every call.
            String suggestAdCategory = Data.srpSession().getGasResult().mSuggestedAdCategory;
            // The null check guards the unboxing cast; a category missing from the table leaves
            // the business icon, while a category equal to a brand key would yield that brand's
            // logo.
            if (!TextUtils.isEmpty(suggestAdCategory) && gasStationLogoMap.get(suggestAdCategory.toLowerCase()) != null) {
                resId = (int) gasStationLogoMap.get(suggestAdCategory.toLowerCase());
            }
        }
        return resId;
    }
}
