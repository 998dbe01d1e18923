package playback;

/** The player that feeds an AudioWriter. */
public interface PcmSource {
	/** Length of the running recording in ms. */
	long getDuration();
}
