/*
 * Collects the string keys, file and folder names, numeric defaults and flags used across the app.
 * Logging strings live in the nested LOG object. The companion object HTTP holds keys, defaults
 * and folder names, reachable as KConstants.<name> without an instance. Only the four properties
 * declared directly in the class need an instance, and two of them are mutable flags.
 */
package com.lormetro.bear

/**
 * 常量类
 */
open class KConstants {

    /**
     * 日志信息
     */
    object LOG{

        /**
         * Every const val here is inlined at compile time, so changing a value means recompiling
         * every module that reads it.
         */
        const val key_log = "default_key_log"   // 唯一标识
        const val log_value = "zhihu.demo-"

        const val key_log_open = "key_log_open"

        /**
         * Holds the same text as HTTP.split_space, but the two are separate constants, so editing
         * one leaves the other unchanged.
         */
        const val TAG_EMPTY = "//"                  // 分隔符

        /**
         * Matches HTTP.FOLDER_LOG by value only; the two are not linked.
         */
        const val log_folder_name = "log"

        /**
         * These prefixes already end in a separator, so concatenation needs no extra spacing:
         * log_tag_name + "start" gives "dota.livery: start".
         */
        const val log_tag_name = "dota.livery: "    // 标识
        const val log_className = "com.lormetro.bear: " // 类名
        const val log_bussiness = "special.bussiness->"

        // 业务打引
        const val log_bussiness_http = "网络请求.http"

        // 异常
        const val log_exception_value = "Livery.exception："
    }

    /**
     * Unlike the companion constants, these four are instance properties read through a KConstants
     * object; default_timedelay is a Long and ad_default_time an Int, so arithmetic mixing them
     * needs a conversion.
     */
    val default_timedelay: Long = 10L
    val ad_default_time: Int = 3
    /**
     * Both flags start false and are var, so each KConstants instance keeps its own values rather
     * than sharing them.
     */
    var ad_show_preview: Boolean = false
    var ad_show_status: Boolean = false

    /**
     * Being a named companion, its members can be written as KConstants.key_url or
     * KConstants.HTTP.key_url.
     */
    companion object HTTP{
        /**
         * 默认的int值 表示没值
         */
        const val default_int_value = 0

        /**
         * 当前配置默认基础域名
         */
        const val default_base_url = "https://oss.demo.example/"

        /**
         * 当前配置默认域名
         */
        const val default_host_url = "api.demo.example"

        // 标题
        const val key_title = "title"
        // 地址
        const val key_url = "url"
        // 图片地址
        const val key_picture = "picture_info"
        // 是否隐藏点赞与作者
        const val key_h5hideCopyRightAuthor = "hideCopyRightAuthor"
        // 是否显示点赞与作者
        const val key_showCopyRightLink = "showCopyRightLink"
        // 是否获取位置信息
        const val key_show_location = "show_location"
        // 设置界面更多弹窗
        const val key_show_barmore = "barmore"

        /**
         * apk下载 记录下载情况
         */
        const val database_download = "info_download"
        // 银行编号
        const val key_businesscode = "key_businesscode"
        // 下载内容
        const val key_download_content = "apk_install_path"
        /**
         * 0 also equals default_int_value, so a stored 0 cannot be told apart from "no value" by
         * comparison alone.
         */
        const val value_install_app = 0
        const val value_other = 1

        /**
         * 消息key
         */
        const val key_download = "DownloadRops"
        // 消息
        const val key_levelmode = "LevelMode"
        // tagkey
        const val key_date_ymd_int = "int_date_ymd_int"

        // 设备信息
        const val PUBLIC_THREAD_NAME = "livery_thread"
        const val PUBLIC_CALENDARS_NAME = "livery_calendars"
        const val CHANNEL_ID = "livery_channel_id"
        const val CHANNEL_NAME = "livery_channel_name"
        const val CHANNEL_LEVEL = "livery_channel_level"

        // 当前app的icon 存储外存里
        const val APP_ICON = "app_icon"

        const val key_uuid = "uuid"
        // 设备信息
        const val key_device_info = "device_info"


        //记录忽略的版本
        const val key_version_ignore = "ignore_version"
        //记录忽略的版本 code
        const val key_version_ignore_code = "ignore_version_code"

        // 全面屏适配
        const val key_status_sctnk = "lkssl"
        const val key_use_anapp = "use_anapp"
        const val key_app_runtime = "app_runtime"

        /**
         * A charset name string, usable with Charset.forName.
         */
        const val default_encode = "UTF-8"
        // 超时
        const val http_timeout = 2L

        // 超时
        const val download_timeout = 2L

        // 网络请求
        const val http_net_inspect = "http_net_inspect"

        // handler
        const val req_key_obj = "req_key_obj"

        const val livery_rops_key = "livery_rops_key"

        // 主题相关配置
        const val day_night_mode = "daynight_mode"

        // 公用
        const val EMPTY = ""
        /**
         * Splitting "a//b" on this value gives ["a", "b"].
         */
        const val split_space = "//"

        const val action_download = "action_download"
        const val system_receiver = "system_receiver"

        // 文件
        // 根目录
        const val FOLDER_ROOT = "Aliff"
        // 数据库
        const val ROOTE_DB = "Aliff.db"
        // sp 内容
        const val PREFERENCE_NAME = "Aliff"

        // 视频
        const val FOLDER_MOVIE = "movie"
        // 图片
        const val FOLDER_IMAGES = "image"
        // 音乐
        const val FOLDER_MUSIC = "music"
        // apk
        const val FOLDER_APK = "apk"
        // 下载
        const val FOLDER_DOWNLOAD = "download"
        // 公共目录
        const val FOLDER_PUBLIC = "public"
        // 日志
        const val FOLDER_LOG = "log"
        // 缓存
        const val FOLDER_TEMP = "temp"
        // 缓存
        const val FOLDER_CACHE = "cache"
        // 语音播报
        const val FOLDER_AUDIO = "Audio"
    }
}
