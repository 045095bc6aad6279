package com.selnolix.multiscreen.mobile.Device.media;

interface IMusicPlaybackService {
    void openFile(String path);
    void play();
    void pause();
    void stop();
    boolean isPlaying();
    boolean isInitialized();
    boolean isPrepared();
    String getPath();
    void seek(long pos);
    long position();
    long duration();
    int getBufferPercentage();
}
