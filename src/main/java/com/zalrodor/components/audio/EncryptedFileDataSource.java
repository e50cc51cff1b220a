package com.zalrodor.components.audio;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

/**
 * EncryptedFileDataSource is a file data source that decrypts the file's data on the fly
 * when read via CipherInputStream.
 */
public final class EncryptedFileDataSource implements DataSource {

    /**
     * Thrown when an error is encountered when reading an encrypted file.
     */
    public static final class EncryptedFileDataSourceException extends IOException {

        public EncryptedFileDataSourceException(IOException cause) {
            super(cause);
        }

    }

    private Cipher mCipher;
    private StreamingCipherInputStream mInputStream;

    private Uri mUri;
    private boolean mOpened;
    private long mBytesRemaining;

    public EncryptedFileDataSource(Cipher cipher) {
        this.mCipher = cipher;
    }

    /**
     * Computes the number of bytes remaining that can be read from the stream
     */
    private void computeBytesRemaining(DataSpec dataSpec) {
        // A length from the spec wins over the stream's estimate; -1 there means the caller did
        // not give one.
        if (dataSpec.length != -1) {
            mBytesRemaining = dataSpec.length;
        } else {
            // Falls back to the byte count the file stream reported when the cipher stream was
            // built.
            mBytesRemaining = mInputStream.available();
            if (mBytesRemaining == Integer.MAX_VALUE) {
                // -1 marks an unknown length, so reads are then limited only by the caller's
                // request.
                mBytesRemaining = -1;
            } else {
                mBytesRemaining -= dataSpec.position;
            }
        }
    }

    /**
     * Get the minimum number of bytes to read to not exceed available data
     * @return Length of bytes to read
     */
    private int getBytesToRead(int specifiedAmount) {
        // Example: 100 bytes remaining and a request of 4096 gives 100. The cast cannot overflow
        // because the result never exceeds specifiedAmount.
        return mBytesRemaining == -1 ? specifiedAmount : (int) Math.min(mBytesRemaining, (long) specifiedAmount);
    }

    /**
     * Sets up the Streaming cipher input streams
     */
    private void setupInputStream() throws FileNotFoundException {
        File file = new File(mUri.getPath());
        FileInputStream fin = new FileInputStream(file);
        mInputStream = new StreamingCipherInputStream(fin, this.mCipher);
    }

    /**
     * Skips the input stream to the requested position
     */
    private void skipToPosition(DataSpec dataSpec) throws IOException {
        // The cipher works from the file's first byte, so reaching the position means decrypting
        // and discarding everything before it.
        mInputStream.forceSkip(dataSpec.position);
    }

    @Override
    public void close() throws EncryptedFileDataSourceException {
        mUri = null;
        try {
            if (mInputStream != null)
                mInputStream.close();

        } catch (IOException ex) {
            throw new EncryptedFileDataSourceException(ex);

        } finally {
            // Cleared even when close throws, so a later open builds a fresh stream.
            mInputStream = null;
            if (mOpened) {
                mOpened = false;
            }
        }
    }

    @Override
    public Uri getUri() {
        return mUri;
    }

    @Override
    public long open(DataSpec dataSpec) throws EncryptedFileDataSourceException{
        // A second open without close returns the earlier count and keeps the current read
        // position.
        if (mOpened) {
            return mBytesRemaining;
        }

        mUri = dataSpec.uri;

        try {
            // Order matters: the stream must exist before skipping, and the remaining count is
            // taken from the stream once it is open.
            setupInputStream();
            skipToPosition(dataSpec);
            computeBytesRemaining(dataSpec);

        } catch (IOException ex) {
            throw new EncryptedFileDataSourceException(ex);
        }

        mOpened = true;

        return mBytesRemaining;
    }

    @Override
    public int read(byte[] bytes, int offset, int length)
            throws EncryptedFileDataSourceException {
        // A zero-length request returns 0 without touching the stream. A known remaining count of
        // 0 reports end of input.
        if (length == 0) {
            return 0;
        } else if (mBytesRemaining == 0) {
            return -1;
        }

        int bytesToRead = getBytesToRead(length);

        int bytesRead;
        try {
            bytesRead = mInputStream.read(bytes, offset, bytesToRead);
        } catch (IOException e) {
            throw new EncryptedFileDataSourceException(e);
        }

        // End of stream
        if (bytesRead == -1) {
            return -1;
        }

        // Only a known length is counted down; an unknown one stays -1.
        if (mBytesRemaining != -1) {
            mBytesRemaining -= bytesRead;
        }

        return bytesRead;
    }

    /** Cipher input stream that reports the underlying stream's available bytes
     * and can force skipping by reading when skip makes no progress
     * */
    public static class StreamingCipherInputStream extends CipherInputStream {

        private int mBytesAvailable;

        public StreamingCipherInputStream(InputStream in, Cipher cipher) {
            super(in, cipher);

            try {
                this.mBytesAvailable = in.available();
            } catch (IOException e) {
                // mBytesAvailable is already 0 at this point.
            }
        }

        @Override
        public int available() {
            // Fixed at construction; it does not shrink as bytes are read or skipped.
            return mBytesAvailable;
        }

        public long forceSkip(long byteCount) throws IOException {
            long skipped = 0;
            while (skipped < byteCount) {
                long count = this.skip(byteCount - skipped);
                // skip can return 0 while no decrypted bytes are buffered; reading one byte makes
                // the cipher process more input.
                if (count == 0) {
                    // Skip didn't work, try to force it by reading a single byte
                    if (this.read() == -1) {
                        break; // EOF
                    } else {
                        count = 1;
                    }
                }
                skipped += count;
            }

            // Ending early throws EOFException, which open wraps in
            // EncryptedFileDataSourceException.
            if (skipped < byteCount) {
                throw new EOFException();
            }
            return skipped;
        }

    }

}
