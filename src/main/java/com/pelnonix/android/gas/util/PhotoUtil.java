/*
 * Loads, samples and orients picked images, builds CDN photo URLs, and picks a thumbnail for a
 * business row. handleSamplingAndRotationBitmap opens the content Uri three times. The first pass
 * reads bounds only, the second decodes at a sample size from calculateInSampleSize, and the third
 * reads EXIF orientation. rotateImageIfRequired then turns the bitmap by 90, 180 or 270 degrees.
 * Thumbnail selection tries a 360 id first, then a video image URL, then the first photo as a
 * 92x92 cropped CDN URL. If none of these exists, it falls back to a local placeholder that
 * ThumbnailUtil picks by business name.
 */
package com.pelnonix.android.gas.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.pelnonix.android.gas.R;
import com.pelnonix.android.gas.data.Business;
import com.pelnonix.android.gas.data.BusinessPhoto;
import com.pelnonix.android.gas.data.GasStation;
import com.pelnonix.android.gas.data.MediaData;
import com.pelnonix.android.gas.view.YPNetworkImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public abstract class PhotoUtil {
  /**
   * Reads only outWidth/outHeight, so the options must come from a bounds-only decode.
   */
  private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
    int height = options.outHeight;
    int width = options.outWidth;
    int inSampleSize = 1;

    if (height > reqHeight || width > reqWidth) {
      // Takes the smaller of the two rounded ratios. For a 4000x3000 image and a 1024x1024 target
      // this gives min(round(2.93)=3, round(3.91)=4) = 3.
      inSampleSize = Math.min(Math.round((float) height / (float) reqHeight),
          Math.round((float) width / (float) reqWidth));
      float totalPixels = width * height;
      // Raises the factor until the decoded pixel count is at most twice the target. In the
      // 4000x3000 case, 12,000,000 / 9 ≈ 1,333,333 is already under 2,097,152, so 3 stays.
      float totalReqPixelsCap = reqWidth * reqHeight * 2;
      while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
        inSampleSize++;
      }
    }
    return inSampleSize;
  }

  public static File createImageFile(Context context, String filename) {
    // Uses the app-specific external Pictures directory.
    File directory = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    File file = null;
    try {
      // Only builds a File object; nothing is created on disk here.
      file = new File(directory + File.separator + filename);
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (file != null) {
      // Marks the path for deletion when the VM exits normally.
      file.deleteOnExit();
    }
    return file;
  }

  private static String get360Id(Business business) {
    // The top-level id must be non-empty. The mediaData id is only null-checked, so an empty
    // string can be returned from there.
    if (!TextUtils.isEmpty(business.yp360Id)) {
      return business.yp360Id;
    }
    if (business.mediaData != null && business.mediaData.mdYp360Id != null) {
      return business.mediaData.mdYp360Id;
    }
    return null;
  }

  /**
   * ("u", 92, 92, true) gives "u_92x92_crop.jpg" and ("u", 92, 0, false) gives "u_92.jpg". A width
   * of 0 or less returns baseUrl unchanged, with no suffix.
   */
  public static String getCDNPhotoUrl(String baseUrl, int width, int height, boolean crop) {
    StringBuilder sb = new StringBuilder();
    sb.append(baseUrl);
    if (width > 0) {
      sb.append("_").append(width);
      if (height > 0) {
        sb.append("x").append(height);
      }
      if (crop) {
        sb.append("_crop");
      }
      sb.append(".jpg");
    }
    return sb.toString();
  }

  private static String getFirstPhotoUrl(Business business) {
    String photoUrl = null;
    BusinessPhoto photo = null;
    // Prefers the first top-level photo and falls back to the first mediaData photo. Only element
    // 0 of each array is checked.
    if (business.photos != null && business.photos.length > 0 && !TextUtils.isEmpty(business.photos[0].fullImagePath)) {
      photo = business.photos[0];
      photoUrl = photo.fullImagePath;
    } else {
      if (business.mediaData != null && business.mediaData.mdPhotos != null
          && business.mediaData.mdPhotos.length > 0 && !TextUtils.isEmpty(business.mediaData.mdPhotos[0].fullImagePath)) {
        photo = business.mediaData.mdPhotos[0];
        photoUrl = photo.fullImagePath;
      }
    }
    return photoUrl;
  }

  private static String getVideoImageUrl(Business business) {
    if (!TextUtils.isEmpty(business.videoImageUrl))
      return business.videoImageUrl;
    if (business.mediaData != null && business.mediaData.mdVideoImageUrl != null)
      return business.mediaData.mdVideoImageUrl;
    return null;
  }

  public static Bitmap handleSamplingAndRotationBitmap(Context context, Uri selectedImage) throws IOException {
    final int MAX_HEIGHT = 1024;
    final int MAX_WIDTH = 1024;

    BitmapFactory.Options options = new BitmapFactory.Options();
    // A bounds-only decode returns no bitmap; it fills outWidth/outHeight for the sample-size
    // calculation.
    options.inJustDecodeBounds = true;
    InputStream imageStream = context.getContentResolver().openInputStream(selectedImage);
    BitmapFactory.decodeStream(imageStream, null, options);
    imageStream.close();

    options.inSampleSize = calculateInSampleSize(options, MAX_WIDTH, MAX_HEIGHT);

    options.inJustDecodeBounds = false;
    // The stream is reopened because the bounds pass already consumed the first one.
    imageStream = context.getContentResolver().openInputStream(selectedImage);
    Bitmap img = BitmapFactory.decodeStream(imageStream, null, options);
    imageStream.close();

    img = rotateImageIfRequired(context, img, selectedImage);
    return img;
  }

  private static Bitmap rotateImageIfRequired(Context context, Bitmap img, Uri selectedImage) throws IOException {
    InputStream input = context.getContentResolver().openInputStream(selectedImage);
    ExifInterface ei;
    // API levels above M (24 and up) read EXIF from the content stream, which
    // ExifInterface(InputStream) supports from API 24. Older levels read from the Uri's path
    // instead.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
      ExifPrepareApi.prepare();
      ei = ExifInterfaceApi.create(input);
    } else {
      ei = new ExifInterface(selectedImage.getPath());
    }
    input.close();

    // Missing or unreadable orientation defaults to NORMAL, which leaves the image untouched.
    int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

    Bitmap rotatedImg;
    switch (orientation) {
    case ExifInterface.ORIENTATION_ROTATE_90:
      rotatedImg = TransformationUtils.rotateImage(img, 90);
      break;
    case ExifInterface.ORIENTATION_ROTATE_180:
      rotatedImg = TransformationUtils.rotateImage(img, 180);
      break;
    case ExifInterface.ORIENTATION_ROTATE_270:
      rotatedImg = TransformationUtils.rotateImage(img, 270);
      break;
    // Every other orientation, including NORMAL and the flip values, returns the sampled bitmap as
    // is.
    default:
      return img;
    }
    return rotatedImg;
  }

  public static void setBusinessThumbnail(Context context, Business business, YPNetworkImageView imageView,
      ImageView videoBadge) {
    get360Id(business);
    // Priority is 360 view, then video image, then first photo, then placeholder. The badge shows
    // only for 360 and video.
    if (!TextUtils.isEmpty(get360Id(business))) {
      imageView.setImageUrl(String.format(context.getString(R.string.yp360_thumb_url),
          get360Id(business), "0078", "0078"));
      videoBadge.setImageResource(R.drawable.ic_thumb_yp360);
      videoBadge.setVisibility(View.VISIBLE);
    } else if (!TextUtils.isEmpty(getVideoImageUrl(business))) {
      imageView.setImageUrl(getVideoImageUrl(business));
      videoBadge.setImageResource(R.drawable.ic_thumb_video);
      videoBadge.setVisibility(View.VISIBLE);
    } else if (!TextUtils.isEmpty(getFirstPhotoUrl(business))) {
      videoBadge.setVisibility(View.GONE);
      // A 92x92 cropped CDN variant of the first photo; for example, base "p" becomes
      // "p_92x92_crop.jpg".
      imageView.setImageUrl(getCDNPhotoUrl(getFirstPhotoUrl(business), 92, 92, true));
    } else {
      setDefaultImage(context, business, imageView, videoBadge);
    }
  }

  public static void setDefaultBizThumbnail(Context context, String businessName, YPNetworkImageView thumbnail) {
    ThumbnailUtil.getInstance().addBackgroundBorder(thumbnail, context)
        .setLocalDrawableResource(ThumbnailUtil.getInstance().getThumbnail(businessName).localResourceId);
  }

  public static void setDefaultImage(Context context, Business business, YPNetworkImageView imageView,
      ImageView videoBadge) {
    setDefaultBizThumbnail(context, business.name, imageView);
    // The tag holds the placeholder's resource id for this business name.
    imageView.setTag(ThumbnailUtil.getInstance().getThumbnail(business.name).localResourceId);
    videoBadge.setVisibility(View.GONE);
  }

  /**
   * GasStation overload of the placeholder path, keyed by the station's name.
   */
  public static void setDefaultImage(Context context, GasStation station, YPNetworkImageView imageView,
      ImageView videoBadge) {
    setDefaultBizThumbnail(context, station.name, imageView);
    imageView.setTag(ThumbnailUtil.getInstance().getThumbnail(station.name).localResourceId);
    videoBadge.setVisibility(View.GONE);
  }
}
