/*
 * Supplies placeholder thumbnails. A lazily created single instance fills a shared static list
 * with six entries, each pairing a bundled drawable with a remote image URL. Callers pick an entry
 * either at random or from the first character of display text, so the same text always maps to
 * the same entry. The class also gives a network image view a bordered background and bottom
 * padding.
 */
package com.pelnonix.android.gas.util;

import android.content.Context;
import android.text.TextUtils;

import com.pelnonix.android.gas.R;
import com.pelnonix.android.gas.data.DefaultThumbnail;
import com.pelnonix.android.gas.view.YPNetworkImageView;
import com.pelnonix.android.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class ThumbnailUtil {

  /**
   * Set on the first getInstance call, and only the constructor fills the shared list, so the list
   * holds six entries once an instance exists.
   */
  private static ThumbnailUtil INSTANCE = null;
  private static List thumbnailList = new ArrayList();

  private ThumbnailUtil() {
    initDefaultThumbnails();
  }

  public static ThumbnailUtil getInstance() {
    if (INSTANCE == null) {
      INSTANCE = new ThumbnailUtil();
    }
    return INSTANCE;
  }

  private void initDefaultThumbnails() {
    thumbnailList.add(new DefaultThumbnail(R.drawable.ic_srp_default_thumbnail_1,
        "http://i1.ypcdn.com/ypcms/system/assets/135226/normal/ic_building_1_normal.jpg"));
    thumbnailList.add(new DefaultThumbnail(R.drawable.ic_srp_default_thumbnail_2,
        "http://i1.ypcdn.com/ypcms/system/assets/135226/normal/ic_building_2_normal.jpg"));
    thumbnailList.add(new DefaultThumbnail(R.drawable.ic_srp_default_thumbnail_3,
        "http://i1.ypcdn.com/ypcms/system/assets/135226/normal/ic_building_3_normal.jpg"));
    thumbnailList.add(new DefaultThumbnail(R.drawable.ic_srp_default_thumbnail_4,
        "http://i1.ypcdn.com/ypcms/system/assets/135226/normal/ic_building_4_normal.jpg"));
    thumbnailList.add(new DefaultThumbnail(R.drawable.ic_srp_default_thumbnail_5,
        "http://i1.ypcdn.com/ypcms/system/assets/135226/normal/ic_building_5_normal.jpg"));
    thumbnailList.add(new DefaultThumbnail(R.drawable.ic_srp_default_thumbnail_6,
        "http://i1.ypcdn.com/ypcms/system/assets/135226/normal/ic_building_6_normal.jpg"));
  }

  /**
   * Adds a bordered background and bottom padding to the network image view.
   */
  public YPNetworkImageView addBackgroundBorder(YPNetworkImageView view,
      Context context) {
    // The same view instance is returned after its padding and background are set, so the call can
    // be used inline.
    view.setPadding(0, 0, 0, ViewUtil.convertDp(5, context));
    view.setBackground(
        context.getResources().getDrawable(R.drawable.bg_srp_image_with_border));
    return view;
  }

  @SuppressWarnings("rawtypes")
  public DefaultThumbnail getDefaultThumbnail() {
    // Math.random() lies in [0,1), so the index is 0 to 5. This 6, and the one in getThumbnail,
    // must match the number of entries added in initDefaultThumbnails.
    int index = (int) (Math.random() * 6);
    return (DefaultThumbnail) thumbnailList.get(index);
  }

  @SuppressWarnings("rawtypes")
  public DefaultThumbnail getThumbnail(String displayText) {
    int index;
    if(!TextUtils.isEmpty(displayText)) {
      // getNumericValue returns negative values for characters without one
      index = Math.abs(Character.getNumericValue(displayText.charAt(0))) % 6;
      return (DefaultThumbnail) thumbnailList.get(index);
    }

    return getDefaultThumbnail();
  }


}
