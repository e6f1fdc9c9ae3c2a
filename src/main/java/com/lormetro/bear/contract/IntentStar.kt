/*
 * Holds static helpers that build intents and fire them: broadcasts to matching receivers, APK
 * install and uninstall, app launch, in-app web and picture pages on the app's own URI scheme,
 * store listings, and an "open with" chooser. Most helpers get the Application through getApp,
 * which lazily fills the cached sApplication via init, and most activities go out through start.
 * File URIs are plain file URIs below Android N and FileProvider content URIs with the authority
 * "<package>.provider" from N on. The web-page, preview and browser helpers drop repeat taps
 * through DoubleUtils.isFastDoubleClick.
 */
package com.lormetro.bear.contract

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Build
import android.os.StrictMode
import android.text.TextUtils

import androidx.core.content.FileProvider

import com.lormetro.bear.KApplication
import com.lormetro.bear.KConstants
import com.lormetro.bear.R
import com.lormetro.bear.magic.DataService
import com.lormetro.bear.magic.Logger
import com.lormetro.bear.mode.PictureMimeType
import com.lormetro.bear.mode.PictureRops
import com.lormetro.bear.utils.DoubleUtils
import com.lormetro.bear.utils.FileUtils
import com.lormetro.bear.utils.StringUtils
import com.lormetro.bear.utils.ToastUtils

import java.io.File

/**
 * Has no instance state; every member lives in the companion object and is called statically.
 */
class IntentStar {
    companion object {
        /**
         * Null until getApp or init first runs; after that every helper that calls getApp reads
         * this shared instance.
         */
        private var sApplication: Application? = null
        /**
         * Sends one broadcast to each receiver that resolves for the system_receiver action, with
         * the install business code and the file path as extras. If no receiver matches, nothing
         * is sent.
         */
        fun installApp(context: Context, resultAppFilePath: String) {
            val intent = Intent(KConstants.system_receiver)
            val pm: PackageManager = context.packageManager
            val matches: List<ResolveInfo> = pm.queryBroadcastReceivers(intent, 0)
            for (resolveInfo in matches) {
                // Copies the base intent for each match so that the component set below stays on
                // this copy and does not carry over to the next receiver.
                val appIntent = Intent(intent)
                appIntent.putExtra(KConstants.key_businesscode, KConstants.value_install_app)
                appIntent.putExtra(KConstants.key_download_content, resultAppFilePath)
                appIntent.addFlags(Intent.FLAG_FROM_BACKGROUND)
                appIntent.component = ComponentName(
                    resolveInfo.activityInfo.applicationInfo.packageName,
                    resolveInfo.activityInfo.name
                )
                context.sendBroadcast(appIntent)
            }
        }

        /**
         * Follows the same per-receiver pattern as the broadcast installApp, but uses the download
         * action, the value_other business code and the given text. The progress argument is not
         * put into the intent.
         */
        fun notification(context: Context, content: String, progress: Int) {
            val intent = Intent(KConstants.action_download)
            val pm: PackageManager = context.packageManager
            val matches: List<ResolveInfo> = pm.queryBroadcastReceivers(intent, 0)
            if (matches.size >= 1) {
                for (resolveInfo in matches) {
                    val appIntent = Intent(intent)
                    appIntent.putExtra(KConstants.key_businesscode, KConstants.value_other)
                    appIntent.putExtra(KConstants.key_download_content, content)
                    appIntent.addFlags(Intent.FLAG_FROM_BACKGROUND)
                    appIntent.component = ComponentName(
                        resolveInfo.activityInfo.applicationInfo.packageName,
                        resolveInfo.activityInfo.name
                    )
                    context.sendBroadcast(appIntent)
                }
            }
        }

        /**
         * Returns the cached instance when present. Otherwise it fetches the instance from
         * KApplication and caches it through init, so later calls skip the lookup.
         */
        fun getApp(): Application {
            if (sApplication != null) return sApplication!!
            val app: Application =KApplication.getApplication()
            init(app)
            return app
        }

        /**
         * Returns true only when a running process has IMPORTANCE_FOREGROUND and its name equals
         * the package name exactly, so a process named "<package>:x" never counts. A null or empty
         * process list gives false.
         */
        fun isAppForeground(): Boolean {
            val am = getApp().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val info = am.runningAppProcesses
            if (info == null || info.size == 0) return false
            for (aInfo in info) {
                if (aInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && aInfo.processName == getApp().packageName) {
                    return true
                }
            }
            return false
        }

        /**
         * The first call stores the given app, or the KApplication instance if app is null. Later
         * calls replace the cache only when a non-null app of a different runtime class is passed.
         * A null app, or another instance of the same class, leaves the cached one in place.
         */
        fun init(app: Application?) {
            if (sApplication == null) {
                if (app == null) {
                    sApplication = KApplication.getApplication()
                } else {
                    sApplication = app
                }
            } else if (app != null && app::class.java != sApplication!!::class.java) {
                sApplication = app
            }
        }
        /**
         * 安装
         * @param filePath 路径
         */
        fun installApp(filePath: String) {
            // A blank path becomes a null File, which the File overload hands to
            // FileUtils.isFileExists before anything is started.
            installApp(getFileByPath(filePath))
        }

        private fun getFileByPath(filePath: String): File? {
            return if (FileUtils.isSpace(filePath)) null else File(filePath)
        }

        /**
         * 安装
         * @param file file
         */
        fun installApp(file: File?) {
            if (!FileUtils.isFileExists(file)) return
            // Passes true so the intent carries FLAG_ACTIVITY_NEW_TASK, because start launches it
            // from the application context.
            val intent = getInstallAppIntent(file, true)
            start(intent)
        }

        /**
         * 安装
         * @param activity activity
         * @param filePath 路径
         */
        fun installApp(activity: Activity, filePath: String, requestCode: Int) {
            installApp(activity, getFileByPath(filePath), requestCode)
        }

        /**
         * 安装
         *
         * @param activity    activity
         * @param file        文件
         * @param requestCode 请求值
         */
        fun installApp(activity: Activity, file: File?, requestCode: Int) {
            if (!FileUtils.isFileExists(file)) return
            // Builds the intent without NEW_TASK, so the installer's result returns to this
            // activity under requestCode.
            activity.startActivityForResult(getInstallAppIntent(file), requestCode)
        }

        // 获取安装app的意图
        private fun getInstallAppIntent(file: File?): Intent {
            return getInstallAppIntent(file, false)
        }

        // 获取安装app的意图
        private fun getInstallAppIntent(file: File?, isNewTask: Boolean): Intent {
            // Below N the intent gets a file URI. From N on, FileProvider needs a provider
            // declared with the authority "<package>.provider" whose paths cover the file,
            // otherwise getUriForFile throws. The file!! throws if the file is null, which the
            // public callers prevent with their existence check.
            val intent = Intent(Intent.ACTION_VIEW)
            var data: Uri
            val type = "application/vnd.android.package-archive"
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                data = Uri.fromFile(file)
            } else {
                val authority = getApp().packageName + ".provider"
                data = FileProvider.getUriForFile(getApp(), authority, file!!)
                // This assignment replaces any earlier flags. NEW_TASK is added afterwards with
                // addFlags, so both flags end up on the intent.
                intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            }
            // The read grant is made to this app's own package for whichever URI was chosen above.
            getApp().grantUriPermission(getApp().packageName, data,
                Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.setDataAndType(data, type)
            // For example, installApp(file) passes true and gets READ_URI plus NEW_TASK on N and
            // later, while the activity overload passes false and gets READ_URI only.
            return if (isNewTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) else intent
        }

        /**
         * 卸载app
         * @param packageName 包名
         */
        fun uninstallApp(packageName: String) {
            // A blank package name is ignored. Otherwise the delete intent runs through start from
            // the application context.
            if (FileUtils.isSpace(packageName)) return
            val intent = getUninstallAppIntent(packageName, true)
            start(intent)
        }

        /**
         *
         * 卸载app
         * @param activity    activity
         * @param packageName 包名
         * @param requestCode 请求值
         */
        fun uninstallApp(activity: Activity, packageName: String, requestCode: Int) {
            if (FileUtils.isSpace(packageName)) return
            activity.startActivityForResult(getUninstallAppIntent(packageName), requestCode)
        }

        // 获取卸载app的意图
        private fun getUninstallAppIntent(packageName: String): Intent {
            return getUninstallAppIntent(packageName, false)
        }

        // 获取卸载app的意图
        private fun getUninstallAppIntent(packageName: String, isNewTask: Boolean): Intent {
            val intent = Intent(Intent.ACTION_DELETE)
            // The "package:<name>" data URI names the app that the system uninstall screen
            // targets.
            intent.data = Uri.parse("package:$packageName")
            return if (isNewTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) else intent
        }

        /**
         * 判断app是否安装
         * @param pkgName 包名
         * @return {@code true}: 已安装<br>{@code false}: 未安装
         */
        fun isAppInstalled(pkgName: String): Boolean {
            val pm: PackageManager = getApp().packageManager
            // An unknown package makes getApplicationInfo throw NameNotFoundException, which is
            // logged and mapped to false.
            return try {
                pm.getApplicationInfo(pkgName, 0) != null
            } catch (e: PackageManager.NameNotFoundException) {
                Logger.ex(e.javaClass, e.message)
                false
            }
        }
        /**
         * 判断app是否为系统应用
         * @param packageName 包名，默认为当前app
         * @return `true`: 是<br>`false`: 否
         */
        @JvmOverloads
        fun isAppSystem(packageName: String? = getApp().packageName): Boolean {
            // The default argument is evaluated at each call, so getApp runs then. @JvmOverloads
            // adds a no-argument overload for Java callers. A blank name gives false.
            if (FileUtils.isSpace(packageName)) return false
            try {
                val pm = getApp().packageManager
                val ai = pm.getApplicationInfo(packageName!!, 0)
                // The infix and binds tighter than !=, so this tests whether the FLAG_SYSTEM bit
                // is set in the app's flags.
                return ai.flags and ApplicationInfo.FLAG_SYSTEM != 0
            } catch (e: PackageManager.NameNotFoundException) {
                Logger.ex(e.javaClass, e.message)
            }
            return false
        }
        fun launchWebPage(title: String?,url: String?){
            // Repeat taps that DoubleUtils flags as too fast are dropped. The VIEW intent targets
            // the app's own custom-scheme page URI with DEFAULT and BROWSABLE categories, so it
            // goes to the activity whose filter declares that URI, with url and title as extras.
            if (!DoubleUtils.isFastDoubleClick()){
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("livery_scheme://com.lormetro.very/webpage")
                )
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                intent.putExtra(KConstants.key_url, url)
                intent.putExtra(KConstants.key_title, title)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                start(intent)
            }
        }
        fun launchWebPage(url: String?){
            // Passes an empty title, never null.
            launchWebPage("",url)
        }

        /**
         * Every preview overload below funnels into preview(PictureRops). The no-flag overloads
         * use PictureRops's one-argument constructor.
         */
        fun preview(idRes: Int){
            preview(intArrayOf(idRes))
        }
        fun preview(idRes: IntArray){
            preview(PictureRops(idRes))
        }

        fun preview(idRes: Int,full:Boolean){
            preview(intArrayOf(idRes), full)
        }
        fun preview(idRes: IntArray,full:Boolean){
            // full=true passes 2 as the second PictureRops argument and false passes 1.
            preview(PictureRops(idRes,if(full)2 else 1))
        }

        fun preview(url2Path: String){
            // Wraps the single path or URL into a one-element list.
            preview(arrayListOf(url2Path))
        }

        fun preview(pathUrl: List<String>){
            preview(PictureRops(pathUrl))
        }

        fun preview(url2Path: String,full:Boolean){
            preview(arrayListOf(url2Path),full)
        }

        fun preview(pathUrl: List<String>,full:Boolean){
            preview(PictureRops(pathUrl,if(full)2 else 1))
        }

        /**
         * Sends rops as the key_picture extra on a VIEW intent for the app's picture URI, guarded
         * against fast repeat taps.
         */
        fun preview(rops: PictureRops){
            if (DoubleUtils.isFastDoubleClick())return
            val intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("livery_scheme://com.lormetro.very/picture")
            )
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            intent.putExtra(KConstants.key_picture,rops)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            start(intent)
        }
        fun launchBrowser(context: Context, url:String){
            if (DoubleUtils.isFastDoubleClick())return
            // Asks DataService whether the URL is reachable. On available, the original url opens
            // in an external VIEW handler, and NEW_TASK lets a non-activity context start it. On
            // unAvailable, a toast shows the not-available string.
            DataService.getInstance().reUrlAvailable(url,object : DataService.AvailableListener{
                override fun available(availableUrl: String?) {
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                }

                override fun unAvailable(url: String?) {
                    ToastUtils.show(StringUtils.getString(R.string.atlocation_notavailable))
                }
            })
        }
        /**
         * 启动app
         * @param activity    activity
         * @param packageName 包名
         * @param requestCode 请求值
         */
        fun launchApp(activity: Activity, packageName: String, requestCode: Int) {
            // A blank package name is ignored. When the package has no launcher activity, the call
            // logs and returns without starting anything.
            if (FileUtils.isSpace(packageName)) return
            val intent = getLaunchAppIntent(packageName)
            if (intent == null) {
                Logger.e("Didn't exist launcher activity.")
                return
            }
            activity.startActivityForResult(intent, requestCode)
        }

        /**
         * 启动app
         */
        fun launchApp(packageName: String) {
            if (FileUtils.isSpace(packageName)) return
            // Passes true for NEW_TASK because start launches from the application context.
            val intent = getLaunchAppIntent(packageName, true)
            if (intent == null) {
                Logger.e("Didn't exist launcher activity.")
                return
            }
            start(intent)
        }
        fun gotoMarket(packageName: String, marketPkg: String?): Boolean {
            return try {
                // An empty package name returns false before any intent is built.
                if (TextUtils.isEmpty(packageName)) {
                    return false
                }
                val uri: Uri = Uri.parse("market://details?id=$packageName")
                val intent: Intent = Intent(Intent.ACTION_VIEW, uri)
                if (!TextUtils.isEmpty(marketPkg)) {
                    intent.setPackage(marketPkg)
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                start(intent)
                // True means start returned without throwing. Any exception, such as no activity
                // handling the intent, is printed and gives false.
                true
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        }

        fun gotoMarket(packageName:String):Boolean{
            // Picks a manufacturer-specific store package for the two manufacturers checked by
            // isMIUI and isHuawei. Every other device passes an empty string, so no package is
            // set.
            return if (isMIUI()){
                gotoMarket(packageName,"com.xiaomi.market")
            }else if (isHuawei()){
                gotoMarket(packageName,"com.huawei.appmarket")
            }else{
                gotoMarket(packageName,"")
            }
        }

        fun isMIUI(): Boolean {
            // Compares Build.MANUFACTURER without regard to case.
            return "xiaomi".equals(android.os.Build.MANUFACTURER, ignoreCase = true)
        }

        fun isHuawei(): Boolean {
            return "huawei".equals(android.os.Build.MANUFACTURER, ignoreCase = true)
        }


        /**
         * 获取是否存在 app
         * @param packageName 包名
         * @return 意图
         */
        private fun getLaunchAppIntent(packageName: String): Intent? {
            return getLaunchAppIntent(packageName, false)
        }

        private fun getLaunchAppIntent(packageName: String, isNewTask: Boolean): Intent? {
            val className = getLauncherActivity(packageName)
            // getLauncherActivity returns an empty string when nothing matches, and that becomes a
            // null intent here.
            if (className.length == 0) return null
            val intent = Intent(Intent.ACTION_MAIN)
            intent.addCategory(Intent.CATEGORY_LAUNCHER)
            // The explicit component makes the intent start exactly the activity chosen by
            // getLauncherActivity.
            intent.component = ComponentName(packageName, className)
            return if (isNewTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) else intent
        }

        /**
         * 获取 LauncherActivity
         * @param pkg 包名
         * @return LauncherActivity
         */
        private fun getLauncherActivity(pkg: String): String {
            val intent = Intent(Intent.ACTION_MAIN, null)
            intent.addCategory(Intent.CATEGORY_LAUNCHER)
            intent.setPackage(pkg)
            val pm = getApp().packageManager
            // Lists the package's MAIN/LAUNCHER activities. The first one whose process name
            // equals the package is chosen, and otherwise the first in the list. For example, with
            // launchers in processes "<pkg>:ui" and "<pkg>", the second is returned. No match
            // gives "".
            val info = pm.queryIntentActivities(intent, 0)
            val size = info.size
            if (size == 0) return ""
            for (i in 0 until size) {
                val ri = info[i]
                if (ri.activityInfo.processName == pkg) {
                    return ri.activityInfo.name
                }
            }
            return info[0].activityInfo.name
        }
        /**
         *
         * @param actionAbsPath 文件路径
         */
        fun launchAppWith(actionAbsPath: String) {
            // Wraps the path in a File without a blank check.
            launchAppWith(File(actionAbsPath))
        }

        fun launchAppWith(actionAbsFile: File) {
            val intent = Intent(Intent.ACTION_VIEW)
            // This assignment resets the flags to CLEAR_TOP. Every later flag is added on top of
            // it.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            var uri: Uri?
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                uri = Uri.fromFile(actionAbsFile)
            } else {
                uri = FileProvider.getUriForFile(getApp(), getApp().applicationContext.packageName + ".provider", actionAbsFile)
                // A failed grant is printed and skipped, and the intent is still sent.
                try {
                    getApp().grantUriPermission(getApp().applicationContext.packageName,
                        uri,
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
            }
            // The MIME type comes from PictureMimeType for this file, so the chooser lists apps
            // that handle that type.
            intent.setDataAndType(uri, PictureMimeType.getMimeType(actionAbsFile))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            try {
                // Wraps the intent in a chooser titled with the "open with" string. Any failure to
                // start it is printed and swallowed.
                val resultIntent = Intent.createChooser(intent,getApp().resources.getString(R.string.an_open_with))
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                start(resultIntent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * The application context is not an activity, so NEW_TASK is added, and Android refuses
         * such a start without it. addFlags changes the caller's intent itself.
         */
        fun start(intent: Intent) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            getApp().startActivity(intent)
        }
    }
}
