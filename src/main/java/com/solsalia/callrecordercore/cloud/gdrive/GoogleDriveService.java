/*
 * Reads and writes recordings in Google Drive. A file is addressed by the id Drive assigns when it
 * is created, not by its name. putFile returns that id, and getFile and deleteFile take it later
 * as cloudPath. Because names are not keys, findIndex has to search by name to find the index's
 * id. Reply JSON errors are wrapped in IOException, so callers handle only one exception type.
 */
package com.solsalia.callrecordercore.cloud.gdrive;

import android.content.Context;

import com.solsalia.callrecordercore.cloud.HttpCloudService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

/**
 * Google Drive through its REST API v3: each file is created by a multipart upload and named as on the device;
 * the cloud path is the file's Drive id. Token key "gdrive_auth_key", base URL setting "gdrive_base_url".
 */
public class GoogleDriveService extends HttpCloudService {
	/**
	 * Separates the metadata part from the file part of the multipart upload. The closing
	 * delimiter is the same string followed by "--".
	 */
	private static final String BOUNDARY = "recording_part_boundary";

	public GoogleDriveService(Context context) {
		super(context, "gdrive_auth_key", "gdrive_base_url");
	}

	@Override
	public int getType() {
		return 1;
	}

	@Override
	protected String getTokenUrl() {
		return url("oauth2.googleapis.com", "/token");
	}

	@Override
	protected String putFile(String name, InputStream data) throws IOException {
		HttpURLConnection connection = open(url("www.googleapis.com", "/upload/drive/v3/files?uploadType=multipart"), "POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "multipart/related; boundary=" + BOUNDARY);
		org.json.simple.JSONObject metadata = new org.json.simple.JSONObject();
		metadata.put("name", name);
		OutputStream out = connection.getOutputStream();
		// The first part is the JSON metadata, which carries only the name. The second part's
		// header comes next, so the raw bytes that copy writes form its body.
		out.write(("--" + BOUNDARY + "\r\nContent-Type: application/json; charset=UTF-8\r\n\r\n" + metadata.toJSONString()
				+ "\r\n--" + BOUNDARY + "\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
		copy(data, out);
		out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		out.close();
		try {
			// The new file's Drive id becomes the cloud path. Uploading the same name twice
			// therefore creates two files with different ids.
			return new JSONObject(readReply(connection)).getString("id");
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	@Override
	protected boolean getFile(String cloudPath, OutputStream out) throws IOException {
		// With alt=media the reply is the file content rather than its metadata.
		HttpURLConnection connection = open(url("www.googleapis.com", "/drive/v3/files/" + cloudPath + "?alt=media"), "GET");
		if (connection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
			return false;
		}
		readReply(connection, out);
		return true;
	}

	@Override
	protected void deleteFile(String cloudPath) throws IOException {
		HttpURLConnection connection = open(url("www.googleapis.com", "/drive/v3/files/" + cloudPath), "DELETE");
		// A 404 means the id is already gone, so it is not passed to readReply.
		if (connection.getResponseCode() != HttpURLConnection.HTTP_NOT_FOUND) {
			readReply(connection);
		}
	}

	@Override
	protected String findIndex() throws IOException {
		// The whole query is URL-encoded because it contains quotes, spaces and "=". Trashed files
		// are left out so that a deleted index is not found.
		String query = URLEncoder.encode("name='" + INDEX_NAME + "' and trashed=false", "UTF-8");
		HttpURLConnection connection = open(url("www.googleapis.com", "/drive/v3/files?q=" + query), "GET");
		try {
			JSONArray files = new JSONObject(readReply(connection)).getJSONArray("files");
			// Returns null when no file matches. When several match, the first one in the reply is
			// used.
			return files.length() == 0 ? null : files.getJSONObject(0).getString("id");
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}
}
