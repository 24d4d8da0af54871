// Stand-in for JD's AlbumParam.
package com.jingdong.common.unification.album;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Parcels four strings, then nine ints with booleans as 1 or 0, then the media list; CREATOR must
 * read them back in the same order and positions. A null list comes back as null.
 */
public class AlbumParam implements Parcelable {
    public String source;
    public int cameraOrVideoAction = 2;
    public int loadCameraOrVideo;
    public String videoMinTime = "3";
    public String videoMaxTime = "10";
    public int videoEditorAction = 1;
    public ArrayList<LocalMedia> selectedMedia;
    public boolean needEditorPic;
    public boolean showAnimatePic;
    public int canSelectMediaCount = 1;
    public boolean needCutPic = true;
    public int cutShape;
    public boolean needPicGuide;
    public String extra;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(new String[]{source, videoMinTime, videoMaxTime, extra});
        dest.writeIntArray(new int[]{cameraOrVideoAction, loadCameraOrVideo, videoEditorAction, canSelectMediaCount, cutShape,
                needEditorPic ? 1 : 0, showAnimatePic ? 1 : 0, needCutPic ? 1 : 0, needPicGuide ? 1 : 0});
        dest.writeTypedList(selectedMedia);
    }

    public static final Creator<AlbumParam> CREATOR = new Creator<AlbumParam>() {
        @Override
        public AlbumParam createFromParcel(Parcel in) {
            AlbumParam p = new AlbumParam();
            String[] s = in.createStringArray();
            int[] i = in.createIntArray();
            p.source = s[0];
            p.videoMinTime = s[1];
            p.videoMaxTime = s[2];
            p.extra = s[3];
            p.cameraOrVideoAction = i[0];
            p.loadCameraOrVideo = i[1];
            p.videoEditorAction = i[2];
            p.canSelectMediaCount = i[3];
            p.cutShape = i[4];
            p.needEditorPic = i[5] == 1;
            p.showAnimatePic = i[6] == 1;
            p.needCutPic = i[7] == 1;
            p.needPicGuide = i[8] == 1;
            p.selectedMedia = in.createTypedArrayList(LocalMedia.CREATOR);
            return p;
        }

        @Override
        public AlbumParam[] newArray(int size) {
            return new AlbumParam[size];
        }
    };
}
