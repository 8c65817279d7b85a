/*
 * Records microphone audio as AAC in a 3GPP container to a fixed file path through a singleton.
 * start builds and starts a fresh MediaRecorder and notes the time; stop ends and releases it and
 * notes the time again. getDuration is only meaningful after a start and stop pair.
 */
package cc.zalvania.model;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.Log;
import android.widget.Toast;

import cc.zalvania.utils.Constants;

import java.io.IOException;

public class RecorderModel {

    private static final String TAG = "RecorderModel";
    private Context context;
    private static RecorderModel ourInstance ;
    private MediaRecorder mediaRecorder;
    private boolean recording;
    private long startTime;
    private long stopTime;

    public static RecorderModel getInstance(Context context) {
        if (ourInstance == null) ourInstance = new RecorderModel(context);
        return ourInstance;
    }

    public boolean isRecording() {
        return recording;
    }

    private RecorderModel(Context context) {
        this.context = context;
    }

    public void start(){
        Log.e(TAG, "start" );
        startTime = System.currentTimeMillis();
        recording = true;
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setOutputFile(Constants.RECORD_FILENAME);
        try {
            // If preparing fails, the user is told to check the recording permission, and the
            // recorder is released without ever being started.
            mediaRecorder.prepare();
        } catch (IOException e1) {
            Toast.makeText(context, "无法录音，请到检查录音权限", Toast.LENGTH_SHORT).show();
            recording = false;
            mediaRecorder.release();
            return;
        }
        mediaRecorder.start();
    }

    /**
     * Requires an earlier start, because the recorder field is dereferenced without a null check.
     */
    public void stop(){
        recording = false;
        Log.e(TAG, "stop: " );
        stopTime = System.currentTimeMillis();
        try{
            mediaRecorder.stop();
        }catch (Exception e){
            // If stopping throws, both timestamps are set to the same moment so getDuration
            // reports 0.
            stopTime = startTime = System.currentTimeMillis();
        }

        mediaRecorder.release();
        mediaRecorder = null;
    }

    public long getDuration(){
        // Milliseconds; for example, a start at 1000 and a stop at 4500 gives 3500.
        return (stopTime - startTime);
    }
}
