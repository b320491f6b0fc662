/*
 * Describes one participant of a DordarenCall: its id, its display name, whether it is the local
 * user, and the video view, profile and size attached to it.
 */
package com.dordaren.sdk;

import com.dordaren.sdk.view.DordarenVideoInFrame;

@SuppressWarnings("unused")
public interface DordarenContact {

    final int DEFAULT_CONTACT_ID = 0;

    void setView(DordarenVideoInFrame view);
    int getContactID();
    void removeView();
    DordarenVideoInFrame getView();
    String getDisplayName();
    boolean isMyself();
    DordarenCall getCall();
    DordarenCall.VideoProfile getVideoProfile();
    DordarenCall.Size getVideoSize();
    boolean hasVideo();
}
