// Stand-in for ExoPlayer 2's AesCipherDataSource: decrypts an upstream DataSource with AES in CTR mode.
package com.google.android.exoplayer2.upstream.crypto;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The data is taken as AES/CTR/NoPadding from the first byte with a zero nonce, so the counter
 * block of byte n is n / 16 (the app's offline files are written with a zero IV and the same key).
 * Opening at a later position starts the counter there, and it can be opened again after use.
 */
public final class AesCipherDataSource implements DataSource {

    private final byte[] secretKey;
    private final DataSource upstream;
    private Cipher cipher;

    public AesCipherDataSource(byte[] secretKey, DataSource upstream) {
        this.secretKey = secretKey;
        this.upstream = upstream;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        long length = upstream.open(dataSpec);
        byte[] counter = new byte[16];
        long block = dataSpec.position / 16;
        for (int i = 0; i < 8; i++) {
            counter[15 - i] = (byte) (block >>> (8 * i));
        }
        try {
            cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(secretKey, "AES"), new IvParameterSpec(counter));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        int skip = (int) (dataSpec.position % 16);
        if (skip > 0) {
            cipher.update(new byte[skip]);
        }
        return length;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        int read = upstream.read(buffer, offset, readLength);
        if (read > 0) {
            try {
                cipher.update(buffer, offset, read, buffer, offset);
            } catch (GeneralSecurityException e) {
                throw new IOException(e);
            }
        }
        return read;
    }

    @Override
    public Uri getUri() {
        return upstream.getUri();
    }

    @Override
    public void close() throws IOException {
        cipher = null;
        upstream.close();
    }
}
