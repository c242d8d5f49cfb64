/*
 * Parses a JSON array of media entries into photos, a panoramic id and video links, and stores
 * them as a DataBlob. The constructor sorts each entry by its media_category string. marshall and
 * unmarshall then carry the result under short keys that differ from the field names.
 */
package com.pelnonix.android.gas.data;

import android.annotation.SuppressLint;

import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.data.DataBlobStream;
import com.pelnonix.android.util.JSONUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ParcelCreator")
public class MediaData extends DataBlob {
    public String mdVideoImageUrl;
    public String mdVideoId;
    public String mdVideoThumb;
    public String mdVideoImgPath;
    public String mdYp360Id;
    public BusinessPhoto mdPhotos[];
    public int totalCount;

    /**
     * Entries that are not JSON objects come back from optJSONObject as null and are skipped, and
     * so are unknown categories. A later yp360 or video_ad entry overwrites the fields set by an
     * earlier one, so the last of each kind wins. Every image entry is kept, in array order.
     * totalCount is not set here and stays 0.
     */
    public MediaData(JSONArray mediaArray) {
        ArrayList photos = new ArrayList();
        for(int i = 0; i < mediaArray.length(); i++) {
            JSONObject media = mediaArray.optJSONObject(i);
            if(media != null){
                if("image".equals(media.optString("media_category"))) {
                    photos.add(new BusinessPhoto(media));
                } else if("yp360".equals(media.optString("media_category"))) {
                    MediaData.parseData360(this, media);
                } else if("video_ad".equals(media.optString("media_category"))) {
                    MediaData.parseDataVideo(this, media);
                }

            }
        }

        // An empty input array still yields a zero-length array, not null.
        mdPhotos = (BusinessPhoto[])photos.toArray(new BusinessPhoto[photos.size()]);
    }

    private static void parseData360(MediaData mediaData, JSONObject media) {
                mediaData.mdYp360Id = JSONUtil.optString(media, "id");
    }

    private static void parseDataVideo(MediaData mediaData, JSONObject media) {
        // mdVideoImageUrl is filled from video_path, not from an image key.
        mediaData.mdVideoImageUrl = JSONUtil.optString(media, "video_path");
        mediaData.mdVideoId = JSONUtil.optString(media, "id");
        mediaData.mdVideoThumb = JSONUtil.optString(media, "video_thumbnail_path");
        mediaData.mdVideoImgPath = JSONUtil.optString(media, "video_image_path");
    }

    public byte[] marshall() {
        DataBlobStream datablobstream = new DataBlobStream();
        // The stored keys, such as videoImgUrl, are the names in the blob. Renaming a field is
        // harmless, but renaming a key stops blobs written with the old key from being read back.
        datablobstream.write("videoImgUrl", mdVideoImageUrl);
        datablobstream.write("videoId", mdVideoId);
        datablobstream.write("videoThumb", mdVideoThumb);
        datablobstream.write("videoImgPath", mdVideoImgPath);
        datablobstream.write("yp360Id", mdYp360Id);
        datablobstream.write("photos", mdPhotos);
        datablobstream.write("totalCount", totalCount);
        return datablobstream.marshall();
    }

    public void unmarshall(byte data[]) {
        DataBlobStream datablobstream = new DataBlobStream(data);
        mdVideoImageUrl = datablobstream.readString("videoImgUrl");
        mdVideoId = datablobstream.readString("videoId");
        mdVideoThumb = datablobstream.readString("videoThumb");
        mdVideoImgPath = datablobstream.readString("videoImgPath");
        mdYp360Id = datablobstream.readString("yp360Id");
        mdPhotos = (BusinessPhoto[])datablobstream.readDataBlobArray("photos", com.pelnonix.android.gas.data.BusinessPhoto.class);
        totalCount = datablobstream.readInt("totalCount");
    }
}
