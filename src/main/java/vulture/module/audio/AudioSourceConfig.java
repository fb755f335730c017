package vulture.module.audio;

/**
 * The stored audio settings that the audio module reads (ConfigStore extends it).
 */
public interface AudioSourceConfig {
    boolean isEmbeddedAecDisabled();

    int getAudioSource();

    int getCaptureSampleRate();

    int getOutputSampleRate();

    void setVideoMaxResolutionTx(String resolution);

    String getVideoMaxResolutionTx();

    void setAudioDumpEnabled(boolean enabled);

    boolean isAudioDumpEnabled();
}
