package com.pelnonix.android.gas.data;

import android.annotation.SuppressLint;

import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.data.DataBlobStream;
import com.pelnonix.android.util.JSONUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Built from a JSON media list, it holds only the photos plus the last yp360 and video entries
 * seen.
 */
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
     * Entries that are not objects, or whose media_category is not image, yp360 or video_ad, are
     * skipped. An empty array leaves mdPhotos as a zero-length array, not null.
     */
    public MediaData(JSONArray jsonarray) {
        ArrayList arraylist = new ArrayList();
        for(int i = 0; i < jsonarray.length(); i++) {
            JSONObject jsonobject = jsonarray.optJSONObject(i);
            if(jsonobject != null){
                if("image".equals(jsonobject.optString("media_category"))) {
                    arraylist.add(new BusinessPhoto(jsonobject));
                } else if("yp360".equals(jsonobject.optString("media_category"))) {
                    // A later yp360 or video_ad entry overwrites fields set by an earlier one, so
                    // only the last of each kind is kept.
                    MediaData.parseData360(this, jsonobject);
                } else if("video_ad".equals(jsonobject.optString("media_category"))) {
                    MediaData.parseDataVideo(this, jsonobject);
                }

            }
        }

        // Photos keep the order they had in the JSON array.
        mdPhotos = (BusinessPhoto[])arraylist.toArray(new BusinessPhoto[arraylist.size()]);
    }

    private static void parseData360(MediaData mediadata, JSONObject jsonobject) {
                mediadata.mdYp360Id = JSONUtil.optString(jsonobject, "id");
    }

    private static void parseDataVideo(MediaData mediadata, JSONObject jsonobject) {
        mediadata.mdVideoImageUrl = JSONUtil.optString(jsonobject, "video_path");
        mediadata.mdVideoId = JSONUtil.optString(jsonobject, "id");
        mediadata.mdVideoThumb = JSONUtil.optString(jsonobject, "video_thumbnail_path");
        mediadata.mdVideoImgPath = JSONUtil.optString(jsonobject, "video_image_path");
    }

    /**
     * totalCount is written but never set by the JSON constructor, so it stays 0 unless assigned
     * elsewhere.
     */
    public byte[] marshall() {
        DataBlobStream datablobstream = new DataBlobStream();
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
        // Photos come back as BusinessPhoto blobs under the "photos" key that marshall wrote.
        mdPhotos = (BusinessPhoto[])datablobstream.readDataBlobArray("photos", com.pelnonix.android.gas.data.BusinessPhoto.class);
        totalCount = datablobstream.readInt("totalCount");
    }
}
