package com.lormetro.bear.enumc

/*
* 0 初始下载
* 1 下载完成
* 2 下载暂停
* 3 下载取消
* 4 下载失败*/
enum class CmdCode(var cmd: Int, val indexName: String) {
    //初始
    download_status_default(0, "初始下载"),

    //完成
    download_status_success(1, "下载完成"),

    //暂停
    download_status_pause(2, "下载暂停"),

    //取消
    download_status_cancel(3, "下载取消"),

    //失败
    download_status_failure(4, "下载失败");

}
