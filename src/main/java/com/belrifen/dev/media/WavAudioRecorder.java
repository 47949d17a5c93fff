/*
 * Records microphone audio as 16-bit stereo PCM at 44100 Hz and saves it as a WAV file. The
 * constructor fixes the target file, the temp file and the buffer size. startRecording opens the
 * recorder and starts a writer thread that streams raw bytes into the temp file while the volatile
 * isRecording flag stays true. stopRecording clears that flag, waits for the thread, releases the
 * recorder, and then calls copyFiles. copyFiles writes a 44-byte RIFF header followed by the raw
 * bytes into the target file and deletes the temp file.
 */
package com.belrifen.dev.media;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;

import com.belrifen.dev.wrappers.DebugLog;
import com.belrifen.dev.wrappers.PrintException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class WavAudioRecorder {

    public static final int RECORDER_SAMPLE_RATE_MIN = 8000;
    public static final int RECORDER_SAMPLE_RATE = 44100;
    public static final int RECORDER_CHANNELS = AudioFormat.CHANNEL_IN_STEREO;
    public static final int RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Bits per sample; the byte rate, the block align and the bits-per-sample header field all
     * depend on it.
     */
    private static final int RECORDER_BPP = 16;
    /**
     * Raw PCM is written here, in the external storage root, and later copied behind the WAV
     * header.
     */
    private static final String AUDIO_FILE_TEMP = "AudioTemp.raw";

    private File audioFile;
    private File audioFileTemp;

    /**
     * Both are created in startRecording and cleared in stopRecording after the writer thread has
     * finished.
     */
    private AudioRecord recorder = null;
    private Thread thread = null;

    private int bufferSize = 0;

    /**
     * Volatile so the writer thread sees the false written by stopRecording on another thread and
     * leaves its loop.
     */
    private volatile boolean isRecording = false;

    public WavAudioRecorder(File audioFile) {
        this.audioFile = audioFile;
        audioFileTemp = new File(Environment.getExternalStorageDirectory(), AUDIO_FILE_TEMP);
        // The buffer size is queried for the rate the recorder runs at, and this size
        // is shared by the read buffer here and the copy buffer in copyFiles.
        bufferSize = AudioRecord.getMinBufferSize(RECORDER_SAMPLE_RATE,
                RECORDER_CHANNELS, RECORDER_AUDIO_ENCODING);
    }

    /**
     * If the recorder fails to initialize, this returns without starting a thread; stopRecording
     * still releases that recorder and then runs copyFiles.
     */
    public void startRecording(final Context context) {

        recorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
                RECORDER_SAMPLE_RATE, RECORDER_CHANNELS,
                RECORDER_AUDIO_ENCODING, bufferSize);

        if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
            return;
        }

        recorder.startRecording();
        // The flag is set before the thread starts, so the loop runs at least once.
        isRecording = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                DebugLog.w(context, "run startRecording");
                FileOutputStream fileOutputStream = null;
                try {
                    fileOutputStream = new FileOutputStream(audioFileTemp);
                    byte[] buffer = new byte[bufferSize];
                    int bufferLength = 0;
                    // The loop ends only after stopRecording clears the flag; the read in progress
                    // finishes first.
                    while (isRecording) {
                        // The read may fill less than the buffer, so only the bytes read are
                        // written below.
                        bufferLength = recorder.read(buffer, 0, bufferSize);
                        // Error codes from read are skipped without writing, and the loop goes on
                        // reading.
                        switch (bufferLength) {
                            case AudioRecord.ERROR_INVALID_OPERATION:
                                break;
                            case AudioRecord.ERROR_BAD_VALUE:
                                break;
                            default: {
                                if (bufferLength > 0) {
                                    fileOutputStream.write(buffer, 0, bufferLength);
                                }
                            }
                        }
                    }
                    fileOutputStream.close();

                } catch (FileNotFoundException e) {
                    PrintException.print(context, e);
                } catch (IOException e) {
                    PrintException.print(context, e);
                } finally {
                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (IOException e) {
                            PrintException.print(context, e);
                        }
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * The order matters: the flag is cleared first, and join then waits until the writer has
     * closed the temp file. Only after that is the recorder stopped and the temp file read.
     */
    public void stopRecording(Context context) {
        if (null != recorder) {
            isRecording = false;
            if (thread != null) {
                try {
                    thread.join();
                } catch (InterruptedException e) {
                    // The interrupt status is restored, and the method goes on without waiting for
                    // the writer any longer.
                    Thread.currentThread().interrupt();
                }
            }
            if (recorder.getState() == AudioRecord.STATE_INITIALIZED) {
                recorder.stop();
            }

            recorder.release();

            recorder = null;
            thread = null;
        }

        // This runs even when recorder was null, so a missing temp file only ends in a printed
        // FileNotFoundException.
        copyFiles(context);

    }

    private void copyFiles(Context context) {
        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;
        // the NumChannels is a 16 bit number with a value of 1 for Mono and 2 for stereo.
        int channels;
        if (RECORDER_CHANNELS == AudioFormat.CHANNEL_IN_STEREO) {
            channels = 2;
        } else {
            channels = 1;
        }
        // Example: 16 * 44100 * 2 / 8 = 176400 bytes per second.
        long byteRate = RECORDER_BPP * RECORDER_SAMPLE_RATE * channels / 8;
        byte[] buffer = new byte[bufferSize];
        try {
            fileInputStream = new FileInputStream(audioFileTemp);
            fileOutputStream = new FileOutputStream(audioFile);
            // The size of the temp file in bytes, which is the size of the data chunk.
            long audioLength = fileInputStream.getChannel().size();

            // ( Chunk size value + 8 ) = 4 + ( 8 + Subchunk1 size ) + (8 + Subchunk2 size ) = 36 + # of data
            long dataLength = 36 + audioLength;
            long sampleRate = RECORDER_SAMPLE_RATE;

            // Example: one second of audio gives audioLength 176400 and dataLength 176436.
            WriteWaveFileHeader(fileOutputStream, audioLength, dataLength, sampleRate, channels, byteRate);

            int bytesRead;
            while ((bytesRead = fileInputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, bytesRead);
            }

            fileInputStream.close();
            fileOutputStream.close();
            // The temp file is deleted only after a complete copy; if an exception is thrown, it
            // stays on disk.
            if (audioFileTemp != null && audioFileTemp.exists()) {
                audioFileTemp.delete();
            }
        } catch (FileNotFoundException e) {
            PrintException.print(context, e);
        } catch (IOException e) {
            PrintException.print(context, e);
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    PrintException.print(context, e);
                }
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    PrintException.print(context, e);
                }
            }
        }
    }


    /**
     * Builds the canonical 44-byte PCM header. Each multi-byte field is stored little-endian by
     * shifting and masking one byte at a time, so only the low 32 bits of each long are written.
     */
    private void WriteWaveFileHeader(FileOutputStream fileOutputStream, long pcmAudioByteCount, long pcmAudioDataLength,
                                     long longSampleRate, int channels, long byteRate) throws IOException {

        byte[] header = new byte[44];
        // RIFF header
        header[0] = 'R';
        header[1] = 'I';
        header[2] = 'F';
        header[3] = 'F'; // chunk id
        // Example: 176436 is 0x0002B134, stored as bytes 0x34, 0xB1, 0x02, 0x00.
        header[4] = (byte) (pcmAudioDataLength & 0xff);
        header[5] = (byte) ((pcmAudioDataLength >> 8) & 0xff);
        header[6] = (byte) ((pcmAudioDataLength >> 16) & 0xff);
        header[7] = (byte) ((pcmAudioDataLength >> 24) & 0xff);
        header[8] = 'W';
        header[9] = 'A';
        header[10] = 'V';
        header[11] = 'E'; // format
        // fmt sub chunk
        header[12] = 'f';
        header[13] = 'm';
        header[14] = 't';
        header[15] = ' '; // subchunk1 id
        // 16 is the byte length of the PCM fmt body that follows.
        header[16] = 16; // subchunk1 size
        header[17] = 0;
        header[18] = 0;
        header[19] = 0;
        // Format code 1 marks uncompressed PCM.
        header[20] = 1; // audio format
        header[21] = 0;
        header[22] = (byte) channels;
        header[23] = 0; // number of channels
        header[24] = (byte) ((longSampleRate ) & 0xff);
        header[25] = (byte) ((longSampleRate >> 8) & 0xff);
        header[26] = (byte) ((longSampleRate >> 16) & 0xff);
        header[27] = (byte) ((longSampleRate >> 24) & 0xff); // sample rate
        header[28] = (byte) ((byteRate ) & 0xff);
        header[29] = (byte) ((byteRate >> 8) & 0xff);
        header[30] = (byte) ((byteRate >> 16) & 0xff);
        header[31] = (byte) ((byteRate >> 24) & 0xff); // byte rate
        // With RECORDER_BPP at 16 this writes 4, which equals 2 channels times 2 bytes per sample.
        header[32] = (byte) (RECORDER_BPP > 8 ? 4 : 2); // block align
        header[33] = 0;
        header[34] = RECORDER_BPP; // bits per sample
        header[35] = 0;
        header[36] = 'd';
        header[37] = 'a';
        header[38] = 't';
        header[39] = 'a'; // subchunk2 id
        header[40] = (byte) (pcmAudioByteCount & 0xff);
        header[41] = (byte) ((pcmAudioByteCount >> 8) & 0xff);
        header[42] = (byte) ((pcmAudioByteCount >> 16) & 0xff);
        header[43] = (byte) ((pcmAudioByteCount >> 24) & 0xff); // subchunk2 size

        // The header is written before any audio bytes, so it sits at offset 0 of the target file.
        fileOutputStream.write(header, 0, 44);
    }

}
