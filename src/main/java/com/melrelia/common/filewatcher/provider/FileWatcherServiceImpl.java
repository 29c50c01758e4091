/*
 * Polls each watched file on one daemon thread and turns differences between two looks into
 * listener calls. addFileListener stores a snapshot of the file's existence, time stamp and size,
 * keyed by path. Each tick compares every snapshot with the file as it is now and then updates the
 * snapshot. The map is concurrent, so listeners can be added or removed from other threads while a
 * tick iterates over it.
 */
package com.melrelia.common.filewatcher.provider;

import com.melrelia.common.filewatcher.api.FileListener;
import com.melrelia.common.filewatcher.api.FileWatcherService;
import com.melrelia.common.filewatcher.api.FileWatcherServiceException;

import java.io.File;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Looks at every watched file twice a second and calls its listener when the file appeared,
 * changed (time stamp or size) or disappeared since the last look.
 */
@Component(name = "com.melrelia.common.filewatcher")
public class FileWatcherServiceImpl implements FileWatcherService {

	private static final Logger LOGGER = LoggerFactory.getLogger(FileWatcherServiceImpl.class);
	private static final long PERIOD_MILLIS = 500;

	/**
	 * Keyed by path, so a second listener for the same path replaces the first one and its
	 * snapshot.
	 */
	private final Map<Path, Watched> watched = new ConcurrentHashMap<>();
	private ScheduledExecutorService executor;

	@Activate
	void activate() {
		executor = Executors.newSingleThreadScheduledExecutor(runnable -> {
			Thread thread = new Thread(runnable, "file-watcher");
			thread.setDaemon(true);
			return thread;
		});
		// The delay is fixed, not the rate, so a slow listener pushes the next look back instead
		// of letting ticks pile up; the first look comes 500 ms after activation.
		executor.scheduleWithFixedDelay(this::check, PERIOD_MILLIS, PERIOD_MILLIS, TimeUnit.MILLISECONDS);
	}

	@Deactivate
	void deactivate() {
		executor.shutdownNow();
		watched.clear();
	}

	@Override
	public void addFileListener(FileListener listener) throws FileWatcherServiceException {
		if (listener == null || listener.getFilePath() == null) {
			throw new FileWatcherServiceException("listener or its file path is null");
		}
		// The snapshot is taken here, so a file that already exists gives no fileCreated on the
		// first tick.
		watched.put(listener.getFilePath(), new Watched(listener));
	}

	@Override
	public void removeFileListener(Path filePath) throws FileWatcherServiceException {
		if (watched.remove(filePath) == null) {
			throw new FileWatcherServiceException("No listener for '" + filePath + "'");
		}
	}

	private void check() {
		for (Watched entry : watched.values()) {
			// Each entry has its own try, so one throwing listener does not skip the others; an
			// exception escaping a scheduleWithFixedDelay task would also stop all later runs.
			try {
				entry.check();
			} catch (RuntimeException ex) {
				LOGGER.error("File listener of '{}' failed", entry.listener.getFilePath(), ex);
			}
		}
	}

	private static class Watched {
		private final FileListener listener;
		private boolean exists;
		private long lastModified;
		private long length;

		Watched(FileListener listener) {
			this.listener = listener;
			File file = listener.getFilePath().toFile();
			exists = file.exists();
			lastModified = file.lastModified();
			length = file.length();
		}

		void check() {
			File file = listener.getFilePath().toFile();
			boolean nowExists = file.exists();
			long nowModified = file.lastModified();
			long nowLength = file.length();
			// A creation or a deletion is reported alone, even if time stamp and size changed too.
			// A modification is reported only when the file existed at both looks, because File
			// returns 0 for both values when the file is missing.
			if (nowExists && !exists) {
				listener.fileCreated();
			} else if (!nowExists && exists) {
				listener.fileDeleted();
			} else if (nowExists && (nowModified != lastModified || nowLength != length)) {
				listener.fileModified();
			}
			// If a listener throws, these lines are not reached, so the same change is reported
			// again on the next tick.
			exists = nowExists;
			lastModified = nowModified;
			length = nowLength;
		}
	}
}
