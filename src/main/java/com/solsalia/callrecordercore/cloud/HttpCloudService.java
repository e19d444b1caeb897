/*
 * Implements the cloud bookkeeping shared by HTTP-based services. Every request carries the stored
 * token as a bearer header. The list of cloud recordings lives in one index file, read whole by
 * list and rewritten whole by writeIndex after each change. Subclasses supply only raw file
 * transfer and the index lookup. Uploads, deletes and updates all read the index, change the
 * remote files, then write a new index.
 */
package com.solsalia.callrecordercore.cloud;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.preference.PreferenceManager;
import android.util.Log;

import com.solsalia.callrecordercore.Recording;
import com.solsalia.callrecordercore.RecordingUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * What DropboxService and GoogleDriveService share: the token in the preferences (authKey), the base URL
 * setting (baseUrlKey, unset means the service's real hosts), and the list of cloud recordings, kept in the
 * one index file INDEX_NAME written and read with CloudListStore. The subclasses move single files.
 */
public abstract class HttpCloudService implements CloudService {
	protected static final String INDEX_NAME = "recs.list";
	protected final Context context;
	protected final SharedPreferences prefs;
	/**
	 * The preference key holding the token; a missing or empty value means not linked, and
	 * CloudSettingsFragment writes the same key.
	 */
	final String authKey;
	private final String baseUrlKey;
	private boolean busy;

	protected HttpCloudService(Context context, String authKey, String baseUrlKey) {
		this.context = context;
		this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
		this.authKey = authKey;
		this.baseUrlKey = baseUrlKey;
	}

	protected abstract String getTokenUrl();
	/** Stores the bytes as a file called name; returns its cloud path. */
	protected abstract String putFile(String name, InputStream data) throws IOException;
	/** Writes the file at cloudPath to out; false when the cloud has no such file. */
	protected abstract boolean getFile(String cloudPath, OutputStream out) throws IOException;
	/** Removes the file at cloudPath; a file already gone is no error. */
	protected abstract void deleteFile(String cloudPath) throws IOException;
	/** The cloud path of the index file, null when there is none yet. */
	protected abstract String findIndex() throws IOException;

	protected String url(String host, String path) {
		// A stored base URL replaces the scheme and host, so it must carry no path of its own;
		// path is appended in both cases.
		return prefs.getString(baseUrlKey, "https://" + host) + path;
	}

	protected HttpURLConnection open(String url, String method) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod(method);
		connection.setRequestProperty("Authorization", "Bearer " + prefs.getString(authKey, ""));
		return connection;
	}

	/** Copies the reply's body to out; an error code throws. */
	protected static void readReply(HttpURLConnection connection, OutputStream out) throws IOException {
		// Any code from 400 up throws before the body is read, so out is left untouched on
		// failure.
		if (connection.getResponseCode() >= 400) {
			throw new IOException("HTTP " + connection.getResponseCode() + " from " + connection.getURL());
		}
		copy(connection.getInputStream(), out);
	}

	protected static String readReply(HttpURLConnection connection) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		readReply(connection, out);
		// The whole reply is buffered in memory and decoded as UTF-8.
		return out.toString("UTF-8");
	}

	protected static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		// read returns -1 at end of stream, which ends the loop; in is closed here, but out is
		// left for the caller to close.
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		in.close();
	}

	@Override
	public void updateRecording(Recording rec, Object callback) throws CloudException {
		List<Recording> entries = list();
		for (int i = 0; i < entries.size(); i++) {
			// Every entry with the same cloud path is replaced by rec; with no match the index is
			// rewritten unchanged.
			if (entries.get(i).getCloudPath().equals(rec.getCloudPath())) {
				entries.set(i, rec);
			}
		}
		writeIndex(entries);
	}

	@Override
	public void delete(Recording rec) throws CloudException {
		try {
			// The file goes first, so if its removal throws, the index is left as it was.
			deleteFile(rec.getCloudPath());
		} catch (IOException e) {
			throw new CloudException(e);
		}
		List<Recording> entries = list();
		// Walking backwards keeps the positions of entries not yet visited valid while entries are
		// removed.
		for (int i = entries.size() - 1; i >= 0; i--) {
			if (entries.get(i).getCloudPath().equals(rec.getCloudPath())) {
				entries.remove(i);
			}
		}
		writeIndex(entries);
	}

	@Override
	public List<Recording> list() throws CloudException {
		try {
			String indexPath = findIndex();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// No index yet, or an index path whose file is gone, counts as an empty cloud rather
			// than an error.
			if (indexPath == null || !getFile(indexPath, out)) {
				return new ArrayList<Recording>();
			}
			return new CloudListStore(context).readList(new ByteArrayInputStream(out.toByteArray()));
		} catch (IOException | JSONException e) {
			throw new CloudException(e);
		}
	}

	@Override
	public void upload(Recording rec) throws CloudException {
		List<Recording> recordings = new ArrayList<Recording>();
		recordings.add(rec);
		uploadAll(recordings);
	}

	/** Uploads each file, then writes the index once, an entry of an already listed file replaced. */
	@Override
	public void uploadAll(List<Recording> recordings) throws CloudException {
		// Set before the index is read and cleared in finally, so it drops again even when list or
		// a transfer throws.
		busy = true;
		try {
			List<Recording> entries = list();
			for (Recording rec : recordings) {
				// A missing local file throws FileNotFoundException here, an IOException, which
				// ends the whole batch as a CloudException before writeIndex runs.
				String cloudPath = putFile(rec.getFileName(), new FileInputStream(RecordingUtils.resolveSdcardPath(rec.getFilePath())));
				for (int i = entries.size() - 1; i >= 0; i--) {
					if (samePath(entries.get(i).getFilePath(), rec.getFilePath())) {
						// a service that gave the new copy a new path still holds the old one
						if (!entries.get(i).getCloudPath().equals(cloudPath)) {
							deleteFile(entries.get(i).getCloudPath());
						}
						entries.remove(i);
					}
				}
				// All entries for the same local file were removed above, so after each upload
				// that file is listed exactly once, with an empty meta path.
				entries.add(indexEntry(rec, cloudPath, ""));
			}
			writeIndex(entries);
		} catch (IOException e) {
			throw new CloudException(e);
		} finally {
			busy = false;
		}
	}

	/** Saves the file under its own name (getFileName) in destinationDir; optimized and cb are not used. */
	@Override
	public void download(Recording rec, File destinationDir, boolean optimized, ProgressDialog cb) throws CloudException, FileNotFoundException {
		busy = true;
		try {
			destinationDir.mkdirs();
			File destination = new File(destinationDir, rec.getFileName());
			OutputStream out = new FileOutputStream(destination);
			boolean found = getFile(rec.getCloudPath(), out);
			out.close();
			// When the cloud has no such file, the empty local file just created is deleted before
			// throwing.
			if (!found) {
				destination.delete();
				throw new FileNotFoundException(rec.getCloudPath());
			}
		} catch (FileNotFoundException e) {
			throw e;
		} catch (IOException e) {
			throw new CloudException(e);
		} finally {
			busy = false;
		}
	}

	/** "/sdcard/x", "/sdcard/CallRecordings/../x" and the path they stand for are the same path. */
	static boolean samePath(String path1, String path2) {
		// toURI makes the path absolute, and normalize removes "." and ".." segments by text
		// alone, so two names for one file through a symbolic link still differ.
		return new File(RecordingUtils.resolveSdcardPath(path1)).toURI().normalize()
				.equals(new File(RecordingUtils.resolveSdcardPath(path2)).toURI().normalize());
	}

	/** The recording as listed in the cloud, at cloudPath. */
	private Recording indexEntry(Recording rec, String cloudPath, String cloudMetaPath) {
		// A new Recording is built rather than rec changed, so the caller's object keeps its own
		// id and state.
		return new Recording("", rec.getFilePath(), rec.getPhoneNumber(), rec.getDate().getTime(), rec.getCallType(), rec.getRecordingDuration(), rec.getCommentSubject(),
				rec.getCommentBody(), 2, cloudPath, cloudMetaPath, rec.getEditable(), rec.getRecMode(), rec.getRecordingFileLocation());
	}

	private void writeIndex(List<Recording> entries) throws CloudException {
		List<Recording> indexEntries = new ArrayList<Recording>();
		for (Recording entry : entries) {
			// The index keeps file paths relative to the recording directory, as CloudListStore reads them back.
			Recording indexEntry = indexEntry(entry, entry.getCloudPath(), entry.getCloudMetaPath());
			// Set on the copy only, so the entries passed in keep their full paths.
			indexEntry.setFilePath(RecordingUtils.relativeToRecordingPath(context, entry.getFilePath()));
			indexEntries.add(indexEntry);
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			new CloudListStore(context).writeList(out, indexEntries);
			// The old index is located before the new one is put, so if putFile throws, the old
			// index stays intact.
			String oldIndex = findIndex();
			String newIndex = putFile(INDEX_NAME, new ByteArrayInputStream(out.toByteArray()));
			// A service that overwrites by name returns the same path and nothing is deleted; one
			// that makes a new file each time is left holding only the newest index.
			if (oldIndex != null && !oldIndex.equals(newIndex)) {
				deleteFile(oldIndex);
			}
		} catch (IOException e) {
			throw new CloudException(e);
		}
	}

	@Override
	public boolean isLinked() {
		return !prefs.getString(authKey, "").isEmpty();
	}

	@Override
	public boolean isLoggedIn() {
		return isLinked();
	}

	/** The sign-in apps of the real services are not on the device, so no login can start by itself. */
	@Override
	public boolean isAvailable() {
		return false;
	}

	@Override
	public boolean isEnabled() {
		return isLinked();
	}

	@Override
	public boolean isSyncing() {
		// Reads SyncService's process-wide flag, so it answers for any running sync, not only one
		// started through this instance.
		return SyncService.isRunning();
	}

	@Override
	public boolean isBusy() {
		return busy;
	}

	/** Logs out: forgets the token. */
	@Override
	public void reset() {
		prefs.edit().remove(authKey).commit();
	}

	/** Nothing is cached: every call asks the server. */
	@Override
	public void clearCache() {
	}

	/** Logs in when no token is stored: the service's token endpoint hands one out. Runs off the main thread. */
	@Override
	public void connect() {
		// A stored token skips the request entirely, so a token the server rejects is kept until
		// reset removes it.
		if (isLinked()) {
			return;
		}
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(getTokenUrl()).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// The request goes out on a fresh connection rather than through open, so it carries
			// no Authorization header.
			connection.getOutputStream().write("grant_type=client_credentials".getBytes("UTF-8"));
			String token = new JSONObject(readReply(connection)).getString("access_token");
			prefs.edit().putString(authKey, token).commit();
		} catch (IOException | JSONException e) {
			// A failure is only logged; callers learn of it from isLinked still answering false.
			Log.e("CloudService", "Login failed", e);
		}
	}

	/** Every call opens its own connection, so there is nothing to close. */
	@Override
	public void disconnect() {
	}
}
