package text.encoding;

/** Base class of the character encoding detectors. */
abstract class EncodingProbe {
	/**
	 * Probes have no alias unless a subclass overrides this.
	 */
	public String getAlias() {
		return null;
	}

	/**
	 * Each probe reports a fixed encoding name; detect returns null when the input does not look
	 * like that encoding.
	 */
	abstract String getName();

	abstract DetectResult detect(DetectInput input);
}
