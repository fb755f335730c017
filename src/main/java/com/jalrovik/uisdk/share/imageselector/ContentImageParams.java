/*
 * Carries one picked image and its selected flag across a Parcel, for example inside an Intent's
 * list extra. The constructor that takes a Parcel reads the fields in the same order that
 * writeToParcel writes them.
 */
package com.jalrovik.uisdk.share.imageselector;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An image handed to the viewer, with whether it is selected for sending.
 */
public class ContentImageParams implements Parcelable {
  private final ImageParams imageParams;
  private final boolean selected;

  public ContentImageParams(ImageParams imageParams, boolean selected) {
    this.imageParams = imageParams;
    this.selected = selected;
  }

  protected ContentImageParams(Parcel in) {
    // The read order must match writeToParcel: the image first, then one byte for selected.
    imageParams = in.readParcelable(ImageParams.class.getClassLoader());
    selected = in.readByte() != 0;
  }

  public ImageParams getImageParams() {
    return imageParams;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeParcelable(imageParams, flags);
    // The boolean is written as a byte, 1 or 0; any nonzero byte reads back as true.
    dest.writeByte((byte) (selected ? 1 : 0));
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Creator<ContentImageParams> CREATOR = new Creator<ContentImageParams>() {
    @Override
    public ContentImageParams createFromParcel(Parcel in) {
      return new ContentImageParams(in);
    }

    @Override
    public ContentImageParams[] newArray(int size) {
      return new ContentImageParams[size];
    }
  };
}
