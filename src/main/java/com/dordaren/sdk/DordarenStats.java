/*
 * Plain mutable holder for one set of network and media figures: latency, CPU, audio and video
 * throughput, packet loss, rates, jitter and frame sizes. Numeric fields start at zero, and pfm
 * starts non-null.
 */
package com.dordaren.sdk;

public class DordarenStats {
    public int networkLatency;
    public int localCPU;

    public int audioSentIPThroughput;
    public int audioReceivedIPThroughput;
    public int audioSentPcktLoss;
    public int audioReceivedPcktLoss;

    public int videoSentIPThroughput;
    public int videoReceivedIPThroughput;

    public float videoRealSentRate;
    public float videoReceivedRate;

    public int videoSentPcktLoss;
    public int videoReceivedPcktLoss;
    public int videoReceivedJitter;

    public int videoSendWidth;
    public int videoSendHeight;
    public int videoReceivedWidth;
    public int videoReceivedHeight;

    public String pfm = "";
}
