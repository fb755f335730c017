/*
 * Hosts a web page in a WebView and exposes this activity to the page's scripts as "android".
 * Through that bridge the page can dial numbers, switch city, join video meetings, pick or
 * photograph files, upload them, or save files. Bridge methods store request state in fields such
 * as fileKey, fileTypes and the upload URLs, then use runOnUiThread to open a picker, a permission
 * screen or a meeting. onActivityResult sorts results by request and result code and reads only
 * the first chosen item. It either sends that item's Base64 to the page through
 * handleDocumentResult or uploads it with FileRequest and reports back through
 * handleMoblieUploadResult.
 */
package com.midarix.ysfy

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.log.LogLevel
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.util.Log
import android.view.Window
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.valvirex.sdk.otf.ConnectNemoCallback
import com.valvirex.sdk.otf.LoginResponseData
import com.valvirex.sdk.otf.MakeCallResponse
import com.valvirex.sdk.otf.NemoSDK
import com.valvirex.sdk.otf.NemoSDKInitCallBack
import com.valvirex.sdk.otf.Settings
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.wkq.file.util.FilePickerResult
import com.wkq.file.util.FileSelector
import com.jalrovik.uisdk.XyCallActivity
import com.midarix.ysfy.net.FileRequest
import com.midarix.ysfy.net.IRequestCallBack
import com.midarix.ysfy.utils.FileUtils
import com.midarix.ysfy.utils.GlideEngine
import com.midarix.ysfy.utils.ToastYYQ

import java.io.File

import org.json.JSONObject

class MainActivity : AppCompatActivity() {

    companion object{
        /**
         * Request code that openFileImage uses when moblieUpload asks for the photo album.
         * onActivityResult matches it to upload the picked image instead of returning it to the
         * page.
         */
        const val FILE_IMAGE_REQUEST = 288
    }

    /**
     * Assigned in onCreate, so meeting login and upload may only use it after that.
     */
    lateinit var loadingDialog: WaitDialog
    private lateinit var webView: WebView
    /**
     * Start page address, read from the "city" preference in onCreate and loaded by initData.
     */
    private var url: String = ""
    /**
     * Key from the most recent pick or upload request, sent back with every result so the page can
     * match it. Each new request overwrites it, so overlapping requests share one key.
     */
    private var fileKey: String = ""
    /**
     * Extensions handed to FileSelector. pickFiles sets them, moblieUpload rebuilds them, and
     * openFile/openFileForUpload fall back to .pdf, .jpg and .png when the list is empty.
     */
    private var fileTypes: ArrayList<String> = ArrayList()
    /**
     * 是否需要在sdk内部初始化时配置扬声器
     */
    private val NEED_SPEAKER = true
    /**
     * uploadUrl, dicomUploadUrl and token are set by moblieUpload and read by upload. They stay
     * empty until the page has called moblieUpload.
     */
    var uploadUrl = ""
    var dicomUploadUrl = ""
    var token = ""
    /**
     * fileDicom decides whether upload posts to dicomUploadUrl. fileNormal is only merged into
     * fileTypes.
     */
    private var fileNormal: ArrayList<String> = ArrayList()
    private var fileDicom: ArrayList<String> = ArrayList()


    /**
     * Any exception is printed and ignored, so a failure leaves the window's existing status bar
     * color.
     */
    fun setWindowStatusBarColor(activity: Activity) {
        try {
            val window: Window = activity.window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = activity.resources.getColor(R.color.black)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The order matters: webView and loadingDialog must be assigned before initWebConfig, initData
     * and any bridge call, and url must be read before initData loads it. The SDK init result is
     * only logged.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setWindowStatusBarColor(this)

        url = PreferencesUtils.getString(this,"city")
        webView = findViewById(R.id.web_view)
        loadingDialog = WaitDialog(this)
        initWebConfig()
        initData()

        initSDK(object : NemoSDKInitCallBack {
            override fun nemoSdkInitSuccess() {
                println("dev.trace nemoSdkInitSuccess")
            }

            override fun nemoSdkInitFail(code: String?, msg: String?) {
                println("dev.trace nemoSdkInitFail $code  msg---> $msg")
            }
        })

    }

    private fun initWebConfig() {
        // settingsExtension can be null, so the cutout setting is applied only when it exists.
        if (this.webView.settingsExtension != null) {
            this.webView.settingsExtension.setDisplayCutoutEnable(true)
        }

        webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE //设置缓存模式
        webView.settings.javaScriptEnabled = true   //开启JavaScript支持
        webView.settings.domStorageEnabled = true

        // Publishes every @JavascriptInterface method of this activity to page scripts as
        // window.android.
        webView.addJavascriptInterface(this, "android");
    }

    private fun initData() {
        webView.loadUrl(url)
    }

    override fun onResume() {
        super.onResume()
        // Calls the page's global onAppShow each time the activity returns to the foreground,
        // including the first time.
        webView.loadUrl("javascript:window['onAppShow']()")
    }

    override fun onPause() {
        super.onPause()
        webView.loadUrl("javascript:window['onAppHide']()")
    }

    /**
     * Back first walks the web history and only leaves the activity when there is nothing to go
     * back to.
     */
    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Posts to the UI thread, so upload and its callbacks can call it from any thread. hideDialog
     * works the same way.
     */
    private fun showDialog() {
        runOnUiThread {
            loadingDialog.show()
        }
    }

    private fun hideDialog() {
        runOnUiThread {
            loadingDialog.dismiss()
        }
    }

    /**
     * 视频会议
     */
    interface ILive {
        /**
         * Called only when every requested permission is granted, so openLive is always true at
         * the one call site.
         */
        fun hashPermission(openLive: Boolean)
    }

    /**
     * 拨打电话
     */
    @JavascriptInterface
    fun callPhone(phone: String) {
        // ACTION_DIAL only opens the dialer with the number filled in and places no call.
        val intent = Intent()
        intent.action = Intent.ACTION_DIAL
        intent.data = Uri.parse("tel:$phone")
        startActivity(intent)
    }

    /**
     * 切换那城市
     */
    @JavascriptInterface
    fun openUrl(data: String) {
        // The data argument is ignored. Finishing here means Back from the city screen does not
        // return to this page.
        startActivity(Intent(this, CitySelectActivity::class.java))
        finish()
    }

    /**
     * 加入视频会议
     */
    @JavascriptInterface
    fun joinXYMeeting(data: String) {
        // Parsing and login run only after permissions are granted. The JSON is mapped to
        // XYLiveBean and loginXY runs on the UI thread because it shows a dialog.
        checkPermission(object : ILive {
            override fun hashPermission(openLive: Boolean) {
                val bean = Gson().fromJson(data, XYLiveBean::class.java)
                println("dev.trace joinXYMeeting $data")
                runOnUiThread {
                    loginXY(bean)
                }
            }
        })
    }

    /**
     * 开启视频会议
     */
    @JavascriptInterface
    fun startXYLive(data: String) {
        // Follows exactly the same path as joinXYMeeting.
        checkPermission(object : ILive {
            override fun hashPermission(openLive: Boolean) {
                val bean = Gson().fromJson(data, XYLiveBean::class.java)
                println("dev.trace startXYLive $data")
                runOnUiThread {
                    loginXY(bean)
                }
            }
        })

    }

    /**
     * 观看视频会议直播
     */
    @JavascriptInterface
    fun viewXYLive(data: String) {
        // A malformed body or a missing "viewUrl" is caught and printed, and no screen opens.
        try {
            val json = JSONObject(data)
            val url = json.getString("viewUrl")
            startActivity(Intent(this, WebActivity::class.java).putExtra("url", url))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        println("dev.trace viewXYLive $data")
    }

    /**
     * 登录并加入会议
     */
    fun loginXY(bean: XYLiveBean) {
        // Chain: log in with the external account and Constant.qyAuth. On success, make the call
        // with confId and confPWD. On call success, open XyCallActivity. Each end path dismisses
        // the dialog, and it must be called on the UI thread.
        loadingDialog.show()
        NemoSDK.getInstance()
            .loginExternalAccount(bean.userName, bean.userId, Constant.qyAuth,
                object : ConnectNemoCallback {
                    override fun onFailed(reason: String) {
                        println("dev.trace onFailed $reason")
                        loadingDialog.dismiss()
                    }

                    override fun onSuccess(data: LoginResponseData?, isDetectingNetworkTopology: Boolean) {
                        NemoSDK.getInstance().makeCall(bean.confId, bean.confPWD, object :
                            MakeCallResponse {
                            override fun onCallSuccess() {
                                loadingDialog.dismiss()
                                var intent:Intent=Intent(this@MainActivity,XyCallActivity::class.java)
                                intent.putExtra("number",bean.confId);
                                // Flags are inverted: openVideo 0 gives muteVideo true, and
                                // openVideo 1 gives false. openAudio maps to muteMic the same way.
                                intent.putExtra("muteVideo",bean.openVideo==0)
                                intent.putExtra("muteMic",bean.openAudio==0)
                                startActivity(intent)
                            }

                            override fun onCallFail(code: String?, msg: String?) {
                                loadingDialog.dismiss()
                                // A toast appears only when the SDK supplies a non-empty message.
                                if (!msg.isNullOrEmpty()) {
                                    runOnUiThread {
                                        Toast.makeText(this@MainActivity,msg,Toast.LENGTH_SHORT).show()
                                    }
                                }
                            }
                        })
                    }

                    // The end of network topology detection also dismisses the dialog.
                    override fun onNetworkTopologyDetectionFinished(data: LoginResponseData?) {
                        println("dev.trace onNetworkTopologyDetectionFinished $data")
                        loadingDialog.dismiss()
                    }
                });
    }

    /**
     * 初始化SDK
     */
    private fun initSDK(callBack: NemoSDKInitCallBack) {
        // Configures the SDK with the private cloud address, a 1280x720 maximum send resolution,
        // and info-level logging before init.
        val settings = Settings(Constant.qyAuth)
        settings.privateCloudAddress = Constant.xy_ip
        settings.uiNeedSpeakers = NEED_SPEAKER
        settings.videoMaxResolutionTx = "1280_720"
        //开启相机的id，0为后置，1为前置
        settings.defaultCameraId = 1
        settings.logLevel = LogLevel.LogLevel_Info
        NemoSDK.getInstance().init(this, settings, callBack)
    }

    /**
     * 检测权限
     */
    private fun checkPermission(iLive: ILive) {
        runOnUiThread {
            // RxPermissions emits one boolean for the whole set, true only if all four are
            // granted. On denial nothing happens and the page gets no reply.
            RxPermissions(this)
                .request(
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO
                )
                .subscribe { granted ->
                    if (granted) {
                        iLive.hashPermission(granted)
                    }
                }
        }
    }

    /**
     * 检测唤起APP传入的数据来源
     */
    @JavascriptInterface
    fun moblieScheme() {
        // Hands the launch data to the page once and then clears it, so a repeat call does nothing
        // until App.webData is set again.
        if (App.webData.isNullOrEmpty()) return
        runOnUiThread {
            webView.loadUrl("javascript:window['handleMoblieCallBack']('${App.webData}')")
            App.webData = ""
        }
    }

    /**
     * 图片
     */
    @JavascriptInterface
    fun pickFiles(json: String) {
        println("dev.trace json ---> $json")
        try {
            // "key" and "fileTypes" (a JSON array string) are required. If either is missing,
            // getString throws, the error is only printed, and no picker opens.
            val uploadData = JSONObject(json)
            fileKey = uploadData.getString("key")
            val data = uploadData.getString("fileTypes")
            fileTypes = Gson().fromJson(data, object : TypeToken<ArrayList<String>>() {}.type)
            runOnUiThread {
                openFilesPermission()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 文档
     */
    @JavascriptInterface
    fun pickDocument(json: String) {
        println("dev.trace json ---> $json")
        try {
            // Opens the gallery for any media type. The choice comes back under CHOOSE_REQUEST and
            // goes to the page as Base64.
            val uploadData = JSONObject(json)
            fileKey = uploadData.getString("key")
            runOnUiThread {
                openPic(PictureConfig.CHOOSE_REQUEST)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 拍照上传
     */
    @JavascriptInterface
    fun pickCamera(json: String) {
        try {
            // The camera result uses the same CHOOSE_REQUEST code, so onActivityResult handles it
            // in the same branch as gallery picks.
            val uploadData = JSONObject(json)
            fileKey = uploadData.getString("key")
            runOnUiThread {
                openCamera()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 保存文件
     */
    @JavascriptInterface
    fun downloadFile(json: String) {
        println("dev.trace ---> $json")
        try {
            // Expects {"files":[{"fileName":...,"fileData":...}]}. The first failure stops the
            // loop: files saved before it stay, and only one failure toast is shown.
            val wrapper = Gson().fromJson(json, FileWrapperBean::class.java)
            for (bean in wrapper.files) {
                val name: String = bean.fileName
                val data: String = bean.fileData
                var dir: String
                // Above Q (Android 11 and later), files go to the app's own external directory.
                // Older versions use a "file" folder on shared storage.
                dir = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    getExternalFilesDir(null)?.absolutePath + "/"
                } else {
                    Environment.getExternalStorageDirectory().path + "/file/"
                }
                // Rejects names such as "../x" that would resolve outside dir. The throw is caught
                // and reported as a save failure.
                if (!isInsideDir(dir, File(dir + name))) {
                    throw IllegalArgumentException(name)
                }
                File(dir).mkdirs()
                // saveFile's result is used as a success flag; false ends the loop through the
                // throw below.
                val path = FileUtils.saveFile(dir+name,data,"")
                println("dev.trace---> $path")
                if (!path) {
                    throw IllegalStateException(name)
                }
            }
        } catch (e: Exception) {
            runOnUiThread {
                ToastYYQ.makeText("保存失败！")
            }
            return
        }
        runOnUiThread {
            ToastYYQ.makeText("保存成功！")
        }
    }

    /**
     * The base is dir itself when it ends with "/", otherwise its parent. Canonical paths resolve
     * ".." and links, and the prefix includes a trailing separator. Example: with dir
     * "/sdcard/file/", "doc.pdf" resolves to "/sdcard/file/doc.pdf" and passes. "../a.txt"
     * resolves to "/sdcard/a.txt" and fails, and "/sdcard/file2/x" also fails.
     */
    private fun isInsideDir(dir: String, target: File): Boolean {
        val base = (if (dir.endsWith("/")) File(dir) else (File(dir).parentFile ?: File(dir))).canonicalFile
        val resolved = target.canonicalFile
        return resolved.path.startsWith(base.path.trimEnd(File.separatorChar) + File.separator)
    }

    /**
     * Gson maps the downloadFile body onto these two classes.
     */
    data class FileWrapperBean(var files: ArrayList<FileBean>)

    data class FileBean(var fileName: String, var fileData: String)



    /**
     * Branches by code: CHOOSE_REQUEST goes to the page as Base64, 1000/2000 return from the
     * all-files settings screen, 10010 with 10011 sends a file to the page, and 10010 with 20011
     * or FILE_IMAGE_REQUEST uploads. Only the first selected item is used.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            val selectList: List<LocalMedia> = PictureSelector.obtainMultipleResult(data!!)
            println("dev.trace path --> ${selectList[0].compressPath}")
            println("dev.trace fileName --> ${selectList[0].fileName}")
            println("dev.trace size --> ${selectList[0].size}")

            val mimeType = selectList[0].mimeType
            // Images are read from their compressed copy. With no file name, the last path segment
            // is used, for example "/a/b/IMG_1.jpg" gives "IMG_1.jpg".
            if (mimeType.contains("image")) {
                val fileBase64 = FileUtils.getFileBase64(selectList[0].compressPath)
                val fileName = if (selectList[0].fileName.isNullOrEmpty()) {
                    val path = selectList[0].compressPath
                    path.substring(path.lastIndexOf("/") + 1)
                } else {
                    selectList[0].fileName
                }
                val url = "javascript:window['handleDocumentResult']('$fileBase64','$fileName','${selectList[0].size}','$fileKey')"
                webView.loadUrl(url)
            } else {
                // Only images are compressed; other items are read from their Android 10+ copy or their own path.
                val path = selectList[0].compressPath ?: selectList[0].androidQToPath.takeUnless { it.isNullOrEmpty() } ?: selectList[0].realPath
                val url = "javascript:window['handleDocumentResult']('${FileUtils.getFileBase64(path)}','${selectList[0].fileName}','${selectList[0].size}','$fileKey')"
                webView.loadUrl(url)
            }
        }
        //请求Android R 文件存储权限回调
        if (requestCode == 1000 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // The settings screen's result code is not used, so access is checked again. A retry
            // opens the page-bound selector.
            if (Environment.isExternalStorageManager()) {
                openFile()
            } else {
                ToastYYQ.makeText("存储权限获取失败")
            }
        }
        if (requestCode == 2000 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Same check as above, but success opens the selector whose result is uploaded.
            if (Environment.isExternalStorageManager()) {
                openFileForUpload()
            } else {
                ToastYYQ.makeText("存储权限获取失败")
            }
        }
        //选取文件返回
        if (requestCode == 10010 && resultCode == 10011) {
            val bundle = data!!.getSerializableExtra("result") as FilePickerResult
            Log.e("选中个数:", "" + bundle.fileList.size)
            if (bundle.fileList.size>0){
                val url = "javascript:window['handleDocumentResult']('${FileUtils.getFileBase64(bundle.fileList[0].absolutePath)}','${bundle.fileList[0].name}','${bundle.fileList[0].length()}','$fileKey')"
                webView.loadUrl(url)
            }
        }

        /**
         * A photo-album pick from moblieUpload uploads the compressed image instead of returning
         * it to the page.
         */
        if (resultCode == Activity.RESULT_OK && requestCode == FILE_IMAGE_REQUEST) {
            val selectList: List<LocalMedia> = PictureSelector.obtainMultipleResult(data!!)
            println("dev.trace path --> ${selectList[0].compressPath}")
            println("dev.trace fileName --> ${selectList[0].fileName}")
            println("dev.trace size --> ${selectList[0].size}")
            upload(File(selectList[0].compressPath))
        }
        if (requestCode == 10010 && resultCode == 20011) {
            val bundle = data!!.getSerializableExtra("result") as FilePickerResult
            Log.e("选中个数:", "" + bundle.fileList.size)
            if (bundle.fileList.size>0){
                upload(bundle.fileList[0])
            }
        }
    }

    /**
     * maxSelectNum is 9, but SINGLE mode with direct return hands back one item as soon as it is
     * tapped.
     */
    private fun openPic(requestCode: Int) {
        // 进入相册 以下是例子：不需要的api可以不写
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofAll()) // 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
            .isUseCustomCamera(true)
            .isAndroidQTransform(true)
            .isWeChatStyle(true)
            .isCamera(false) // 不显示拍照按钮
            .isCompress(true)
            .freeStyleCropEnabled(true)
            .hideBottomControls(false)
            .maxSelectNum(9) //最大可选择
            .videoMaxSecond(300) // 视频筛选
            .selectionMode(PictureConfig.SINGLE)
            .isSingleDirectReturn(true)
            .imageEngine(GlideEngine.createGlideEngine())
            .forResult(requestCode) //结果回调onActivityResult code
    }

    /**
     * 图片
     */
    private fun openFileImage(requestCode: Int) {
        // 进入相册 以下是例子：不需要的api可以不写
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage()) // 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
            .isUseCustomCamera(true)
            .isAndroidQTransform(true)
            .isWeChatStyle(true)
            .isCamera(false) // 不显示拍照按钮
            .isCompress(true)
            .freeStyleCropEnabled(true)
            .hideBottomControls(false)
            .maxSelectNum(1) //最大可选择
            .selectionMode(PictureConfig.SINGLE)
            .isSingleDirectReturn(true)
            .imageEngine(GlideEngine.createGlideEngine())
            .forResult(requestCode) //结果回调onActivityResult code
    }

    /**
     * Captures a single compressed photo, returned under CHOOSE_REQUEST.
     */
    private fun openCamera() {
        PictureSelector.create(this).openCamera(PictureMimeType.ofImage())
            .isAndroidQTransform(true)
            .isCompress(true)
            .isWeChatStyle(false)
            .freeStyleCropEnabled(true)
            .hideBottomControls(false)
            .selectionMode(PictureConfig.SINGLE)
            .isSingleDirectReturn(true)
            .imageEngine(GlideEngine.createGlideEngine())
            .forResult(PictureConfig.CHOOSE_REQUEST)
    }

    /**
     * On Android 11 and later, the file selector opens only with all-files access. Otherwise the
     * settings screen opens and its result comes back under 1000.
     */
    private fun openFilesPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                openFile()
            } else {
                val intent = Intent(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION)
                intent.data = Uri.parse("package:" + packageName)
                startActivityForResult(intent, 1000)
            }
        } else {
            openFile()
        }
    }

    /**
     * Same as openFilesPermission, but the settings result comes back under 2000 and leads to the
     * upload selector.
     */
    private fun openFilesPermissionForUpload() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                openFileForUpload()
            } else {
                val intent = Intent(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION)
                intent.data = Uri.parse("package:" + packageName)
                startActivityForResult(intent, 2000)
            }
        } else {
            openFileForUpload()
        }
    }

    /**
     * An empty list is replaced with the three defaults, so the selector always gets at least one
     * type.
     */
    private fun openFile() {
        if (fileTypes.isEmpty()) {
            fileTypes = java.util.ArrayList<String>()
            fileTypes.add(".pdf")
            fileTypes.add(".jpg")
            fileTypes.add(".png")
        }
        FileSelector.builder()
            .setFileType(fileTypes) // 设置文件类型
            .setMaxNum(1)
            .bulid()
            .startActivity(this, 10010, 10011);
    }

    /**
     * Matches openFile, but the selector reports with result code 20011, which triggers an upload.
     */
    private fun openFileForUpload() {
        if (fileTypes.isEmpty()) {
            fileTypes = java.util.ArrayList<String>()
            fileTypes.add(".pdf")
            fileTypes.add(".jpg")
            fileTypes.add(".png")
        }
        FileSelector.builder()
            .setFileType(fileTypes) // 设置文件类型
            .setMaxNum(1)
            .bulid()
            .startActivity(this, 10010, 20011);
    }

    /**
     * 文件上传
     * 文件的key fileKey
     *      schemeData 文件类型 fileTypes
     *      schemeData DICOM文件上传地址 dicomUploadUrl
     *      schemeData 普通文件上传地址 uploadUrl
     */
    @JavascriptInterface
    fun moblieUpload(json: String) {
        // Cleared before parsing so types from an earlier request do not carry over. If parsing
        // fails, the list stays empty and the selectors fall back to their defaults.
        fileTypes.clear()
        try {
            // key, fileTypes, dicomTypes, uploadUrl, dicomUploadUrl and token are required. A
            // missing one throws, nothing opens, and fields already assigned keep their new
            // values.
            val jb = JSONObject(json)
            fileKey = jb.getString("key")
            val fileTypeStr = jb.getString("fileTypes")
            val fileDicomTypeStr = jb.getString("dicomTypes")
            uploadUrl = jb.getString("uploadUrl")
            dicomUploadUrl = jb.getString("dicomUploadUrl")
            token = jb.getString("token")
            // userAgent is optional. A JSON null or missing value clears FileRequest.userAgent to
            // an empty string.
            if (jb.isNull("userAgent")){
                FileRequest.userAgent = ""
            }else{
                FileRequest.userAgent = jb.getString("userAgent")
            }

            fileNormal = Gson().fromJson(fileTypeStr, object : TypeToken<ArrayList<String>>() {}.type)
            fileDicom = Gson().fromJson(fileDicomTypeStr, object : TypeToken<ArrayList<String>>() {}.type)
            fileTypes.addAll(fileNormal)
            fileTypes.addAll(fileDicom)
            runOnUiThread {
                // "1" opens the image gallery. Any other value, or none, opens the file selector.
                val fromPhotoAlbum = if (jb.isNull("fromPhotoAlbum")) "0"  else jb.getString("fromPhotoAlbum")
                if (TextUtils.equals(fromPhotoAlbum, "1")){
                    openFileImage(FILE_IMAGE_REQUEST)
                }else{
                    openFilesPermissionForUpload()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * The dialog opens first and every exit closes it. A missing file ends with a failure toast
     * and sends no request.
     */
    fun upload(file: File) {
        showDialog()
        if (!file.exists()) {
            hideDialog()
            ToastYYQ.makeText("上传失败")
            return
        }
        val request = FileRequest(this)
        request.fileName = file.name
        request.filePath = file.absolutePath
        request.token = token
        val name = file.name
        // The suffix is the text after the last dot, for example "scan.dcm" gives "dcm". A name
        // with no dot yields the whole name. It is compared exactly, case included, with the
        // fileDicom entries.
        val suffix = name.substring(name.lastIndexOf(".") + 1)
        println("dev.trace ---> suffix  $suffix")
        if (fileDicom.contains(suffix)) {
            request.path = dicomUploadUrl
        } else {
            request.path = uploadUrl
        }
        request.dataResource = true
        request.requestCallBack(object: IRequestCallBack {
            override fun success(data: String?) {
                hideDialog()
                println("dev.trace---upload---> $data")
                // data is inserted unquoted, so the response body reaches the page as a script
                // value rather than a string.
                webView.loadUrl("javascript:window['handleMoblieUploadResult']('$fileKey',$data)")
            }

            override fun failure(code: Int, msg: String?) {
                hideDialog()
                if (!TextUtils.isEmpty(msg))
                    ToastYYQ.makeText(msg)
            }
        }).commit()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears pending launch data so a later instance does not deliver it again.
        App.webData = ""
    }
}
