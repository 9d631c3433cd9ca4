/*
 * Receives decoded audio from AudioDecodeExecutor and passes it to the exporter's encoder while
 * coding is on, stamping each write with the exporter's running audio timestamp and then advancing
 * it.
 */
package biz.renvania.ffplayerlibx.exports;

import biz.renvania.ffplayerlibx.player.AudioDecodeExecutor;

class AudioSampleWriter implements AudioDecodeExecutor.AudioWriteSubscribe{
    final VideoExporter exporter;
    final byte[] buffer;

    AudioSampleWriter(VideoExporter exporter){
        this.exporter = exporter;
        buffer = new byte[16 * 256];
    }

    @Override
    public void writeSamples(byte[] buf, int size) {
        if(exporter.recorder != null && exporter.coding){
            // A null buffer is replaced by the zeroed 4096-byte buffer, while size still drives
            // the timestamp step.
            byte[] buffer = buf != null ? buf : this.buffer;
            exporter.recorder.writeAudio(buffer, exporter.audioTimestamp);
            //按 44100 采样率换算时间戳
            exporter.audioTimestamp += size * 22.675736961451246;
        }
    }
}
