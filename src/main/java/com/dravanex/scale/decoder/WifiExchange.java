package com.dravanex.scale.decoder;

import android.util.Base64;

import com.dravanex.scale.utils.ConvertUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The Wi-Fi exchange of the dual-mode and WSP scales, in the height scale's frames (which waits
 * for the scale's 0x74 before the server; this goes straight on after the password): each text is
 * announced with its chunk count (0x60 name in Base64, 0x64 password, 0x68 server, 0x6E OTA
 * server) and, once the scale accepts (+1), sent in numbered 16-byte chunks (0x62, 0x66, 0x6A,
 * 0x70), each acked (+1); the key goes last in one frame (0x72, accepted with 0x73). Frames are
 * given as {cmd, data...} for the decoder to build in its own framing.
 */
public class WifiExchange {

    /** After the scale took the last part. */
    public static final int[] DONE = {};

    /** After the scale refused a part. */
    public static final int[] FAILED = {};

    /**
     * Indexed by text: name, password, server, OTA server. The scale's reply to each command is
     * that command plus one.
     */
    private static final int[] ANNOUNCE = {0x60, 0x64, 0x68, 0x6E};
    private static final int[] CHUNK = {0x62, 0x66, 0x6A, 0x70};
    private static final int KEY = 0x72;

    /**
     * One chunk list per text: two entries without a key, four with one.
     */
    private final List<ArrayList<byte[]>> texts = new ArrayList<>();
    private final String key;
    /**
     * text is the index of the text being sent. sent counts the chunks of that text written so
     * far, and is 0 before the first.
     */
    private int text;
    private int sent;

    /**
     * Without a key the exchange ends with the password; with one, the server and OTA server go
     * before it.
     */
    public WifiExchange(String ssid, String password, String server, String otaUrl, String key) {
        texts.add(split(Base64.encodeToString(ssid.getBytes(), Base64.NO_WRAP)));
        texts.add(split(password));
        if (key != null) {
            texts.add(split(server));
            texts.add(split(otaUrl));
        }
        this.key = key;
    }

    private static ArrayList<byte[]> split(String text) {
        // A null or empty text gives no chunks, so its announce carries a count of 0.
        byte[] bytes = text == null ? new byte[0] : ConvertUtils.strToAscii(text);
        return bytes.length > 0 ? ConvertUtils.splitArray(bytes, 16, 16) : new ArrayList<>();
    }

    /** The name's announce, which starts the exchange. */
    public int[] start() {
        return new int[]{ANNOUNCE[0], texts.get(0).size()};
    }

    /**
     * The frame that answers the scale's reply, DONE, FAILED, or null for a reply that is no
     * step of this exchange.
     */
    public int[] onReply(int cmd, boolean ok) {
        // Checked before the text index, because by the time the key is acked, text has already
        // run past the last entry.
        if (cmd == KEY + 1) {
            return ok ? DONE : FAILED;
        }
        if (text >= texts.size()) {
            return null;
        }
        // Accepting an announce starts that text's chunks; refusing it ends the exchange.
        if (cmd == ANNOUNCE[text] + 1) {
            return ok ? nextChunk() : FAILED;
        }
        // Ignores a chunk ack that belongs to another text or arrives before any chunk was sent.
        if (cmd != CHUNK[text] + 1 || sent == 0) {
            return null;
        }
        // For an empty text: the announce says 0 chunks and chunk 1 goes with no data. Its ack
        // then falls through, because sent (1) is not below size (0).
        if (sent < texts.get(text).size()) {
            return nextChunk();
        }
        // This text is finished: reset the chunk count and announce the next text.
        sent = 0;
        text++;
        if (text < texts.size()) {
            return new int[]{ANNOUNCE[text], texts.get(text).size()};
        }
        // Without a key, the password was the last text.
        if (key == null) {
            return DONE;
        }
        int[] keyBytes = ConvertUtils.bytes2Ints(ConvertUtils.strToAscii(key));
        int[] frame = new int[keyBytes.length + 2];
        frame[0] = KEY;
        // The key goes as a single frame numbered 1.
        frame[1] = 1;
        System.arraycopy(keyBytes, 0, frame, 2, keyBytes.length);
        return frame;
    }

    /** Numbered from 1; an empty text still goes as one frame with only its number. */
    private int[] nextChunk() {
        sent++;
        ArrayList<byte[]> chunks = texts.get(text);
        int[] bytes = chunks.isEmpty() ? new int[0] : ConvertUtils.bytes2Ints(chunks.get(sent - 1));
        int[] frame = new int[bytes.length + 2];
        frame[0] = CHUNK[text];
        frame[1] = sent;
        System.arraycopy(bytes, 0, frame, 2, bytes.length);
        return frame;
    }
}
