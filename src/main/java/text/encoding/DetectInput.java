package text.encoding;

/** The bytes a probe examines and their length. */
class DetectInput {
	final byte[] bytes;
	final int length;

	DetectInput(byte[] bytes, int length) {
		this.bytes = bytes;
		this.length = length;
	}
}
