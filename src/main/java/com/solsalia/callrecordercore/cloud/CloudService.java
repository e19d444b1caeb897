/*
 * Contract every cloud backup service fulfils: per-recording upload, update, download and delete,
 * listing, status queries and connection lifecycle. Failures are reported as CloudException.
 */
package com.solsalia.callrecordercore.cloud;

import android.app.ProgressDialog;

import com.solsalia.callrecordercore.Recording;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * This is the interface to be implemented by backup service(s)
 */

public interface CloudService {
	public void updateRecording(Recording rec, Object callback) throws CloudException;
	public void delete(Recording rec) throws CloudException;
	public List<Recording> list() throws CloudException;
	public void upload(Recording rec) throws CloudException;
    public void uploadAll(List<Recording> recordings) throws CloudException;
	public void download(Recording rec, File destinationDir, boolean optimized, ProgressDialog cb) throws CloudException, FileNotFoundException;
	public boolean isLinked();
	public boolean isLoggedIn();
	public boolean isAvailable();
    public boolean isEnabled();
	public boolean isSyncing();
	public boolean isBusy();
	public void reset();
	public void clearCache();
	public void connect();
	public void disconnect();
	/**
	 * Callers in CloudHelper and CloudServiceSelector read 0 as Dropbox and 1 as Google Drive.
	 */
	public int getType();
}
