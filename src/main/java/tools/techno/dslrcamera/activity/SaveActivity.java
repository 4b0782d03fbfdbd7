/*
 * Shows MainActivity's static picture bm and path file on the activity_save layout, so both must
 * be set before this screen starts. The BitmapFilter extra only decides whether bm is shown, and
 * OK is the one listener, which answers RESULT_OK.
 */
package tools.techno.dslrcamera.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import tools.techno.dslrcamera.R;

/**
 * Shows the picture that MainActivity has just saved and where it was stored. OK confirms with
 * RESULT_OK, which closes MainActivity too; Back returns to editing.
 */
public class SaveActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save);
        ImageView ivSaved = (ImageView) findViewById(R.id.iv_saved);
        TextView tvPath = (TextView) findViewById(R.id.tv_path);
        Button btOk = (Button) findViewById(R.id.bt_ok);
        // "bitmap" names the picture that MainActivity keeps in its static field bm.
        if ("bitmap".equals(getIntent().getStringExtra("BitmapFilter"))) {
            ivSaved.setImageBitmap(MainActivity.bm);
        }
        // Concatenating with "" turns a null file into the text "null" rather than throwing.
        tvPath.setText(MainActivity.file + "");
        Log.e("saved", MainActivity.file + "");
        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
