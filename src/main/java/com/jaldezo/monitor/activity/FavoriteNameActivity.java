/*
 * Lets the user edit a favorite's name. The current name arrives in the "name" extra. Commit
 * returns the non-empty text under the same key with RESULT_OK, and Cancel finishes without
 * setting a result. Exceptions while building the layout are logged rather than rethrown.
 */
package com.jaldezo.monitor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jaldezo.goolink.R;
import com.jaldezo.monitor.SystemStatusBarManager;

public class FavoriteNameActivity extends BaseActivity {
    EditText editText;
    private Button cancel;
    private Button commit;
    private String favoriteName;
    boolean goToMain = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getExtras() is used without a null check, so the caller must start this screen with a
        // "name" extra.
        favoriteName = getIntent().getExtras().getString("name");

        SystemStatusBarManager.setTranslucentStatus(this, true);
        try {
            setContentView(R.layout.favorite_prompt_layout);
            commit = (Button) findViewById(R.id.commit);
            cancel = (Button) findViewById(R.id.cancel);
            editText = (EditText) findViewById(R.id.favorite_name);
            editText.setText(favoriteName);

            commit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String username = editText.getText().toString();
                    // An empty entry shows a toast and keeps the screen open; any other text,
                    // including only spaces, is returned as typed.
                    if (username == null || username.length() == 0) {
                        Toast.makeText(FavoriteNameActivity.this,
                                FavoriteNameActivity.this.getString(R.string.kUserIsNull), Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("name", username);
                        // The result must be set before finish() so the calling activity receives
                        // the name in its result callback.
                        FavoriteNameActivity.this.setResult(RESULT_OK, intent);
                        FavoriteNameActivity.this.finish();
                    }
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Finishing without setResult gives the caller RESULT_CANCELED with no data.
                    FavoriteNameActivity.this.finish();

                }
            });
        } catch (Exception e) {
            Log.d("first", "exception = " + e.getMessage());
            e.printStackTrace();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
