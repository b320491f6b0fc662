/*
 * Declares the operations on a single call: media start and stop, pause and resume,
 * per-participant video views and sizes, camera controls and audio routing. It also declares the
 * enums and small value types those operations take and return. Remote participants are picked by
 * an int index num, while the deprecated overloads without num take no index. StartingOptions
 * objects come from its Builder and go to resume(StartingOptions) and DordarenEngine.createCall.
 * Size is a mutable pair that Size.create can refill in place.
 */
package com.dordaren.sdk;

import android.view.View;

import com.dordaren.sdk.exception.DordarenIllegalArgumentException;
import com.dordaren.sdk.impl.MuclInSurface;
import com.dordaren.sdk.view.DordarenScreenShareInFrame;
import com.dordaren.sdk.view.DordarenVideoInFrame;
import com.dordaren.sdk.view.DordarenVideoOutPreviewFrame;

import java.util.ArrayList;

/**
 * Operations on one call; the nested types are shared with DordarenContact and DordarenEngine.
 */
public interface DordarenCall {

    enum CallType {OUTBOUND_CALL, INBOUND_CALL, HOSTED_CONFERENCE, JOINED_CONFERENCE}

    enum VideoSource {FRONT, BACK}

    enum AudioRoute {SPEAKER, EARPIECE, HEADSET}

    /**
     * Each constant carries a fixed integer code, returned by getCode, that is separate from its
     * ordinal; CREATED is 0 and the others step by 0x10 from 0x7120.
     */
    enum CallStatus {
        CREATED(0x0000),
        RINGING(0x7120),
        ACTIVE(0x7130),
        ENDED(0x7140),
        PROCEEDING(0x7150),
        PAUSED(0x7160) ;

        private final int code;

        CallStatus(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    enum VideoProfile{HD, SD}

    /**
     * The width and height fields are public and mutable, so anyone holding a Size can change it.
     */
    class Size {
        public int width, height;

        public Size(int width, int height){
            this.width = width;
            this.height = height;
        }
        /**
         * A non-null size is reused: create(s, 640, 480) overwrites the fields of s and returns s
         * itself, so every other holder of s sees 640x480. Only a null size makes a new object.
         */
        public static Size create(Size size, int width, int height) {
            if(size == null) {
                return new Size(width, height);
            }else{
                size.width = width;
                size.height = height;
                return size;
            }
        }
    }

    /**
     * The constructor is protected, so code outside the package and its subclasses gets instances
     * through Builder; both fields are final once built.
     */
    class StartingOptions {
        protected StartingOptions(boolean videoEnabled, VideoSource videoSource ) {
            this.videoEnabled = videoEnabled;
            this.videoSource = videoSource;
        }

        public final boolean videoEnabled;
        public final VideoSource videoSource;

        /**
         * The videoSource entry is left out when it is null, giving "StartingOptions
         * [videoEnabled=true, ]".
         */
        @Override
        public String toString() {
            return "StartingOptions [videoEnabled=" + videoEnabled + ", "
                    + (videoSource != null ? "videoSource=" + videoSource : "") + "]";
        }

        /**
         * Defaults are video enabled and the FRONT camera, so build() with no setter calls yields
         * exactly those values.
         */
        static public class Builder {
            private boolean videoEnabled = true;
            public VideoSource videoSource = VideoSource.FRONT;

            public Builder setVideoEnabled(boolean videoEnabled) {
                this.videoEnabled = videoEnabled;
                return this;
            }

            /**
             * A null source throws DordarenIllegalArgumentException, so the current source, FRONT
             * by default, stays in place.
             */
            public Builder setVideoSource(VideoSource videoSource) {
                if (videoSource == null) {
                    throw new DordarenIllegalArgumentException("source must not be null");
                }
                this.videoSource = videoSource;
                return this;
            }

            public StartingOptions build() {
                return new StartingOptions(videoEnabled, videoSource);
            }
        }
    }

    CallType getCallType();

    void hangup();
    void videoStart();
    void videoStop();
    void screenShareStart(View view);
    void screenShareStop();
    @Deprecated void audioMute();
    @Deprecated void audioUnMute();
    void audioStart();
    void audioStop();
    void pause();
    void resume();

    void resume(final StartingOptions options);

    int getCallId();
    CallStatus getCallStatus();
    int[] getFloorList();

    @Deprecated
    VideoProfile getVideoInProfile();
    /**
     * num selects which remote participant's profile is read; the deprecated overload above takes
     * no index.
     */
    VideoProfile getVideoInProfile(int num);

    void lockVideoOutProfile();
    void unlockVideoOutProfile();
    boolean isVideoOutProfileLocked();

    VideoProfile getVideoOutProfile();
    void setVideoSource(VideoSource src);
    VideoSource getVideoOutSource();

    Size getVideoOutSize();

    @Deprecated
    String getContactDisplayName();
    String getContactDisplayName(int num);
    DordarenContact getContact(int num);
    DordarenContact getMyself();
    ArrayList<DordarenContact> getContacts();
    void setInVideoProfile(final VideoProfile videoProfile);

    boolean isReceivingVideo();
    boolean isReceivingScreenShare();
    boolean isSendingVideo();
    boolean isSendingScreenShare();
    boolean isSendingAudio();
    boolean isConference();

    @Deprecated
    DordarenVideoInFrame getVideoIn();
    DordarenVideoInFrame getVideoIn(int num);
    @Deprecated
    void setVideoIn(DordarenVideoInFrame frame);
    void setVideoIn(DordarenVideoInFrame frame, int num);
    void removeVideoIn(int num);
    void setScreenShareIn(DordarenScreenShareInFrame frame);
    void removeScreenShareIn();
    void setVideoInFilterBitmap(boolean enable);
    boolean setFlashEnabled(boolean enable);
    boolean isFlashEnabled();
    boolean setAutoFocusEnabled(boolean enable);
    boolean isAutoFocusEnabled();

    DordarenVideoOutPreviewFrame getVideoOut();
    void setVideoOut(DordarenVideoOutPreviewFrame frame);
    void removeVideoOut();

    @Deprecated
    Size getVideoInSize();
    Size getVideoInSize(int num);
    Size getScreenShareInSize();
    long getCallDuration();
    AudioRoute getAudioRoute();
    void setAudioRoute(AudioRoute audioRoute);
    String getSipId();
    void setScaleMode(MuclInSurface.ScaleMode scaleMode);
    MuclInSurface.ScaleMode getScaleMode();
    boolean isWebRTC();
}
