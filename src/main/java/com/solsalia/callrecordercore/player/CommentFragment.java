/*
 * Shows and saves the subject and comment of one recording. It loads both from RecordingDatabase
 * when the view is built and writes both back in every onPause, so edits are saved whenever the
 * page or app is left. The static commentInput lets the player activities reach the current body
 * field without holding a reference to the fragment.
 */
package com.solsalia.callrecordercore.player;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.solsalia.callrecordercore.RecordingDatabase;
import com.with.recordercalling.R;

/**
 * Page 1 of the player: the subject and comment of the recording named by the host's "id" extra.
 * They are read when the page is built and stored when it pauses. commentInput is the comment
 * field; the players take its window token to hide the keyboard.
 */
public class CommentFragment extends Fragment {

    /**
     * Static, so it is shared by every instance and points at the most recently built page.
     */
    static EditText commentInput;
    private EditText subjectInput;
    private EditText bodyInput;
    private int recordingId;

    public CommentFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_comment, container, false);
        subjectInput = (EditText) view.findViewById(R.id.editTextCommentSubjectFragment);
        bodyInput = (EditText) view.findViewById(R.id.editTextCommentBodyFragment);
        commentInput = bodyInput;
        // A missing "id" extra gives 0, and the fields are then loaded and saved for id 0.
        recordingId = getActivity().getIntent().getIntExtra("id", 0);
        RecordingDatabase database = new RecordingDatabase(getActivity());
        database.openRead();
        // The database is opened only for these two reads and closed in finally, so no connection
        // outlives the build.
        try {
            subjectInput.setText(database.getSubject(recordingId));
            bodyInput.setText(database.getComment(recordingId));
        } finally {
            database.close();
        }
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // A write handle is opened and closed on each pause. Both fields are always written, even
        // when unchanged.
        RecordingDatabase database = new RecordingDatabase(getActivity());
        database.openWrite();
        try {
            database.updateComment(recordingId, subjectInput.getText().toString(),
                    bodyInput.getText().toString());
        } finally {
            database.close();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Another player's page may have set the field since.
        if (commentInput == bodyInput) {
            // Clearing the field keeps the static reference from holding a destroyed view.
            commentInput = null;
        }
    }
}
