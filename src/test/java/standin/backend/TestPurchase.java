package standin.backend;

/**
 * Test code only: puts a paid store purchase into the stand-in backend's records, as if the store had sold it.
 * Loaded by the JVM's own class loader, beside the backend, outside Robolectric's sandbox.
 */
public final class TestPurchase {
	private TestPurchase() {
	}

	public static void record(String facebookUserId, String sku, String purchaseToken) {
		UserState state = BackendServer.start().state;
		synchronized (state) {
			UserState.Purchase p = new UserState.Purchase();
			p.sku = sku;
			p.token = purchaseToken;
			state.purchases.put(facebookUserId, p);
		}
	}
}
