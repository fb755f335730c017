package com.valvirex.sdk.otf;

/**
 * A participant who is speaking, with the engine's audio energy for them.
 */
public class Speaker {
    private int participantId;
    private int energy;

    public Speaker(int participantId, int energy) {
        this.participantId = participantId;
        this.energy = energy;
    }

    public int getParticipantId() {
        return participantId;
    }

    @Override
    public String toString() {
        return "Speaker{participantId=" + participantId + ", energy=" + energy + '}';
    }
}
