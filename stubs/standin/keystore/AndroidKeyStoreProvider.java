// Stand-in for the device's "AndroidKeyStore" security provider: an in-memory key store and an RSA key pair
// generator that puts its pairs into it.
package standin.keystore;

import android.security.KeyPairGeneratorSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Like the device store, the entries are shared by every KeyStore instance of this type and live
 * as long as the process (here: the class). An entry is a private key with a one-element chain
 * whose certificate only carries the public key. Key stores open with load(null); other entry
 * kinds than generated key pairs are not supported.
 */
public final class AndroidKeyStoreProvider extends Provider {

    public static final String NAME = "AndroidKeyStore";

    private static final Map<String, KeyStore.PrivateKeyEntry> ENTRIES = new LinkedHashMap<>();

    public AndroidKeyStoreProvider() {
        super(NAME, 1.0, "In-memory stand-in for the Android key store");
        put("KeyStore." + NAME, Store.class.getName());
        put("KeyPairGenerator.RSA", RsaGenerator.class.getName());
    }

    /**
     * Adds the provider after the ones already installed. One installed from another class loader
     * (an earlier Robolectric sandbox in the same JVM) is replaced, since its classes do not match
     * this sandbox's.
     */
    public static void install() {
        Provider installed = Security.getProvider(NAME);
        if (installed != null && installed.getClass() != AndroidKeyStoreProvider.class) {
            Security.removeProvider(NAME);
        }
        Security.addProvider(new AndroidKeyStoreProvider());
    }

    public static final class Store extends KeyStoreSpi {

        @Override
        public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protParam) {
            synchronized (ENTRIES) {
                return ENTRIES.get(alias);
            }
        }

        @Override
        public Key engineGetKey(String alias, char[] password) {
            KeyStore.PrivateKeyEntry entry = (KeyStore.PrivateKeyEntry) engineGetEntry(alias, null);
            return entry == null ? null : entry.getPrivateKey();
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            KeyStore.PrivateKeyEntry entry = (KeyStore.PrivateKeyEntry) engineGetEntry(alias, null);
            return entry == null ? null : entry.getCertificateChain();
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            KeyStore.PrivateKeyEntry entry = (KeyStore.PrivateKeyEntry) engineGetEntry(alias, null);
            return entry == null ? null : entry.getCertificate();
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            // Always null in this stub, whereas the Android key store reports the date an entry
            // was created.
            return null;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain)
                throws KeyStoreException {
            // This stub refuses every imported key, whereas the Android key store can take keys
            // imported through setEntry with key protection parameters.
            throw new KeyStoreException("Only generated key pairs are stored");
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
            throw new KeyStoreException("Only generated key pairs are stored");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
            // The Android key store can hold trusted certificate entries; this stub refuses them,
            // so no alias is ever a certificate entry.
            throw new KeyStoreException("Only generated key pairs are stored");
        }

        @Override
        public void engineDeleteEntry(String alias) {
            synchronized (ENTRIES) {
                ENTRIES.remove(alias);
            }
        }

        @Override
        public Enumeration<String> engineAliases() {
            synchronized (ENTRIES) {
                return Collections.enumeration(new ArrayList<>(ENTRIES.keySet()));
            }
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            synchronized (ENTRIES) {
                return ENTRIES.containsKey(alias);
            }
        }

        @Override
        public int engineSize() {
            synchronized (ENTRIES) {
                return ENTRIES.size();
            }
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return engineContainsAlias(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            synchronized (ENTRIES) {
                for (Map.Entry<String, KeyStore.PrivateKeyEntry> e : ENTRIES.entrySet()) {
                    if (e.getValue().getCertificate().equals(cert)) {
                        return e.getKey();
                    }
                }
            }
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException("The key store cannot be written out");
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) {
            if (stream != null) {
                throw new IllegalArgumentException("The key store opens with load(null)");
            }
        }
    }

    /**
     * Takes a KeyPairGeneratorSpec; the pair comes from the first other provider with RSA and is
     * stored under the spec's alias.
     */
    public static final class RsaGenerator extends KeyPairGeneratorSpi {

        private KeyPairGeneratorSpec spec;
        private SecureRandom random;

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random)
                throws InvalidAlgorithmParameterException {
            if (!(params instanceof KeyPairGeneratorSpec)) {
                throw new InvalidAlgorithmParameterException("KeyPairGeneratorSpec required");
            }
            this.spec = (KeyPairGeneratorSpec) params;
            this.random = random;
        }

        @Override
        public void initialize(int keysize, SecureRandom random) {
            throw new IllegalArgumentException("KeyPairGeneratorSpec required");
        }

        @Override
        public KeyPair generateKeyPair() {
            if (spec == null) {
                throw new IllegalStateException("Not initialized");
            }
            KeyPair pair = null;
            for (Provider provider : Security.getProviders("KeyPairGenerator.RSA")) {
                if (!NAME.equals(provider.getName())) {
                    try {
                        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", provider);
                        int keySize = spec.getKeySize() > 0 ? spec.getKeySize() : 2048;
                        if (random != null) {
                            generator.initialize(keySize, random);
                        } else {
                            generator.initialize(keySize);
                        }
                        // The pair comes from an ordinary software provider, so its private key
                        // can be encoded and read, unlike Android key store keys, whose private
                        // key material cannot be exported.
                        pair = generator.generateKeyPair();
                        break;
                    } catch (NoSuchAlgorithmException e) {
                        // try the next provider
                    }
                }
            }
            if (pair == null) {
                throw new IllegalStateException("No RSA key pair generator besides " + NAME);
            }
            KeyStore.PrivateKeyEntry entry = new KeyStore.PrivateKeyEntry(pair.getPrivate(),
                    new Certificate[] {new PublicKeyCertificate(pair.getPublic())});
            synchronized (ENTRIES) {
                ENTRIES.put(spec.getKeystoreAlias(), entry);
            }
            return pair;
        }
    }

    /**
     * Stands where the device puts a self-signed certificate; it holds the public key and cannot be
     * verified.
     */
    private static final class PublicKeyCertificate extends Certificate {

        private final PublicKey publicKey;

        PublicKeyCertificate(PublicKey publicKey) {
            super("PublicKey");
            this.publicKey = publicKey;
        }

        @Override
        public byte[] getEncoded() {
            // The Android key store keeps a self-signed X.509 certificate with subject, serial and
            // validity dates; here the encoding is only the public key's, the type is "PublicKey",
            // and verification always fails.
            return publicKey.getEncoded();
        }

        @Override
        public void verify(PublicKey key) throws SignatureException {
            throw new SignatureException("Unsigned");
        }

        @Override
        public void verify(PublicKey key, String sigProvider) throws SignatureException {
            throw new SignatureException("Unsigned");
        }

        @Override
        public String toString() {
            return "PublicKeyCertificate[" + publicKey.getAlgorithm() + "]";
        }

        @Override
        public PublicKey getPublicKey() {
            return publicKey;
        }
    }
}
