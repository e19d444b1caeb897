/*
 * Loads the subject and comment of one recording into two text fields when the screen opens. Save
 * writes both back and returns RESULT_OK. Each database use opens, reads or writes, and closes on
 * its own, so no connection stays open between the two.
 */
package com.solsalia.callrecordercore;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.with.recordercalling.R;

/**
 * Edits the subject and comment of the recording named by the "id" extra. Save stores both and
 * closes; Back closes without storing.
 */
public class CommentsActivity extends AppCompatActivity {

    /**
     * Read from the "id" extra and -1 when the extra is missing; that value is then used for both
     * the lookup and the update.
     */
    private int recordingId;
    private EditText subjectText;
    private EditText commentText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so that the views created afterwards use it.
        RecordingUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comments);
        setSupportActionBar(findViewById(R.id.toolbar));
        setTitle(R.string.rec_detail_edit_comment);
        recordingId = getIntent().getIntExtra("id", -1);
        subjectText = findViewById(R.id.editTextCommentSubject);
        commentText = findViewById(R.id.editTextCommentBody);

        RecordingDatabase database = new RecordingDatabase(this);
        database.openRead();
        subjectText.setText(database.getSubject(recordingId));
        commentText.setText(database.getComment(recordingId));
        database.close();
    }

    public void onSaveClick(View v) {
        RecordingDatabase database = new RecordingDatabase(this);
        database.openWrite();
        database.updateComment(recordingId, subjectText.getText().toString(), commentText.getText().toString());
        database.close();
        // Cancel finishes without setting a result, so only Save reports RESULT_OK.
        setResult(RESULT_OK);
        finish();
    }

    public void onCancelClick(View v) {
        finish();
    }
}
