package ren.ebang.ui.common.button;

/**
 * Recorder used by RecordButton: ready, start, then stop on release.
 */
public interface RecordStrategy {

    void start();  //开始录音
    void stop();  //结束录音。不包括删除音频文件
    void ready();  //准备录音
    String getFilePath();  //返回保存的录音文件的路径
    void deleteOldFile();  //删除录音文件及生成这个录音过程中的暂存文件
    double getAmplitude(); //获取录音的音量

}
