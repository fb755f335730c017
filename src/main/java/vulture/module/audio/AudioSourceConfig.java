package vulture.module.audio;

/**
 * The stored audio settings that the audio module reads (ConfigStore extends it).
 */
public interface AudioSourceConfig {
    boolean isBluetoothOn();

    int getDefaultSourceKey();

    int getExtraSourceKey();

    int getAudioSource();

    void setSourceId(String sourceId);

    String getSourceId();

    void setBluetoothOn(boolean on);

    boolean isRecording();
}
