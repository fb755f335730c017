/*
 * Holds per-participant AI data (type, sequence number, call URI and a list of face positions) and
 * passes it through a Parcel. Both directions use Java serialization of the whole object, so
 * writeToParcel and CREATOR must stay in step.
 */
package com.valvirex.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

public class AIParam implements Parcelable, Serializable {

    private long participantId;
    private int type;
    private int seq;
    /**
     * Writing succeeds only if the list and each FacePosition in it are serializable; otherwise
     * writeSerializable throws.
     */
    private List<FacePosition> positionVec; // position of the facial mark
    public String callUri;

    public long getParticipantId() {
        return participantId;
    }

    public void setParticipantId(long participantId) {
        this.participantId = participantId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public List<FacePosition> getPositionVec() {
        return positionVec;
    }

    public void setPositionVec(List<FacePosition> positionVec) {
        this.positionVec = positionVec;
    }

    public String getCallUri() {
        return callUri;
    }

    public void setCallUri(String callUri) {
        this.callUri = callUri;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeSerializable ignores flags and writes every non-transient field, including the
        // public callUri.
        dest.writeSerializable(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "AIParam{" + "participantId=" + participantId + "callUri=" + callUri + ", type=" + type + ", seq=" + seq + ", positionVec=" + positionVec + '}';
    }

    public static final Parcelable.Creator<AIParam> CREATOR = new Parcelable.Creator<AIParam>() {
        @Override
        public AIParam createFromParcel(Parcel source) {
             // Reads back the object that writeToParcel stored; the cast holds because that method
             // writes this instance.
             return (AIParam) source.readSerializable();
        }

        @Override
        public AIParam[] newArray(int size) {
            return new AIParam[size];
        }
    };
}
