/*
 * Collects a name and a report typed by the reader, plus an optional camera photo, and hands them
 * to whatever app accepts a share. The launching intent supplies the window title and both field
 * hints. Taking a photo goes out through startActivityForResult and comes back in
 * onActivityResult, which keeps the bitmap in the photo field. The send button reads that field
 * later, so a photo taken before sending is attached, and with no photo the share stays plain
 * text.
 */
package com.solberen.nrt;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

/**
 * U-report: the reader's name, report and a photo from the camera app, handed to a sharing app.
 * The title and the two hints come from the extras "Title", "Name" and "Report".
 */
public class CameraActivity extends Activity {

    /**
     * Request code that onActivityResult matches, so the camera's answer is told apart from any
     * other result.
     */
    private static final int TAKE_PHOTO = 1;

    /**
     * Last picture the camera returned. It stays null until one arrives, and send treats null as
     * nothing to attach.
     */
    private Bitmap photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        setTitle(getIntent().getStringExtra("Title"));

        final EditText name = (EditText) findViewById(R.id.name);
        final EditText report = (EditText) findViewById(R.id.report);
        name.setHint(getIntent().getStringExtra("Name"));
        report.setHint(getIntent().getStringExtra("Report"));

        findViewById(R.id.take_photo).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PHOTO);
            }
        });
        findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("text/plain");
                send.putExtra(Intent.EXTRA_SUBJECT, getTitle().toString());
                // Name and report are joined with a newline, so name "A" and report "B" give
                // "A\nB". An empty field still contributes its empty text.
                send.putExtra(Intent.EXTRA_TEXT, name.getText() + "\n" + report.getText());
                if (photo != null) {
                    // The bitmap is written to the media store to get a content URI a sharing app
                    // can read. If insertImage answers null, the share stays text/plain with no
                    // stream.
                    String stored = MediaStore.Images.Media.insertImage(getContentResolver(),
                            photo, getTitle().toString(), null);
                    if (stored != null) {
                        // The type becomes an image only when a stored picture really goes along.
                        send.setType("image/jpeg");
                        send.putExtra(Intent.EXTRA_STREAM, Uri.parse(stored));
                    }
                }
                startActivity(send);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // the camera app returns a small picture in the extra "data"
        if (requestCode == TAKE_PHOTO && resultCode == RESULT_OK) {
            photo = (Bitmap) data.getExtras().get("data");
            ((ImageView) findViewById(R.id.photo)).setImageBitmap(photo);
        }
    }
}
