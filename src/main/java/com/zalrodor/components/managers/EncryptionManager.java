/*
 * Keeps one AES key for encrypting and decrypting offline data and protects it with an RSA key
 * pair held in the Android keystore. getSecretKey is the hub. On first use it creates the RSA pair
 * if absent, generates an AES key, wraps it with the RSA public key and stores the Base64 result
 * through the preferences manager; it then unwraps the stored value with the private key and
 * caches it. The byte, file and cipher methods all use that cached key with AES in CTR mode and no
 * padding. The singleton is built when the class loads, and its constructor calls getSecretKey, so
 * the application context and preferences manager must already be usable then.
 */
package com.zalrodor.components.managers;

import android.security.KeyPairGeneratorSpec;
import android.util.Base64;

import com.zalrodor.zalrodor.PartnerApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Calendar;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EncryptionManager {

    private final static Logger logger =
            LoggerFactory.getLogger(EncryptionManager.class);
    private static volatile EncryptionManager _em = new EncryptionManager();
    public static EncryptionManager getInstance() { synchronized(_em) { return _em; } }

    /**
     * Each keystore method loads this itself if it is still null.
     */
    private KeyStore keyStore;
    /**
     * Cached unwrapped key, set only by getSecretKey. It stays null when unwrapping fails, so the
     * next call tries again.
     */
    private SecretKey secretKey = null;
    private static final String KEY_ALIAS = "OFFLINE_KEY_PAIR";

    /**
     * CTR needs no padding, so the ciphertext is exactly as long as the plaintext.
     */
    private static final String algorithm = "AES/CTR/NoPadding";

    public EncryptionManager(){
        // keyStore is always null when the constructor runs, so the keystore is always loaded here
        // and the key set up.
        if(keyStore == null){
            try {
                keyStore = KeyStore.getInstance("AndroidKeyStore");
                keyStore.load(null);
                getSecretKey();
            } catch (KeyStoreException e) {
                e.printStackTrace();
            } catch (CertificateException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private byte[] decodeData(SecretKey secretKey, byte[] data) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        Cipher cipher = Cipher.getInstance(algorithm);
        // The IV is a zero-filled array one block long, built the same way in encodeData and
        // getCipher; decryption matches encryption only because every method uses this same key
        // and IV.
        cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(new byte[cipher.getBlockSize()]));

        return cipher.doFinal(data);
    }

    /**
     * Reverses encryptSecretKey: Base64-decodes the stored string, RSA-decrypts it with the
     * keystore private key, reads the result as UTF-8 Base64 text and decodes that into the raw
     * AES key. Any failure, including a missing keystore entry, is printed and gives null.
     */
    private SecretKey decryptSecretKey(String secretKey){

        try {
            if(keyStore == null) {
                keyStore = KeyStore.getInstance("AndroidKeyStore");
                keyStore.load(null);
            }
            KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(KEY_ALIAS, null);
            PrivateKey privateKey = privateKeyEntry.getPrivateKey();

            byte[] key_aes;

            Cipher rsaCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsaCipher.init(Cipher.DECRYPT_MODE, privateKey);

            CipherInputStream cipherInputStream = new CipherInputStream(
                    new ByteArrayInputStream(Base64.decode(secretKey, Base64.DEFAULT)), rsaCipher);
            // The decrypted length is not known up front, so the bytes are collected one at a time
            // and copied into an array afterwards.
            ArrayList<Byte> values = new ArrayList<>();
            int nextByte;
            while ((nextByte = cipherInputStream.read()) != -1) {
                values.add((byte)nextByte);
            }

            byte[] bytes = new byte[values.size()];
            for(int i = 0; i < bytes.length; i++) {
                bytes[i] = values.get(i).byteValue();
            }

            // The wrapped payload is the key's Base64 text, so a second decode is needed. A
            // 32-byte key gives 44 Base64 characters plus the newline Base64.DEFAULT appends, and
            // these decode back to 32 bytes.
            key_aes = Base64.decode(new String(bytes, 0, bytes.length, "UTF-8"), Base64.DEFAULT);

            return new SecretKeySpec(key_aes, 0, key_aes.length, "AES");
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    private byte[] encodeData(SecretKey secretKey, byte[] data) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        byte[] secretKeyBytes = secretKey.getEncoded();
        SecretKey aes_secretKey = new SecretKeySpec(secretKeyBytes, 0, secretKeyBytes.length, algorithm);

        Cipher cipher = Cipher.getInstance(algorithm);
        cipher.init(Cipher.ENCRYPT_MODE, aes_secretKey, new IvParameterSpec(new byte[cipher.getBlockSize()]));

        return cipher.doFinal(data);
    }

    /**
     * Wraps the AES key for storage: raw key, then Base64 text, UTF-8 bytes, RSA with PKCS#1
     * padding under the keystore public key, and Base64 again. Returns null if the key pair is
     * missing or any step fails.
     */
    private String encryptSecretKey(SecretKey secretKey){

        try {

            if(keyStore == null) {
                keyStore = KeyStore.getInstance("AndroidKeyStore");
                keyStore.load(null);
            }

            KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(KEY_ALIAS, null);
            PublicKey publicKey = privateKeyEntry.getCertificate().getPublicKey();

            String plain = Base64.encodeToString(secretKey.getEncoded(), Base64.DEFAULT);

            Cipher rsaCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsaCipher.init(Cipher.ENCRYPT_MODE, publicKey);

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            CipherOutputStream cipherOutputStream = new CipherOutputStream(
                    outputStream, rsaCipher);

            cipherOutputStream.write(plain.getBytes("UTF-8"));
            // Closing runs the RSA cipher's final step; until then the output buffer holds no
            // ciphertext.
            cipherOutputStream.close();

            byte[] vals = outputStream.toByteArray();
            return android.util.Base64.encodeToString(vals, android.util.Base64.DEFAULT);

        } catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Creates the pair only when the alias is absent, so later calls keep the existing pair and a
     * key already wrapped with it stays readable.
     */
    private void generateKeyPair() {

        try {
            if(keyStore == null) {
                keyStore = KeyStore.getInstance("AndroidKeyStore");
                keyStore.load(null);
            }

            if (!keyStore.containsAlias(KEY_ALIAS)) {
                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();
                // The self-signed certificate is valid from now until 99 years later.
                end.add(Calendar.YEAR, 99);

                KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(PartnerApplication.getContext())
                        .setAlias(KEY_ALIAS)
                        .setSubject(new X500Principal("CN=Sample, O=Sample Corp"))
                        .setSerialNumber(BigInteger.ONE)
                        .setStartDate(start.getTime())
                        .setEndDate(end.getTime())
                        .build();

                KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA","AndroidKeyStore");
                kpg.initialize(spec);
                kpg.generateKeyPair();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A 256-bit AES key from a new SecureRandom; getSecretKey calls this only when no wrapped key
     * is stored.
     */
    private SecretKey generateSecretKey() throws NoSuchAlgorithmException {
        SecureRandom secureRandom = new SecureRandom();
        KeyGenerator keyGenerator;

        keyGenerator = KeyGenerator.getInstance("AES");
        keyGenerator.init(256, secureRandom);

        return keyGenerator.generateKey();

    }

    /**
     * Decrypts a whole file in memory. If the file cannot be read, the null buffer makes
     * decryption throw inside the overload below, which then returns null.
     */
    public byte[] decodeData(String file){
        byte[] ek = readBytesFromFile(file);
        return decodeData(ek);
    }

    public byte[] decodeData(byte[] encodedData){
        try {
            // Any failure, including a null key from getSecretKey, is printed and becomes a null
            // result.
            return decodeData(getSecretKey(), encodedData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public byte[] encodeData(byte[] data){
        try {
            return encodeData(getSecretKey(), data);
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sizes the buffer from File.length and reads until it is full. A file that ends early or
     * cannot be opened gives null; an empty file gives an empty array.
     */
    private static byte[] readBytesFromFile(String fileName) {
        FileInputStream fis = null;
        byte[] buffer = null;
        try {
            File file = new File(fileName);
            buffer = new byte[(int) file.length()];
            fis = new FileInputStream(file);
            int offset = 0;
            int count;
            while (offset < buffer.length && (count = fis.read(buffer, offset, buffer.length - offset)) != -1) {
                offset += count;
            }
            if (offset < buffer.length) {
                throw new IOException("Unexpected end of file");
            }
        } catch (IOException e) {
            e.printStackTrace();
            buffer = null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return buffer;
    }

    /**
     * Returns a cipher with the same key, mode and IV as encodeData and decodeData for stream use,
     * so its output matches theirs byte for byte. Returns null when no key is available or
     * initialisation fails.
     */
    public Cipher getCipher(boolean encrypt){
        try {
            Cipher cipher = Cipher.getInstance(algorithm);

            SecretKey storedKey = getSecretKey();
            if (storedKey == null) {
                return null;
            }
            byte[] secretKeyBytes = storedKey.getEncoded();
            SecretKey secretKey = new SecretKeySpec(secretKeyBytes, 0, secretKeyBytes.length, algorithm);

            if(!encrypt) {
                cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(new byte[cipher.getBlockSize()]));
            }
            else {
                cipher.init(Cipher.ENCRYPT_MODE, secretKey , new IvParameterSpec(new byte[cipher.getBlockSize()]));
            }
            return cipher;
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return null;
    }

    public SecretKey getSecretKey(){
        // An empty stored value means nothing has been set up yet: the RSA pair and a new AES key
        // are created, and the wrapped key is saved before it is read back below.
        if(Managers.getPreferencesManager().getOfflineKey().isEmpty()){
            generateKeyPair();
            try {
                Managers.getPreferencesManager().setOfflineKey(encryptSecretKey(generateSecretKey()));
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                logger.error("offline key generation problem");
            }
        }

        // The stored key is unwrapped once and then reused. The log line is written even when
        // unwrapping returned null.
        if(secretKey == null) {
            secretKey = decryptSecretKey(Managers.getPreferencesManager().getOfflineKey());
            logger.info("offline key saved");
        }
        return secretKey;
    }
}
