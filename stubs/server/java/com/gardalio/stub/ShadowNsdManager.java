// Stand-in, under Robolectric, for the platform's network service discovery (DNS-SD), which
// Robolectric's own NsdManager shadow only records: here the services that the app's processes on
// this machine register are kept as files in one folder (target/nsd), one a service, and discovery
// and resolution read them back, the host being this machine (127.0.0.1). As on a network, a name
// already taken gets a " (2)" and a service whose process has ended is lost.
package com.gardalio.stub;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import android.net.Network;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Registration, discovery and resolution of services between the processes of this machine. */
@Implements(NsdManager.class)
public class ShadowNsdManager extends org.robolectric.shadows.ShadowNsdManager {

	private static final File DIR = new File("target/nsd");
	private static final long POLL_MILLIS = 200;

	private final Map<NsdManager.RegistrationListener, File> registrations = new ConcurrentHashMap<>();
	private final Map<NsdManager.DiscoveryListener, Thread> searches = new ConcurrentHashMap<>();

	/**
	 * The executor is ignored and the listener is called on the calling thread, whereas the
	 * platform calls it through the executor.
	 */
	@Implementation(minSdk = 33)
	@Override
	protected void registerService(NsdServiceInfo info, int protocolType, Executor executor,
			NsdManager.RegistrationListener listener) {
		File folder = new File(DIR, info.getServiceType());
		folder.mkdirs();
		String name = info.getServiceName();
		File file;
		synchronized (ShadowNsdManager.class) {
			for (int n = 2; alive(file = new File(folder, encode(name))); n++) {
				name = info.getServiceName() + " (" + n + ")";
			}
			try {
				// written aside and moved in, so that a search never reads half an entry
				File written = File.createTempFile("nsd", null, DIR);
				Files.write(written.toPath(), (info.getPort() + " " + ProcessHandle.current().pid()).getBytes(StandardCharsets.UTF_8));
				Files.move(written.toPath(), file.toPath(), StandardCopyOption.ATOMIC_MOVE);
			} catch (IOException e) {
				listener.onRegistrationFailed(info, NsdManager.FAILURE_INTERNAL_ERROR);
				return;
			}
		}
		registrations.put(listener, file);
		NsdServiceInfo registered = new NsdServiceInfo();
		registered.setServiceName(name);
		registered.setServiceType(info.getServiceType());
		registered.setPort(info.getPort());
		listener.onServiceRegistered(registered);
	}

	@Implementation
	@Override
	protected void unregisterService(NsdManager.RegistrationListener listener) {
		File file = registrations.remove(listener);
		if (file != null) {
			file.delete();
			NsdServiceInfo info = new NsdServiceInfo();
			info.setServiceName(decode(file.getName()));
			info.setServiceType(file.getParentFile().getName());
			listener.onServiceUnregistered(info);
		}
	}

	/**
	 * Discovery callbacks come on the search thread, not through the given executor.
	 */
	@Implementation(minSdk = 33)
	@Override
	protected void discoverServices(String serviceType, int protocolType, Network network, Executor executor,
			NsdManager.DiscoveryListener listener) {
		search(serviceType, listener);
	}

	@Implementation
	@Override
	protected void stopServiceDiscovery(NsdManager.DiscoveryListener listener) {
		// An unknown listener is ignored here, whereas the platform throws
		// IllegalArgumentException.
		Thread search = searches.remove(listener);
		if (search != null) {
			search.interrupt();
			listener.onDiscoveryStopped(search.getName());
		}
	}

	@Implementation
	@Override
	protected void resolveService(NsdServiceInfo service, NsdManager.ResolveListener listener) {
		File file = new File(new File(DIR, service.getServiceType()), encode(service.getServiceName()));
		String[] entry = read(file);
		if (entry == null) {
			listener.onResolveFailed(service, NsdManager.FAILURE_INTERNAL_ERROR);
			return;
		}
		NsdServiceInfo resolved = new NsdServiceInfo();
		resolved.setServiceName(service.getServiceName());
		resolved.setServiceType(service.getServiceType());
		resolved.setHost(InetAddress.getLoopbackAddress());
		resolved.setPort(Integer.parseInt(entry[0]));
		listener.onServiceResolved(resolved);
	}

	/** Reports the services of the type as they come and go, until the search is stopped. */
	private void search(final String serviceType, final NsdManager.DiscoveryListener listener) {
		Thread search = new Thread(() -> {
			Set<String> known = new HashSet<>();
			while (!Thread.currentThread().isInterrupted()) {
				Set<String> now = new HashSet<>();
				File[] files = new File(DIR, serviceType).listFiles();
				for (File file : files == null ? new File[0] : files) {
					if (alive(file)) {
						now.add(decode(file.getName()));
					}
				}
				for (String name : now) {
					if (known.add(name)) {
						listener.onServiceFound(info(name, serviceType));
					}
				}
				for (String name : new HashSet<>(known)) {
					if (!now.contains(name)) {
						known.remove(name);
						listener.onServiceLost(info(name, serviceType));
					}
				}
				try {
					Thread.sleep(POLL_MILLIS);
				} catch (InterruptedException e) {
					return;
				}
			}
		}, serviceType);
		search.setDaemon(true);
		searches.put(listener, search);
		listener.onDiscoveryStarted(serviceType);
		search.start();
	}

	private static NsdServiceInfo info(String name, String serviceType) {
		NsdServiceInfo info = new NsdServiceInfo();
		info.setServiceName(name);
		info.setServiceType(serviceType);
		return info;
	}

	/** A registration whose process still runs; one left by an ended process is removed. */
	private static boolean alive(File file) {
		String[] entry = read(file);
		if (entry != null && ProcessHandle.of(Long.parseLong(entry[1])).map(ProcessHandle::isAlive).orElse(false)) {
			return true;
		}
		file.delete();
		return false;
	}

	/** The port and the process id of a registration, or null when there is none. */
	private static String[] read(File file) {
		try {
			String[] entry = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).split(" ");
			return entry.length == 2 ? entry : null;
		} catch (IOException e) {
			return null;
		}
	}

	private static String encode(String name) {
		return URLEncoder.encode(name, StandardCharsets.UTF_8);
	}

	private static String decode(String name) {
		return URLDecoder.decode(name, StandardCharsets.UTF_8);
	}
}
