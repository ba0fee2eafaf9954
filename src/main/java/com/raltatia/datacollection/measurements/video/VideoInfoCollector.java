/*
 * Turns raw VideoMetrics into a VideoFullInfo summary with scaled times, a stalling ratio and
 * small integer categories for codec, profile and resolution. collect builds the summary and also
 * stores it back on the metrics, where VideoMeasurement.copyFrom reads it, while buildInfo only
 * computes. A single shared instance is created lazily by getInstance.
 */
package com.raltatia.datacollection.measurements.video;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

public class VideoInfoCollector {

    private static VideoInfoCollector instance;

    public static VideoInfoCollector getInstance() {
        if (instance == null) {
            instance = new VideoInfoCollector();
        }
        return instance;
    }

    public VideoFullInfo collect(VideoMetrics videoMetrics){
        VideoFullInfo videoFullInfo = buildInfo(videoMetrics);
        videoMetrics.setFullInfo(videoFullInfo);
        return videoFullInfo;
    }

    VideoFullInfo buildInfo(VideoMetrics videoMetrics) {
        VideoFullInfo result = new VideoFullInfo();

        // For example, ready 800 plus first frame 200 gives 1000, stored as 1.0; a negative sum
        // stores -1.
        double initialBufferTime = videoMetrics.getTimeToReady() + videoMetrics.getTimeToFirstFrame();
        result.setInitialBufferTime(initialBufferTime >= 0 ? initialBufferTime / 1000 : -1);

        double videoPlayDuration = videoMetrics.getPlayDuration();
        // For example, 3000 of stalling over a play duration of 60000 gives 0.05. A duration of 0
        // or less gives -1 instead of a division by zero.
        result.setStallingRatio(videoPlayDuration > 0 ? (double) videoMetrics.getStallingTime() / videoPlayDuration : -1);
        result.setVideoPlayDuration(videoPlayDuration > 0 ? videoPlayDuration / 1000 : -1); //milliSec - > seconds

        double videoBitrate = videoMetrics.getBitrate();
        // Bitrate is divided by 1000, so 2500000 becomes 2500.0; zero or negative gives -1.
        result.setVideoBitrate(videoBitrate > 0 ? videoBitrate / 1000 : -1);

        String videoFormat = videoMetrics.getCodecName();
        if (videoFormat == null || videoFormat.isEmpty()) {
            result.setVideoCode(0); //OTHER
        } else {
            videoFormat = videoFormat.toUpperCase();
            // The checks run in order on the upper-cased decoder name and the first match wins. A
            // name holding none of the four markers gives 0, the same as a null or empty name.
            if (videoFormat.contains("H263")) {
                result.setVideoCode(3);
            } else if (videoFormat.contains("HEVC")) {
                result.setVideoCode(1);
            } else if (videoFormat.contains("MP4")) {
                result.setVideoCode(4);
            } else if (videoFormat.contains("VP9")) {
                result.setVideoCode(2);
            } else {
                result.setVideoCode(0);
            }
        }

        result.setVideoCodeProfile(getCodecType(videoMetrics));

        int videoResolution = videoMetrics.getVideoHeight();
        // Heights below 360, which includes 0 and negatives, get 0 here, and heights above 3840
        // get 5; all other heights stay at -1.
        int resolutionCategory = -1;
        if (videoResolution < 360) resolutionCategory = 0;
        else if (videoResolution > 3840) resolutionCategory = 5;

        // The switch runs for heights still at -1 and also for heights of 0 or less. Those
        // non-positive heights match no case and end as 2. The listed exact heights map to 0
        // through 5, and any other height in range, such as 540, also gets 2.
        if (resolutionCategory == -1 || videoResolution <= 0) {
            switch (videoResolution) {
                case 360:
                    resolutionCategory = 0;
                    break;
                case 480:
                    resolutionCategory = 1;
                    break;
                case 720:
                    resolutionCategory = 2;
                    break;
                case 1080:
                    resolutionCategory = 3;
                    break;
                case 2048:
                    resolutionCategory = 4;
                    break;
                case 3840:
                    resolutionCategory = 5;
                    break;
                default:
                    resolutionCategory = 2;
            }
        }
        result.setVideoResolution(resolutionCategory);

        return result;
    }

    /**
     * Maps the stream MIME type and codec profile to 0, 1 or 2; a null or empty MIME type gives 1.
     */
    private int getCodecType(VideoMetrics videoMetrics) {
        int result = 1; // OTHER
        String videoType = videoMetrics.getMimeType();
        if (videoType == null || videoType.isEmpty()) {
            return result;
        }

        // AVC picks 0 for baseline, 1 for main and 2 for any other profile, and VP9 always gives
        // 2. The single-profile tests change the result only on a match: H263 baseline gives 0,
        // and MPEG4 main and VP8 main give the 1 already held. HEVC and unknown types give 1.
        switch (videoType) {
            case MediaFormat.MIMETYPE_VIDEO_AVC: // H264
                switch (videoMetrics.getCodecProfile()) {
                    case MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline:
                        result = 0; //H264-BP
                        break;
                    case MediaCodecInfo.CodecProfileLevel.AVCProfileMain:
                        result = 1;
                        break;
                    default:
                        result = 2; //H264-HP
                }
                break;
            case MediaFormat.MIMETYPE_VIDEO_MPEG4: // MPEG4
                if (videoMetrics.getCodecProfile() == MediaCodecInfo.CodecProfileLevel.MPEG4ProfileMain) {
                    result = 1;
                }
                break;
            case MediaFormat.MIMETYPE_VIDEO_H263: // H263
                if (videoMetrics.getCodecProfile() == MediaCodecInfo.CodecProfileLevel.H263ProfileBaseline) {
                    result = 0;
                }
                break;
            case MediaFormat.MIMETYPE_VIDEO_VP8: // VP8
                if (videoMetrics.getCodecProfile() == MediaCodecInfo.CodecProfileLevel.VP8ProfileMain) {
                    result = 1; //OTHER
                }
                break;
            case MediaFormat.MIMETYPE_VIDEO_VP9: // VP9
                result = 2;
                break;
            case MediaFormat.MIMETYPE_VIDEO_HEVC: //HEVC
            default: // OTHER
                result = 1;
                break;
        }

        return result;
    }
}
