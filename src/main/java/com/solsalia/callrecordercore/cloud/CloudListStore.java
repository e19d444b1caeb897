/*
 * Converts the list of recordings kept in the cloud to and from a JSON document with a "saved"
 * array. writeList serializes each recording through putRecording and writes the result in the
 * encoding chosen by format. readList undoes gzip when format is 1, parses the root, then
 * parseList rebuilds Recording objects and marks each as cloud-only or also present on the device
 * by checking the local file. Subclasses can change format or putRecording, since both are
 * protected.
 */
package com.solsalia.callrecordercore.cloud;

import android.content.Context;
import android.util.Log;

import com.solsalia.callrecordercore.RecordingUtils;
import com.solsalia.callrecordercore.Recording;
import com.solsalia.callrecordercore.builtinrecorder.BuiltInRecorder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudListStore {
	/**
	 * Encoding selector: 0 is plain text, 1 is gzip (the default) and 2 is Base64 without line
	 * wrapping. readList removes only gzip; for every other value it parses the stream as it
	 * arrives.
	 */
	protected int format = 1;
	protected Context context; 
	
	public CloudListStore(Context context) {
		this.context = context;
	}
	
    /**
     * Closing the writer also finishes the gzip stream and closes the caller's outputStream, so
     * the stream cannot be reused afterwards.
     */
    public int writeList(OutputStream outputStream, List<Recording> cloudListRecs) throws IOException {

		
        org.json.simple.JSONObject rootObject = new org.json.simple.JSONObject();
        rootObject.put("version", "2.1");
        JSONArray savedArray = new JSONArray();
        for (Recording rec : cloudListRecs) {
        	org.json.simple.JSONObject recObj = new org.json.simple.JSONObject();
        	putRecording(rec, recObj);
        	savedArray.put(recObj);
        }
        
        rootObject.put("saved", savedArray);
        PrintWriter writer = null;
        int size = 0;
		switch (format) {
		case 0:
			writer = new PrintWriter(outputStream);
			break;
		case 1:
			writer = new PrintWriter(new GZIPOutputStream(outputStream));
			break;
		case 2:
			writer = new PrintWriter(new android.util.Base64OutputStream(outputStream, android.util.Base64.NO_WRAP));
			break;
		}
		
        Log.d("DropboxService", String.format("Writing cloud list"));
        writer.print(rootObject.toJSONString());
        writer.close();
        Log.d("DropboxService", "Writing cloud list - Done");
    	return size;
    }
    
	/**
	 * Each element is re-parsed from its string form into an org.json object. A missing metapath,
	 * path, phonenumber, date, calltype, comment_subject or comment_body throws JSONException and
	 * aborts the whole list.
	 */
	private List<Recording> parseList(JSONArray recordingsArray) throws JSONException {
		List<Recording> recordings = new ArrayList<Recording>();
		for (int i=0; i<recordingsArray.length(); ++i) {
			JSONObject recObj = new JSONObject(recordingsArray.getString(i));
			String metaPath = recObj.getString("metapath"); 
			String path = recObj.getString("path");        			
			String filePath;
			// Records without "filepath" fall back to "path" for locating the local file.
			try {
				filePath = recObj.getString("filepath");
			} catch (JSONException e) {
				filePath = path;
			}

			String phoneNumber = recObj.getString("phonenumber");
			Date date = new Date(recObj.getLong("date"));

			// A JSON null or missing "duration" becomes an empty string before it is parsed.
			String duration = "";
			if (!recObj.isNull("duration")) {
				duration = recObj.getString("duration");
			}

			// The numeric "recording_duration" wins; only when it is null or absent is the
			// formatted "duration" string parsed instead.
			int recDuration = recObj.isNull("recording_duration")?RecordingUtils.parseDuration(duration):recObj.getInt("recording_duration");

			int editable = 0;
			if (!recObj.isNull("editable")) {
				editable = recObj.getInt("editable");
			}

			long callType = recObj.getLong("calltype");
			String commentSubject = recObj.getString("comment_subject");
			String commentBody = recObj.getString("comment_body");
			// putRecording here writes neither rec_mode nor recording_file_location, so a written
			// and re-read list gets -1 here and BuiltInRecorder.mode below.
			int recMode = -1;
			try {
				recMode = recObj.getInt("rec_mode");
			} catch (JSONException e) {
				Log.d("DropboxService", "No external attribute", e);
			}


			int recordingFileLocation;

			recordingFileLocation = BuiltInRecorder.mode;
			try {
				recordingFileLocation = recObj.getInt("recording_file_location");
			} catch (JSONException e) {
				Log.d("DropboxService", "No external attribute", e);
			}

			// A slash is inserted only when filePath lacks one: "calls/a.amr" and "/calls/a.amr"
			// both become the recording path followed by "/calls/a.amr".
			String fileName = RecordingUtils.getRecordingPath(context) + (filePath.startsWith("/")?"":"/") + filePath;
			File file = new File(RecordingUtils.resolveSdcardPath(fileName));
			// 1: only in the cloud, 2: also on the device
			int status = 1;
			if (file.exists()) {
				status = 2;
			}

			// The id is empty. The cloud path and meta path travel with the recording so later
			// cloud calls can address it.
			recordings.add(new Recording("", fileName, phoneNumber, date.getTime(), (int) callType, recDuration, commentSubject,
					commentBody, status, path, metaPath, editable, recMode, recordingFileLocation));
		}

		return recordings;
    }

    /**
     * The input stream is closed in the finally block even when parsing fails. A json-simple
     * ParseException is rethrown as JSONException, so callers handle one error type.
     */
    public List<Recording> readList(InputStream inputStream) throws IOException, JSONException {
        org.json.simple.parser.JSONParser parser = new org.json.simple.parser.JSONParser();
        org.json.simple.JSONObject jsonRoot;
        InputStream readerInputStream = format == 1?new GZIPInputStream(inputStream):inputStream;
        try {
            jsonRoot = (org.json.simple.JSONObject) parser.parse(new InputStreamReader(readerInputStream));
        } catch (org.json.simple.parser.ParseException e) {
            throw new JSONException(e.toString());
        } finally {
            readerInputStream.close();
        }
        // The json-simple root is re-serialized so the org.json getters, which throw on missing
        // keys, can read it. A root without "saved" throws here.
        JSONObject listObject = new JSONObject(jsonRoot.toJSONString());
        List<Recording> recs = parseList(listObject.getJSONArray("saved"));
        Log.d("DropboxService", String.format("Found %d recordings", recs.size()));
        return recs;
    }
	/**
	 * Writes a version on every record and always an empty contact. It stores both the numeric
	 * duration and its formatted text, which parseList uses as a fallback.
	 */
	protected void putRecording(Recording rec, org.json.simple.JSONObject obj) {
		obj.put("version", "2.1");
		obj.put("path", rec.getCloudPath());
		obj.put("metapath", rec.getCloudMetaPath());
		obj.put("filepath", rec.getFilePath());
		obj.put("phonenumber", rec.getPhoneNumber());
		obj.put("date", rec.getDate().getTime());
		obj.put("size", rec.getSize());
		obj.put("contact", "");
		obj.put("recording_duration", rec.getRecordingDuration());
		obj.put("duration", RecordingUtils.formatDuration(rec.getRecordingDuration()));
		obj.put("calltype", rec.getCallType());
		obj.put("comment_subject", rec.getCommentSubject());
		obj.put("comment_body", rec.getCommentBody());
		obj.put("editable", rec.getEditable());
	}
}
