/*
 * Loads the speexjni native library once for the class and tests the Java wrappers around it. The
 * round trip encodes a 440 Hz tone frame by frame, in narrow band and in wide band. It decodes
 * each frame straight back and compares the energy of the output with that of the input. A second
 * test checks that encoder and preprocessor setters keep in-range values and throw
 * IllegalArgumentException outside the range.
 */
package com.ralvidex.robotspeech.codec.speex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Runs in Robolectric's sandbox, the one class loader the native library is loaded into. */
@RunWith(RobolectricTestRunner.class)
public class SpeexCodecTest {

	@BeforeClass
	public static void load() {
		System.loadLibrary("speexjni");
	}

	/**
	 * Returns little-endian 16-bit PCM with peak 8000. For example, at 8000 Hz sample 1 is
	 * 8000·sin(2π·440/8000) ≈ 2709, stored as its low byte, then its high byte.
	 */
	private static byte[] tone(int rate, int samples) {
		byte[] pcm = new byte[samples * 2];
		for (int i = 0; i < samples; i++) {
			short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / rate));
			pcm[2 * i] = (byte) v;
			pcm[2 * i + 1] = (byte) (v >> 8);
		}
		return pcm;
	}

	private static double energy(byte[] pcm, int from) {
		double e = 0;
		// Sums the squared samples from sample index from onward; the i + 1 bound skips a trailing
		// odd byte.
		for (int i = from * 2; i + 1 < pcm.length; i += 2) {
			// The low byte is masked to 0–255 while the high byte keeps its sign, which rebuilds
			// the signed sample.
			short v = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
			e += (double) v * v;
		}
		return e;
	}

	private void roundTrip(int mode, int rate) {
		SpeexEncoder encoder = new SpeexEncoder();
		encoder.init(mode);
		SpeexDecoder decoder = new SpeexDecoder();
		decoder.init(mode);
		int frame = encoder.getFrameSize();
		// A frame is 20 ms of audio: 160 samples at 8 kHz, 320 at 16 kHz.
		assertEquals(rate / 50, frame);
		assertEquals(rate, decoder.getSamplingRate());
		// The tone is 25 frames, 0.5 s. Offsets step by frame*2 because each sample takes two
		// bytes.
		byte[] pcm = tone(rate, frame * 25);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int offset = 0; offset < pcm.length; offset += frame * 2) {
			byte[] encoded = encoder.encode(pcm, offset);
			// Each encoded frame must be non-empty and smaller in bytes than the frame's sample
			// count, well under its frame*2 PCM bytes.
			assertTrue(encoded.length > 0 && encoded.length < frame);
			byte[] decoded = decoder.decode(encoded);
			assertEquals(frame * 2, decoded.length);
			out.write(decoded, 0, decoded.length);
		}
		byte[] decoded = out.toByteArray();
		assertEquals(pcm.length, decoded.length);
		// the codec delays its output a little: compare the energy past the first frames
		double kept = energy(decoded, frame * 3) / energy(pcm, frame * 3);
		// The round trip passes if the output keeps between 50% and 150% of the input energy.
		assertTrue("energy kept " + kept, kept > 0.5 && kept < 1.5);
		encoder.destroy();
		decoder.destroy();
	}

	@Test
	public void narrowAndWideBandToneSurvivesRoundTrip() {
		roundTrip(SpeexConstants.MODE_NB, 8000);
		roundTrip(SpeexConstants.MODE_WB, 16000);
	}

	@Test
	public void settersRefuseValuesOutOfRange() {
		SpeexEncoder encoder = new SpeexEncoder();
		encoder.init(SpeexConstants.MODE_NB);
		// Quality 10 is the top accepted value and complexity 3 a valid one; 11 and -1 are tried
		// below.
		encoder.setQuality(10);
		encoder.setComplexity(3);
		assertEquals(3, encoder.getComplexity());
		SpeexPreprocessor pre = new SpeexPreprocessor();
		pre.init(SpeexConstants.MODE_NB);
		pre.setProbStart(100);
		assertEquals(100, pre.getProbStart());
		pre.setNoiseSuppress(15);
		assertEquals(15, pre.getNoiseSuppress());
		pre.setDenoise(false);
		assertTrue(!pre.isDenoise());
		pre.setDenoise(true);
		assertTrue(pre.isDenoise());
		// Each lambda sets one value just outside its range; any lambda that doesn't throw reaches
		// fail().
		Runnable[] bad = { () -> encoder.setQuality(11), () -> encoder.setQuality(-1),
				() -> encoder.setComplexity(11), () -> pre.setProbStart(101), () -> pre.setProbContinue(-1),
				() -> pre.setNoiseSuppress(-1) };
		for (Runnable r : bad) {
			try {
				r.run();
				fail();
			} catch (IllegalArgumentException expected) {
			}
		}
		encoder.destroy();
		pre.destroy();
	}
}
