/*
 * Builds the automatic-recording preference screen from XML, opens ContactActivity for the record
 * and ignore lists, and reacts to switch changes. Built-in recorder preferences are wired only
 * when BuiltInRecorder.getInstance returns a recorder that has a directory; otherwise they are
 * hidden. onPreferenceChange returns a flag that decides whether the preference keeps its new
 * value. For risky choices it returns false and opens a dialog, and that dialog's button listeners
 * carry out the change. onResume dismisses the built-in recorder dialog if one is still held and
 * recounts both contact lists to refresh their summaries.
 */
package com.solsalia.callrecordercore.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.solsalia.callrecordercore.AutoSaveContacts;
import com.solsalia.callrecordercore.ContactActivity;
import com.solsalia.callrecordercore.DisplayHelper;
import com.solsalia.callrecordercore.RecordingDatabase;
import com.solsalia.callrecordercore.RecordingUtils;
import com.solsalia.callrecordercore.SettingsNotifier;
import com.solsalia.callrecordercore.builtinrecorder.BuiltInRecorder;
import com.with.recordercalling.R;

public class AutomaticRecordingPreferenceFragment extends PreferenceFragmentCompat implements
		Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {

	PreferenceManager preferenceManager = null;
	/**
	 * Key of the last clicked or changed preference, overwritten on each callback.
	 */
	private String currentKey = "";
	private Intent intent = null;
	Context context = null;
	/**
	 * Return value of onPreferenceChange: it starts true for each change, and the branches that
	 * need confirmation set it to false.
	 */
	private boolean changed = false;
	Preference contactsRecordPref = null;
	Preference contactsIgnorePref = null;
	/**
	 * Only showBuiltInRecorderDialog stores its dialog here; showDialog uses a local variable, so
	 * onResume can dismiss only the built-in recorder dialog.
	 */
	private AlertDialog dialog = null;
	BuiltInRecorder recorder;
    String recorderPackage  = "";
    String settingsAction = "";
    private DisplayHelper displayHelper = null;

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		context = getActivity();
		displayHelper = new DisplayHelper(context);
		addPreferencesFromResource(R.xml.automatic_recording_prefs);

		preferenceManager = getPreferenceManager();
		Preference pref = preferenceManager.findPreference("record_contacts_switch");
		pref.setOnPreferenceChangeListener(this);
		pref = preferenceManager.findPreference("contacts_to_record");
		pref.setOnPreferenceClickListener(this);
		pref = preferenceManager.findPreference("contacts_to_ignore");
		pref.setOnPreferenceClickListener(this);

		Preference autoSpeakerUsePref = preferenceManager.findPreference("auto_speaker_ui");
		autoSpeakerUsePref.setOnPreferenceChangeListener(this);

		Preference	builtInRecorderCatPref = preferenceManager.findPreference("built_in_recorder_category");
		Preference	builtInRecorderPref = preferenceManager.findPreference("built_in_recorder");
		Preference	managedBuiltInRecorderPref = preferenceManager.findPreference("managed_built_in_recorder");
		Preference	numberparserPref = preferenceManager.findPreference("use_number_parser");

		// With no recorder, package and settings action stay empty strings. positiveButtonLabel then
		// shows OK instead of call settings.
		recorder = BuiltInRecorder.getInstance(context);
		if (recorder != null) {
            recorderPackage = recorder.getRecorderPackage();
            settingsAction = recorder.getSettingsActivity();
		}
		// Listeners are attached only in this case; without a directory the category and its three
		// switches are hidden and never get change callbacks.
		if (recorder != null && recorder.hasDirectory()) {
			builtInRecorderPref.setOnPreferenceChangeListener(this);
			managedBuiltInRecorderPref.setOnPreferenceChangeListener(this);
			numberparserPref.setOnPreferenceChangeListener(this);
			// A recorder with a directory but no parser still hides the number-parser switch.
			if (!recorder.hasParser()) {
				numberparserPref.setVisible(false);
			}
			// Enable the manage built-in recoder switch if built-in recorder is enabled
			if (RecordingUtils.getBoolean2(context, "built_in_recorder", false)) {
				managedBuiltInRecorderPref.setEnabled(true);
				// The parser switch is enabled only when both the built-in recorder setting is on
				// and the recorder has a parser.
				if (recorder.hasParser()) {
					numberparserPref.setEnabled(true);
				}
			}
		} else {
			builtInRecorderCatPref.setVisible(false);
			builtInRecorderPref.setVisible(false);
			managedBuiltInRecorderPref.setVisible(false);
			numberparserPref.setVisible(false);
		}

		// Kept as fields so refreshContactSummaries can set their summaries later.
		contactsRecordPref = preferenceManager.findPreference("contacts_to_record");
		contactsIgnorePref = preferenceManager.findPreference("contacts_to_ignore");
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		currentKey = preference.getKey();
		if (currentKey.equals("contacts_to_record")) {
			intent = new Intent(getActivity(), ContactActivity.class);
			intent.putExtra("type", "contacts_to_record");
			RecordingUtils.startActivitySafely(context, intent, "AutomaticRecordinPrfFrg");
		}
		else if (currentKey.equals("contacts_to_ignore")) {
			intent = new Intent(getActivity(), ContactActivity.class);
			intent.putExtra("type", "contacts_to_ignore");
			RecordingUtils.startActivitySafely(context, intent, "AutomaticRecordinPrfFrg");
		}

		// Returning false leaves the click unmarked as handled, so the preference's default click
		// handling still runs after the activity is started.
		return false;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		currentKey = preference.getKey();
		// Every change is accepted unless a branch below clears this flag.
		changed = true;
		if (currentKey.equals("record_contacts_switch")) {
			// Turning contact recording off is refused for now and a warning is shown instead.
			// Turning it on is accepted: the contact lists are enabled, default_mode is set to
			// "0", listeners are notified and the summaries are recounted.
			if (((Boolean) newValue).equals(false)) {
				changed = false;
				showDialog(DialogMessages.Message.dont_record_contacts_warning);
			} else {
                setContactPrefsEnabled(true);
                RecordingUtils.setString(getActivity(),"default_mode", String.valueOf(0));
                SettingsNotifier.notifyChanged(getActivity());
                refreshContactSummaries();
			}
		}
		// Auto-speaker changes are always accepted.
		if (currentKey.equals("auto_speaker_ui")) {
			setAutoSpeaker(newValue);
			
		}
		if (currentKey.equals("built_in_recorder")) {
			// Turning the built-in recorder on is refused until the confirmation dialog is
			// answered. Turning it off is accepted: the app shows the settings dialog, writes
			// recording_mode 1, opens the recording mode screen with mode 1 and disables both
			// dependent switches.
			if (Boolean.valueOf(newValue.toString())) {
				changed = false;
				showBuiltInRecorderDialog();
			}
			else {
				showDialog(DialogMessages.Message.open_call_recording_option_in_device_settings_for_disable);
				RecordingUtils.setInt(context, "recording_mode", 1);
				RecordingModePreferenceActivity.launch(getActivity(), 1);
				preferenceManager.findPreference("managed_built_in_recorder").setEnabled(false);
				preferenceManager.findPreference("use_number_parser").setEnabled(false);
			}
			// Sent for both directions of the built-in recorder switch.
			SettingsNotifier.notifyChanged(getActivity());
		}
		if (currentKey.equals("managed_built_in_recorder")) {
			// Only turning management on needs the warning and is refused for now; turning it off
			// is accepted directly.
			if (Boolean.valueOf(newValue.toString())) {
				changed = false;
				showDialog(DialogMessages.Message.managed_built_in_recorder_warning);
			}
		}
		if (currentKey.equals("use_number_parser")) {
			// The parser setting goes straight to the recorder and is accepted.
			setNumberParserEnabled(((Boolean) newValue).booleanValue());
		}

		return changed;
	}

	private void setAutoSpeaker(Object newValue) {
		// recording_mode defaults to 1. Modes 1 and 2 store auto_speaker, mode 0 stores
		// auto_speaker_manual_mode, and any other mode stores nothing but still notifies.
		int mode = RecordingUtils.getInt2(context, "recording_mode", 1);
		if (mode == 1 || mode == 2) {
			
			RecordingUtils.setBoolean(context, "auto_speaker", ((Boolean) newValue).booleanValue());
		} else
			if (mode == 0) {
			RecordingUtils.setBoolean(context,"auto_speaker_manual_mode",
					((Boolean) newValue).booleanValue());
		}
		SettingsNotifier.notifyChanged(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Closes the built-in recorder dialog left from before, so a second one is not stacked on
		// return.
		if (this.dialog != null) {
			this.dialog.dismiss();
		}
        // Reads the stored switch with a default of false, so the list preferences match the saved
        // state before their summaries are set.
        setContactPrefsEnabled(RecordingUtils.getBoolean2(context, "record_contacts_switch", false));
		refreshContactSummaries();
		
	}

	/* package access */ final void refreshContactSummaries() {
		AutoSaveContacts contactsToRecord = null;
		AutoSaveContacts contactsToIgnore = null;

		// Opens a new RecordingDatabase on each call and loads both lists from it.
		RecordingDatabase db = new RecordingDatabase(getContext());
        contactsToRecord = AutoSaveContacts.load(getContext(), "contacts_to_record", db);
        contactsToIgnore = AutoSaveContacts.load(getContext(), "contacts_to_ignore", db);

        // Runs after setContactPrefsEnabled in onResume, because updateContactSummary shows a
        // count only for enabled preferences.
        updateContactSummary(contactsToRecord, contactsRecordPref,
				R.string.define_which_contacts_will_be_recorded,
				R.string.contacts_will_be_recorded);

        updateContactSummary(contactsToIgnore, contactsIgnorePref,
				R.string.define_which_contacts_will_be_ignored,
				R.string.contacts_will_be_ignored);
	}

	/* package access */ void setContactPrefsEnabled(boolean enabled) {
		Preference pref;
		pref = preferenceManager.findPreference("contacts_to_record");
		pref.setEnabled(!enabled);

		pref = preferenceManager.findPreference("contacts_to_ignore");
		pref.setEnabled(enabled);
	}

    private void showBuiltInRecorderDialog() {
        // Cleared first so the field never points at an older dialog while this one is built.
        dialog = null;
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        View dialogView = getLayoutInflater().inflate(
                displayHelper.getDialogLayout(DisplayHelper.DialogType.DIALOG_BUILT_IN_RECORDER),
                null);
        final CheckBox cbManageBuiltInRecorder = (CheckBox) dialogView
                .findViewById(R.id.cb_managed_built_in_recorder);
        final CheckBox cbUseBuiltInNumberPaser = (CheckBox) dialogView
                .findViewById(R.id.cb_use_number_parser);
        TextView textview = (TextView) dialogView.findViewById(R.id.dialog_body);
        final TextView textview2 = (TextView) dialogView.findViewById(R.id.dialog_body_2);

        // Joins the three explanation strings, one per line.
        String bodyMessage = String.format("%s\n%s\n%s",
                getResources().getString(R.string.built_in_recorder_explanation_1),
                getResources().getString(R.string.built_in_recorder_explanation_2),
                getResources().getString(R.string.built_in_recorder_explanation_3));

        textview.setText(bodyMessage);
        textview2.setText(getResources().getString(R.string.manage_Storage_explanation));
        SwitchPreferenceCompat switchPref = (SwitchPreferenceCompat) preferenceManager.findPreference("managed_built_in_recorder");
        // The checkboxes start from the current switch states, so confirming without changes keeps
        // those states.
        cbManageBuiltInRecorder.setChecked(switchPref.isChecked());

        if (recorder.hasParser()) {
            switchPref = (SwitchPreferenceCompat) preferenceManager.findPreference("use_number_parser");
            cbUseBuiltInNumberPaser.setChecked(switchPref.isChecked());
        } else {
            // With no parser, the checkbox is hidden but is still passed to
            // RecorderConfirmListener.
            cbUseBuiltInNumberPaser.setVisibility(View.GONE);
        }

        alert.setView(dialogView)
                .setPositiveButton(getResources().getString(R.string.ok),
                        new RecorderConfirmListener(this, cbManageBuiltInRecorder,
                                cbUseBuiltInNumberPaser))
                .setNegativeButton(getResources().getString(R.string.cancel), new RecorderCancelListener(this));
        // Stored in the field so onResume can dismiss it.
        dialog = alert.create();
        dialog.show();

    }

	private void setNumberParserEnabled(boolean newValue) {
		recorder.setParserEnabled(newValue);

	}

	/**
	 * The disable notice is cancelable, even by a touch outside, and has only the positive button.
	 * Every other message gets a Cancel button as well and cannot be cancelled by back or an
	 * outside touch.
	 */
	protected void showDialog(DialogMessages.Message messageType) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		AlertDialog dialog = null;
		builder.setMessage(messageFor(messageType));
		addPositiveButton(builder, messageType);
		switch (messageType)
		{
		case open_call_recording_option_in_device_settings_for_disable:
			dialog = builder.create();
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			break;
		default:
			addNegativeButton(builder, messageType);
			dialog = builder.create();
			dialog.setCancelable(false);
			break;
		}
		dialog.show();
	}

	private void addPositiveButton(AlertDialog.Builder builder,
			DialogMessages.Message messageType) {
		builder.setPositiveButton(positiveButtonLabel(messageType),
				new PositiveButtonListener(this, messageType));
	}

	private String messageFor(DialogMessages.Message messageType)
	{
		// Stays empty for any message type not listed below.
		String message = "";
		switch (messageType)
		{
			case dont_record_contacts_warning:
				message = getResources().getString(R.string.are_you_sure_dont_record_contacts);
				break;
			case open_call_recording_option_in_device_settings:
				message = String
						.format("%s\n%s",
								getResources()
										.getString(
												R.string.ask_to_open_call_recording_option_in_device_settings_1),
								getResources()
										.getString(
									R.string.ask_to_open_call_recording_option_in_device_settings_2));
				break;
            case open_call_recording_option_in_device_settings_for_disable:
                message = String
                        .format("%s\n",
                                getResources()
                                        .getString(
                                                R.string.ask_to_open_call_recording_option_in_device_settings_3));
                break;
			case managed_built_in_recorder_warning:
				// The two explanations are separated by a blank line.
				message = String.format("%s\n\n%s", 
						getResources()
						.getString(R.string.manage_Storage_explanation), 
						getResources()
						.getString(R.string.allow_delete_and_move));
		}

		return message;
	}

	private void addNegativeButton(AlertDialog.Builder builder,
			DialogMessages.Message messageType) {
		builder.setNegativeButton(getResources().getString(R.string.cancel),
				new NegativeButtonListener(this, messageType));
	}

	private String positiveButtonLabel(DialogMessages.Message messageType) {
		String title = "";
		switch (messageType)
		{
			case open_call_recording_option_in_device_settings:
			case open_call_recording_option_in_device_settings_for_disable:
				// An empty settings action means there is no activity to open, so the button just
				// reads OK.
				if (settingsAction.isEmpty()) {
                    title = getResources().getString(R.string.ok);
                } else {
                    title = getResources().getString(R.string.call_settings);
                }
				break;
			default:
				// Warnings and any other message type get a Yes button.
				title = getResources().getString(R.string.yes);
				break;
		}
		return title;
	}

	private void updateContactSummary(AutoSaveContacts contacts, Preference pref, int emptyId, int listId) {
		int count = contacts.getCount();
		// A count is shown only when it is above 0 and the preference is enabled. For example, 3
		// contacts in an enabled list give listId formatted with 3, while the same list disabled
		// shows the emptyId text.
		if ((count <= 0) || !pref.isEnabled()) {
			pref.setSummary(getString(emptyId));
		} else
		{
			pref.setSummary(String.format(getString(listId), count));
		}
	}
}
