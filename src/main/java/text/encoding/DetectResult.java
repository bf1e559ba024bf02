package text.encoding;

/** A probe's verdict on an input, with its confidence score from 1 to 100. */
class DetectResult {
	final DetectInput input;
	final EncodingProbe probe;
	final int score;

	DetectResult(DetectInput input, EncodingProbe probe, int score) {
		this.input = input;
		this.probe = probe;
		this.score = score;
	}
}
