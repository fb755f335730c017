/*
 * Describes a picked image, with its width, height, file path, orientation and MIME type, and
 * carries it across a Parcel. The fields are written to the Parcel in the order in which the
 * constructor that takes a Parcel reads them. toString lists them for logging.
 */
package com.jalrovik.uisdk.share.imageselector;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An image picked from the media store: its file, size, EXIF orientation in degrees and MIME type.
 */
public class ImageParams implements Parcelable {
  public int w;
  public int h;
  public String path;
  /**
   * Orientation in degrees.
   */
  public int orientation;
  public String mimeType;

  public ImageParams(int width, int height, String path, int orientation, String mimeType) {
    this.w = width;
    this.h = height;
    this.path = path;
    this.orientation = orientation;
    this.mimeType = mimeType;
  }

  /**
   * Reads in the exact order writeToParcel writes: w, h, path, orientation, mimeType.
   */
  protected ImageParams(Parcel in) {
    w = in.readInt();
    h = in.readInt();
    path = in.readString();
    orientation = in.readInt();
    mimeType = in.readString();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(w);
    dest.writeInt(h);
    dest.writeString(path);
    dest.writeInt(orientation);
    dest.writeString(mimeType);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Creator<ImageParams> CREATOR = new Creator<ImageParams>() {
    @Override
    public ImageParams createFromParcel(Parcel in) {
      return new ImageParams(in);
    }

    @Override
    public ImageParams[] newArray(int size) {
      return new ImageParams[size];
    }
  };

  @Override
  public String toString() {
    // Prints every field, for logs.
    return "ImageParams{path='" + path + "', w=" + w + ", h=" + h + ", orientation=" + orientation
        + ", mimeType='" + mimeType + "'}";
  }
}
