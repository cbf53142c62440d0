/*
 * Edits a single note kept in MIAFileCache in the "notes" group, keyed by the name extra from the
 * launching intent. The cached value is a JSON map with "date", "notes" and "detail"; when it
 * parses to a map, its date, text and detail fill the screen, otherwise today's date and an empty
 * note are shown. Saving encodes a new map, stores it, confirms with a dialog and finishes with
 * CasaItDetailController.RESULT_CODE and UPDATE_NOTE set. Deleting removes the entry and sets the
 * same result without finishing.
 */
package com.zentetix.framework;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class CITNoteWriter extends ZenteTixActivity {

    private TextView title;
    private EditText note;
    private Button delete;
    private Calendar actualDate;
    private MIAFileCache cache;
    /**
     * Cache key of the note; stays empty when the intent carries no extras.
     */
    private String name = "";
    private String noteDate = "";
    private String detail = "";
    private String noteText = "";
    private HashMap<String, Object> noteContent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras can return null, so each read is wrapped and a failure keeps the default empty
        // string.
        try {
            name = getIntent().getExtras().getString("name");
        } catch (Exception ex) {
        }
        try {
            detail = getIntent().getExtras().getString("detail");
        } catch (Exception ex) {
        }

        // Must be set before onCreateContentView, which reads the stored note from it.
        cache = MIAFileCache.getInstance(mContext);
        onCreateContentView();
    }

    @Override
    public void onCreateContentView() {
        setContentView(R.layout.citnotewriter, R.id.container);
        title = (TextView) findViewById(R.id.title);
        note = (EditText) findViewById(R.id.note);
        delete = (Button) findViewById(R.id.delete);

        // header and mBackButton come from ZenteTixActivity and are used only after setContentView
        // has run.
        TextView save = (TextView) header.findViewById(R.id.save);
        save.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        save.setVisibility(View.VISIBLE);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored date is actualDate, captured when the view was built, not the moment
                // of this click.
                String contentN = encodeNote();

                cache.addCache(contentN, name, "notes");

                AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
                dialog.setMessage("Note salvate");
                dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent data = new Intent();
                        data.putExtra(CasaItDetailController.UPDATE_NOTE, true);
                        setResult(CasaItDetailController.RESULT_CODE, data);
                        finish();
                    }
                });
                dialog.show();
            }
        });

        // Today's date, used as the default title date and as the timestamp written by encodeNote.
        actualDate = Calendar.getInstance(Locale.getDefault());
        int navTitleColor = ColorParser.parseColor("#bc0007");
        ableNavTextColor("Dettaglio nota", navTitleColor, FontManager.getInstance(mContext).getFont(""));
        mBackButton.setTextColor(navTitleColor);
        note.setHint(getString(R.string.casa_it_write_note));
        note.setTextColor(ColorParser.parseColor("#333333"));

        noteDate = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault()).format(actualDate.getTime());

        String cachedContent = cache.getCache(name, "notes");
        long lastModified = 0;
        // Empty default kept when the cached text does not parse to a map.
        noteContent = new HashMap<String, Object>(3);
        Object parsedContent = JSONParser.getInstance().parse(cachedContent, HashMap.class);
        if (parsedContent instanceof HashMap) {
            noteContent = (HashMap<String, Object>) parsedContent;

            String lastModifiedText = Utils.parseObjectToString(noteContent.get("date"));
            // A missing or non-numeric date leaves lastModified at 0, so the title shows the date
            // of epoch millisecond 0.
            try {
                lastModified = Long.valueOf(lastModifiedText);
            } catch (Exception ex) {
            }
            Date lastDate = new Date(lastModified);
            noteDate = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault()).format(lastDate);

            noteText = Utils.parseObjectToString(noteContent.get("notes"));
            // Replaces the detail from the intent with the stored one, so a later save writes back
            // the note's own detail.
            detail = Utils.parseObjectToString(noteContent.get("detail"));
        }
        title.setText("Nota del : " + noteDate);
        title.setTypeface(FontManager.getInstance(mContext).getFont("MuseoSans-700"));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);

        note.setText(noteText);
        // Delete is only revealed when there is stored text to remove.
        if (noteText != null && noteText.length() > 0) {
            delete.setVisibility(View.VISIBLE);
        }

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the stored note and sets UPDATE_NOTE, so the calling screen refreshes.
                cache.removeCache(name, "notes");
                // The activity stays open; because the result is already set, leaving with back
                // still reports UPDATE_NOTE to the caller.
                note.getText().clear();
                delete.setVisibility(View.GONE);
                Intent data = new Intent();
                data.putExtra(CasaItDetailController.UPDATE_NOTE, true);
                setResult(CasaItDetailController.RESULT_CODE, data);
            }
        });
    }

    /**
     * Builds a fresh three-entry map, replacing the loaded one, with the date in epoch
     * milliseconds, the current text and the detail, and returns its JSON encoding.
     */
    private String encodeNote() {
        noteContent = new HashMap<String, Object>(3);
        noteContent.put("date", actualDate.getTime().getTime());
        noteContent.put("notes", note.getText().toString());
        noteContent.put("detail", detail);
        return JSONParser.getInstance().encode(noteContent);
    }
}
