package com.quamevex.zhadui.utils.record

import android.content.Context
import android.media.MediaRecorder
import android.os.SystemClock
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatButton
import java.io.File

/**
 * A button that records from the microphone into an .m4a file while held, and reports the
 * length in seconds and the file when released.
 */
class AudioRecorderButton(context: Context, attrs: AttributeSet?) : AppCompatButton(context, attrs) {

    interface AudioFinishRecorderListener {
        fun onFinish(seconds: Float, filePath: String?)
    }

    private var listener: AudioFinishRecorderListener? = null
    private var recorder: MediaRecorder? = null
    private var file: File? = null
    private var startTime = 0L

    init {
        text = "按住 说话"
    }

    fun setOnAudioFinishRecorderListener(listener: AudioFinishRecorderListener) {
        this.listener = listener
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // ACTION_MOVE is ignored: sliding off the button and releasing still counts as finished.
        when (event.action) {
            MotionEvent.ACTION_DOWN -> start()
            MotionEvent.ACTION_UP -> stop(true)
            MotionEvent.ACTION_CANCEL -> stop(false)
        }
        // true keeps the rest of the gesture coming to this view.
        return true
    }

    private fun start() {
        // The file exists from the start; the recorder writes into it.
        val f = File(context.cacheDir, "${System.currentTimeMillis()}.m4a")
        f.createNewFile()
        file = f
        recorder = MediaRecorder().apply {
            setAudioSource(MediaRecorder.AudioSource.MIC)
            setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            setOutputFile(f.absolutePath)
            prepare()
            start()
        }
        startTime = SystemClock.uptimeMillis()
        text = "松开 结束"
    }

    private fun stop(finished: Boolean) {
        val r = recorder ?: return
        // Cleared first, so a second UP or CANCEL returns early.
        recorder = null
        // stop() throws when nothing was recorded yet (a very short press).
        runCatching { r.stop() }
        r.release()
        text = "按住 说话"
        if (finished) {
            // startTime is taken after start(), so preparing is not counted. A hold of 2500 ms
            // reports 2.5.
            listener?.onFinish((SystemClock.uptimeMillis() - startTime) / 1000f, file?.absolutePath)
        } else {
            // Only a cancelled recording is deleted. A finished file is left to the listener.
            file?.delete()
        }
    }
}
