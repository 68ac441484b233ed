/*
 * A manual test screen with six recording buttons and six playback buttons; each button sends one
 * action to a new AudioRecordNative or AudioPlayNative along with a fixed JSON payload. The
 * recording buttons share one task id, and the playback buttons share another together with a list
 * of three recorded fragment paths. Every result goes to a shared stub callback that discards it.
 * onCreate must inflate the layout before initView looks up the buttons, and initView must run
 * before initListener attaches their handlers.
 */
package fox.core.ext.audio;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;

import com.obnozo.framework.callback.ICallback;

import fox.core.base.BaseActivity;
import fox.core.ext.R;
import fox.core.ext.jsapi.AudioPlayNative;
import fox.core.ext.jsapi.AudioRecordNative;

public class AudioTestActivity extends BaseActivity {

    /**
     * These are filled by initView from the layout ids of the same names and stay null until then.
     */
    private Button recordCreate, recordListener, recordStart, recordPause, recordResume, recordStop;
    private Button playCreate, playListener, playStart, playStop, playPause, playResume;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_test);
        // Views must be found before listeners are attached; the reverse order would call
        // setOnClickListener on null.
        initView();
        initListener();
    }

    private void initView() {
        recordCreate = findViewById(R.id.recordCreate);
        recordListener = findViewById(R.id.recordListener);
        recordStart = findViewById(R.id.recordStart);
        recordPause = findViewById(R.id.recordPause);
        recordResume = findViewById(R.id.recordResume);
        recordStop = findViewById(R.id.recordStop);


        playCreate = findViewById(R.id.playCreate);
        playListener = findViewById(R.id.playListener);
        playStart = findViewById(R.id.playStart);
        playPause = findViewById(R.id.playPause);
        playResume = findViewById(R.id.playResume);
        playStop = findViewById(R.id.playStop);

    }

    private void initListener() {
        recordCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click builds a new AudioRecordNative, and every recording payload carries
                // the same task id.
                new AudioRecordNative().call("create", "{\"taskId\":\"123456\"}", mCallback);
            }
        });

        recordListener.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Registers for recording events under that task id; anything delivered lands in
                // mCallback, which drops it.
                new AudioRecordNative().call("onRecordListener", "{\"taskId\":\"123456\"}", mCallback);

            }
        });

        recordStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The screen does not enforce the order of start, pause, resume and stop, so a
                // tester can press them in any sequence, even before create.
                new AudioRecordNative().call("start", "{\"taskId\":\"123456\"}", mCallback);
            }
        });

        recordPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AudioRecordNative().call("pause", "{\"taskId\":\"123456\"}", mCallback);
            }
        });

        recordResume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AudioRecordNative().call("resume", "{\"taskId\":\"123456\"}", mCallback);
            }
        });

        recordStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AudioRecordNative().call("stop", "{\"taskId\":\"123456\"}", mCallback);
            }
        });


        playCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The playback payload lists three fragment paths under the "_doc/audio/" prefix,
                // and each playback button below sends this same payload with only the action
                // changed.
                new AudioPlayNative().call("create", "{\"taskId\":\"10291381\", \"fragments\":[\"_doc/audio/record_tmp_20200720_15_59_44.wav\", \"_doc/audio/record_tmp_20200720_16_00_11.wav\", \"_doc/audio/record_tmp_20200720_16_00_25.wav\"]}", mCallback);
            }
        });

        playListener.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Registers for playback progress events, which reach mCallback and are discarded
                // there.
                new AudioPlayNative().call("onProgress", "{\"taskId\":\"10291381\", \"fragments\":[\"_doc/audio/record_tmp_20200720_15_59_44.wav\", \"_doc/audio/record_tmp_20200720_16_00_11.wav\", \"_doc/audio/record_tmp_20200720_16_00_25.wav\"]}", mCallback);

            }
        });

        playStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AudioPlayNative().call("start", "{\"taskId\":\"10291381\", \"fragments\":[\"_doc/audio/record_tmp_20200720_15_59_44.wav\", \"_doc/audio/record_tmp_20200720_16_00_11.wav\", \"_doc/audio/record_tmp_20200720_16_00_25.wav\"]}", mCallback);
            }
        });

        playPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AudioPlayNative().call("pause", "{\"taskId\":\"10291381\", \"fragments\":[\"_doc/audio/record_tmp_20200720_15_59_44.wav\", \"_doc/audio/record_tmp_20200720_16_00_11.wav\", \"_doc/audio/record_tmp_20200720_16_00_25.wav\"]}", mCallback);
            }
        });

        playResume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AudioPlayNative().call("resume", "{\"taskId\":\"10291381\", \"fragments\":[\"_doc/audio/record_tmp_20200720_15_59_44.wav\", \"_doc/audio/record_tmp_20200720_16_00_11.wav\", \"_doc/audio/record_tmp_20200720_16_00_25.wav\"]}", mCallback);
            }
        });

        playStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AudioPlayNative().call("stop", "{\"taskId\":\"10291381\", \"fragments\":[\"_doc/audio/record_tmp_20200720_15_59_44.wav\", \"_doc/audio/record_tmp_20200720_16_00_11.wav\", \"_doc/audio/record_tmp_20200720_16_00_25.wav\"]}", mCallback);
            }
        });
    }


    /**
     * A stub callback: it has a null callback id and a null web view id, never reports a hidden
     * web view, and run ignores the code, message and data it receives.
     */
    ICallback mCallback = new ICallback() {

        @Override
        public String getCallbackId() {
            return null;
        }

        @Override
        public void run(String code, String msg, Object data) {

        }

        @Override
        public boolean isAHideWebView(String webViewId) {
            // Returning false means YUEventBus.postEvent would treat any subscription that carries
            // this callback as visible.
            return false;
        }

        @Override
        public String getWebViewId() {
            return null;
        }
    };

}
