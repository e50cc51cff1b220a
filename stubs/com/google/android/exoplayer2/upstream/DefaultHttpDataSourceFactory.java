// Stand-in for ExoPlayer 2's DefaultHttpDataSourceFactory: makes data sources that fetch over HttpURLConnection.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class DefaultHttpDataSourceFactory implements DataSource.Factory {

    private static final int TIMEOUT_MILLIS = 8000;

    private final String userAgent;

    public DefaultHttpDataSourceFactory(String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public DataSource createDataSource() {
        return new HttpDataSource(userAgent);
    }

    /**
     * GET with the user agent; a start position is asked for with a Range header and then needs a
     * 206 answer, any other answer outside 2xx fails the open.
     */
    private static final class HttpDataSource implements DataSource {

        private final String userAgent;
        private HttpURLConnection connection;
        private InputStream stream;
        private Uri uri;
        private long bytesRemaining;

        HttpDataSource(String userAgent) {
            this.userAgent = userAgent;
        }

        @Override
        public long open(DataSpec dataSpec) throws IOException {
            close();
            uri = dataSpec.uri;
            connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestProperty("User-Agent", userAgent);
            if (dataSpec.position != 0 || dataSpec.length != -1) {
                String end = dataSpec.length == -1 ? "" : String.valueOf(dataSpec.position + dataSpec.length - 1);
                connection.setRequestProperty("Range", "bytes=" + dataSpec.position + "-" + end);
            }
            int code = connection.getResponseCode();
            // A start position answered with 200 fails the open here, while ExoPlayer's
            // DefaultHttpDataSource also accepts 200 and skips the first position bytes itself.
            if (code / 100 != 2 || (dataSpec.position != 0 && code != 206)) {
                close();
                // This is a plain IOException, while ExoPlayer throws its
                // InvalidResponseCodeException, which carries the response code as a field.
                throw new IOException("HTTP " + code + " for " + dataSpec.uri);
            }
            stream = connection.getInputStream();
            long contentLength = connection.getContentLength();
            bytesRemaining = dataSpec.length != -1 ? dataSpec.length : contentLength;
            return bytesRemaining;
        }

        @Override
        public int read(byte[] buffer, int offset, int readLength) throws IOException {
            if (readLength == 0) {
                return 0;
            } else if (bytesRemaining == 0) {
                return -1;
            }
            int read = stream.read(buffer, offset, bytesRemaining == -1 ? readLength : (int) Math.min(bytesRemaining, readLength));
            if (read > 0 && bytesRemaining != -1) {
                bytesRemaining -= read;
            }
            // A stream that ends before the expected byte count gives -1 here, while ExoPlayer's
            // DefaultHttpDataSource throws EOFException in that case.
            return read;
        }

        @Override
        public Uri getUri() {
            return uri;
        }

        @Override
        public void close() throws IOException {
            uri = null;
            try {
                if (stream != null) {
                    stream.close();
                }
            } finally {
                stream = null;
                if (connection != null) {
                    connection.disconnect();
                    connection = null;
                }
            }
        }
    }
}
