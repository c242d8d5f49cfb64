/*
 * Builds strings and Bundle entries for analytics logging from search results and businesses.
 * Small helpers format an install date, pick click-event codes, read an action source code and
 * turn an autosuggest pick into JSON. The impression logger walks a result list once and sorts
 * each item into a paid ad or an organic business. For each item it appends a position code to an
 * underscore-separated string. Per-item feature strings come from three private builders, and each
 * builder emits comma-separated tokens with the trailing comma dropped. The position string and
 * the list, as a GasStation array, are written into the caller's Bundle.
 */
package com.pelnonix.android.gas.util;

import android.os.Bundle;

import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.gas.data.AdMPL;
import com.pelnonix.android.gas.data.AdPMP;
import com.pelnonix.android.gas.data.AdPPC;
import com.pelnonix.android.gas.data.AdSense;
import com.pelnonix.android.gas.data.Business;
import com.pelnonix.android.gas.data.BusinessActions;
import com.pelnonix.android.gas.data.GasStation;

import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class LogUtil {
  /**
   * Produces M/D/YY with no zero padding. Calendar.MONTH is zero-based, so month 0 prints as 1. A
   * year ending in 05 prints as 5.
   */
  public static String formatInstallDate(long msSince1970) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(msSince1970);
    return new StringBuilder().append((calendar.get(Calendar.MONTH) + 1) + "/")
        .append(calendar.get(Calendar.DAY_OF_MONTH) + "/")
        .append(calendar.get(Calendar.YEAR) % 100 + "").toString();
  }

  public static String getAutoSuggestForYpcstLogging(String search, List suggestionList, int position,
      String group) {
    // A JSON object holding the search text, the group, the chosen suggestion, the full suggestion
    // list and the one-based rank.
    JSONObject asq = new JSONObject();

    try {
      // new JSONArray(Collection) wraps the list's elements, so every suggestion is logged, not
      // only the chosen one.
      JSONArray las = new JSONArray(suggestionList);
      asq.putOpt("asp", search);
      asq.putOpt("asg", group);
      // position is a zero-based index into suggestionList. putOpt skips null values, so a null
      // search or group leaves its key out.
      asq.putOpt("asq", suggestionList.get(position));
      asq.putOpt("las", las);
      // Stored one-based: position 2 is logged as "lai":3.
      asq.putOpt("lai", position + 1);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    return asq.toString();
  }

  public static String getClickEvents(Business business) {
    // Tier 70–79 or 90 gives "event3,event68". Otherwise a "free" listing gives "event3,event67",
    // and anything else gives "event3,event66". "free".equals(...) tolerates a null listingType.
    return "event3," +
        ((70 <= business.tier && business.tier <= 79) || business.tier == 90 ? "event68" : "free".equals(business.listingType) ? "event67" : "event66");
  }

  public static String getSourceCode(Business business) {
    String sourceCode = null;
    // Each link in the chain can be null, and any null link yields a null result.
    if (business != null && business.features != null && business.features.actions != null) {
      sourceCode = business.features.actions.sourceCode;
    }
    return sourceCode;

  }


  private static StringBuilder getYpcstBusinessSRPFeatures(Business business) {
    StringBuilder features = new StringBuilder();
    if (business.couponFlag) {
      features.append("coupon,");
    }
    // Menu, product and service tokens are mutually exclusive; the first match in this order wins.
    if (UIUtil.hasRestaurantMenu(business)) {
      features.append("menu,");
    } else if (UIUtil.hasProducts(business)) {
      features.append("product-menu,");
    } else if (UIUtil.hasServices(business)) {
      features.append("service-menu,");
    }
    // Like getSourceCode, features.actions may be null.
    if (business.features != null && business.features.actions != null && business.features.actions.orderOnline) {
      features.append("grub_hub,");
    }
    if (business.features != null && business.features.actions != null) {
      BusinessActions businessActions = business.features.actions;
      if (businessActions.hasMovieTimes) {
        if (businessActions.isMovieTicketing) {
          features.append("showtimes-tickets,");
        } else {
          features.append("showtimes,");
        }
      }
    }
    // Photos count only if the array exists and display is allowed. An empty but non-null array
    // still adds the token.
    if (business.photos != null && business.photosDisplayAllowed) {
      features.append("photo-gallery,");
    }
    if (business.averageRating > 0) {
      features.append("score,");
    }
    if (business.chainedValue != null) {
      features.append("chain-collapse,");
    }
    // A menu snippet suppresses the BBB token, so at most one of the two appears.
    if (business.menuSnippet != null) {
      features.append("menu-snippet,");
    } else {
      if (business.features != null && business.features.bbb_grade != null) {
        features.append("bbb,");
      }
    }
    if (business.isPreferred) {
      features.append("preferred,");
    }

    // Drops only the final comma: "coupon,score," becomes "coupon,score". With no tokens,
    // lastIndexOf returns -1 and the builder stays empty.
    int lastComma = features.lastIndexOf(",");
    if (lastComma > 0) {
      features.deleteCharAt(lastComma);
    }
    return features;
  }

  private static StringBuilder getYpcstPmpAdFeatures(AdPMP ad) {
    StringBuilder features = new StringBuilder();
    if (UIUtil.hasDescription(ad))
      features.append("business-description,");
    if (UIUtil.hasDisplayWebsite(ad))
      features.append("website,");
    if (UIUtil.hasDestinationWebsite(ad))
      features.append("custom-link,");
    if (UIUtil.hasAddress(ad))
      features.append("address,");

    int lastComma = features.lastIndexOf(",");
    if (lastComma > 0) {
      features.deleteCharAt(lastComma);
    }

    return features;
  }

  private static StringBuilder getYpcstPpcAdFeatures(AdPPC ad) {
    StringBuilder features = new StringBuilder();
    if (UIUtil.hasDescription(ad))
      features.append("business-description,");
    if (UIUtil.hasPhone(ad))
      features.append("phone,");

    int lastComma = features.lastIndexOf(",");
    if (lastComma > 0) {
      features.deleteCharAt(lastComma);
    }

    return features;
  }

  public static void logBusinessSRPYpcstImpression(Bundle extra, List businessList, int sponsoredRank) {
    StringBuilder features = new StringBuilder();
    StringBuilder moi = new StringBuilder();
    // Every element is cast to GasStation, ads included, so each must be one or the cast throws.
    GasStation[] gasStations = new GasStation[businessList.size()];
    int i = 0;
    for (int j = 0; j < businessList.size(); j++) {
      DataBlob biz = (DataBlob) businessList.get(j);
      gasStations[i++] = (GasStation) biz;
      // AdPPC is tested before AdPMP. An object matching both is treated as a PPC ad.
      if (biz instanceof AdPPC) {
        features.append(getYpcstPpcAdFeatures((AdPPC) biz));
        String position = "111";
        // The first ad gets "111" while sponsoredRank is at most 1, and later ads get "133". For
        // example, a starting rank of 1 with two leading ads gives "111_133".
        if (sponsoredRank > 1) {
          position = "133";
        }
        moi.append(position);
        // sponsoredRank is a local copy, so counting ads here leaves the caller's value unchanged.
        sponsoredRank++;
      } else if (biz instanceof AdPMP) {
        String position = "111";
        features.append(getYpcstPmpAdFeatures((AdPMP) biz));
        if (sponsoredRank > 1) {
          position = "133";
        }
        moi.append(position);
        sponsoredRank++;
      } else {
        features.append(getYpcstBusinessSRPFeatures((GasStation) biz));
        // Organic items at positions 7, 14, 21 (j+1 divisible by 7), and AdSense or AdMPL items,
        // are coded "133"; others are "1".
        if (biz instanceof AdSense || biz instanceof AdMPL || (j + 1) % 7 == 0) {
          moi.append("133");
        } else {
          moi.append("1");
        }
      }
      features.append("_");
      moi.append("_");
    }

    // Removes the trailing separator: "111_1_" becomes "111_1". An empty list leaves both builders
    // empty.
    if (features.lastIndexOf("_") > 0) {
      features.deleteCharAt(features.lastIndexOf("_"));
    }

    if (moi.lastIndexOf("_") > 0) {
      moi.deleteCharAt(moi.lastIndexOf("_"));
    }

    extra.putString("moi", moi.toString());
    extra.putParcelableArray("gasStations", gasStations);
  }
}
