/*
 * Static helpers turn station, business and ad data into display text. They join address parts,
 * build styled spans (a bolded match, a superscript price digit, a coloured suggestion, an open or
 * closed label), and convert raw fields into short readable strings: 24-hour "HHMM-HHMM" hours,
 * phone digits, distances and millisecond timestamps. The hours text goes from formatHoursToday
 * and formatOpHoursDisplay through getBizOpHours. The address helpers send missing addresses to
 * formatAddressAssumed, which reads the app session's location. The has* checks report whether
 * optional ad or business fields are filled in.
 */
package com.pelnonix.android.gas.util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.SuperscriptSpan;

import com.pelnonix.android.gas.R;
import com.pelnonix.android.gas.data.AdPMP;
import com.pelnonix.android.gas.data.AdPPC;
import com.pelnonix.android.gas.data.Business;
import com.pelnonix.android.gas.data.BusinessDescription;
import com.pelnonix.android.gas.data.Data;
import com.pelnonix.android.gas.data.GasStation;
import com.pelnonix.android.gas.data.Location;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

public abstract class UIUtil {

  /**
   * Matches without regard to case and styles only the first occurrence. For example, bold("Shell
   * Station", "station") bolds characters 6 to 13. With no match, the original String comes back
   * unstyled.
   */
  public static CharSequence bold(String text, String boldPart) {

    SpannableStringBuilder sb = new SpannableStringBuilder(text);

    int start = text.toLowerCase().indexOf(boldPart.toLowerCase());

    if (start == -1)
      return text;

    sb.setSpan(new StyleSpan(Typeface.BOLD), start,
        start + boldPart.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    return sb;

  }

  /**
   * Lowercases everything, then uppercases a letter that starts the string or follows a character
   * that is neither a letter nor a digit. For example, "MAIN ST. 3RD AVE" becomes "Main St. 3rd
   * Ave", because 'R' follows a digit.
   */
  public static String capitalize(String source) {
    StringBuilder sb = new StringBuilder();
    sb.append(source.toLowerCase());
    boolean mayBeTokenStart = true;
    char c;
    for (int i = 0, size = sb.length(); i < size; i++) {
      c = sb.charAt(i);
      if (mayBeTokenStart && Character.isLetter(c))
        sb.setCharAt(i, Character.toUpperCase(c));
      mayBeTokenStart = !Character.isLetterOrDigit(c);
    }
    return sb.toString();
  }

  /**
   * Null or empty parts are skipped. ", " goes before the city and the state, but only a space
   * goes before the zip, and only when text is already present. For example, ("12 Elm St",
   * "Austin", "TX", "78701") gives "12 Elm St, Austin, TX 78701", and a zip alone gives "78701".
   */
  public static String formatAddress(String address, String city, String state,
      String zip) {
    StringBuilder sb = new StringBuilder();

    if (!TextUtils.isEmpty(address))
      sb.append(address);

    if (!TextUtils.isEmpty(city)) {
      if (sb.length() > 0)
        sb.append(", ");
      sb.append(city);
    }

    if (!TextUtils.isEmpty(state)) {
      if (sb.length() > 0)
        sb.append(", ");
      sb.append(state);
    }

    if (!TextUtils.isEmpty(zip)) {
      if (sb.length() > 0)
        sb.append(" ");
      sb.append(zip);
    }
    return sb.toString();
  }

  /**
   * Builds a "Serving the ... area" text for a business that has no address,
   * preferring the session location over the given city and state.
   * 
   * @param city
   * @param state
   * @return a string "Serving the <city, state> area"
   */
  public static String formatAddressAssumed(String city, String state) {
    StringBuilder sb = new StringBuilder();

    boolean hasCity = true;
    boolean hasState = true;

    if (city == null || city.length() <= 0) {
      hasCity = false;
    }

    if (state == null || state.length() <= 0) {
      hasState = false;
    }

    sb.append("Serving the ");
    String location = "nearby";

    // The session location wins over the arguments: its city and state when both are set,
    // otherwise its full name. The passed city and state are used only when the session has no
    // location, and "nearby" stays when neither source applies. For example, a session city
    // "Austin" and state "TX" give "Serving the Austin, TX area".
    Location gasLocation = Data.appSession().getLocation();
    if (gasLocation != null && gasLocation.city != null && gasLocation.state != null) {
      location = String.format("%s, %s", gasLocation.city, gasLocation.state);
    } else if (gasLocation != null){
      location = gasLocation.fullName;
    } else if (hasCity && hasState) {
      location = String.format("%s,  %s", city, state);
    }

    sb.append(location);

    sb.append(" area");

    return sb.toString();
  }

  /**
   * An address that is empty, or the literal text "null" in any case, counts as missing and gives
   * the assumed-area text. The zip is passed on only when includeZip is true.
   */
  public static String formatBusinessAddress(Business biz, boolean includeZip) {
    if (TextUtils.isEmpty(biz.address) || biz.address.equalsIgnoreCase("null"))
      return formatAddressAssumed(biz.city, biz.state);
    else
      return formatAddress(biz.address, biz.city, biz.state, (includeZip ? biz.zip
          : null));
  }

  /**
   * Leaves the zip out by default.
   */
  public static String formatBusinessAddress(GasStation station) {
    return formatBusinessAddress(station, false);
  }

  public static String formatBusinessAddress(GasStation station,
      boolean includeZip) {
    if (TextUtils.isEmpty(station.address)
        || station.address.equalsIgnoreCase("null"))
      return formatAddressAssumed(station.city, station.state);
    else
      return formatAddress(station.address, station.city, station.state,
          (includeZip ? station.zip : null));
  }

  public static SpannableStringBuilder formatDidYouMeanText(Context ctx, String didYouMeanQuery) {
    // The formatted resource text must contain the query. indexOf finds its first occurrence,
    // where the white and bold spans begin, and both spans cover exactly the query's length.
    String text = String.format(ctx.getString(R.string.did_you_mean), didYouMeanQuery);
    SpannableStringBuilder sb = null;
    int color = ctx.getResources().getColor(R.color.light_grey_color);

    sb = new SpannableStringBuilder(text);
    // The grey span covers the whole text; the white span added after it colours the query itself.
    sb.setSpan(new ForegroundColorSpan(color), 0, text.length(),
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    sb.setSpan(new ForegroundColorSpan(ctx.getResources().getColor(android.R.color.white)), text.indexOf(didYouMeanQuery)
        , text.indexOf(didYouMeanQuery) + didYouMeanQuery.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    sb.setSpan(
        new StyleSpan(android.graphics.Typeface.BOLD), text.indexOf(didYouMeanQuery), text.indexOf(didYouMeanQuery) + didYouMeanQuery.length(),
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    return sb;
  }

  public static String formatDistance(double distance) {
    StringBuilder sb = new StringBuilder();
    // Rounds half up to one decimal: 2.46 gives (int) 25.1 = 25, then 2.5, shown as "2.5 mi".
    // Whole values show as, for example, "3.0 mi". A zero or negative distance gives an empty
    // string.
    if (distance > 0)
      sb.append((int) (distance * 10 + 0.5) / 10.0).append(" mi");
    return sb.toString();
  }

  /**
   * Same joining rules as formatAddress, except that the street is capitalized and a literal
   * "null" address is not filtered out.
   */
  public static String formatGasAddressBPP(GasStation station) {
    StringBuilder sb = new StringBuilder();
    if (!TextUtils.isEmpty(station.address))
      sb.append(UIUtil.capitalize(station.address));

    if (!TextUtils.isEmpty(station.city)) {
      if (sb.length() > 0)
        sb.append(", ");
      sb.append(station.city);
    }

    if (!TextUtils.isEmpty(station.state)) {
      if (sb.length() > 0)
        sb.append(", ");
      sb.append(station.state);
    }

    if (!TextUtils.isEmpty(station.zip)) {
      if (sb.length() > 0)
        sb.append(" ");
      sb.append(station.zip);
    }

    return sb.toString();
  }

  public static Spanned formatGasPrice(GasStation station, String fuelType) {
    double price = station.getPrice(fuelType);

    StringBuilder sb = new StringBuilder();
    sb.append(price);
    sb.setLength(5);
    String text = sb.toString();

    Spannable span = Spannable.Factory.getInstance().newSpannable(text);
    // The last character becomes a superscript at 60% size, for example the 9 in "3.459".
    span.setSpan(new SuperscriptSpan(), text.length() - 1, text.length(),
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    span.setSpan(new RelativeSizeSpan(0.6f), text.length() - 1, text.length(),
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    return span;
  }

  public static String formatGasStationDisplayName(GasStation station) {
    String name = station.name;
    // A null name gives an empty string.
    return name != null ? UIUtil.capitalize(name) : "";
  }

  public static String formatGasUpdated(GasStation station, String fuelType,
      boolean longForm) {
    long fuelTime;
    if (station.features != null) {
      // "midgrade", "premium" and "diesel" each pick their own timestamp. Any other value,
      // including null, uses the unleaded date. Without features the result is an empty string.
      if ("midgrade".equals(fuelType))
        fuelTime = station.features.midgradeDate;
      else if ("premium".equals(fuelType))
        fuelTime = station.features.premiumDate;
      else if ("diesel".equals(fuelType))
        fuelTime = station.features.dieselDate;
      else
        fuelTime = station.features.unleadedDate;
      return formatLastUpdatedTimeRelative(fuelTime, longForm);
    } else
      return "";
  }

  public static Spanned formatHoursToday(Business biz) {
    if (biz.description == null || biz.description.structuredHours == null)
      return null;
    // Monday comes first, matching the index order of structuredHours, which formatOpHoursDisplay
    // also relies on.
    String[] daysOfWeek = new String[7];
    daysOfWeek[0] = "MONDAY";
    daysOfWeek[1] = "TUESDAY";
    daysOfWeek[2] = "WEDNESDAY";
    daysOfWeek[3] = "THURSDAY";
    daysOfWeek[4] = "FRIDAY";
    daysOfWeek[5] = "SATURDAY";
    daysOfWeek[6] = "SUNDAY";

    int i = 0;
    // todayIndex starts outside 0 to 6 and is set only when a weekday name matches.
    int todayIndex = 10;
    // Locale.US makes the weekday name English, so it matches the array above in any device
    // language.
    String day = new SimpleDateFormat("EEEE", Locale.US).format(new Date());

    do {
      if (daysOfWeek[i].equalsIgnoreCase(day)) {
        todayIndex = i;
        break;
      }
      i++;
    } while (i < 7);

    if (biz.description.structuredHours[todayIndex].isEmpty())
      return null;

    StringBuilder sb = new StringBuilder();
    sb.append("Hours Today: ");

    if (todayIndex < 7) {
      // Today's value is "HHMM-HHMM". For example, "0800-1730" on a Wednesday gives "Hours Today:
      // 8:00 am - 5:30 pm".
      String hoursToday =
          biz.description.structuredHours[todayIndex];

      String[] hours =
          hoursToday.split("-");

      sb.append(getBizOpHours(hours));
    }

    if (biz.openNow != null
        && !sb.toString().equalsIgnoreCase("Closed")) {
      sb.append("&nbsp;&nbsp;&nbsp;&nbsp;");
      // openNow is text: "true" adds a green Open, "false" adds a red Closed, and any other value
      // adds only the spacing.
      if (biz.openNow.equalsIgnoreCase("true"))
        sb.append("<font color='#009D1B'>Open</font>");
      else if (biz.openNow.equalsIgnoreCase("false"))
        sb.append("<font color='#CC0000'>Closed</font>");
    }

    // Html.fromHtml turns the &nbsp; entities and font tags into spaces and coloured spans.
    return Html.fromHtml(sb.toString());
  }

  public static String formatItemCount(int count) {
    StringBuilder sb = new StringBuilder();
    sb.append("(").append(count).append(")");
    return sb.toString();
  }

  public static String formatLastUpdatedTimeRelative(long date,
      boolean longForm) {

    StringBuilder sb = new StringBuilder();
    // elapsed is now minus date in milliseconds, reported in the largest whole unit by integer
    // division. For example, 3 h 40 min gives "3 hours ago" or "3h ago".
    long elapsed = (System.currentTimeMillis() - date);

    long time;
    if (elapsed >= DateUtils.DAY_IN_MILLIS) {
      time = elapsed / DateUtils.DAY_IN_MILLIS;
      sb.append(time);
      sb.append((longForm ? " day" : "d"));
    } else if (elapsed >= DateUtils.HOUR_IN_MILLIS) {
      time = elapsed / DateUtils.HOUR_IN_MILLIS;
      sb.append(time);
      sb.append((longForm ? " hour" : "h"));
    } else if (elapsed >= DateUtils.MINUTE_IN_MILLIS) {
      time = elapsed / DateUtils.MINUTE_IN_MILLIS;
      sb.append(time);
      sb.append((longForm ? " minute" : "m"));
    } else {
      // Anything under a minute, including a date in the future, reads as one minute. time stays
      // 0, so no plural is added.
      time = 0;
      sb.append((longForm ? "1 minute" : "1m"));
    }

    // The plural "s" appears only in long form and only above 1, so exactly one day reads "1 day
    // ago".
    if (time > 1 && longForm) {
      sb.append("s");
    }

    sb.append(" ago");
    return sb.toString();
  }

  /**
   * @param opHours
   * @return String[] Array of formatted operating hours and days for display in
   *         UI, index 0 is the days, index 1 is the hours
   */
  public static String[] formatOpHours(String[] opHours) {

    // An empty array gives null rather than two empty strings.
    if (opHours.length < 1)
      return null;

    StringBuilder sbDays = new StringBuilder();
    StringBuilder sbTimes = new StringBuilder();

    StringTokenizer st;
    // Each entry is "day;times", and only the first two ';' tokens are used. Comma-separated times
    // go on separate trimmed lines, and each extra time also adds a blank line to the days column
    // so the columns stay aligned. For example, ["Mon-Fri;9am-12pm, 1pm-5pm", "Sat;10am-2pm"]
    // gives days "Mon-Fri\n\nSat" and times "9am-12pm\n1pm-5pm\n10am-2pm".
    for (int i = 0, len = opHours.length; i < len; i++) {
      st = new StringTokenizer(opHours[i], ";");
      if (st.countTokens() >= 2) {
        String day = st.nextToken();
        String times = st.nextToken();

        boolean hasMultiple = times.contains(",");

        sbDays.append(day);

        if (hasMultiple) {
          StringTokenizer st2 = new StringTokenizer(times, ",");
          while (st2.hasMoreTokens()) {
            String time = st2.nextToken();
            sbTimes.append(time.trim());
            if (st2.hasMoreTokens()) {
              sbTimes.append("\n");
              sbDays.append("\n");
            }
          }
        } else {
          sbTimes.append(times);
        }
      }

      // An entry with fewer than two tokens adds no text but still gets this separator, so the
      // line counts follow the number of entries.
      if (i < (len - 1)) {
        sbDays.append("\n");
        sbTimes.append("\n");
      }
    }

    return new String[] { sbDays.toString(), sbTimes.toString() };

  }

  public static Object formatOpHoursDisplay(
      BusinessDescription bizDescr) {

    // A null description gives null. Otherwise the result is a Spanned built from structuredHours
    // when that is present, or opHours as stored.
    if (bizDescr == null)
      return null;

    String[] daysOfWeek = new String[7];
    daysOfWeek[0] = "Mon";
    daysOfWeek[1] = "Tue";
    daysOfWeek[2] = "Wed";
    daysOfWeek[3] = "Thu";
    daysOfWeek[4] = "Fri";
    daysOfWeek[5] = "Sat";
    daysOfWeek[6] = "Sun";

    if (bizDescr.structuredHours != null) {
      StringBuilder sbFormatted = new StringBuilder();

      // Index i picks the day label, so structuredHours must be Monday-first with at most seven
      // entries. Null or empty days are skipped. For example, index 5 holding "1000-1400" gives
      // "Sat : 10:00 am - 2:00 pm".
      for (int i = 0; i < bizDescr.structuredHours.length; i++) {
        if (bizDescr.structuredHours[i] == null
            || bizDescr.structuredHours[i].isEmpty())
          continue;
        sbFormatted.append(daysOfWeek[i]).append(" : ");

        String[] hours =
            bizDescr.structuredHours[i].split("-");

        String hoursDisplay = UIUtil.getBizOpHours(hours);

        sbFormatted.append(hoursDisplay);

        if (i < bizDescr.structuredHours.length - 1) {
          // <br> is the line break that Html.fromHtml renders between days.
          sbFormatted.append("<br>");
        }
      }

      return Html.fromHtml(sbFormatted.toString());

    } else {
      return bizDescr.opHours;
    }
  }

  /**
   * Formats phone numbers of 10, 7, and 13 lengths
   * 
   * @param phone
   * @return the formatted number, or the input unchanged for other lengths
   */
  public static String formatPhoneNumber(String phone) {

    StringBuilder sb = new StringBuilder();

    // A null number stays null. Only the length picks the layout, and nothing checks that the
    // characters are digits.
    if (phone == null)
      return null;

    // For example, "5551234567" gives "(555) 123-4567".
    if (phone.length() == 10) {
      sb.append("(");
      sb.append(phone, 0, 3); // 3 digit area code
      sb.append(") ");
      sb.append(phone, 3, 6); // next 3 digits
      sb.append("-");
      sb.append(phone, 6, 10); // last 4 digits
    } else if (phone.length() == 7) {
      sb.append(phone, 0, 3);
      sb.append("-");
      sb.append(phone, 3, 7);
    } else if (phone.length() == 13) {
      sb.append("(");
      sb.append(phone, 1, 4);// skip first character
      sb.append(") ");
      sb.append(phone, 5, 8);
      sb.append("-");
      sb.append(phone, 9, 13);
    } else {
      return phone;
    }

    return sb.toString();
  }

  /**
   * Each element is a 24-hour "HHMM" time: hours[0] is opening, hours[1] is closing. The first two
   * characters must parse as an integer, or parseInt throws. Exactly "0000" and "2359" mean open
   * all day.
   */
  public static String getBizOpHours(String[] hours) {

    if (hours.length == 2 && "0000".equals(hours[0]) && "2359".equals(hours[1]))
      return "Open 24 hours";

    StringBuilder sb = new StringBuilder();
    StringBuilder open = new StringBuilder();
    StringBuilder close = new StringBuilder();

    if (hours.length > 0) {
      int beginhour = Integer.parseInt(hours[0].substring(0, 2));

      // Opening hour 0 prints as "0", and hours from 12 up are pm. For example, "0830" gives "8:30
      // am" and "1300" gives "1:00 pm".
      if (beginhour <= 12) {
        open.append(beginhour);
      } else {
        open.append(beginhour - 12);
      }

      open.append(":");
      open.append(hours[0].substring(2));
      open.append(" ");
      if (beginhour < 12) {
        open.append("am");
      } else {
        open.append("pm");
      }

      // Endhours
      if (hours.length > 1) {
        int endhour = Integer.parseInt(hours[1].substring(0, 2));

        if (endhour <= 12) {
          // A closing hour of 0 shows as 12 am, which the closed check below looks for.
          if (endhour == 0) {
            close.append(12);
          } else {
            close.append(endhour);
          }
        } else {
          close.append(endhour - 12);
        }
        close.append(":");
        close.append(hours[1].substring(2));
        close.append(" ");
        // Closing hours from 12 up are pm. For example, "1745" becomes "5:45 pm".
        if (endhour >= 12) {
          close.append("pm");
        } else {
          close.append("am");
        }
      }

      // "0000-0000" gives "0:00 am" and "12:00 am", which reads as Closed. With only one element
      // the closing part is empty, so the text ends with " - ".
      if (open.toString().equalsIgnoreCase("0:00 am")
          && close.toString().equalsIgnoreCase("12:00 am")) {
        sb.append("Closed");
      } else if (open.toString().equalsIgnoreCase("0:00 am")
          && close.toString().equalsIgnoreCase("23:59 pm")) {
        sb.append("Open 24 hours");
      } else {
        sb.append(open.toString());
        sb.append(" - ");
        sb.append(close.toString());
      }
    }

    return sb.toString();

  }

  public static boolean hasAddress(AdPMP pmpAd) {
    return !TextUtils.isEmpty(pmpAd.address);
  }

  public static boolean hasDescription(AdPMP pmpAd) {
    // True when either description line has text.
    return !TextUtils.isEmpty(pmpAd.description1)
        || !TextUtils.isEmpty(pmpAd.description2);
  }

  public static boolean hasDescription(AdPPC ppcAd) {
    return !TextUtils.isEmpty(ppcAd.description1)
        || !TextUtils.isEmpty(ppcAd.description2);
  }

  public static boolean hasDestinationWebsite(AdPMP pmpAd) {
    return !TextUtils.isEmpty(pmpAd.destinationUrl);
  }

  public static boolean hasDisplayWebsite(AdPMP pmpAd) {
    return !TextUtils.isEmpty(pmpAd.displayUrl);
  }

  public static boolean hasPhone(AdPPC ppcAd) {
    return !TextUtils.isEmpty(ppcAd.phone);
  }

  public static boolean hasProducts(Business biz) {
    // This check and the two menu checks below need hasMenu and a category that matches the given
    // word in any case.
    return (biz.hasMenu && biz.menuCategory != null && biz.menuCategory
        .equalsIgnoreCase("Products"));
  }

  public static boolean hasRestaurantMenu(Business biz) {

    return (biz.hasMenu && biz.menuCategory != null && "Menu"
        .compareToIgnoreCase(biz.menuCategory) == 0);
  }

  public static boolean hasServices(Business biz) {
    return (biz.hasMenu && biz.menuCategory != null && biz.menuCategory
        .equalsIgnoreCase("Services"));
  }

}
