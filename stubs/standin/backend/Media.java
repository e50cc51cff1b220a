/*
 * Stand-in backend: the audio files and pictures behind the catalogue's URLs. Each track is a short WAV tone
 * (8 kHz mono 8-bit PCM) and every picture is one small solid-colour PNG, both made in memory at start-up.
 */
package standin.backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class Media {

	private static final int RATE = 8000;
	private static final Pattern AUDIO = Pattern.compile("/media/([^/]+)/(low|high)\\.wav");
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

	private final Map<String, byte[]> audio = new HashMap<String, byte[]>();
	final byte[] png = png(48, 48, 0x2E, 0x6F, 0xB3);

	Media(Catalogue catalogue, int seconds) {
		for (Catalogue.Track t : catalogue.tracks.values()) {
			if (!t.blocked) {
				// One semitone higher per track, from 220 Hz, so that tracks sound apart.
				audio.put(t.guid, wav(220 * Math.pow(2, (t.index % 24) / 12.0), seconds));
			}
		}
	}

	static byte[] wav(double hz, int seconds) {
		int n = RATE * seconds;
		byte[] b = new byte[44 + n];
		put(b, 0, "RIFF");
		le(b, 4, 36 + n, 4);
		put(b, 8, "WAVEfmt ");
		le(b, 16, 16, 4);
		le(b, 20, 1, 2);
		le(b, 22, 1, 2);
		le(b, 24, RATE, 4);
		le(b, 28, RATE, 4);
		le(b, 32, 1, 2);
		le(b, 34, 8, 2);
		put(b, 36, "data");
		le(b, 40, n, 4);
		int fade = RATE / 50;
		for (int i = 0; i < n; i++) {
			double gain = Math.min(1.0, Math.min(i, n - 1 - i) / (double) fade);
			b[44 + i] = (byte) (128 + Math.round(60 * gain * Math.sin(2 * Math.PI * hz * i / RATE)));
		}
		return b;
	}

	private static void put(byte[] b, int at, String ascii) {
		for (int i = 0; i < ascii.length(); i++) {
			b[at + i] = (byte) ascii.charAt(i);
		}
	}

	private static void le(byte[] b, int at, int value, int size) {
		for (int i = 0; i < size; i++) {
			b[at + i] = (byte) (value >>> (8 * i));
		}
	}

	static byte[] png(int w, int h, int r, int g, int bl) {
		byte[] raw = new byte[h * (1 + 3 * w)];
		for (int y = 0, k = 0; y < h; y++) {
			raw[k++] = 0;
			for (int x = 0; x < w; x++) {
				raw[k++] = (byte) r;
				raw[k++] = (byte) g;
				raw[k++] = (byte) bl;
			}
		}
		Deflater d = new Deflater();
		d.setInput(raw);
		d.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		while (!d.finished()) {
			z.write(buf, 0, d.deflate(buf));
		}
		d.end();
		byte[] ihdr = new byte[13];
		be(ihdr, 0, w);
		be(ihdr, 4, h);
		ihdr[8] = 8;
		ihdr[9] = 2;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'}, 0, 8);
		chunk(out, "IHDR", ihdr);
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] body) {
		byte[] head = new byte[8];
		be(head, 0, body.length);
		put(head, 4, type);
		CRC32 crc = new CRC32();
		crc.update(head, 4, 4);
		crc.update(body);
		byte[] tail = new byte[4];
		be(tail, 0, (int) crc.getValue());
		out.write(head, 0, 8);
		out.write(body, 0, body.length);
		out.write(tail, 0, 4);
	}

	private static void be(byte[] b, int at, int value) {
		for (int i = 0; i < 4; i++) {
			b[at + i] = (byte) (value >>> (24 - 8 * i));
		}
	}

	/** GET or HEAD of /media/{guid}/{low|high}.wav (with Range) or of any /img/….png. */
	void serve(BackendServer.Call c) throws IOException {
		if (!c.method.equals("GET") && !c.method.equals("HEAD")) {
			throw new BackendServer.Fail(405, "Method not allowed.");
		}
		if (c.path.startsWith("/img/") && c.path.endsWith(".png")) {
			c.x.getResponseHeaders().set("Content-Type", "image/png");
			send(c, 200, png, 0, png.length);
			return;
		}
		Matcher m = AUDIO.matcher(c.path);
		byte[] wav = m.matches() ? audio.get(m.group(1).toUpperCase()) : null;
		if (wav == null) {
			throw new BackendServer.Fail(404, "No such file.");
		}
		c.x.getResponseHeaders().set("Content-Type", "audio/wav");
		c.x.getResponseHeaders().set("Accept-Ranges", "bytes");
		String range = c.x.getRequestHeaders().getFirst("Range");
		if (range == null) {
			send(c, 200, wav, 0, wav.length);
			return;
		}
		Matcher r = RANGE.matcher(range.trim());
		long from;
		long to;
		if (!r.matches() || (r.group(1).isEmpty() && r.group(2).isEmpty())) {
			from = -1;
			to = -1;
		} else if (r.group(1).isEmpty()) {
			from = Math.max(0, wav.length - Long.parseLong(r.group(2)));
			to = wav.length - 1;
		} else {
			from = Long.parseLong(r.group(1));
			to = r.group(2).isEmpty() ? wav.length - 1 : Math.min(Long.parseLong(r.group(2)), wav.length - 1);
		}
		if (from < 0 || from >= wav.length || to < from) {
			c.x.getResponseHeaders().set("Content-Range", "bytes */" + wav.length);
			c.sendBytes(416, new byte[0]);
			return;
		}
		c.x.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + wav.length);
		send(c, 206, wav, (int) from, (int) (to - from + 1));
	}

	private static void send(BackendServer.Call c, int code, byte[] all, int from, int length) throws IOException {
		byte[] part = new byte[length];
		System.arraycopy(all, from, part, 0, length);
		if (c.method.equals("HEAD")) {
			c.x.getResponseHeaders().set("Content-Length", Integer.toString(length));
		}
		c.sendBytes(code, part);
	}
}
