/*
 * Shows one call recording: a header with time, duration, contact photo and play controls, and a
 * list of actions that changes with the recording's state, its contact, the cloud login and the
 * pro status. reloadRecording builds the Recording from the launch extras, or from the newest
 * database row when "load-last" is set. onResume then re-reads that row by id, looks up its
 * contact entry and calls buildActionList. buildActionList fills the parallel label and icon lists
 * the adapter shows, and it is called again after every change, sync or contact load. The database
 * is opened and closed around each use rather than held open. The sync receiver and the converter
 * service binding are set up in onResume and released in onPause.
 */
package com.solsalia.callrecordercore;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solsalia.audioservice.coverter.ConvertRequest;
import com.solsalia.audioservice.coverter.ConverterService;
import com.solsalia.callrecordercore.ads.AdFactory;
import com.solsalia.callrecordercore.a.PlaybackControls;
import com.solsalia.callrecordercore.cloud.CloudService;
import com.solsalia.callrecordercore.cloud.CloudServiceSelector;
import com.solsalia.callrecordercore.cloud.SyncService;
import com.solsalia.callrecordercore.contacts.ContactInfo;
import com.solsalia.callrecordercore.contacts.ContactLoader;
import com.solsalia.callrecordercore.contacts.ContactLookup;
import com.solsalia.callrecordercore.player.SimplePlayerActivity;
import com.with.recordercalling.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RecordingDetailsActivity extends AppCompatActivity
        implements ContactLoader.ContactEventListener {

    /**
     * Registered only between onResume and onPause. It re-reads the shown recording by id after a
     * sync, because a sync may change or remove the row.
     */
    private class SyncFinishedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals("com.solsalia.broadcast.sync.finished")) {
                if (recording != null) {
                    database.openRead();
                    // The database stays open only for this one read. A null result means the row
                    // no longer exists, so the screen closes rather than showing stale data.
                    recording = database.getRecording(recording.getId());
                    database.close();
                    if (recording == null) {
                        finish();
                    } else {
                        // reload the view
                        buildActionList();
                    }
                } else {
                    finish();
                }
            }
        }
    }
    /**
     * Set to the current activity on each onResume and handed out by getInstance.
     */
    static RecordingDetailsActivity instance;

    SharedPreferences defaultPrefs = null;
    SharedPreferences prefs = null;
    Recording recording;
    String recordingName = "";
    /**
     * Comes from the "id" extra, where -1 means no id was given. onResume loads from the database
     * only when the value is above -1.
     */
    int recordingId;
    private ArrayList<String> actionLabels;
    private ArrayList<Integer> actionIcons;
    private ActionListAdapter actionAdapter;
    private RecordingDetailsFragment listFragment;
    DialogHelper dialogHelper;
    Resources resources = null;
    Resources contextResources = null;
    private PlaybackController playbackController;

    /**
     * Each icon id is resolved from a theme attribute in onCreate. getResourceId returns 0 when
     * the theme does not define that attribute.
     */
    private int contactIconRes;
    private int contactMedIconRes;
    private int trashIconRes;
    private int shareIconRes;
    private int saveIconRes;
    private int editIconRes;
    private int callIconRes;
    private int autosaveAddIconRes;
    private int autosaveRemoveIconRes;
    private int contactAddIconRes;
    private int contactRemoveIconRes;
    private int historyIconRes;
    private int cloudUploadIconRes;
    private int pinIconRes;
    private int alertIconRes;
    private ContactInfo contactInfo;

    /**
     * Set by reloadRecording to the recording folder plus "/.tmp". clearTempFolder and
     * getRecordingFilePath need it, so they must run after reloadRecording.
     */
    private String tempFolder;
    Handler handler = null;
    /**
     * Taken from the "load-last" extra. When true, reloadRecording shows the newest recording
     * instead of using the extras, and finishOrReturn goes back to the main screen.
     */
    private boolean loadLast;
    /**
     * Taken from the "count_down" extra. It starts the countdown in reloadRecording, marks Share
     * as pro-only for non-pro users, sends the home button to the main screen and, together with
     * finishOnPause, closes the screen on pause.
     */
    boolean countDown = false;
    private Intent launchIntent;
    boolean reloading = false;
    boolean finishOnPause = false;
    private boolean backToMain = false;
    /**
     * Filled from "called_from", with an empty string when the extra is absent. The values
     * "history" and "history_from_edit" hide the calls-history action.
     */
    private String calledFrom = "";
    boolean pendingShare = false;
    boolean pendingDelete = false;

    private PlaybackControls adBanner = null;
    private BroadcastReceiver syncReceiver;
	/**
	 * Derived in buildActionList and shown by showDetailsDialog, so it stays empty until the list
	 * has been built once.
	 */
	private String audioExtension = "";

	RecordingDatabase database;

	String filePath;
	String contactKey;
	long contactId;
	/**
	 * Reset to false by every reloadRecording. openRecording runs PrepareDownloadTask while it is
	 * false and goes straight to downloadFromCloud otherwise.
	 */
	boolean downloading;
	LoadingDialog downloadDialog;
	ProgressDialog processingDialog;
    AlertDialog errorDialog;

    CloudService cloudStorage;
    TaskRunner taskRunner;

    /**
     * shareRecording and convertAndShare both treat null as no converter being available.
     */
    ConverterService.LocalBinder converterBinder = null;

    /**
     * Bound in onResume with BIND_AUTO_CREATE and unbound in onPause, so each resume creates
     * exactly one binding.
     */
    private ServiceConnection converterConnection = new ConverterConnection2(this);

    /**
     * The pattern is one character class that allows digits, '#', '*' and '+', and matches()
     * requires the whole string to fit it. "+4912#" passes, while "+49 12" fails because of the
     * space. The length check is needed because '*' would also accept an empty string.
     */
    private boolean hasValidPhoneNumber() {
        return recording != null    &&
            recording.getPhoneNumber() != null &&
            recording.getPhoneNumber().length() != 0 &&
            recording.getPhoneNumber().matches("[[0-9][#][*][+]]*");
    }

    final boolean hasNoValidNumber() {
        return !hasValidPhoneNumber();
    }

    /**
     * Stores the recording in RecordingMenu before the main activity starts so that screen can
     * pick it up. finish still runs when the launch throws a NullPointerException, which is only
     * logged.
     */
    private void returnToMain() {
        try {
            Intent intent = new Intent(this, Settings2.mainActivityClass);
            RecordingMenu.setCurrentRecording(recording);
            RecordingUtils.startActivitySafely(this, intent, "RecDetailsActivity");
        } catch (NullPointerException e) {
            Log.e("RecDetailsActivity", "Failed to launch main activity", e);
        }
        finish();
    }

    /**
     * Without storage permission nothing happens. A missing folder is created with a ".nomedia"
     * marker so media scanners skip it. An existing folder loses every entry except that marker,
     * but File.delete does not remove a non-empty subfolder.
     */
    final void clearTempFolder() {
        if (!DeviceUtils.hasStoragePermission(this))
            return;

        File tempDir = new File(tempFolder);

        if (!tempDir.exists()) {
            tempDir.mkdirs();
            File nomediaFile = new File(String.format("%s/%s", tempFolder, ".nomedia"));
            try {
                nomediaFile.createNewFile();
            } catch (IOException e) {
                Log.e("RecDetailsActivity", "Failed to create '.nomedia' file", e);
            }
        } else {
            // list() returns null when the path is not a readable directory, so the loop is
            // skipped in that case.
            if (tempDir.list() != null) {
                for (String child: tempDir.list()) {
                    if (!child.equals(".nomedia")) {
                        File childFile = new File(String.format("%s/%s", tempFolder, child));
                        childFile.delete();
                    }
                }
            }
        }
    }

    final void requestSync() {
        // recording must be non-null here, because its id is read without a check.
        SyncService.requestSync(this, recording.getId());
    }

    /**
     * Only AMR files go through conversion, and only when convert-to-MP4 is enabled. If the
     * converter is already busy with this same recording id, the code continues that path without
     * asking. In every other case the user chooses between the original file and the conversion.
     * Files in other formats are always shared as they are.
     */
    final void shareRecording() {
        if (recording == null)
            return;

        if (Settings2.isConvertToMp4Enabled(this) && recording.getFileExtension().equalsIgnoreCase("amr")) {
            if (converterBinder != null && converterBinder.isConverting() && converterBinder.getRequest().getId() == recording.getId()) {
                convertAndShare();
            } else {
                new ShareChoiceDialog().show(getSupportFragmentManager(),"ShareConvert");
            }
        } else {
            shareAudioFile();
        }
    }

    final void showCloudSaveDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_with_checkbox,null);
        CheckBox saveToDropboxCheckbox = layout.findViewById(R.id.cb_save_to_cloud_too);
        CheckBox alwaysSaveCheckbox = layout.findViewById(R.id.cb_automatic_save_to_cloud);
        saveToDropboxCheckbox.setText(this.resolveCloudString(R.string.save_to_dropbox_too));
        alwaysSaveCheckbox.setText(this.resolveCloudString(R.string.save_always_dropbox));
        // The listener is given the always-save checkbox as well as the box it listens to.
        saveToDropboxCheckbox.setOnCheckedChangeListener(new CloudCheckListener(this, alwaysSaveCheckbox));

        alert
                .setView(layout)
                .setPositiveButton(resources.getString(R.string.yes),new SaveOkListener(this))
                .setNegativeButton(resources.getString(R.string.cancel),new CancelListener(this))
        ;
        alert.create().show();
    }

    /**
     * Rebuilds the action list from scratch. actionLabels and actionIcons are parallel lists: every
     * label added is paired with exactly one icon id, so index i of one matches index i of the
     * other. Requires a non-null recording and a created listFragment.
     */
    final void buildActionList() {
        actionLabels = new ArrayList<String>();
        actionIcons = new ArrayList<Integer>();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Status 0 offers Save in place of any cloud action. For other statuses, Upload needs a
        // login or a link, a local file and a recording that is neither in the cloud nor waiting
        // to upload. The pin-offline action needs a recording that is only in the cloud.
        if (recording.getStatus() == 0) {
            actionLabels.add(this.contextResources.getString(R.string.save));
            actionIcons.add(saveIconRes);
        } else {
            if (cloudStorage != null)
                if ((cloudStorage.isLoggedIn() || cloudStorage.isLinked()) && recording.hasLocalFile() && !recording.isInCloud() && !recording.isPendingUpload()) {
                    actionLabels.add(this.contextResources.getString(resolveCloudString(R.string.rec_detail_dropbox_upload)));
                    actionIcons.add(cloudUploadIconRes);
                }
            if (cloudStorage != null)
                if ((cloudStorage.isLoggedIn() || cloudStorage.isLinked()) && !recording.hasLocalFile() && recording.isInCloud()) {
                    actionLabels.add(this.contextResources.getString(R.string.rec_detail_offline));
                    actionIcons.add(pinIconRes);
                }
        }

        // Set-contact appears only for an empty number. The contact photo is looked up again from
        // the number on every rebuild.
        if (recording.isContactEditable() && DeviceUtils.hasContactsPermission(this)) {
            if (recording.getPhoneNumber().isEmpty()) {
                actionLabels.add(this.contextResources.getString(R.string.rec_detail_set_contact));
                actionIcons.add(contactIconRes);
            }
            String contactImageKey = CallTypeLabels.lookupContactKey(this, recording.getPhoneNumber());
            loadContactImage(contactImageKey);

        }

        actionLabels.add(this.contextResources.getString(R.string.rec_detail_edit_comment));
        actionIcons.add(editIconRes);
        actionLabels.add(this.contextResources.getString(R.string.delete));
        actionIcons.add(trashIconRes);

        // Only the label changes between the two branches. The single icon added after them keeps
        // both lists the same length.
        if (!Settings2.isPro(this) && countDown) {
            actionLabels.add(this.contextResources.getString(R.string.share)+" (" + this.contextResources.getString(R.string.only_in_pro) + ")");
        } else {
            actionLabels.add(this.contextResources.getString(R.string.share));
        }

        actionIcons.add(shareIconRes);
        // Marshmallow or later adds a spam-list toggle. Its label offers removal when contactInfo
        // exists, meaning the number is already in the lookup table, and offers adding otherwise.
        if (recording.getPhoneNumber() != null && recording.getPhoneNumber().length() > 0 && !hasNoValidNumber()) {
            actionLabels.add(String.format("%s - %s", this.contextResources.getString(R.string.rec_detail_call), recording.getPhoneNumber()));
            actionIcons.add(callIconRes);
            if (RecordingUtils.isMarshmallowOrLater()) {
                if (contactInfo != null) {
                    actionLabels.add(contextResources.getString(R.string.spam_list_remove));
                } else {
                    actionLabels.add(contextResources.getString(R.string.spam_list_add));
                }
                actionIcons.add(alertIconRes);
            }
        }

        if (!hasNoValidNumber() && !calledFrom.equals("history") && !calledFrom.equals("history_from_edit")) {
            actionLabels.add(this.contextResources.getString(R.string.callsHistory));
            actionIcons.add(historyIconRes);
        }

        // look up the contact key if it is not known yet
        if (contactKey == null || contactKey.isEmpty()) {
            contactKey = CallTypeLabels.lookupContactKey(this, recording.getPhoneNumber());
        }

        if (!hasNoValidNumber() && contactKey != null && !contactKey.isEmpty()) {
            actionLabels.add(this.contextResources.getString(R.string.rec_detail_contact_card));
            actionIcons.add(contactIconRes);

            // "default_mode" is parsed as an integer, so the stored string must be numeric.
            String recordMode = prefs.getString("default_mode", "0");
            int modeValue = new Integer(recordMode).intValue();

            AutoSaveContacts list;

            // The database stays open across all three list loads and is closed after the contact
            // actions are added.
            database.openRead();

            // In mode 0, a contact on the ignore list is offered removal and any other contact is
            // offered adding. Other modes check the record list and invert the choice: a contact
            // on it is offered the ignore label, one off it the remove-from-ignore label, and the
            // icons follow the same mapping.
            if (modeValue == 0) {
                list = AutoSaveContacts.load(this,"contacts_to_ignore", database);
                if (list.contains(contactId)) {
                    actionLabels.add(this.contextResources.getString(R.string.rec_detail_remove_from_ignore_list));
                    actionIcons.add(contactAddIconRes);
                } else {
                    actionLabels.add(this.contextResources.getString(R.string.rec_detail_ignore_list));
                    actionIcons.add(contactRemoveIconRes);
                }
            } else {
                list = AutoSaveContacts.load(this,"contacts_to_record", database);
                if (list.contains(contactId)) {
                    actionLabels.add(this.contextResources.getString(R.string.rec_detail_ignore_list));
                    actionIcons.add(contactRemoveIconRes);
                } else {
                    actionLabels.add(this.contextResources.getString(R.string.rec_detail_remove_from_ignore_list));
                    actionIcons.add(contactAddIconRes);
                }
            }

            // Non-pro users always see the add-to-autosave label with a pro suffix, and the
            // autosave list is not read for them.
            if (!Settings2.isPro(this)) {
                actionLabels.add(this.contextResources.getString(R.string.rec_detail_autosave_list) + " (" + resources.getString(R.string.only_in_pro) + ")");
                actionIcons.add(autosaveAddIconRes);
            } else {
                list = AutoSaveContacts.load(this,"contacts_to_autosave", database);
                if (list.contains(contactId)) {
                    actionLabels.add(this.contextResources.getString(R.string.rec_detail_remove_from_autosave_list));
                    actionIcons.add(autosaveRemoveIconRes);
                } else {
                    actionLabels.add(this.contextResources.getString(R.string.rec_detail_autosave_list));
                    actionIcons.add(autosaveAddIconRes);
                }
            }

            if (recording.isContactEditable() && DeviceUtils.hasContactsPermission(this) && !recording.getPhoneNumber().isEmpty()) {
                actionLabels.add(this.contextResources.getString(R.string.rec_detail_change_contact));
                actionIcons.add(contactIconRes);
                actionLabels.add(this.contextResources.getString(R.string.rec_detail_remove_contact));
                actionIcons.add(contactRemoveIconRes);

            }

            database.close();

        } else if (!hasNoValidNumber()) {
            actionLabels.add(this.contextResources.getString(R.string.rec_detail_add_contact_card));
            actionIcons.add(contactIconRes);
        }

        // The first build creates the adapter and attaches it to the fragment. Later builds swap
        // the items into the same adapter and notify it, so the list view keeps its adapter.
        if (actionAdapter == null) {
            actionAdapter = new ActionListAdapter(this, R.layout.settings, actionLabels, actionIcons);
            listFragment.setListAdapter(actionAdapter);
        } else {
            actionAdapter.setItems(actionLabels, actionIcons);
            actionAdapter.notifyDataSetChanged();
        }
        String title = recording.getDisplayName(RecordingDetailsActivity.this);

        // setFilePath also stores filePath on the recording. The extension comes from the encoded
        // path, and "m4a" is shown as "mp4": "/rec/a.m4a" gives "mp4", while "/rec/a.amr" stays
        // "amr".
        audioExtension = MimeTypeMap.getFileExtensionFromUrl(recording.setFilePath(filePath).getEncodedPath());
        audioExtension = audioExtension.equalsIgnoreCase("m4a") ? "mp4" : audioExtension;

        // With no display name, the title falls back in this order: the contact name when
        // contactInfo has status 1 and a non-empty name, then the phone number, and the call-type
        // label when the number is not valid.
        if (title.equals("")) {
            if (hasValidPhoneNumber()) {
                if (contactInfo != null && contactInfo.getStatus() == 1) {
                    String contactName = contactInfo.getName();
                    if (contactName != null && !contactName.isEmpty()) {
                        setTitle(contactName);
                    } else {
                        setTitle(recording.getPhoneNumber());
                    }
                } else {
                    setTitle(recording.getPhoneNumber());
                }
            } else {
                setTitle(RecordingUtils.getCallTypeLabel(RecordingDetailsActivity.this,recording.getCallType()));
            }
        } else {
            setTitle(String.format("%s",title));
        }

        TextView callTime = findViewById(R.id.call_time_txt);
        callTime.setText(recording.getFormattedTime(RecordingDetailsActivity.this,true));

        TextView duration = findViewById(R.id.recording_duration_txt);
        duration.setText(recording.getDurationString());

        // The click listener is attached again on every rebuild and given the current list view.
        ListView listView = listFragment.getListView();
        listView.setOnItemClickListener(new ListItemClickListener(this, listView));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results, including request code 100 from addContact, are handled together with the
        // current recording and playback controller.
        CallTypeLabels.handleActivityResult(this, requestCode, resultCode, data, recording, playbackController);
    }

    @Override
    public void onBackPressed() {
        finishOrReturn();
    }

    /**
     * Loads the contact first so the key is current. A known contact opens its card. A valid
     * number without a contact opens the add-contact screen, and anything else does nothing.
     */
    public void onContactPhotoClick(View v) {
        if (recording == null)
            return;

        recording.loadContact(this);

        if (!recording.getContactKey().isEmpty())
            viewContact();
        else {
            if (!hasNoValidNumber()) {
                addContact();
            }
        }
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so the views and the icon attributes resolved
        // below use it.
        RecordingUtils.applyTheme(this);
		super.onCreate(savedInstanceState);

        Log.d("RecDetailsActivity", "On Create");

        int[] icons = new int[] {
                R.attr.contactIcon,
                R.attr.contactMedIcon,
                R.attr.trashIcon,
                R.attr.shareIcon,
                R.attr.saveIcon,
                R.attr.editIcon,
                R.attr.callIcon,
                R.attr.autosaveAddIcon,
                R.attr.autosaveRemoveIcon,
                R.attr.contactAddIcon,
                R.attr.contactRemoveIcon,
                R.attr.historyIcon,
                R.attr.cloudUploadIcon,
                R.attr.pinIcon,
                R.attr.alertIcon
        };

        // The indices read below must follow the attribute order in the array above: index 0 is
        // contactIcon and index 14 is alertIcon.
        TypedArray typedArray = getTheme().obtainStyledAttributes(icons);

        contactIconRes = typedArray.getResourceId(0, 0);
        contactMedIconRes = typedArray.getResourceId(1, 0);
        trashIconRes = typedArray.getResourceId(2, 0);
        shareIconRes = typedArray.getResourceId(3, 0);
        saveIconRes = typedArray.getResourceId(4, 0);
        editIconRes = typedArray.getResourceId(5, 0);
        callIconRes = typedArray.getResourceId(6, 0);
        autosaveAddIconRes = typedArray.getResourceId(7, 0);
        autosaveRemoveIconRes = typedArray.getResourceId(8, 0);
        contactAddIconRes = typedArray.getResourceId(9, 0);
        contactRemoveIconRes = typedArray.getResourceId(10, 0);
        historyIconRes = typedArray.getResourceId(11, 0);
        cloudUploadIconRes = typedArray.getResourceId(12, 0);
        pinIconRes = typedArray.getResourceId(13, 0);
        alertIconRes = typedArray.getResourceId(14, 0);

        dialogHelper = new DialogHelper(this);
        resources = getResources();

        taskRunner = new TaskRunner(this);

        // Built once here and reused by showError, which only changes its title and message.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(resources.getString(R.string.ok),new OkClickListener(this));
        this.errorDialog = builder.create();

		this.prefs = PreferenceManager.getDefaultSharedPreferences(this);

        this.setContentView(R.layout.activity);
        RecordingUtils.applyToolbarTheme(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        this.listFragment = new RecordingDetailsFragment();
        ft.add(android.support.design.R.id.content, this.listFragment);
        ft.commit();

        // The result may be null, which the other methods treat as having no cloud service.
        cloudStorage = new CloudServiceSelector(this).createService();

        if (cloudStorage != null)
            cloudStorage.disconnect();

        // Only the flags are read here. The recording itself is built later by reloadRecording.
        loadLast = getIntent().getBooleanExtra("load-last",false);
        countDown = getIntent().getBooleanExtra("count_down",false);
        this.backToMain = getIntent().getBooleanExtra("back-to-main", false);
        this.database = new RecordingDatabase(this);
        RecordingUtils.setMode(0);

        playbackController = new PlaybackController(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		this.getMenuInflater().inflate(R.menu.recording_details_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// adBanner is created in initViews.
		this.adBanner.stop();
		super.onDestroy();

	}


    @Override
    public void onNewIntent(Intent newIntent) {
        // backToMain is not read again here and keeps its value from the first launch intent.
        loadLast = newIntent.getBooleanExtra("load-last",false);
        countDown = newIntent.getBooleanExtra("count_down",false);
        // Stored so getLaunchIntent returns this intent rather than the one the activity was first
        // started with.
        this.launchIntent = newIntent;
        this.reloadRecording();
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Every item is reported as handled, including ids this switch does not match.
		switch (item.getItemId()) {
		case android.R.id.home:
            // A countdown launch always goes to the main screen. Otherwise the loadLast and
            // backToMain flags decide.
            if (this.countDown)
                returnToMain();
            else
		        finishOrReturn();
		    break;
        case R.id.recording_details:
			showDetailsDialog(this);
			break;
		}

		return true;
	}

    @Override
    protected void onPause() {
        this.adBanner.pause();

        // These two calls undo the receiver and the binding set up in onResume, which sets them up
        // again on the next resume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.syncReceiver);
        super.onPause();
        this.unbindService(this.converterConnection);

        if (this.countDown && finishOnPause) {
            this.finish();
        }
    }

	/**
	 * Runs the whole refresh on every resume: it reloads the recording row, registers a new
	 * receiver, looks up the contact entry, rebuilds the actions and binds the converter.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		instance = this;
		AppSettings.getInstance(this).reload();
        this.adBanner.resume();
        Intent intent = this.getLaunchIntent();
        // An id in the launch intent replaces the stored recordingId, and a missing id (-1) keeps
        // it.
        int extraId = intent.getIntExtra("id", -1);
        if (extraId > -1)
            recordingId = extraId;

		PreferenceManager.getDefaultSharedPreferences(this);

        this.syncReceiver = new SyncFinishedReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(syncReceiver, new IntentFilter("com.solsalia.broadcast.sync.finished"));

		if (recordingId > -1) {
            try {
                this.database.openRead();
                recording = this.database.getRecording(recordingId);
                RecordingMenu.setCurrentRecording(recording);
            } finally {
                // The finally block closes the database even when the read throws.
                this.database.close();
            }

            if (recording == null) {
                finish();
            } else {
                // The lookup runs on the UI thread so that buildActionList below sees the current
                // contactInfo when it chooses the spam-list label.
                ContactLookup synchronousLookup = this.database.getContactLookup();

                try {
                    synchronousLookup.open();
                    contactInfo = synchronousLookup.getContact(this, recording.getPhoneNumber());
                }
                finally {
                    synchronousLookup.close();
                }

                buildActionList();
            }
        }

        if (DeviceUtils.hasContactsPermission(this)) {
            new RecordingCheckTask(this).execute();
        }

        this.bindService(new Intent(this, ConverterService.class), converterConnection, Context.BIND_AUTO_CREATE);
	}

    /**
     * Falls back to getIntent() until onNewIntent stores a newer intent.
     */
    private Intent getLaunchIntent() {
        if (launchIntent == null)
            launchIntent = this.getIntent();

        return launchIntent;
    }


	final String getRecordingFilePath() {
		// recording and tempFolder must already be set, so reloadRecording has to run first.
		return String.format("%s/%s", tempFolder, this.recording.getFileName());
	}

	private void finishOrReturn() {
        if (loadLast || backToMain) {
            returnToMain();
        } else {
            finish();
        }
    }

    public static RecordingDetailsActivity getInstance() {
		return instance;
	}

    final void dialNumber() {
        AlertDialog.Builder alt_builder = new AlertDialog.Builder(RecordingDetailsActivity.this);
        alt_builder.setTitle(getResources().getString(R.string.call));
        String uri = "tel:" + recording.getPhoneNumber() ;
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
        RecordingUtils.startActivitySafely(RecordingDetailsActivity.this, intent, "RecDetailsActivity");
    }

	final void startDownload() {
        // The dialog cannot be cancelled, and the download runs on its own thread.
        downloadDialog = new LoadingDialog(this,resources.getString(R.string.downloading)+"...");
        this.dialogHelper.showDialog(downloadDialog);

        Thread downloadThread = new Thread(new DownloadRunnable(this));
        downloadThread.start();
    }

	public void addContact() {
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, recording.getPhoneNumber());
        // Request code 100 brings the result back through onActivityResult.
        startActivityForResult(intent, 100);
	}

	public void viewContact() {
        Intent viewIntent =new Intent(Intent.ACTION_VIEW);
        // The contact's lookup key is appended to the contacts lookup URI to open its card.
        Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, recording.getContactKey());
        viewIntent.setData(uri);
        RecordingUtils.startActivitySafely(this, viewIntent, "RecDetailsActivity");
    }

	/**
	 * Subject and comment are read from the database for the share text. Conversion starts when
	 * the converter is idle, or is busy with this same id. Example: a converter busy with id 7
	 * while this recording is id 9 shows the in-progress dialog. A missing binder or a non-AMR
	 * file also ends in that dialog, which offers to share the original.
	 */
	void convertAndShare() {
	    if (recording == null)
	        return;

        int id = recording.getId();

        database.openRead();
        String subject = database.getSubject(id);
        String comment = database.getComment(id);
        String time = recording.getTimeString();
        String duration = recording.getDurationString();
        database.close();

        boolean canShare = false;

        ConverterService.LocalBinder binder = converterBinder;

        if (recording.getFileExtension().equalsIgnoreCase("amr")) {
            if (binder != null) {
                ConvertRequest req = binder.getRequest();

                if (!binder.isConverting() || req != null && req.getId() == id) {
                    canShare = true;
                    startConversion(recording.getId(), subject, comment, time, duration, contactKey);
                }
            }
        }

        if (!canShare)
            new ConvertInProgressDialog().show(getSupportFragmentManager(), "ShareConvertInProgress");
    }

	public void startCountdown() {
        // The handler is created before the timer starts.
        handler = new CountdownHandler(this);
        new CountdownTimer(this, 10000,1000).start();
	}

	public void showDeleteDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		String alertMessage = String.format(resources.getString(R.string.delete_this_recording));
        alert.setCancelable(true);
        // A recording in the cloud gets a dialog with a "local only" checkbox. Other recordings
        // get a plain yes/no confirmation.
        if (recording.isInCloud()) {
            alertMessage = String.format(this.resources.getString(resolveCloudString(R.string.delete_recording_dropbox_and_device)));
            CloudDeleteDialog d = new CloudDeleteDialog(this);
            d.setTitle(R.string.delete);
            d.setMessageText(alertMessage);
            d.setCheckboxText(R.string.local_only);
            d.setPositiveButton(resources.getString(R.string.yes),new DeleteCloudYesListener(this,d));
            d.setNegativeButton(resources.getString(R.string.cancel), new DeleteCloudCancelListener(this));
            d.show();

        } else {
            alertMessage = String.format(this.resources.getString(R.string.delete_this_recording));
            alert
                    .setPositiveButton(resources.getString(R.string.yes), new DeleteYesListener(this))
                    .setNegativeButton(resources.getString(R.string.no), new DeleteNoListener(this))
                    .setMessage(alertMessage)
            ;
            alert.create().show();
        }
	}

	public void reloadRecording() {
	    reloading = false;

        if (countDown)
            startCountdown();

		// The newest recording replaces the extras. If there is none, the screen goes to the main
		// activity and returns early, after closing the database.
		if (loadLast) {
            this.database.openRead();
            this.recording = this.database.getLatestRecording();
            if (this.recording == null) {
                returnToMain();
                database.close();
                return;
            }
            this.recording.loadContact(this);
            recordingId = this.recording.getId();
            filePath = recording.getFilePath();
            contactKey = recording.getContactKey();
            contactId = recording.getContactId();
            recordingName = database.getSubject(recordingId);
            database.close();
            this.recording.getCallType();
        }
        else {
            // build the recording from the intent extras
            Intent intent = this.getLaunchIntent();
            // Absent extras default to id -1, status -1, duration -1 and contact id 0. The subject
            // is still read from the database by that id.
            recordingId = intent.getIntExtra("id", -1);
            String aName = intent.getStringExtra("name");
            String aPhoneNumber = intent.getStringExtra("phoneNumber");
            this.filePath = intent.getStringExtra("path");
            long aTime = intent.getLongExtra("time", 0);
            int aStatus = intent.getIntExtra("status", -1);
            contactKey = intent.getStringExtra("contactkey");
            contactId = intent.getLongExtra("contactid", 0);

            int callType = intent.getIntExtra("call_type", 0);
            int duration = intent.getIntExtra("recording_duration", -1);

            int aCloudLocation = intent.getIntExtra("cloud_location", 0);
            String aCloudFilePath = intent.getStringExtra("cloud_path");
            String aCloudMetaPath = intent.getStringExtra("cloud_meta_path");

            int editable = intent.getIntExtra("editable", 0);
            this.calledFrom = intent.getStringExtra("called_from") != null ? intent.getStringExtra("called_from") : "";

            this.database.openRead();
            recordingName = database.getSubject(recordingId);
            database.close();

            recording = new Recording(getBaseContext(), recordingId, aName, this.filePath, aPhoneNumber, aTime, aStatus, contactKey, contactId, callType, duration, recordingName, aCloudLocation, aCloudFilePath, aCloudMetaPath, editable);
        }

		this.contextResources = getResources();

        // Example: a "recording_path" of "/sdcard/Rec" gives "/sdcard/Rec/.tmp". When the
        // preference is unset, RecordingUtils.recordingsPath is used.
        tempFolder = String.format("%s/%s", this.prefs.getString("recording_path", RecordingUtils.recordingsPath), ".tmp");
        downloading = false;

        // The photo is loaded from contactKey here, and buildActionList loads it again from a key
        // looked up by the number.
        loadContactImage(contactKey);
    }

	public void initViews() {
        // reloadRecording runs before the controls are wired up. The ad banner is created only
        // once, on the first call.
        reloadRecording();

        ImageButton btnPlay= (ImageButton) this.listFragment.findView(R.id.btnPlay);
        btnPlay.setOnClickListener(new PlayClickListener(this));
        View playerView = this.listFragment.findView(R.id.playerView);
        playerView.setOnClickListener(new PlayerViewClickListener(this));

		if (this.adBanner == null) {
			ViewGroup adContainer = findViewById(R.id.adContainer2);
			this.adBanner = AdFactory.createPlaybackControls(this, prefs, adContainer);
			this.adBanner.start();
		}
	}

	/**
	 * Other screens get the refresh broadcast first. Then the recording is rebuilt from the launch
	 * data and the action list is redrawn.
	 */
	protected void refreshAfterChange() {
        Intent broadcast = new Intent();
        broadcast.setAction("solsalia.callrecorder.custom.intent.REFRASH.RECORDING.SETTINGS");
        RecordingUtils.sendLocalBroadcast(this, broadcast);
        this.reloadRecording();
        buildActionList();
    }

    public void deleteRecording() {
        // Passing null makes deleteWithDatabase use and close this activity's own database.
        deleteWithDatabase(null);
    }

    /**
     * The dialog is shown before the worker thread starts, so it is already visible while the
     * thread runs.
     */
    public void startProcessing() {
        processingDialog = new ProgressDialog(this);
        processingDialog.setMessage(resources.getString(R.string.processing));
        dialogHelper.showDialog(processingDialog);

        Thread processingThread = new Thread(new ProcessingRunnable(this));
        processingThread.start();
    }

	void shareAudioFile() {
        int id = recording.getId();

        database.openRead();
        String subject = database.getSubject(id);
        String comment = database.getComment(id);
        database.close();

        // An empty subject is replaced by the app name. The file shared is filePath as it is,
        // without any conversion.
        if (subject.isEmpty()) {
            subject = this.contextResources.getString(R.string.app_name);
        }

        List<String> recordings = new ArrayList<>();
        recordings.add(this.filePath);

        RecordingUtils.shareRecordings(this, subject, comment, recordings);
    }

    // maps a Dropbox string to the one of the active cloud service (0: Dropbox, 1: Google Drive)
    int resolveCloudString(int resId) {
	    int resid = resId;

	    // With no cloud service the id is returned unchanged. An unknown service type or an
	    // unlisted id also keeps the id passed in. Example: type 1 with rec_detail_dropbox_upload
	    // returns rec_detail_gdrive_upload.
	    if (this.cloudStorage == null)
	        return resId;

	    switch(resId) {
            case R.string.save_to_dropbox_too:
                switch(this.cloudStorage.getType()) {
                    case 0:
                        resid = R.string.save_to_dropbox_too;
                        break;
                    case 1:
                        resid = R.string.save_to_gdrive_too;
                        break;
                }
                break;
            case R.string.save_always_dropbox:
                switch(this.cloudStorage.getType()) {
                    case 0:
                        resid = R.string.save_always_dropbox;
                        break;
                    case 1:
                        resid = R.string.save_always_gdrive;
                        break;
                }
                break;
            case R.string.rec_detail_dropbox_upload:
                switch(this.cloudStorage.getType()) {
                    case 0:
                        resid = R.string.rec_detail_dropbox_upload;
                        break;
                    case 1:
                        resid = R.string.rec_detail_gdrive_upload;
                        break;
                }
                break;
            case R.string.delete_recording_dropbox_and_device:
                switch(this.cloudStorage.getType()) {
                    case 0:
                        resid = R.string.delete_recording_dropbox_and_device;
                        break;
                    case 1:
                        resid = R.string.delete_recording_gdrive_and_device;
                        break;
                }
                break;
            case R.string.failed_to_download_from_dropbox:
                switch(this.cloudStorage.getType()) {
                    case 0:
                        resid = R.string.failed_to_download_from_dropbox;
                        break;
                    case 1:
                        resid = R.string.failed_to_download_from_gdrive;
                        break;
                }
                break;
            case R.string.failed_to_delete_from_dropbox:
                switch(this.cloudStorage.getType()) {
                    case 0:
                        resid = R.string.failed_to_delete_from_dropbox;
                        break;
                    case 1:
                        resid = R.string.failed_to_delete_from_gdrive;
                        break;
                }
                break;
            default:
                resid = resId;
                break;
        }

	    return resid;
    }

    public void toggleIgnoreContact(String customName) {
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        final String recordingMode = defaultPrefs.getString("default_mode", "0");

        // Mode "0" toggles the ignore list, and other modes toggle the record list. DONE refreshes
        // the screen. SHOULD_ASK_ADD on the ignore list and SHOULD_ASK_REMOVE on the record list
        // open the same confirmation, and other results do nothing.
        if (recordingMode.equals("0")) {
            // Ignore
            switch(AutoSaveContacts.toggle(this, this.database, "contacts_to_ignore", customName, contactId)) {
                case DONE:
                    refreshAfterChange();
                    break;
                case SHOULD_ASK_ADD:
                    confirmAction(R.string.are_you_sure_dont_record_contact, customName, contactId);
                    break;
            }

        } else {
            //Allow record
            switch(AutoSaveContacts.toggle(this, this.database, "contacts_to_record", customName, contactId)) {
                case DONE:
                    refreshAfterChange();
                    break;
                case SHOULD_ASK_REMOVE:
                    confirmAction(R.string.are_you_sure_dont_record_contact, customName, contactId);
                    break;
            }
        }
    }

    public void loadContactImage(String contactKey) {
        // The fragment's view may not exist yet, so a missing image view means there is nothing to
        // update.
        ImageView contactImage = (ImageView) this.listFragment.findView(R.id.contactImage);
        if (contactImage == null)
            return;

        // The generic contact icon is used when the key is empty or when no photo can be loaded.
        if (contactKey == null || contactKey.isEmpty()) {
            contactImage.setImageResource(this.contactMedIconRes);
        } else {
            Bitmap contactBitmap = Recording.loadContactPhoto(contactKey, getBaseContext(), 1);
            if (contactBitmap != null) {
                contactImage.setImageBitmap(contactBitmap);
            } else {
                contactImage.setImageResource(this.contactMedIconRes);
            }
        }
    }

    public void confirmAction(final int message, final String customName, final long contactId) {
        showConfirmDialog(message, customName, contactId, R.string.yes);
    }

    void updateContactInfo(boolean exists) {
        ContactLookup synchronousLookup = this.database.getContactLookup();

        try {
            synchronousLookup.open();

            // Adding stores the number with its contact name. The name is left empty when it is
            // missing or equals the number. contactInfo is then re-read from the table, while
            // removing deletes the current entry and clears contactInfo.
            if (exists) {
                // we are going to ignore the contact
                recording.loadContact(this);
                String contactName = recording.getContactName();
                if (contactName == null || contactName.length() == 0 || contactName.equals(recording.getPhoneNumber()))
                    contactName = "";
                synchronousLookup.insertContact(recording.getPhoneNumber(), 0, contactName);
                contactInfo = synchronousLookup.getContact(this, recording.getPhoneNumber());
            } else {
                // we are going to restore, so contactInfo exists.
                synchronousLookup.deleteContact(contactInfo);
                contactInfo = null;
            }

        } finally {
            // The lookup is closed in both branches, even when an insert or delete throws.
            synchronousLookup.close();
        }
    }

    public void showConfirmDialog(final int message, final String customName, final long contactId, final int positiveBtn) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        // The dialog cannot be cancelled, so it closes only through its confirm or cancel button.
        alert.setMessage(resources.getString(message))
                .setCancelable(false)
                .setPositiveButton(resources.getString(positiveBtn), new ConfirmYesListener(this, message, customName, contactId))
                .setNegativeButton(resources.getString(R.string.cancel), new ConfirmCancelListener(this));

        alert.create().show();
    }

	void openComments(int id) {
        Intent i = new Intent(this, CommentsActivity.class);
        i.putExtra("id", id);
        RecordingUtils.startActivitySafely(this, i, "RecDetailsActivity");
	}

	public void playRecording(boolean forceInternalPlayer) {
		// The player's shared position is reset to 0 before each open.
		SimplePlayerActivity.position = 0;
		try {
			// never taken; it only declares the checked exception for the handler below
			if (false) {
				throw (FileNotFoundException) null;
			}
			this.openRecording(forceInternalPlayer); // open the sub activity for the data
		} catch (FileNotFoundException e) {
            this.showError(resources.getString(R.string.cant_find_recording));
			Log.e("AutoCallRecorderLog", "File not found.");
			Toast.makeText(this, resources.getString(R.string.cant_find_recording), Toast.LENGTH_SHORT);
		}

	}

    private void downloadFromCloud(final boolean forceInternalPlayer) {
        if (cloudStorage == null)
            return;

	    // The download starts only when the connection check for this service type succeeds.
	    boolean isConnected = DeviceUtils.checkCloudConnection(this, cloudStorage.getType());

        if (isConnected && cloudStorage != null) {
            downloadDialog = new LoadingDialog(this, resources.getString(R.string.downloading) + "...");
            dialogHelper.showDialog(downloadDialog);

            Thread downloadThread = new Thread(new CloudDownloadTask(this, forceInternalPlayer));
            downloadThread.start();
        }
    }

    public void showDetailsDialog(Context context) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(getResources().getString(R.string.ok), new DetailsOkListener(this));

        LinearLayout table = new LinearLayout(context);
        table.setOrientation(LinearLayout.VERTICAL);

        builder.setTitle(R.string.recordingDetailsTitle);

        this.addDetailRow(table, R.string.time, recording.getFormattedTime(this,true));
        this.addDetailRow(table, R.string.duration, recording.getDurationString());
        // audioExtension is only filled by buildActionList, so this row shows whatever value the
        // last rebuild set.
        this.addDetailRow(table, R.string.audio_format, audioExtension);
        this.addDetailRow(table, R.string.size, recording.getSizeString());

        if (recording.isBuiltInRecording())
            this.addDetailRow(table, R.string.built_in_recorder, getResources().getString(R.string.yes));

        builder.setView(table);
        builder.create();
        builder.show();
    }

    @Override
    public ContactLookup getContactLookup() {
	    // Lets ContactLoader use this activity's database lookup.
	    return this.database.getContactLookup();
    }

    void showError(String message) {
        errorDialog.setTitle(resources.getString(R.string.error));
        errorDialog.setMessage(message);
        // The dialog is shown on the UI thread because deleteFromDatabase calls this from a worker
        // thread.
        this.runOnUiThread(new ErrorShowRunnable(this));
    }

    private void addDetailRow(LinearLayout table, int labelId, String value) {
        String label = getResources().getString(labelId);
        TextView tv = new TextView(this);
        tv.setText(String.format("%s: %s", label, value));
        // setPadding takes pixels, and the one-argument setTextSize takes scaled pixels.
        tv.setPadding(65, 5, 0, 0);
        tv.setTextSize(16);
        table.addView(tv);
    }

    void startConversion(int id, String subject, String comment, String time, String duration, String contactKey) {
        // The service's static settings are set before it starts, so the conversion notification
        // uses these texts and the ShareActivity class.
        ConverterService.Companion.setActivityClassName(ShareActivity.class.getCanonicalName());
        ConverterService.Companion.setContentText(this.getString(R.string.converting_message));
        ConverterService.Companion.setChannelName(this.getString(R.string.notification_channel_convert_name));
        ConverterService.Companion.setChannelDescription(this.getString(R.string.notification_channel_convert_desc));
        Intent intent = new Intent(this, ConverterService.class);
        intent.setAction("converterservice.convert");
        // The output folder is created first. Output is the edited path plus the base name plus
        // ".m4a", so base "call_1" becomes "call_1.m4a" there.
        new File(ShareActivity.getEditedPath()).mkdirs();
        HashMap<String,String> extras = new HashMap<>();
        extras.put("title", subject);
        extras.put("description", comment);
        extras.put("contactKey", contactKey);
        // The recording name sent with the request is the current screen title.
        extras.put("name", this.getTitle().toString());
        extras.put("time", time);
        extras.put("duration", duration);
        intent.putExtra("request", new ConvertRequest(recording.getFilePath(), ShareActivity.getEditedPath() + recording.getBaseName() + ".m4a", -1L, -1L, id, extras));
        RecordingUtils.startServiceCompat(this, intent);

        // ShareActivity opens right away with the id, subject and body, while the conversion runs
        // in the service.
        Intent trampoline = new Intent(this, ShareActivity.class);
        trampoline.putExtra("id", id);
        trampoline.putExtra("subject", subject);
        trampoline.putExtra("body", comment);
        this.startActivity(trampoline);
    }

    void deleteFromDatabase(final boolean deleteLocal, final boolean deleteCloud) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(resources.getString(R.string.deleting)+"...");
        progressDialog.show();

        // The cloud server is called off the UI thread; a failed cloud delete keeps the recording.
        new Thread(() -> {
            boolean deleted = true;
            try {
                // The cloud copy is deleted before any database change, so a CloudException leaves
                // the row untouched.
                if (deleteCloud && recording.isInCloud())
                    cloudStorage.delete(recording);

                database.openWrite();

                // Keeping the local file only updates the row's cloud state and commits. Every
                // other case removes the recording row.
                if (recording.isInCloud() && !deleteLocal) {
                    database.deleteFromCloud(recording, deleteLocal, deleteCloud);
                    database.commit();
                } else {
                    database.deleteRecording(recording);
                }
            } catch (SQLException e) {
                deleted = false;
                Log.e("RecDetailsActivity", "Failed to delete recording", e);
            } catch (com.solsalia.callrecordercore.cloud.CloudException e) {
                deleted = false;
                showError(resources.getString(resolveCloudString(R.string.failed_to_delete_from_dropbox)));
            } finally {
                // The database is closed on success and on each caught failure.
                database.close();
            }

            final boolean done = deleted;
            // The dialog is dismissed on the UI thread. The screen closes only if the delete
            // succeeded.
            runOnUiThread(() -> {
                progressDialog.dismiss();
                if (done)
                    finishOrReturn();
            });
        }).start();
    }


	public void deleteWithDatabase(RecordingDatabase database) {
		// A database passed in by the caller is still opened for writing here but never closed
		// here, so the caller keeps ownership of it. null means this activity's own database,
		// which is closed afterwards.
		boolean localDb = database == null;

		if (localDb)
		    database = this.database;

		database.openWrite();

		database.deleteRecording(recording);
		// Marks the recording list as needing a refresh after the row is removed.
		RecordingMenu.setRefreshNeeded(true);

		if (localDb)
			database.close();

		finishOrReturn();
	}

	private void playFile(String filePath, boolean forceInternalPlayer) {
		if (recording == null)
			return;
		recording.setFilePath(filePath);
		// The internal player gets the display name, contact, id, duration and call type. The
		// external player gets only the path.
		if (forceInternalPlayer) {
			RecordingUtils.playRecordingWithName(this, recording.getDisplayName(this), recording.getContactName(), recordingId, contactKey,filePath, recording.getRecordingDuration(), recording.getCallType());
		} else {
            RecordingUtils.openInExternalPlayer(this, filePath);
		}
	}

	public void openRecording(boolean forceInternalPlayer)  {
		// A recording that exists only in the cloud is downloaded while logged in and connected.
		// The first attempt goes through PrepareDownloadTask, and later ones call
		// downloadFromCloud directly. Local playback first needs storage permission and otherwise
		// plays the resolved sdcard path.
		if (cloudStorage != null && cloudStorage.isLoggedIn() && recording.isInCloud() && !recording.hasLocalFile()) {
			boolean isConnected = DeviceUtils.checkCloudConnection(this, cloudStorage.getType());
			if (isConnected) {
			    if (!downloading) {
                    taskRunner.execute(new PrepareDownloadTask(this, forceInternalPlayer));
                } else {
			        downloadFromCloud(forceInternalPlayer);
                }
			} else {
				DeviceUtils.checkCloudConnection(this, cloudStorage.getType());
			}
		} else {
            if (!DeviceUtils.hasStoragePermission(this)) {
                DeviceUtils.requestStoragePermission(this);
            } else {
                playFile(RecordingUtils.resolveSdcardPath(this.filePath), forceInternalPlayer);
            }
		}
	}

    public static Intent createIntent(Context context, Recording recording) {
        // A null recording gives a null intent. The extras written below use the same keys
        // reloadRecording reads back.
        if (recording == null)
            return null;

        Intent intent = new Intent(context, RecordingDetailsActivity.class);
        intent.putExtra("name", recording.getDisplayName(context));
        intent.putExtra("phoneNumber", recording.getPhoneNumber());
        intent.putExtra("time", recording.getDate().getTime());
        intent.putExtra("path", recording.getFilePath());
        intent.putExtra("id", recording.getId());
        // The contact is loaded first, so the contact key and id extras are filled in.
        if (!recording.isContactLoaded())
            recording.loadContact(context);
        intent.putExtra("contactkey", recording.getContactKey());
        intent.putExtra("contactid", recording.getContactId());
        intent.putExtra("status", recording.getStatus());
        intent.putExtra("call_type", recording.getCallType());
        intent.putExtra("recording_duration", recording.getRecordingDuration());
        intent.putExtra("cloud_location", recording.getCloudLocation());
        intent.putExtra("cloud_path", recording.getCloudPath());
        intent.putExtra("cloud_meta_path", recording.getCloudMetaPath());
        intent.putExtra("editable", recording.getEditable());
        return intent;
    }


	/**
	 * DialogFragment needs a public no-argument constructor so the system can recreate it.
	 * getActivity() is null once the fragment is detached, which the instanceof check covers.
	 */
	public static class ConvertInProgressDialog extends DialogFragment {

        public ConvertInProgressDialog() {
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.share);
            builder.setMessage(R.string.convert_in_progress);

            builder.setPositiveButton(R.string.share_orig, (dialog, which) -> {
                // The players show this dialog too; only the details screen shares the original.
                if (getActivity() instanceof RecordingDetailsActivity) {
                    ((RecordingDetailsActivity) getActivity()).shareAudioFile();
                }
            });

            // Cancel only closes the dialog.
            builder.setNegativeButton(R.string.cancel, (dialog, which) -> {});

            return builder.create();
        }
    }

    public static class ShareChoiceDialog extends DialogFragment {

        public ShareChoiceDialog() {
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            String[] listItems = {
                    getString(R.string.share_orig),
                    getString(R.string.share_convert_mp4)
            };

            builder.setTitle(R.string.share)
                    .setItems(listItems, (dialog, which) -> {
                        RecordingDetailsActivity activity = (RecordingDetailsActivity) getActivity();

                        if (activity != null) {
                            switch (which) {
                                case 0: activity.shareAudioFile(); break;
                                case 1: activity.convertAndShare(); break;
                            }
                        }

                        Log.d("RecDetailsActivity", "selected");
                    });

            builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
            });

            return builder.create();
        }
    }

    /**
     * The dialog cannot be cancelled, so it stays up until the download code dismisses it.
     */
    class LoadingDialog extends ProgressDialog {
        public LoadingDialog(Context context, String message) {
            super(context);
            this.setProgressStyle(STYLE_HORIZONTAL);
            this.setCancelable(false);
            this.setMessage(message);
        }

    }

    @Override
    public void onContactLoaded(ContactInfo info) {
        contactInfo = info;
        buildActionList();
    }

}
