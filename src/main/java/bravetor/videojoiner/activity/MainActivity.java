/*
 * Starts the joiner from the single button without finishing, so Back from the joiner returns
 * here. onBackPressed never finishes this screen directly. It starts ExitActivity under request
 * code 118, and onActivityResult finishes only when that same code comes back as RESULT_OK; any
 * other answer leaves the screen as it is.
 */
package bravetor.videojoiner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import bravetor.videojoiner.R;

/**
 * The home screen: opens the joiner, and on Back asks through ExitActivity whether to leave.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        startActivity(new Intent(MainActivity.this, VideoJoinerActivity.class));
    }

    @Override
    public void onBackPressed() {
        startActivityForResult(new Intent(MainActivity.this, ExitActivity.class), 118);
    }

    /**
     * RESULT_OK (Yes on the exit screen) closes the app; No leaves this screen open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 118 && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getSupportActionBar().hide();

        // The activity listens to btnStart alone, so onClick needs no check of the view id.
        findViewById(R.id.btnStart).setOnClickListener(this);
    }
}
