package com.valvirex.module.call.data;

/**
 * A participant of a call. Two participants are the same when their ids are.
 */
public class Participant {
    private final int participantId;

    public Participant(int participantId) {
        this.participantId = participantId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Participant && ((Participant) o).participantId == participantId;
    }

    /**
     * The id itself is the hash, matching equals on ids, so Participants work as HashMap keys and
     * HashSet members.
     */
    @Override
    public int hashCode() {
        return participantId;
    }

    @Override
    public String toString() {
        return "Participant{" +
                "participantId=" + participantId +
                '}';
    }
}
