// Stand-in for ExoPlayer 2's FileDataSource: reads a local file named by a file Uri.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;

public final class FileDataSource implements DataSource {

    private RandomAccessFile file;
    private Uri uri;
    private long bytesRemaining;

    /**
     * Opening again closes the file opened before.
     */
    @Override
    public long open(DataSpec dataSpec) throws IOException {
        close();
        // Errors in opening, including the EOFException below, come out here as plain
        // IOExceptions, while ExoPlayer's FileDataSource wraps them in FileDataSourceException.
        file = new RandomAccessFile(dataSpec.uri.getPath(), "r");
        uri = dataSpec.uri;
        file.seek(dataSpec.position);
        bytesRemaining = dataSpec.length == -1 ? file.length() - dataSpec.position : dataSpec.length;
        if (bytesRemaining < 0) {
            close();
            throw new EOFException();
        }
        return bytesRemaining;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        if (readLength == 0) {
            return 0;
        } else if (bytesRemaining == 0) {
            return -1;
        }
        int read = file.read(buffer, offset, (int) Math.min(bytesRemaining, readLength));
        if (read > 0) {
            bytesRemaining -= read;
        }
        return read;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public void close() throws IOException {
        uri = null;
        if (file != null) {
            try {
                file.close();
            } finally {
                file = null;
            }
        }
    }
}
