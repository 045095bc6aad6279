/*
 * A help screen for the preview feature. Tapping its button or pressing Back saves an open flag of
 * true through SharePreManager and closes the activity.
 */
package com.selnolix.multiscreen.mobile.Device.media;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.selnolix.MultiScreenAbroad.R;
import com.selnolix.multiscreen.mobile.BesTV.data.SharePreManager;

public class PreviewHelpActivity extends Activity {
    private Button mKnow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_preview_layout);
        mKnow = (Button) findViewById(R.id.help_preview_btn);
        mKnow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SaveIsOpen(true);
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            SaveIsOpen(true);
            finish();

            break;
        default:
            break;
        }
        // Returning true consumes every key. Back is handled only by the code above, and all other
        // keys do nothing.
        return true;
    }

    private void SaveIsOpen(boolean open) {
        SharePreManager.SaveHelpPreviewOpen(open, getApplicationContext());
    }
}
