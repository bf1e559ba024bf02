package text.encoding;

abstract class EncodingDetector extends EncodingProbe {
	/**
	 * Adjusts the confidence score to reflect how expected the provided unit
	 * was considering the current confidence level. A NUL unit lowers the
	 * score, printable units and linefeeds raise it, anything else leaves it
	 * unchanged.
	 *
	 * @param unit
	 *            Character being tested.
	 * @param score
	 *            Current confidence level.
	 * @return Adjusted confidence level, kept between 0 and 100.
	 */
	static int adjustScore(int unit, int score) {
		// Code units above 255 fall through every branch and leave the score unchanged.
		if (unit == '\0') {
			// NUL unit, implies this isn't a valid encoding
			score -= 10;
		} else if ((unit >= 32 && unit <= 255) || (unit == 10)) {
			// printable value or linefeed
			score += 10;
		}

		// keep the score within 0..100
		if (score < 0) {
			score = 0;
		} else if (score > 100) {
			// Clamped so a run of printable units cannot push the score past 100; ten such units
			// from 0 already reach it.
			score = 100;
		}
		return score;
	}

	/**
	 * Combines two 8-bit values into a single 16-bit value.
	 *
	 * @param msb
	 *            Most significant byte (leftmost 8 bits).
	 * @param lsb
	 *            Least significant byte (rightmost 8 bits).
	 * @return Byte pair combined into a single 16-bit value.
	 */
	static int combineBytes(byte msb, byte lsb) {
		// Masking with 0xff stops sign extension: msb 0xFE and lsb 0xFF give 0xFEFF, not a
		// negative value.
		return ((msb & 0xff) << 8) | (lsb & 0xff);
	}

	/**
	 * Tests any buffer for invalid UTF-16BE encodings.
	 */
	static class Utf16BeDetector extends EncodingDetector {
		/**
		 * Name of the UTF-16-BE encoding.
		 */
		@Override
		String getName() {
			return "UTF-16BE";
		}

		@Override
		DetectResult detect(DetectInput input) {
			byte[] buff = input.bytes;
			// Only the first 30 bytes (15 units) are scored, so long inputs cost the same as short
			// ones.
			int len = Math.min(buff.length, 30);
			int score = 10;

			// The bound len - 1 keeps buff[i + 1] in range; an odd trailing byte is skipped.
			for (int i = 0; i < (len - 1); i += 2) {
				int unit = combineBytes(buff[i], buff[i + 1]);

				if ((i == 0) && (unit == 0xFEFF)) {
					// seems to be a UTF-16BE BOM, should indicate an encoding
					score = 100;
					break;
				} else {
					// look for unexpected character bytes
					score = adjustScore(unit, score);
					// Stops early once the clamped score hits either end, since further units
					// cannot change the verdict that way.
					if (score == 0 || score == 100) {
						break;
					}
				}
			}

			// fewer than 4 bytes are too little to judge unless a BOM was found
			if (len < 4 && score < 100) {
				// With a start of 10, a single printable unit would otherwise already score 20.
				score = 0;
			}

			if (0 < score) {
				return new DetectResult(input, this, score);
			}
			return null;
		}
	}

	/**
	 * Tests any buffer for invalid UTF-16LE encodings.
	 */
	static class Utf16LeDetector extends EncodingDetector {
		/**
		 * Name of the UTF-16-LE encoding.
		 */
		@Override
		String getName() {
			return "UTF-16LE";
		}

		@Override
		DetectResult detect(DetectInput input) {
			byte[] buff = input.bytes;
			int len = Math.min(buff.length, 30);
			int score = 10;

			for (int i = 0; i < (len - 1); i += 2) {
				// Same as the big-endian probe but with the byte pair swapped, so FF FE at the
				// start reads as the 0xFEFF mark.
				int unit = combineBytes(buff[i + 1], buff[i]);

				if ((i == 0) && (unit == 0xFEFF)) {
					// seems to be a UTF-16LE BOM, should indicate an encoding
					score = 100;
					break;
				} else {
					// look for unexpected character bytes
					score = adjustScore(unit, score);
					if (score == 0 || score == 100) {
						break;
					}
				}
			}

			// fewer than 4 bytes are too little to judge unless a BOM was found
			if (len < 4 && score < 100) {
				score = 0;
			}

			if (0 < score) {
				return new DetectResult(input, this, score);
			}
			return null;
		}
	}

	/**
	 * Base implementation that tests any buffer for invalid UTF-32 encodings.
	 */
	abstract static class Utf32Detector extends EncodingDetector {
		/**
		 * Reads a four byte code-unit from the buffer at a given offset.
		 * Implementations specify their rules for byte ordering.
		 *
		 * @param buff
		 *            Byte buffer.
		 * @param start
		 *            Offset to read code-unit.
		 * @return Four byte code-unit.
		 */
		abstract int readCodeUnit(byte[] buff, int start);

		@Override
		DetectResult detect(DetectInput input) {
			byte[] buff = input.bytes;
			// Rounded down to whole four-byte units; a length of 7 checks only one unit, and fewer
			// than 4 bytes returns null.
			int len = (input.length / 4) * 4;

			if (len == 0) {
				// buffer is empty
				return null;
			}

			int score = 0;
			int bads = 0;
			int goods = 0;

			// check if the data starts with a byte order mark
			boolean hasBom = readCodeUnit(buff, 0) == 0xFEFF;

			for (int i = 0; i < len; i += 4) {
				int unit = readCodeUnit(buff, i);
				// Units read with the top bit set come back negative and count as bad. The
				// surrogate range 55296..57343 is also rejected.
				if ((0 <= unit) && (unit < 1114111)
						&& !(55296 <= unit && unit <= 57343)) {
					// normal UTF-32 encoding, outside the surrogate range
					goods++;
				} else {
					// invalid UTF-32 seems to be binary or UTF-16
					bads++;
				}
			}

			// Branch order matters: the BOM cases are tested first, so a BOM with a few bad units
			// still scores 80 rather than falling to 25.
			if (hasBom && (bads == 0)) {
				// seems to be a UTF-32 BOM
				score = 100;
			} else if (hasBom && goods > (bads * 10)) {
				// BOM present and most code-points are valid
				score = 80;
			} else if (goods > 3 && bads == 0) {
				// no BOM, but enough valid code-points that the data
				// seems to be UTF-32
				score = 100;
			} else if (goods > 0 && bads == 0) {
				// no BOM, but all code-points are valid
				score = 80;
			} else if (goods > (bads * 10)) {
				// valid byte order, but there are some invalid values
				score = 25;
			} else {
				// not likely to be UTF-32 since there are not enough valid
				// code-points for confidence.
				score = 0;
			}

			if (0 < score) {
				return new DetectResult(input, this, score);
			}
			return null;
		}
	}

	/**
	 * Detects valid UTF-32BE encoding of a provided byte buffer.
	 */
	static class Utf32BeDetector extends Utf32Detector {
		/**
		 * Name of the UTF-32-BE encoding.
		 */
		@Override
		String getName() {
			return "UTF-32BE";
		}

		@Override
		int readCodeUnit(byte[] buff, int start) {
			// Most significant byte first; each byte is masked so the shifts do not carry its
			// sign.
			int temp = buff[start + 0] & 0xff;
			int unit = temp << 24;

			temp = buff[start + 1] & 0xff;
			unit |= temp << 16;

			temp = buff[start + 2] & 0xff;
			unit |= temp << 8;

			temp = buff[start + 3] & 0xff;
			unit |= temp;

			return unit;
		}
	}

	/**
	 * Detects valid UTF-32LE encoding of a provided byte buffer.
	 */
	static class Utf32LeDetector extends Utf32Detector {
		/**
		 * Name of the UTF-32-LE encoding.
		 */
		@Override
		String getName() {
			return "UTF-32LE";
		}

		@Override
		int readCodeUnit(byte[] buff, int start) {
			// The byte at start + 3 goes into the top bits, so little-endian FF FE 00 00 reads as
			// 0xFEFF.
			int temp = buff[start + 3] & 0xff;
			int unit = temp << 24;

			temp = buff[start + 2] & 0xff;
			unit |= temp << 16;

			temp = buff[start + 1] & 0xff;
			unit |= temp << 8;

			temp = buff[start + 0] & 0xff;
			unit |= temp;

			return unit;
		}
	}
}
