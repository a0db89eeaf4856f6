package com.mellevia.sdk.moduel.game;

/**
 * Integer code holders for ad types and ad events. The inner classes hold only static final
 * constants, so values such as AdInfo.AdType.RewardAd or AdInfo.EventType.OnAdShow are read
 * without creating any instance.
 */
public class AdInfo {
    /// <summary>
    /// 广告类型
    /// </summary>
    public class AdType {
        /// <summary>
        /// 全屏信息流
        /// </summary>
        public static final int ExpressAd = 1;
        /// <summary>
        /// 开屏广告
        /// </summary>
        public static final int SplashAd = 2;
        /// <summary>
        /// banner广告
        /// </summary>
        public static final int BannerAd = 3;
        /// <summary>
        /// 插屏广告
        /// </summary>
        public static final int InteractionAd = 4;
        /// <summary>
        /// 激励视频广告
        /// </summary>
        public static final int RewardAd = 5;
        /// <summary>
        /// 全屏视频广告
        /// </summary>
        public static final int FullScreenVideoAd = 6;
        /// <summary>
        ///绘制视频广告
        /// </summary>
        public static final int DrawFeedAd = 7;

    }
    /// <summary>
    /// 广告事件类型
    /// </summary>
    public class EventType{
        /// <summary>
        /// 广告展示事件回调
        /// </summary>
        public static final int OnAdShow = 1;
        /// <summary>
        /// 广告点击事件回调
        /// </summary>
        public static final int OnAdClicked = 2;
        /// <summary>
        /// 广告下载开始事件回调
        /// 非下载类广告，则不需要调用此方法
        /// </summary>
        public static final int OnDownloadStart = 3;
        /// <summary>
        /// 下载完成之后回调
        /// 非下载类广告，则不需要调用此方法
        /// </summary>
        public static final int OnDownloadFinish = 4;
        /// <summary>
        /// 安装完成之后回调
        /// </summary>
        public static final int OnInstalled = 5;
    }
}
