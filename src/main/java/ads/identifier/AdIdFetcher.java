/*
 * Starts itself as a watchdog thread as soon as it is built. It waits up to timeoutMs on a latch
 * of count one, and if the wait ends early only because another thread counts the latch down, it
 * does nothing. Otherwise it calls zza() on the client, if still reachable, and sets fetched.
 */
package ads.identifier;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class AdIdFetcher extends Thread {
	public final WeakReference<AdvertisingIdClient> clientRef;
	public final long timeoutMs;
	public final CountDownLatch doneLatch;
	public boolean fetched;

	public AdIdFetcher(AdvertisingIdClient client, long ms)
	{
		// Held weakly so this thread does not keep the client alive; a collected client makes
		// run() skip the call.
		clientRef = new WeakReference<AdvertisingIdClient>(client);
		timeoutMs = ms;
		doneLatch = new CountDownLatch(1);
		fetched = false;
		// Starting last means run() sees every field above already assigned.
		start();
	}

	// Calls zza() on the client when the latch is not released in time or the wait is interrupted
	@Override
	public final void run(){
		try {
			if (!doneLatch.await(timeoutMs, TimeUnit.MILLISECONDS)) {
				AdvertisingIdClient client = clientRef.get();
				if(client != null){
					client.zza();
					fetched = true;
				}
			}
		} catch (InterruptedException ie) {
			AdvertisingIdClient client = clientRef.get();
			if(client != null){
				client.zza();
				fetched = true;
			}
		}
	}
}
