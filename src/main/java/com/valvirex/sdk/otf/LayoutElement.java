/*
 * Describes one participant's requested video layout: size, priority and quality, plus a
 * face-detect flag. The layout fields can be filled in one step from a ResolutionRatio or set one
 * by one. The object can be passed between Android components as a Parcelable or written with Java
 * serialization. The parcel constructor and writeToParcel must keep the same field order, because
 * a Parcel is read back by position.
 */
package com.valvirex.sdk.otf;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class LayoutElement implements Parcelable, Serializable{
    private int participantId;
    private int width;
    private int height;
    private String layoutPriority;
    private String videoQuality;

    private boolean requestFaceDetect;


    public LayoutElement(){
    }

    /**
     * Copies the four layout fields from the ResolutionRatio and leaves participantId and
     * requestFaceDetect unchanged; a null argument throws NullPointerException.
     */
    public void setResolutionRatio(ResolutionRatio resolutionRatio){
        this.width = resolutionRatio.width;
        this.height = resolutionRatio.height;
        this.layoutPriority = resolutionRatio.layoutPriority;
        this.videoQuality = resolutionRatio.videoQuality;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a Parcel carries no field
     * names, so reordering either side would shift values into the wrong fields.
     */
    protected LayoutElement(Parcel in) {
        participantId = in.readInt();
        width = in.readInt();
        height = in.readInt();
        layoutPriority = in.readString();
        videoQuality = in.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written, so no special content flags apply.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // same order as read by LayoutElement(Parcel)
        dest.writeInt(participantId);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(layoutPriority);
        dest.writeString(videoQuality);
    }

    public int getParticipantId() {
        return participantId;
    }

    public void setParticipantId(int participantId) {
        this.participantId = participantId;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * The getter and setter names differ from the field: priority reads and writes layoutPriority,
     * and quality reads and writes videoQuality.
     */
    public String getPriority() {
        return layoutPriority;
    }

    public void setPriority(String priority) {
        this.layoutPriority = priority;
    }

    public String getQuality() {
        return videoQuality;
    }

    public void setQuality(String quality) {
        this.videoQuality = quality;
    }

    public boolean isRequestFaceDetect() {
        return requestFaceDetect;
    }

    public void setRequestFaceDetect(boolean requestFaceDetect) {
        this.requestFaceDetect = requestFaceDetect;
    }

    /**
     * Required by the Parcelable contract: Android reads this static field to rebuild instances
     * and arrays from a Parcel.
     */
    public static final Creator<LayoutElement> CREATOR = new Creator<LayoutElement>() {
        @Override
        public LayoutElement createFromParcel(Parcel in) {
            return new LayoutElement(in);
        }

        @Override
        public LayoutElement[] newArray(int size) {
            return new LayoutElement[size];
        }
    };
}
