/*
 * Reads and writes recordings in a Dropbox app folder. Each call opens one HTTP connection through
 * the inherited open and url helpers and leaves the reply to readReply. putFile turns a device
 * file name into the path that getFile and deleteFile later receive. The index has a fixed path,
 * so no request is needed to find it. A missing path answers 409, which getFile reports as false
 * and deleteFile passes over.
 */
package com.solsalia.callrecordercore.cloud.dropbox;

import android.content.Context;

import com.solsalia.callrecordercore.cloud.HttpCloudService;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Dropbox through its HTTP API v2: files sit in the app folder's root, named as on the device; the cloud path
 * is "/" + the file name. Token key "dropbox_auth_key", base URL setting "dropbox_base_url".
 */
public class DropboxService extends HttpCloudService {

	public DropboxService(Context context) {
		super(context, "dropbox_auth_key", "dropbox_base_url");
	}

	@Override
	public int getType() {
		// Distinct from GoogleDriveService, which returns 1.
		return 0;
	}

	@Override
	protected String getTokenUrl() {
		return url("api.dropboxapi.com", "/oauth2/token");
	}

	/**
	 * Builds the JSON object {"path": path}. Both the Dropbox-API-Arg header and the delete body
	 * take this form.
	 */
	private static String pathArg(String path) {
		org.json.simple.JSONObject arg = new org.json.simple.JSONObject();
		arg.put("path", path);
		return arg.toJSONString();
	}

	@Override
	protected String putFile(String name, InputStream data) throws IOException {
		// The returned path is what getFile and deleteFile later receive as cloudPath.
		String path = "/" + name;
		HttpURLConnection connection = open(url("content.dropboxapi.com", "/2/files/upload"), "POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/octet-stream");
		// Replaces the closing brace to add a "mode" key set to "overwrite". Uploading "a.amr"
		// twice therefore replaces the file at "/a.amr" instead of making a second one.
		connection.setRequestProperty("Dropbox-API-Arg", pathArg(path).replace("}", ",\"mode\":\"overwrite\"}"));
		OutputStream out = connection.getOutputStream();
		// The whole upload body is written and the stream closed before readReply, because the
		// request is only complete once its output is closed.
		copy(data, out);
		out.close();
		readReply(connection);
		return path;
	}

	@Override
	protected boolean getFile(String cloudPath, OutputStream out) throws IOException {
		HttpURLConnection connection = open(url("content.dropboxapi.com", "/2/files/download"), "POST");
		// The download takes its path from this header, so the request has no body.
		connection.setRequestProperty("Dropbox-API-Arg", pathArg(cloudPath));
		// 409 is Dropbox's answer for a path that does not exist
		if (connection.getResponseCode() == HttpURLConnection.HTTP_CONFLICT) {
			return false;
		}
		readReply(connection, out);
		return true;
	}

	@Override
	protected void deleteFile(String cloudPath) throws IOException {
		HttpURLConnection connection = open(url("api.dropboxapi.com", "/2/files/delete_v2"), "POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/json");
		// Unlike the content endpoints, delete_v2 takes the path as a JSON body.
		connection.getOutputStream().write(pathArg(cloudPath).getBytes("UTF-8"));
		// A 409 is not passed to readReply, so deleting a path that is already gone ends without a
		// call to it.
		if (connection.getResponseCode() != HttpURLConnection.HTTP_CONFLICT) {
			readReply(connection);
		}
	}

	@Override
	protected String findIndex() {
		// Always returns the fixed path and never null, whether or not the index exists yet.
		return "/" + INDEX_NAME;
	}
}
