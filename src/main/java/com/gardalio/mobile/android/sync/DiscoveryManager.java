package com.gardalio.mobile.android.sync;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.gardalio.mobile.android.interfaces.ItemListener;
import com.gardalio.mobile.android.items.BrowseItem;
import com.gardalio.mobile.android.util.AppLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Sync peers on the local network, through network service discovery (DNS-SD).
 * startDiscovery() makes this device findable on the port that ServerSyncTask listens on;
 * addListener() starts the search for the other devices, each reported as a BrowseItem (service
 * name, IP address) through ItemListener.onAdd/onRemove on the main thread.
 */
public class DiscoveryManager {

	/**
	 * Every device announces and searches for this exact type, so a device with a different type
	 * neither sees nor is seen by this one.
	 */
	private static final String SERVICE_TYPE = "_gardaliosync._tcp";
	/** The port ServerSyncTask listens on (SyncFragment.syncPort). */
	private static final int SYNC_PORT = 52822;

	private static DiscoveryManager instance;

	private final NsdManager nsdManager;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<ItemListener> listeners = new ArrayList<ItemListener>();
	private final Map<String, BrowseItem> peers = new HashMap<String, BrowseItem>();
	private final LinkedList<NsdServiceInfo> toResolve = new LinkedList<NsdServiceInfo>();
	private NsdManager.RegistrationListener registration;
	private NsdManager.DiscoveryListener search;
	private String ownName;
	private boolean resolving;
	private boolean paused;

	public static synchronized DiscoveryManager getInstance(Context context) {
		if (instance == null) {
			instance = new DiscoveryManager(context.getApplicationContext());
		}
		return instance;
	}

	private DiscoveryManager(Context context) {
		nsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
	}

	/**
	 * Announces this device, so that the others can list it.
	 */
	public void startDiscovery() {
		// Only one announcement is kept; further calls do nothing until stopDiscovery() clears it.
		if (registration != null) return;
		NsdServiceInfo info = new NsdServiceInfo();
		info.setServiceName(Build.MODEL);
		info.setServiceType(SERVICE_TYPE);
		info.setPort(SYNC_PORT);
		registration = new NsdManager.RegistrationListener() {
			@Override
			public void onServiceRegistered(final NsdServiceInfo registered) {
				// The name may have been changed to be unique on the network.
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// Written on the main thread, like every read of it in the search
						// callbacks, so no lock is needed.
						ownName = registered.getServiceName();
					}
				});
			}

			@Override
			public void onRegistrationFailed(NsdServiceInfo failed, int errorCode) {
				AppLog.logError("Sync announcement failed: " + errorCode);
			}

			@Override
			public void onServiceUnregistered(NsdServiceInfo unregistered) {
			}

			@Override
			public void onUnregistrationFailed(NsdServiceInfo failed, int errorCode) {
			}
		};
		nsdManager.registerService(info, NsdManager.PROTOCOL_DNS_SD, registration);
	}

	/**
	 * Withdraws the announcement, ends the search and forgets the peers and the listeners.
	 */
	public void stopDiscovery() {
		if (registration != null) {
			nsdManager.unregisterService(registration);
			registration = null;
		}
		stopSearch();
		// Cleared so that a later setDiscoveryActive(true) does not restart a search after the
		// listeners were dropped.
		paused = false;
		listeners.clear();
	}

	/**
	 * Adds the listener and starts the search if it is not running.
	 */
	public void addListener(ItemListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
		// Calling it again while a search runs only registers the listener, because startSearch()
		// returns early.
		startSearch();
	}

	/**
	 * false pauses a running search; true resumes a paused one.
	 */
	public void setDiscoveryActive(boolean active) {
		if (!active && search != null) {
			stopSearch();
			paused = true;
		} else if (active && paused) {
			paused = false;
			startSearch();
		}
	}

	private void startSearch() {
		if (search != null) return;
		search = new NsdManager.DiscoveryListener() {
			@Override
			public void onServiceFound(final NsdServiceInfo service) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// Callbacks posted before stopSearch() can arrive after it; with search
						// null they are dropped, so a stopped search adds nothing. This device's
						// own announcement is skipped by name.
						if (search != null && !service.getServiceName().equals(ownName)) {
							toResolve.add(service);
							resolveNext();
						}
					}
				});
			}

			@Override
			public void onServiceLost(final NsdServiceInfo service) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// Keyed by service name; only a peer that was resolved and reported gets
						// onRemove.
						BrowseItem peer = peers.remove(service.getServiceName());
						if (peer != null) {
							report(peer, false);
						}
					}
				});
			}

			@Override
			public void onStartDiscoveryFailed(String serviceType, int errorCode) {
				AppLog.logError("Sync search failed: " + errorCode);
			}

			@Override
			public void onStopDiscoveryFailed(String serviceType, int errorCode) {
			}

			@Override
			public void onDiscoveryStarted(String serviceType) {
			}

			@Override
			public void onDiscoveryStopped(String serviceType) {
			}
		};
		nsdManager.discoverServices(SERVICE_TYPE, NsdManager.PROTOCOL_DNS_SD, search);
	}

	private void stopSearch() {
		if (search == null) return;
		nsdManager.stopServiceDiscovery(search);
		search = null;
		// Pending services are dropped, and each known peer is reported removed before the map is
		// cleared, so listeners keep no stale entries.
		toResolve.clear();
		for (BrowseItem peer : peers.values()) {
			report(peer, false);
		}
		peers.clear();
	}

	private void report(BrowseItem peer, boolean added) {
		// Iterates over a copy, so a listener may call addListener from its callback without
		// breaking the loop.
		for (ItemListener listener : new ArrayList<ItemListener>(listeners)) {
			if (added) {
				listener.onAdd(peer);
			} else {
				listener.onRemove(peer);
			}
		}
	}

	/**
	 * Resolves one found service at a time, as NsdManager requires, into a name and an address.
	 */
	private void resolveNext() {
		// Only one resolve is in flight at a time; each resolve callback clears the flag and takes
		// the next queued service.
		if (resolving || toResolve.isEmpty()) return;
		resolving = true;
		nsdManager.resolveService(toResolve.poll(), new NsdManager.ResolveListener() {
			@Override
			public void onServiceResolved(final NsdServiceInfo service) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// Must be cleared before resolveNext(), or the queue stalls.
						resolving = false;
						String name = service.getServiceName();
						// The search may have stopped while the resolve ran. A service found twice
						// is resolved twice but reported once.
						if (search != null && !peers.containsKey(name) && !name.equals(ownName)) {
							BrowseItem peer = new BrowseItem(name, service.getHost().getHostAddress());
							peers.put(name, peer);
							report(peer, true);
						}
						resolveNext();
					}
				});
			}

			@Override
			public void onResolveFailed(NsdServiceInfo service, int errorCode) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// A failed service is not retried unless it is found again; the queue
						// moves on.
						resolving = false;
						resolveNext();
					}
				});
			}
		});
	}
}
