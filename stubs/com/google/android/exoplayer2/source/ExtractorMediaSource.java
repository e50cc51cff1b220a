// Stand-in for ExoPlayer 2's ExtractorMediaSource: the media behind one Uri, read through a DataSource.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;

/**
 * A RIFF/WAVE stream gets its duration from its header (fmt byte rate and data size); any other
 * stream is taken as audio at 128 kbit/s, so its duration follows from its byte count.
 */
public final class ExtractorMediaSource {

    /** Load events; the callers pass none and the stand-in raises none. */
    public interface EventListener {
    }

    private static final int HEADER_BYTES = 4096;
    private static final long ESTIMATE_BYTES_PER_SECOND = 128000 / 8;

    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;

    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory,
                                DefaultExtractorsFactory extractorsFactory, Handler eventHandler,
                                EventListener eventListener) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    /**
     * Reads the whole stream from a new data source and returns its duration in milliseconds. The
     * stand-in player calls this on its loading thread.
     */
    public long readDurationMs() throws IOException {
        DataSource dataSource = dataSourceFactory.createDataSource();
        byte[] header = new byte[HEADER_BYTES];
        byte[] buffer = new byte[8192];
        long total = 0;
        try {
            dataSource.open(new DataSpec(uri));
            int read;
            while ((read = dataSource.read(buffer, 0, buffer.length)) != -1) {
                if (total < HEADER_BYTES) {
                    System.arraycopy(buffer, 0, header, (int) total, (int) Math.min(read, HEADER_BYTES - total));
                }
                total += read;
            }
        } finally {
            dataSource.close();
        }
        long wavDuration = wavDurationMs(header, (int) Math.min(total, HEADER_BYTES), total);
        return wavDuration >= 0 ? wavDuration : total * 1000 / ESTIMATE_BYTES_PER_SECOND;
    }

    /**
     * -1 when the header is not RIFF/WAVE or its fmt chunk does not come before the data chunk
     * within the header bytes. A data size of 0 or beyond the stream (left open by a streaming
     * writer) is replaced by the bytes that follow the chunk header.
     */
    private static long wavDurationMs(byte[] header, int headerLength, long total) {
        if (headerLength < 12 || !isTag(header, 0, "RIFF") || !isTag(header, 8, "WAVE")) {
            return -1;
        }
        long byteRate = 0;
        long pos = 12;
        while (pos + 8 <= headerLength) {
            int p = (int) pos;
            long size = littleEndian32(header, p + 4);
            if (isTag(header, p, "fmt ") && p + 20 <= headerLength) {
                byteRate = littleEndian32(header, p + 16);
            } else if (isTag(header, p, "data")) {
                if (byteRate <= 0) {
                    return -1;
                }
                long available = total - pos - 8;
                long dataSize = (size == 0 || size > available) ? available : size;
                return dataSize * 1000 / byteRate;
            }
            pos += 8 + size + (size & 1);
        }
        return -1;
    }

    private static boolean isTag(byte[] data, int offset, String tag) {
        for (int i = 0; i < 4; i++) {
            if (data[offset + i] != tag.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    private static long littleEndian32(byte[] data, int offset) {
        return (data[offset] & 0xFFL) | (data[offset + 1] & 0xFFL) << 8
                | (data[offset + 2] & 0xFFL) << 16 | (data[offset + 3] & 0xFFL) << 24;
    }
}
